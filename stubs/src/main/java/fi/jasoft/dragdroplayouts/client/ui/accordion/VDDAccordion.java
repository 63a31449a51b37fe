/*
 * Stand-in for DragDropLayouts: the widget of the drag and drop accordion.
 */
package fi.jasoft.dragdroplayouts.client.ui.accordion;

import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.ui.Widget;
import com.vaadin.client.ComponentConnector;
import com.vaadin.client.ui.VAccordion;
import com.vaadin.client.ui.dd.VDragEvent;
import com.vaadin.client.ui.dd.VDropHandler;
import com.vaadin.client.ui.dd.VHasDropHandler;
import com.vaadin.shared.ui.dd.VerticalDropLocation;

import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;
import fi.jasoft.dragdroplayouts.client.ui.VDDDragSupport;
import fi.jasoft.dragdroplayouts.client.ui.VDDDropHandler;
import fi.jasoft.dragdroplayouts.client.ui.VDDLayoutSupport;

/**
 * Accordion whose children can be dragged, also by their captions, and that
 * takes drops. The drop details are the index of the item under the pointer
 * and the vertical location over it.
 */
public class VDDAccordion extends VAccordion implements VHasDropHandler {

    private final VDDLayoutSupport support = new VDDLayoutSupport(new VDDDragSupport(this) {
        @Override
        protected ComponentConnector findDraggedChild(Element target) {
            // The open item, also by its caption, is dragged as its component.
            StackItem open = getOpenStackItem();
            return open != null && open.getElement().isOrHasChild(target)
                    ? getTab(getWidgetIndex(open)) : super.findDraggedChild(target);
        }
    });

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

    public void setCellDropRatio(float ratio) {
        support.setCellDropRatio(ratio);
    }

    /**
     * @return where the drag is over the given part
     */
    protected VerticalDropLocation getVerticalDropLocation(Widget container,
            VDragEvent event) {
        return support.getVerticalDropLocation(container, event);
    }

    /**
     * Shows where the drop would go over the given part; null removes it.
     */
    protected void emphasis(Widget container, VDragEvent event) {
        support.emphasis(container, container == null ? null
                : getVerticalDropLocation(container, event));
    }

    protected boolean postDropHook(VDragEvent drag) {
        return true;
    }

    protected void postEnterHook(VDragEvent drag) {
    }

    protected void postLeaveHook(VDragEvent drag) {
    }

    /**
     * Finds the item under the pointer (the last one when below them all) and
     * puts its index and the location over it into the drop details.
     *
     * @return the part of the layout under the pointer
     */
    protected Widget updateDropDetails(VDragEvent drag) {
        int index = VDDLayoutSupport.findSlot(drag.getCurrentGwtEvent(),
                getWidgetCount(), i -> getWidget(i).getElement(),
                VDDLayoutSupport::isAbove);
        Widget over = index < 0 ? this : getWidget(index);
        VDDLayoutSupport.putDropDetails(drag, index,
                getVerticalDropLocation(over, drag));
        return over;
    }
}
