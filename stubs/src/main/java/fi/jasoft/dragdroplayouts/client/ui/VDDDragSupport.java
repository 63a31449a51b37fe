/*
 * Stand-in for DragDropLayouts: starts the drag of a layout's child on mouse
 * down, through Vaadin's VDragAndDropManager.
 */
package fi.jasoft.dragdroplayouts.client.ui;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.user.client.ui.Widget;
import com.vaadin.client.ComponentConnector;
import com.vaadin.client.Util;
import com.vaadin.client.WidgetUtil;
import com.vaadin.client.ui.dd.VDragAndDropManager;
import com.vaadin.client.ui.dd.VDragEvent;
import com.vaadin.client.ui.dd.VTransferable;

/**
 * Lets the children of a layout widget be dragged. The transferable's drag
 * source is the layout and its {@link Constants#TRANSFERABLE_DETAIL_COMPONENT}
 * is the dragged child; the drag only starts once the mouse has moved a few
 * pixels, so a click stays a click.
 */
public class VDDDragSupport {

    private final Widget layout;
    private ComponentConnector connector;
    private LayoutDragMode dragMode = LayoutDragMode.NONE;

    public VDDDragSupport(Widget layout) {
        this.layout = layout;
        layout.addDomHandler(event -> {
            if (startDrag(event.getNativeEvent())) {
                // The innermost layout drags; text selection is prevented.
                event.preventDefault();
                event.stopPropagation();
            }
        }, MouseDownEvent.getType());
    }

    public void setConnector(ComponentConnector connector) {
        this.connector = connector;
    }

    public void setDragMode(LayoutDragMode dragMode) {
        this.dragMode = dragMode == null ? LayoutDragMode.NONE : dragMode;
    }

    private boolean startDrag(NativeEvent event) {
        if (dragMode == LayoutDragMode.NONE || connector == null
                || !connector.isEnabled()
                || event.getButton() != NativeEvent.BUTTON_LEFT
                || !Element.is(event.getEventTarget())) {
            return false;
        }
        ComponentConnector child = findDraggedChild(
                Element.as(event.getEventTarget()));
        if (child == null) {
            return false;
        }
        VTransferable transferable = new VTransferable();
        transferable.setDragSource(connector);
        transferable.setData(Constants.TRANSFERABLE_DETAIL_COMPONENT, child);
        VDragEvent drag = VDragAndDropManager.get().startDrag(transferable,
                event, true);
        drag.createDragImage(child.getWidget().getElement(), true);
        return true;
    }

    /**
     * @return the child of this layout that contains the element, or null
     */
    protected ComponentConnector findDraggedChild(Element target) {
        Widget widget = WidgetUtil.findWidget(target);
        while (widget != null && widget != layout) {
            ComponentConnector child = Util.findConnectorFor(widget);
            if (child != null && child.getParent() == connector) {
                return child;
            }
            widget = widget.getParent();
        }
        return null;
    }
}
