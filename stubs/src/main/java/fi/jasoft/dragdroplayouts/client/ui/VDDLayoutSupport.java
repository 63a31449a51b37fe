/*
 * Stand-in for DragDropLayouts: what every drag and drop layout widget of the
 * stand-in holds: drag start, drop handler, HTML5 drops, the accept rules, the
 * drop emphasis and the drop ratio.
 */
package fi.jasoft.dragdroplayouts.client.ui;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.user.client.ui.Widget;
import com.vaadin.client.ComponentConnector;
import com.vaadin.client.UIDL;
import com.vaadin.client.WidgetUtil;
import com.vaadin.client.ui.dd.DDUtil;
import com.vaadin.client.ui.dd.VDragEvent;
import com.vaadin.shared.ui.dd.HorizontalDropLocation;
import com.vaadin.shared.ui.dd.VerticalDropLocation;

import java.util.Iterator;
import java.util.function.BiPredicate;
import java.util.function.IntFunction;

/**
 * Joins a layout widget to its connector for drag and drop.
 */
public class VDDLayoutSupport {

    private final VDDDragSupport dragSupport;
    private final VDDEmphasis emphasis = new VDDEmphasis();
    private VDDDropHandler dropHandler;
    private float cellDropRatio = 1f / 3;

    public VDDLayoutSupport(Widget layout) {
        dragSupport = new VDDDragSupport(layout);
    }

    public VDDLayoutSupport(VDDDragSupport dragSupport) {
        this.dragSupport = dragSupport;
    }

    /**
     * Sets the connector and the drop handler, and listens to HTML5 drops on
     * the element.
     */
    public void init(ComponentConnector connector, VDDDropHandler dropHandler,
            Element element) {
        dragSupport.setConnector(connector);
        this.dropHandler = dropHandler;
        new VDDHtml5Support(element, dropHandler);
    }

    public VDDDropHandler getDropHandler() {
        return dropHandler;
    }

    public void setDragMode(LayoutDragMode dragMode) {
        dragSupport.setDragMode(dragMode);
    }

    public void setCellDropRatio(float ratio) {
        cellDropRatio = ratio;
    }

    /**
     * Takes the accept criterion the server painted (tag {@code -ac}), if
     * any.
     */
    public void updateAcceptRules(UIDL uidl) {
        if (dropHandler == null) {
            return;
        }
        Iterator<Object> children = uidl.iterator();
        while (children.hasNext()) {
            Object child = children.next();
            if (child instanceof UIDL && "-ac".equals(((UIDL) child).getTag())) {
                dropHandler.updateAcceptRules((UIDL) child);
                return;
            }
        }
    }

    /**
     * Shows where the drop would go: emphasizes the widget's element with
     * the drop location (may be null); a null widget removes the emphasis.
     */
    public void emphasis(Widget over, Object location) {
        if (over == null) {
            emphasis.clear();
        } else {
            emphasis.set(over.getElement(), location);
        }
    }

    /**
     * @return where the drag is over the given part, by the cell drop ratio;
     *         MIDDLE when the drag has no event
     */
    public VerticalDropLocation getVerticalDropLocation(Widget container,
            VDragEvent event) {
        if (event == null || event.getCurrentGwtEvent() == null) {
            return VerticalDropLocation.MIDDLE;
        }
        return DDUtil.getVerticalDropLocation(container.getElement(),
                event.getCurrentGwtEvent(), cellDropRatio);
    }

    /**
     * @return where the drag is over the given part, by the cell drop ratio;
     *         CENTER when the drag has no event
     */
    public HorizontalDropLocation getHorizontalDropLocation(Widget container,
            VDragEvent event) {
        if (event == null || event.getCurrentGwtEvent() == null) {
            return HorizontalDropLocation.CENTER;
        }
        return DDUtil.getHorizontalDropLocation(container.getElement(),
                event.getCurrentGwtEvent(), cellDropRatio);
    }

    /**
     * Puts the index of the part the drop is over and the vertical location
     * over it into the drop details.
     */
    public static void putDropDetails(VDragEvent drag, int index,
            VerticalDropLocation location) {
        drag.getDropDetails().put(Constants.DROP_DETAIL_INDEX, index);
        drag.getDropDetails().put(
                Constants.DROP_DETAIL_VERTICAL_DROP_LOCATION, location.name());
    }

    /**
     * Puts the index of the part the drop is over and the horizontal
     * location over it into the drop details.
     */
    public static void putDropDetails(VDragEvent drag, int index,
            HorizontalDropLocation location) {
        drag.getDropDetails().put(Constants.DROP_DETAIL_INDEX, index);
        drag.getDropDetails().put(
                Constants.DROP_DETAIL_HORIZONTAL_DROP_LOCATION,
                location.name());
    }

    /**
     * Finds the slot of an ordered layout that the pointer is over: the first
     * one that the pointer is before the end of (by {@code before}, e.g.
     * {@link #isAbove}), or the last one when the pointer is past them all.
     *
     * @return the index of the slot, or -1 when there is no slot or no event
     */
    public static int findSlot(NativeEvent event, int count,
            IntFunction<Element> slot, BiPredicate<NativeEvent, Element> before) {
        if (event != null) {
            for (int i = 0; i < count; i++) {
                if (i == count - 1 || before.test(event, slot.apply(i))) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * @return the index of the first of the elements that holds the pointer,
     *         or -1 when none does or there is no event
     */
    public static int findContaining(NativeEvent event, int count,
            IntFunction<Element> element) {
        if (event != null) {
            for (int i = 0; i < count; i++) {
                if (contains(event, element.apply(i))) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * @return the pointer's x position on the page
     */
    public static int getPageX(NativeEvent event) {
        return WidgetUtil.getTouchOrMouseClientX(event)
                + com.google.gwt.user.client.Window.getScrollLeft();
    }

    /**
     * @return the pointer's y position on the page
     */
    public static int getPageY(NativeEvent event) {
        return WidgetUtil.getTouchOrMouseClientY(event)
                + com.google.gwt.user.client.Window.getScrollTop();
    }

    /**
     * @return true if the event's pointer is above the bottom of the element
     */
    public static boolean isAbove(NativeEvent event, Element element) {
        return WidgetUtil.getTouchOrMouseClientY(event) < element
                .getAbsoluteTop() - com.google.gwt.user.client.Window.getScrollTop()
                + element.getOffsetHeight();
    }

    /**
     * @return true if the event's pointer is left of the right edge of the
     *         element
     */
    public static boolean isLeftOf(NativeEvent event, Element element) {
        return WidgetUtil.getTouchOrMouseClientX(event) < element
                .getAbsoluteLeft() - com.google.gwt.user.client.Window.getScrollLeft()
                + element.getOffsetWidth();
    }

    /**
     * @return true if the event's pointer is inside the element's box
     */
    public static boolean contains(NativeEvent event, Element element) {
        int x = getPageX(event);
        int y = getPageY(event);
        int left = element.getAbsoluteLeft();
        int top = element.getAbsoluteTop();
        return x >= left && x < left + element.getOffsetWidth() && y >= top
                && y < top + element.getOffsetHeight();
    }
}
