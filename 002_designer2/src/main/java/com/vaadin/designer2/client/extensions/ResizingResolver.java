/*
 * Turns a mouse drag on one of the selection's border handles into a new size for the selected
 * widget, and inside an absolute layout into a new position as well. register makes each handle
 * start a drag on mouse down. startResizing snapshots the widget's geometry and installs a native
 * preview handler that sees every browser event until mouse up. Each mouse move resizes the widget
 * locally and shows snapping guides, and mouse up does one last resize that also sends the values
 * through the RPC. setRpc, setEventBus, setSelectedComponent, setSize and setPosition must be
 * called before a drag, because these steps read their values.
 */
package com.vaadin.designer2.client.extensions;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.Widget;
import com.google.web.bindery.event.shared.EventBus;
import com.vaadin.client.ComponentConnector;
import com.vaadin.client.Util;
import com.vaadin.client.ui.VAbsoluteLayout;
import com.vaadin.client.ui.VFormLayout;
import com.vaadin.client.ui.VPanel;
import com.vaadin.client.ui.VSplitPanelHorizontal;
import com.vaadin.client.ui.VSplitPanelVertical;
import com.vaadin.client.ui.orderedlayout.VAbstractOrderedLayout;
import com.vaadin.designer2.client.events.ResizeEvent;
import com.vaadin.designer2.client.ui.SnappingResolver;
import com.vaadin.designer2.client.util.Direction;
import com.vaadin.designer2.client.util.UnitValue;

import java.util.Map;

public class ResizingResolver {

    /**
     * Set by startResizing and removed by endResizing, so it exists only while a drag is in
     * progress.
     */
    private HandlerRegistration handlerRegistration;
    private Widget selectedWidget;
    /**
     * Widget of the selected connector's parent; its type decides how percent sizes are measured
     * and whether the position is updated.
     */
    private Widget parentLayout;
    private Direction direction;
    private WidgetDimensions widgetDimensions;
    /**
     * Last pointer coordinates after snapping, updated on every previewed event.
     */
    private int mouseX;
    private int mouseY;
    /**
     * Current size values; a percent unit makes the recalculated size stay in percent.
     */
    private UnitValue width;
    private UnitValue height;
    /**
     * Anchors of the widget inside an absolute layout; an undefined side is not anchored and is
     * not moved by a drag.
     */
    private UnitValue left;
    private UnitValue right;
    private UnitValue top;
    private UnitValue bottom;
    private ResizingExtensionServerRpc rpc;
    private EventBus eventBus;

    /**
     * A mapping of directions (North, East, etc.) to corresponding DOM elements.
     **/
    public void register(Map<Direction, Element> borderMap) {
        // Only mouse-down is sunk on each handle, and its listener starts a drag in the direction
        // named by that handle's map key.
        for (final Map.Entry<Direction, Element> entry : borderMap.entrySet()) {
            Element element = entry.getValue();
            Event.sinkEvents(element, Event.ONMOUSEDOWN);
            Event.setEventListener(element, event -> {
                if (Event.ONMOUSEDOWN == event.getTypeInt()) {
                    startResizing(entry.getKey());
                }
            });
        }
    }

