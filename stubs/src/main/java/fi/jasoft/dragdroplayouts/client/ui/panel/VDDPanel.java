/*
 * Stand-in for DragDropLayouts: the widget of the drag and drop panel.
 */
package fi.jasoft.dragdroplayouts.client.ui.panel;

import com.google.gwt.user.client.ui.Widget;
import com.vaadin.client.ComponentConnector;
import com.vaadin.client.ui.VPanel;
import com.vaadin.client.ui.dd.VDragEvent;
import com.vaadin.client.ui.dd.VDropHandler;
import com.vaadin.client.ui.dd.VHasDropHandler;

import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;
import fi.jasoft.dragdroplayouts.client.ui.VDDDropHandler;
import fi.jasoft.dragdroplayouts.client.ui.VDDLayoutSupport;
import fi.jasoft.dragdroplayouts.client.ui.VDDPart;

/**
 * Panel whose content can be dragged and that takes drops; a drop has no
 * details.
 */
public class VDDPanel extends VPanel implements VHasDropHandler {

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
     * Shows where the drop would go over the given part; null removes it.
     */
    protected void emphasis(Widget container, VDragEvent event) {
        support.emphasis(container, null);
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
        return new VDDPart(contentNode);
    }
}
