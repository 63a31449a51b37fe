/*
 * Adds designer behaviour to the drag-and-drop absolute layout. It marks undefined dimensions with
 * style names and reports each child's CSS position through AbsoluteLayoutPosition. It also adds
 * right and bottom distances to the drop details. Entering during a drag hides the info bar,
 * selects the layout and adjusts the drag image before the superclass runs; leaving or dropping
 * shows the bar again, and a drop passes the dropped connector to DndUtil.selectDeferred.
 */
package com.vaadin.designer2.client.layouts;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.Widget;
import com.vaadin.client.ComponentConnector;
import com.vaadin.client.Util;
import com.vaadin.client.ui.dd.VDragEvent;
import com.vaadin.designer2.client.ui.DndConstants;
import com.vaadin.designer2.client.ui.VInfoBar;
import com.vaadin.designer2.client.ui.components.root.VPaper;
import com.vaadin.designer2.client.util.DndUtil;

import fi.jasoft.dragdroplayouts.client.ui.absolutelayout.VDDAbsoluteLayout;

import java.util.Map;

/**
 * Absolute layout of the designer. Its children can be moved by dragging and
 * with the arrow keys; a drop also tells how far the dropped component would
 * be from the right and bottom edges.
 */
public class VEditableAbsoluteLayout extends VDDAbsoluteLayout {

    private static final String CLASSNAME_UNDEFINED = "v-absolutelayout-undefined";

    /**
     * Called after each hierarchy change. A layout of undefined width or
     * height keeps a minimum size, so that it can still be seen and dropped
     * on.
     */
    public void afterUpdate(boolean widthDefined, boolean heightDefined) {
        // Each name is added while its dimension is undefined and removed once it is defined, so
        // repeated calls never stack them.
        setStyleName(CLASSNAME_UNDEFINED + "-width", !widthDefined);
        setStyleName(CLASSNAME_UNDEFINED + "-height", !heightDefined);
    }

    /**
     * @return the current position of the child, as its wrapper has it
     */
    public AbsoluteLayoutPosition getWidgetPosition(Widget child) {
        AbsoluteWrapper wrapper = getChildWrapper(child);
        // The position is read from the child's wrapper element and measured against the canvas.
        return new AbsoluteLayoutPosition(wrapper.getElement(), canvas);
    }

    @Override
    protected void updateDropDetails(VDragEvent drag) {
        // The superclass fills in left and top first, and right and bottom are derived from those
        // values.
        super.updateDropDetails(drag);
        Map<String, Object> details = drag.getDropDetails();
        Element image = drag.getDragImage();
        Object left = details.get(DndConstants.DROP_DETAIL_RELATIVE_LEFT);
        Object top = details.get(DndConstants.DROP_DETAIL_RELATIVE_TOP);
        // Both distances need a drag image and integer left and top; otherwise the details stay as
        // the superclass left them. For example, a 400 px wide canvas, left 50 and a 100 px wide
        // image give right 250.
        if (image != null && left instanceof Integer && top instanceof Integer) {
            details.put(DndConstants.DROP_DETAIL_RELATIVE_RIGHT,
                    canvas.getOffsetWidth() - (Integer) left
                            - image.getOffsetWidth());
            details.put(DndConstants.DROP_DETAIL_RELATIVE_BOTTOM,
                    canvas.getOffsetHeight() - (Integer) top
                            - image.getOffsetHeight());
        }
    }

    @Override
    protected boolean postDropHook(VDragEvent drag) {
        VInfoBar.getInstance().setInfoBarVisible(true);

        ComponentConnector c = (ComponentConnector) drag.getTransferable()
                .getData("component");
        // A drag that carries no component still completes the drop, only without a selection.
        if (c != null) {
            DndUtil.selectDeferred(c);
        }

        return super.postDropHook(drag);
    }

