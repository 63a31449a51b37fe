package fi.jasoft.dragdroplayouts;

import com.vaadin.event.dd.DropHandler;
import com.vaadin.event.dd.DropTarget;
import com.vaadin.event.dd.TargetDetails;
import com.vaadin.shared.ui.dd.HorizontalDropLocation;
import com.vaadin.ui.CssLayout;

import fi.jasoft.dragdroplayouts.client.ui.Constants;
import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;
import fi.jasoft.dragdroplayouts.client.ui.csslayout.DDCssLayoutState;
import fi.jasoft.dragdroplayouts.details.AbstractLayoutTargetDetails;

import java.util.Map;

/**
 * Stand-in for DragDropLayouts: a css layout whose children can be dragged (by its drag mode) and
 * that takes drops through its drop handler, on Vaadin's own drag and drop. It is the drag
 * source of its children's drags and paints its drop handler's accept criterion for the client.
 * The client sends the drop details {@link Constants#DROP_DETAIL_INDEX} and {@link
 * Constants#DROP_DETAIL_HORIZONTAL_DROP_LOCATION}.
 */
public class DDCssLayout extends CssLayout implements DDLayout {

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
        return new CssLayoutTargetDetails(this, clientVariables);
    }

    @Override
    protected DDCssLayoutState getState() {
        return (DDCssLayoutState) super.getState();
    }

    /**
     * Target details of a drop on a css layout, whose children flow in a line.
     */
    public static class CssLayoutTargetDetails extends AbstractLayoutTargetDetails {

        public CssLayoutTargetDetails(DropTarget dropTarget, Map<String, Object> rawDropData) {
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
