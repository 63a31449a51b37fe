package fi.jasoft.dragdroplayouts;

import com.vaadin.event.dd.DropHandler;
import com.vaadin.event.dd.DropTarget;
import com.vaadin.event.dd.TargetDetails;
import com.vaadin.shared.ui.dd.VerticalDropLocation;
import com.vaadin.ui.VerticalSplitPanel;

import fi.jasoft.dragdroplayouts.client.ui.Constants;
import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;
import fi.jasoft.dragdroplayouts.client.ui.verticalsplitpanel.DDVerticalSplitPanelState;
import fi.jasoft.dragdroplayouts.details.AbstractLayoutTargetDetails;

import java.util.Map;

/**
 * Stand-in for DragDropLayouts: a vertical split panel whose children can be dragged (by its
 * drag mode) and
 * that takes drops through its drop handler, on Vaadin's own drag and drop. It is the drag
 * source of its children's drags and paints its drop handler's accept criterion for the client.
 * The client sends the drop detail {@link Constants#DROP_DETAIL_VERTICAL_DROP_LOCATION}. Its
 * state is public, for the designer's splitter handling.
 */
public class DDVerticalSplitPanel extends VerticalSplitPanel implements DDLayout {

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
        return new VerticalSplitPanelTargetDetails(this, clientVariables);
    }

    @Override
    public DDVerticalSplitPanelState getState() {
        return (DDVerticalSplitPanelState) super.getState();
    }

    /**
     * Target details of a drop on a vertical split panel: TOP for the first half, BOTTOM for
     * the second.
     */
    public static class VerticalSplitPanelTargetDetails extends AbstractLayoutTargetDetails {

        public VerticalSplitPanelTargetDetails(DropTarget dropTarget, Map<String, Object> rawDropData) {
            super(dropTarget, rawDropData);
        }

        /**
         * Where the drop is over the child or slot, or null.
         */
        public VerticalDropLocation getDropLocation() {
            return getVerticalDropLocation();
        }
    }
}