    @Override
    protected void postEnterHook(VDragEvent drag) {
        // The bar is hidden and this layout selected before the superclass handles the enter.
        VInfoBar.getInstance().setInfoBarVisible(false);

        VPaper.getInstance().selectComponent(Util.findConnectorFor(this),
                false);
        LayoutUtil.forceDragImagePixelSize(drag);

        super.postEnterHook(drag);
    }

    @Override
    protected void postLeaveHook(VDragEvent drag) {
        super.postLeaveHook(drag);
        VInfoBar.getInstance().setInfoBarVisible(true);
    }

    /**
     * The CSS position of a child: top, right, bottom and left as set on its
     * wrapper, and the pixel offsets it is shown at.
     */
    public static class AbsoluteLayoutPosition {

        /**
         * Each side is null when the wrapper style has no value for it; a null side is left out of
         * toString and counts as unset in addTopLeft.
         */
        private String top;
        private String right;
        private String bottom;
        private String left;
        private final String zIndex;

        /**
         * Pixel distances from the canvas edges. They are measured once, here, and addTopLeft does
         * not update them.
         */
        private final int offsetTop;
        private final int offsetLeft;
        private final int offsetBottom;
        private final int offsetRight;

        AbsoluteLayoutPosition(Element wrapper, Element canvas) {
            Style style = wrapper.getStyle();
            top = emptyToNull(style.getTop());
            right = emptyToNull(style.getRight());
            bottom = emptyToNull(style.getBottom());
            left = emptyToNull(style.getLeft());
            zIndex = emptyToNull(style.getZIndex());
            offsetTop = wrapper.getOffsetTop();
            offsetLeft = wrapper.getOffsetLeft();
            // For a 300 px canvas, offsetTop 40 and a 60 px wrapper, offsetBottom is 200.
            offsetBottom = canvas.getOffsetHeight() - offsetTop
                    - wrapper.getOffsetHeight();
            offsetRight = canvas.getOffsetWidth() - offsetLeft
                    - wrapper.getOffsetWidth();
        }

        /**
         * Moves the position down by {@code dTop} and right by {@code dLeft}
         * pixels. A side given in pixels is shifted; a side in another unit
         * is replaced by its pixel offset; with neither top nor bottom (left
         * nor right) set, top (left) is set.
         *
         * @return this position
         */
        public AbsoluteLayoutPosition addTopLeft(int dTop, int dLeft) {
            // Top is shifted when it is set or when bottom is unset too; bottom moves by the
            // negated delta. With top 10px, no bottom and dTop 5, top becomes 15.0px. With no top
            // and bottom 20px, bottom becomes 15.0px. With both set, both change.
            if (top != null || bottom == null) {
                top = shift(top, offsetTop, dTop);
            }
            if (bottom != null) {
                bottom = shift(bottom, offsetBottom, -dTop);
            }
            if (left != null || right == null) {
                left = shift(left, offsetLeft, dLeft);
            }
            if (right != null) {
                right = shift(right, offsetRight, -dLeft);
            }
            return this;
        }

        private static String shift(String value, int offset, int delta) {
            // A px value is parsed as a float, so the result is written back as 15.0px. Anything
            // else, whether null, % or another unit, is replaced by the measured offset plus the
            // delta.
            if (value != null && value.endsWith("px")) {
                float px = Float.parseFloat(
                        value.substring(0, value.length() - 2));
                return (px + delta) + "px";
            }
            return (offset + delta) + "px";
        }

        private static String emptyToNull(String value) {
            return value == null || value.isEmpty() ? null : value;
        }

        /**
         * @return the position as CSS, e.g. {@code top:10px;left:20px;}
         */
        @Override
        public String toString() {
            // Output order is top, right, bottom, left, then z-index, which addTopLeft never
            // changes.
            StringBuilder css = new StringBuilder();
            append(css, "top", top);
            append(css, "right", right);
            append(css, "bottom", bottom);
            append(css, "left", left);
            append(css, "z-index", zIndex);
            return css.toString();
        }

        private static void append(StringBuilder css, String name,
                String value) {
            if (value != null) {
                css.append(name).append(':').append(value).append(';');
            }
        }
    }
}
