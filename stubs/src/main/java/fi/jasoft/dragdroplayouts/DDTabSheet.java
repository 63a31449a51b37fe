package fi.jasoft.dragdroplayouts;

import com.vaadin.event.dd.DropHandler;
import com.vaadin.event.dd.DropTarget;
import com.vaadin.event.dd.TargetDetails;
import com.vaadin.shared.ui.dd.HorizontalDropLocation;
import com.vaadin.ui.TabSheet;

import fi.jasoft.dragdroplayouts.client.ui.Constants;
import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;
import fi.jasoft.dragdroplayouts.client.ui.tabsheet.DDTabSheetState;
import fi.jasoft.dragdroplayouts.details.AbstractLayoutTargetDetails;

import java.util.Map;

/**
 * Stand-in for DragDropLayouts: a tab sheet whose children can be dragged (by its drag mode) and
 * that takes drops through its drop handler, on Vaadin's own drag and drop. It is the drag
 * source of its children's drags and paints its drop handler's accept criterion for the client.
 * The client sends the drop details {@link Constants#DROP_DETAIL_INDEX} (the tab) and {@link
 * Constants#DROP_DETAIL_HORIZONTAL_DROP_LOCATION}.
 */
public class DDTabSheet extends TabSheet implements DDLayout {

    private DropHandler dropHandler;

    public void setDragMode(LayoutDragMode dragMode) {
        getState().dragMode = dragMode;
    }

    public void setComponentHorizontalDropRatio(float ratio) {
        getState().componentHorizontalDropRatio = ratio;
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
        return new TabSheetTargetDetails(this, clientVariables);
    }

    @Override
    protected DDTabSheetState getState() {
        return (DDTabSheetState) super.getState();
    }

    /**
     * Target details of a drop on a tab sheet: the tab it is over and where.
     */
    public static class TabSheetTargetDetails extends AbstractLayoutTargetDetails {

        public TabSheetTargetDetails(DropTarget dropTarget, Map<String, Object> rawDropData) {
            super(dropTarget, rawDropData);
        }

        /**
         * Index of the child the drop is over, or -1 for none.
         */
        public int getOverIndex() {
            return getInt(Constants.DROP_DETAIL_INDEX);
        }

        /**
         * Where the drop is over the child or slot, or null.
         */
        public HorizontalDropLocation getDropLocation() {
            return getHorizontalDropLocation();
        }
    }
}
