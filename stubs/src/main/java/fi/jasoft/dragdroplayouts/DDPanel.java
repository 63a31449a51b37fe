package fi.jasoft.dragdroplayouts;

import com.vaadin.event.dd.DropHandler;
import com.vaadin.event.dd.TargetDetails;
import com.vaadin.event.dd.TargetDetailsImpl;
import com.vaadin.server.PaintException;
import com.vaadin.server.PaintTarget;
import com.vaadin.ui.Panel;

import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;
import fi.jasoft.dragdroplayouts.client.ui.panel.DDPanelState;

import java.util.Map;

/**
 * Stand-in for DragDropLayouts: a panel whose children can be dragged (by its drag mode) and
 * that takes drops through its drop handler, on Vaadin's own drag and drop. It is the drag
 * source of its children's drags and paints its drop handler's accept criterion for the client.
 * A drop on it has no position: the panel holds one component.
 */
public class DDPanel extends Panel implements DDLayout {

    private DropHandler dropHandler;

    public void setDragMode(LayoutDragMode dragMode) {
        getState().dragMode = dragMode;
    }

    public void setDropHandler(DropHandler dropHandler) {
        this.dropHandler = dropHandler;
        markAsDirty();
    }

    @Override
    public DropHandler getDropHandler() {
        return dropHandler;
    }

    @Override
    public TargetDetails translateDropTargetDetails(
            Map<String, Object> clientVariables) {
        return new TargetDetailsImpl(clientVariables, this);
    }

    /**
     * Paints the panel, then the accept criterion.
     */
    @Override
    public void paintContent(PaintTarget target) throws PaintException {
        super.paintContent(target);
        DDLayout.super.paintContent(target);
    }

    @Override
    protected DDPanelState getState() {
        return (DDPanelState) super.getState();
    }
}
