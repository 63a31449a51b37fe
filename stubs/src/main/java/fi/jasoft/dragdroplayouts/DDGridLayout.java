package fi.jasoft.dragdroplayouts;

import com.vaadin.event.dd.DropHandler;
import com.vaadin.event.dd.DropTarget;
import com.vaadin.event.dd.TargetDetails;
import com.vaadin.ui.GridLayout;

import fi.jasoft.dragdroplayouts.client.ui.Constants;
import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;
import fi.jasoft.dragdroplayouts.client.ui.gridlayout.DDGridLayoutState;
import fi.jasoft.dragdroplayouts.details.AbstractLayoutTargetDetails;

import java.util.Map;

/**
 * Stand-in for DragDropLayouts: a grid layout whose children can be dragged (by its drag mode) and
 * that takes drops through its drop handler, on Vaadin's own drag and drop. It is the drag
 * source of its children's drags and paints its drop handler's accept criterion for the client.
 * The client sends the drop details {@link Constants#DROP_DETAIL_ROW} and {@link
 * Constants#DROP_DETAIL_COLUMN}.
 */
public class DDGridLayout extends GridLayout implements DDLayout {

    private DropHandler dropHandler;

    public DDGridLayout(int columns, int rows) {
        super(columns, rows);
    }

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
        return new GridLayoutTargetDetails(this, clientVariables);
    }

    @Override
    protected DDGridLayoutState getState() {
        return (DDGridLayoutState) super.getState();
    }

    /**
     * Target details of a drop on a grid layout: the cell it is over.
     */
    public static class GridLayoutTargetDetails extends AbstractLayoutTargetDetails {

        public GridLayoutTargetDetails(DropTarget dropTarget, Map<String, Object> rawDropData) {
            super(dropTarget, rawDropData);
        }

        /**
         * Row of the cell the drop is over, or -1.
         */
        public int getOverRow() {
            return getInt(Constants.DROP_DETAIL_ROW);
        }

        /**
         * Column of the cell the drop is over, or -1.
         */
        public int getOverColumn() {
            return getInt(Constants.DROP_DETAIL_COLUMN);
        }
    }
}
