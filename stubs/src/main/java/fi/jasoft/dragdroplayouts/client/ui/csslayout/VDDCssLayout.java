/*
 * Stand-in for DragDropLayouts: the widget of the drag and drop css layout.
 */
package fi.jasoft.dragdroplayouts.client.ui.csslayout;

import com.google.gwt.user.client.ui.Widget;
import com.vaadin.client.ComponentConnector;
import com.vaadin.client.ui.VCssLayout;
import com.vaadin.client.ui.dd.DDUtil;
import com.vaadin.client.ui.dd.VDragEvent;
import com.vaadin.client.ui.dd.VDropHandler;
import com.vaadin.client.ui.dd.VHasDropHandler;
import com.vaadin.shared.ui.dd.HorizontalDropLocation;

import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;
import fi.jasoft.dragdroplayouts.client.ui.VDDDropHandler;
import fi.jasoft.dragdroplayouts.client.ui.VDDLayoutSupport;

/**
 * Css layout whose children can be dragged and that takes drops. The drop
 * details are the index of the child under the pointer (the last one when
 * over none) and the horizontal location over it.
 */
public class VDDCssLayout extends VCssLayout implements VHasDropHandler {

    private final VDDLayoutSupport support = new VDDLayoutSupport(this);

    /**
     * Joins the widget to its connector for drag and drop.
     */
    public void initDragAndDrop(ComponentConnector connector) {
        support.init(connector, new VDDDropHandler(connector,
                this::updateDropDetails, this::emphasis, this::postEnterHook,
                this::postLeaveHook, this::postDropHook), getElement());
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

    /**
     * @return before or after the given child: its left or right half
     */
    protected HorizontalDropLocation getHorizontalDropLocation(Widget container,
            VDragEvent event) {
        if (container == this || event == null
                || event.getCurrentGwtEvent() == null) {
            return HorizontalDropLocation.RIGHT;
        }
        return DDUtil.getHorizontalDropLocation(container.getElement(),
                event.getCurrentGwtEvent(), 0.5);
    }

    /**
     * Shows where the drop would go over the given part; null removes it.
     */
    protected void emphasis(Widget container, VDragEvent event) {
        support.emphasis(container, container == null ? null
                : getHorizontalDropLocation(container, event));
    }

    protected boolean postDropHook(VDragEvent drag) {
        return true;
    }

    protected void postEnterHook(VDragEvent drag) {
    }

    protected void postLeaveHook(VDragEvent drag) {
    }

    /**
     * Puts the drop details of the pointer's position into the drag.
     *
     * @return the part of the layout under the pointer
     */
    protected Widget updateDropDetails(VDragEvent drag) {
        int index = VDDLayoutSupport.findContaining(drag.getCurrentGwtEvent(),
                getWidgetCount(), i -> getWidget(i).getElement());
        if (index < 0) {
            index = getWidgetCount() - 1;
        }
        Widget over = index < 0 ? this : getWidget(index);
        VDDLayoutSupport.putDropDetails(drag, index,
                getHorizontalDropLocation(over, drag));
        return over;
    }
}