    public void setEventBus(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    public void setPosition(UnitValue left, UnitValue right, UnitValue top, UnitValue bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    public void setRpc(ResizingExtensionServerRpc rpc) {
        this.rpc = rpc;
    }

    public void setSelectedComponent(ComponentConnector selected) {
        if (selected == null) {
            selectedWidget = null;
            parentLayout = null;
        } else {
            selectedWidget = selected.getWidget();
            // The parent connector is cast to ComponentConnector, so a selected component must
            // have a component as its parent.
            parentLayout = ((ComponentConnector) selected.getParent()).getWidget();
        }
    }

    public void setSize(UnitValue width, UnitValue height) {
        this.width = width;
        this.height = height;
    }

    protected void afterResizingEnd() {}

    protected void beforeResizingStart() {}

    private float calculatePercents(int size, int containerSize) {
        // Rounds to two decimals: a 100 px size in a 300 px container gives 33.333…, times 100 is
        // 3333.33, rounded to 3333, divided by 100 is 33.33.
        float result = (float) size / containerSize * 100;
        result = Math.round(result * 100f) / 100f;
        return result;
    }

    private UnitValue calculateWidgetBottom() {
        return new UnitValue(getWidgetOffsetBottom(), Style.Unit.PX.getType());
    }

    private UnitValue calculateWidgetHeight() {
        // Only a height already in percent is recalculated as a percent; any other unit, or a
        // parent layout not listed, yields pixels.
        if (Style.Unit.PCT.getType().equals(height.getUnit())) {
            if (parentLayout instanceof VAbstractOrderedLayout) {
                Element slot = ((VAbstractOrderedLayout) parentLayout).getSlot(selectedWidget).getElement();
                int containerHeight = slot.getOffsetHeight();
                return new UnitValue(calculatePercents(getOffsetHeight(), containerHeight), Style.Unit.PCT.getType());
            } else if (parentLayout instanceof VAbsoluteLayout) {
                // In an absolute layout the container is the height below the widget's top: a 500
                // px layout with the widget 100 px below its top gives 400, so a 100 px height
                // becomes 25%.
                int containerHeight = parentLayout.getOffsetHeight() - (selectedWidget.getAbsoluteTop() - parentLayout.getAbsoluteTop());
                return new UnitValue(calculatePercents(getOffsetHeight(), containerHeight), Style.Unit.PCT.getType());
            } else if (parentLayout instanceof VFormLayout) {
                // form layout children fall back to a pixel height
            } else if (parentLayout instanceof VPanel) {
                int containerHeight = parentLayout.getOffsetHeight();
                return new UnitValue(calculatePercents(getOffsetHeight(), containerHeight), Style.Unit.PCT.getType());
            } else if (parentLayout instanceof VSplitPanelHorizontal || parentLayout instanceof VSplitPanelVertical) {
                // In a split panel the widget's parent element is the pane holding it, and that
                // pane is the container.
                Element slotElement = selectedWidget.getElement().getParentElement();
                int containerHeight = slotElement.getOffsetHeight();
                return new UnitValue(calculatePercents(getOffsetHeight(), containerHeight), Style.Unit.PCT.getType());
            }
        }
        return new UnitValue(getOffsetHeight(), Style.Unit.PX.getType());
    }

    private UnitValue calculateWidgetLeft() {
        return new UnitValue(getWidgetOffsetLeft(), Style.Unit.PX.getType());
    }

    private UnitValue calculateWidgetRight() {
        return new UnitValue(getWidgetOffsetRight(), Style.Unit.PX.getType());
    }

    private UnitValue calculateWidgetTop() {
        return new UnitValue(getWidgetOffsetTop(), Style.Unit.PX.getType());
    }

    private UnitValue calculateWidgetWidth() {
        if (Style.Unit.PCT.getType().equals(width.getUnit())) {
            if (parentLayout instanceof VAbstractOrderedLayout) {
                Element slot = ((VAbstractOrderedLayout) parentLayout).getSlot(selectedWidget).getElement();
                int containerWidth = slot.getOffsetWidth();
                return new UnitValue(calculatePercents(getOffsetWidth(), containerWidth), Style.Unit.PCT.getType());
            } else if (parentLayout instanceof VAbsoluteLayout) {
                int containerWidth = parentLayout.getOffsetWidth() - (selectedWidget.getAbsoluteLeft() - parentLayout.getAbsoluteLeft());
                return new UnitValue(calculatePercents(getOffsetWidth(), containerWidth), Style.Unit.PCT.getType());
            } else if (parentLayout instanceof VFormLayout) {
                // In a form layout the widget's parent element is the cell, and its width is the
                // container.
                Element cellElement = selectedWidget.getElement().getParentElement();
                int containerWidth = cellElement.getOffsetWidth();
                return new UnitValue(calculatePercents(getOffsetWidth(), containerWidth), Style.Unit.PCT.getType());
            } else if (parentLayout instanceof VPanel) {
                int containerWidth = parentLayout.getOffsetWidth();
                return new UnitValue(calculatePercents(getOffsetWidth(), containerWidth), Style.Unit.PCT.getType());
            } else if (parentLayout instanceof VSplitPanelHorizontal || parentLayout instanceof VSplitPanelVertical) {
                Element slotElement = selectedWidget.getElement().getParentElement();
                int containerWidth = slotElement.getOffsetWidth();
                return new UnitValue(calculatePercents(getOffsetWidth(), containerWidth), Style.Unit.PCT.getType());
            }
        }
        return new UnitValue(getOffsetWidth(), Style.Unit.PX.getType());
    }

    private void endResizing() {
        // The preview handler is removed first, so no further events reach the drag logic before
        // the final resize sends values to the server.
        handlerRegistration.removeHandler();
        SnappingResolver.get().hideHoriz();
        SnappingResolver.get().hideVert();
        resizeWidget(true);
        widgetDimensions = null;
        afterResizingEnd();
    }

    private int getOffsetHeight() {
        int result;
        // Sizes are measured against the snapshot taken at drag start. Dragging the south edge
        // measures from the start top: top 200 and mouse 350 give 150. Dragging the north edge
        // adds how far the mouse moved above the start top: height 150, top 200 and mouse 180 give
        // 170.
        if (direction.isSouth()) {
            result = mouseY - widgetDimensions.getSelectionTop();
        } else {
            int diff = widgetDimensions.getSelectionTop() - mouseY;
            result = widgetDimensions.getSelectionHeight() + diff;
        }
        return result;
    }

    private int getOffsetWidth() {
        int result;
        // Same rule horizontally: the east edge measures from the start left, and the west edge
        // adds the distance the mouse moved left of it.
        if (direction.isEast()) {
            result = mouseX - widgetDimensions.getSelectionLeft();
        } else {
            int diff = widgetDimensions.getSelectionLeft() - mouseX;
            result = widgetDimensions.getSelectionWidth() + diff;
        }
        return result;
    }

    private float getWidgetOffsetBottom() {
        // The widget sits in a wrapper inside the layout element, so the grandparent is the
        // layout; the result is the pixel distance from the mouse to the layout's bottom edge.
        Element layout = selectedWidget.getElement().getParentElement().getParentElement();
        return layout.getAbsoluteTop() + layout.getOffsetHeight() - mouseY;
    }

    private float getWidgetOffsetLeft() {
        // Left and top are measured in pixels from the wrapper's parent, the layout, to the mouse.
        Element wrapper = selectedWidget.getElement().getParentElement();
        return mouseX - wrapper.getParentElement().getAbsoluteLeft();
    }

    private float getWidgetOffsetRight() {
        Element layout = selectedWidget.getElement().getParentElement().getParentElement();
        return layout.getAbsoluteLeft() + layout.getOffsetWidth() - mouseX;
    }

    private float getWidgetOffsetTop() {
        Element wrapper = selectedWidget.getElement().getParentElement();
        return mouseY - wrapper.getParentElement().getAbsoluteTop();
    }

    private int getX(NativeEvent event) {
        int snapCorrectedX = event.getClientX();
        // A non-negative result is a snap line coordinate that replaces the raw one; a negative
        // result keeps the pointer position.
        int snap = SnappingResolver.get().getHorizontalSnap(snapCorrectedX);
        if (snap >= 0) {
            snapCorrectedX = snap;
        }
        return snapCorrectedX;
    }

    private int getY(NativeEvent event) {
        int snapCorrectedY = event.getClientY();
        int snap = SnappingResolver.get().getVerticalSnap(snapCorrectedY);
        if (snap >= 0) {
            snapCorrectedY = snap;
        }
        return snapCorrectedY;
    }

    private void resize() {
        // Both guides are hidden on each move, and only the guides on the dragged axis are shown
        // again at the current pointer position.
        SnappingResolver.get().hideHoriz();
        SnappingResolver.get().hideVert();
        if (direction.isWest() || direction.isEast()) {
            SnappingResolver.get().showHoriz(mouseX);
        }
        if (direction.isNorth() || direction.isSouth()) {
            SnappingResolver.get().showVert(mouseY);
        }
        resizeWidget(false);
        // Lets the parent layout react to the new size during the drag; nothing is sent to the
        // server until mouse up.
        Util.notifyParentOfSizeChange(selectedWidget, false);
    }

    private void resizeWidget(boolean sendToServer) {
        updateWidgetSize(sendToServer);
        // Position is rewritten only in an absolute layout, the one parent handled here where
        // edges are anchored by left, right, top and bottom.
        if (parentLayout instanceof VAbsoluteLayout) {
            updateWidgetPosition(sendToServer);
        }
    }

    private void startResizing(Direction border) {
        direction = border;
        beforeResizingStart();
        widgetDimensions = new WidgetDimensions(selectedWidget);
        // The preview handler sees every native event on the page. It records the pointer position
        // for each one and stops both propagation and the default action for all of them, so the
        // rest of the page ignores input until mouse up.
        handlerRegistration = Event.addNativePreviewHandler(event -> {
            NativeEvent nativeEvent = event.getNativeEvent();
            mouseX = getX(nativeEvent);
            mouseY = getY(nativeEvent);
            int type = event.getTypeInt();
            if (type == Event.ONMOUSEMOVE) {
                resize();
            } else if (type == Event.ONMOUSEUP) {
                endResizing();
            }
            nativeEvent.stopPropagation();
            nativeEvent.preventDefault();
        });
    }

    private void updateWidgetPosition(boolean sendToServer) {
        Element wrapper = selectedWidget.getElement().getParentElement();
        // Only an anchored edge moves: dragging east updates right and dragging west updates left,
        // never both, and in the same way north updates top and south updates bottom. A corner
        // drag can update one horizontal and one vertical anchor.
        if (direction.isEast() && !right.isUndefined()) {
            right = calculateWidgetRight();
            wrapper.getStyle().setProperty("right", right.toString());
        } else if (direction.isWest() && !left.isUndefined()) {
            left = calculateWidgetLeft();
            wrapper.getStyle().setProperty("left", left.toString());
        }
        if (direction.isNorth() && !top.isUndefined()) {
            top = calculateWidgetTop();
            wrapper.getStyle().setProperty("top", top.toString());
        } else if (direction.isSouth() && !bottom.isUndefined()) {
            bottom = calculateWidgetBottom();
            wrapper.getStyle().setProperty("bottom", bottom.toString());
        }
        if (sendToServer) {
            // All four anchors are sent, changed or not, in left, top, right, bottom order.
            rpc.setPosition(left, top, right, bottom);
        }
    }

    private void updateWidgetSize(boolean sendToServer) {
        if (parentLayout instanceof VAbsoluteLayout) {
            setAbsoluteLayoutChildSize();
        } else {
            if (direction.isHorizontal()) {
                width = calculateWidgetWidth();
                selectedWidget.setWidth(width.toString());
            }
            if (direction.isVertical()) {
                height = calculateWidgetHeight();
                selectedWidget.setHeight(height.toString());
            }
        }
        // A ResizeEvent is fired on every call with the current width and height, even when the
        // drag changed only one of them.
        eventBus.fireEvent(new ResizeEvent(width, height));
        if (sendToServer) {
            sendSizesToServer();
        }
    }

    private void sendSizesToServer() {
        // A corner handle is both horizontal and vertical and sends both values in one call;
        // otherwise only the dragged dimension is sent.
        if (direction.isHorizontal() && direction.isVertical()) {
            rpc.updateActiveComponentSize(width, height);
        } else if (direction.isHorizontal()) {
            rpc.updateActiveComponentWidth(width);
        } else if (direction.isVertical()) {
            rpc.updateActiveComponentHeight(height);
        }
    }

    private void setAbsoluteLayoutChildSize() {
        // When both left and right are anchored, the width follows from those anchors and is left
        // alone; the same holds for the height with top and bottom.
        if (direction.isHorizontal() && (left.isUndefined() || right.isUndefined())) {
            width = calculateWidgetWidth();
            selectedWidget.setWidth(width.toString());
        }
        if (direction.isVertical() && (top.isUndefined() || bottom.isUndefined())) {
            height = calculateWidgetHeight();
            selectedWidget.setHeight(height.toString());
        }
    }

    /**
     * Pixel geometry of the widget at drag start; every offset during the drag is measured against
     * it rather than against the live layout.
     */
    private static class WidgetDimensions {

        private final int selectionWidth;
        private final int selectionHeight;
        private final int selectionLeft;
        private final int selectionTop;

        public WidgetDimensions(Widget selectedWidget) {
            selectionWidth = selectedWidget.getOffsetWidth();
            selectionHeight = selectedWidget.getOffsetHeight();
            selectionTop = selectedWidget.getAbsoluteTop();
            selectionLeft = selectedWidget.getAbsoluteLeft();
        }

        public int getSelectionWidth() {
            return selectionWidth;
        }

        public int getSelectionHeight() {
            return selectionHeight;
        }

        public int getSelectionLeft() {
            return selectionLeft;
        }

        public int getSelectionTop() {
            return selectionTop;
        }
    }
}
