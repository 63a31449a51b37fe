/*
 * Helper for drag-and-drop layouts that pins a drag image's width and height as pixel values.
 */
package com.vaadin.designer2.client.layouts;

import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.Element;
import com.vaadin.client.ui.dd.VDragEvent;

public class LayoutUtil {

    // Fixes the drag image size to its current whole-pixel offset size.
    public static void forceDragImagePixelSize(VDragEvent drag) {
        Element dragImage = drag.getDragImage();
        // A drag event with no drag image is left unchanged.
        if (dragImage != null) {
            int w = dragImage.getOffsetWidth();
            int h = dragImage.getOffsetHeight();
            // Writes the measured offset sizes back as explicit pixel styles, for example 120 by
            // 30 becomes width 120px and height 30px.
            dragImage.getStyle().setWidth(w, Style.Unit.PX);
            dragImage.getStyle().setHeight(h, Style.Unit.PX);
        }
    }

}
