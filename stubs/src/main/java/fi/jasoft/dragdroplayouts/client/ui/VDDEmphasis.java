/*
 * Stand-in for DragDropLayouts: the style names that show where a drop would
 * go.
 */
package fi.jasoft.dragdroplayouts.client.ui;

import com.google.gwt.dom.client.Element;

import java.util.Locale;

/**
 * Puts {@code v-dd-over} and {@code v-dd-over-<location>} on one element at a
 * time and takes them off again.
 */
public class VDDEmphasis {

    public static final String OVER = "v-dd-over";

    private Element element;
    private String locationStyle;

    /**
     * Emphasizes the element with the given drop location (may be null).
     */
    public void set(Element element, Object location) {
        clear();
        this.element = element;
        element.addClassName(OVER);
        if (location != null) {
            locationStyle = OVER + "-"
                    + location.toString().toLowerCase(Locale.ROOT);
            element.addClassName(locationStyle);
        }
    }

    public void clear() {
        if (element != null) {
            element.removeClassName(OVER);
            if (locationStyle != null) {
                element.removeClassName(locationStyle);
            }
        }
        element = null;
        locationStyle = null;
    }
}
