/*
 * Stand-in for DragDropLayouts: the widget of the drag and drop absolute
 * layout.
 */
package fi.jasoft.dragdroplayouts.client.ui.absolutelayout;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.user.client.ui.Widget;
import com.vaadin.client.ComponentConnector;
import com.vaadin.client.ui.VAbsoluteLayout;
import com.vaadin.client.ui.dd.VDragEvent;
import com.vaadin.client.ui.dd.VDropHandler;
import com.vaadin.client.ui.dd.VHasDropHandler;

import fi.jasoft.dragdroplayouts.client.ui.Constants;
import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;
import fi.jasoft.dragdroplayouts.client.ui.VDDDropHandler;
import fi.jasoft.dragdroplayouts.client.ui.VDDLayoutSupport;

/**
 * Absolute layout whose children can be dragged and that takes drops. The
 * drop details are where the dropped component's top left corner would be,
 * relative to the layout.
 */
public class VDDAbsoluteLayout extends VAbsoluteLayout
        implements VHasDropHandler {

    private final VDDLayoutSupport support = new VDDLayoutSupport(this);

    /**
     * Joins the widget to its connector for drag and drop.
     */
    public void initDragAndDrop(ComponentConnector connector) {
        support.init(connector, new VDDDropHandler(connector, drag -> {
            updateDropDetails(drag);
            return this;
        }, this::emphasis, this::postEnterHook, this::postLeaveHook,
                this::postDropHook), getElement());
    }

    public VDDLayoutSupport getDragAndDropSupport() {
        return support;
    }

    @Override
    public VDropHandler getDropHandler() {
        return support.getDropHandler();
    }

    public void setDragMode(LayoutDragMode dragMode) {
        support.setDragMode(dragMode);
    }

    protected void emphasis(Widget container, VDragEvent event) {
        support.emphasis(container == null ? null : this, null);
    }

    protected boolean postDropHook(VDragEvent drag) {
        return true;
    }

    protected void postEnterHook(VDragEvent drag) {
    }

    protected void postLeaveHook(VDragEvent drag) {
    }

    /**
     * Puts the left and top of the dropped component, relative to the
     * layout, into the drop details: the drag image's corner, or the pointer
     * when the drag has no image.
     */
    protected void updateDropDetails(VDragEvent drag) {
        NativeEvent event = drag.getCurrentGwtEvent();
        if (event == null) {
            return;
        }
        int left;
        int top;
        Element image = drag.getDragImage();
        if (image != null) {
            left = image.getAbsoluteLeft();
            top = image.getAbsoluteTop();
        } else {
            left = VDDLayoutSupport.getPageX(event);
            top = VDDLayoutSupport.getPageY(event);
        }
        drag.getDropDetails().put(Constants.DROP_DETAIL_RELATIVE_LEFT,
                left - canvas.getAbsoluteLeft());
        drag.getDropDetails().put(Constants.DROP_DETAIL_RELATIVE_TOP,
                top - canvas.getAbsoluteTop());
    }
}
