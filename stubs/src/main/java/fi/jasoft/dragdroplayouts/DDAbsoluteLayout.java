package fi.jasoft.dragdroplayouts;

import com.vaadin.event.dd.DropHandler;
import com.vaadin.event.dd.DropTarget;
import com.vaadin.event.dd.TargetDetails;
import com.vaadin.ui.AbsoluteLayout;

import fi.jasoft.dragdroplayouts.client.ui.Constants;
import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;
import fi.jasoft.dragdroplayouts.client.ui.absolutelayout.DDAbsoluteLayoutState;
import fi.jasoft.dragdroplayouts.details.AbstractLayoutTargetDetails;

import java.util.Map;

/**
 * Stand-in for DragDropLayouts: an absolute layout whose children can be dragged (by its drag
 * mode) and
 * that takes drops through its drop handler, on Vaadin's own drag and drop. It is the drag
 * source of its children's drags and paints its drop handler's accept criterion for the client.
 * The client sends the drop details {@link Constants#DROP_DETAIL_RELATIVE_LEFT} and {@link
 * Constants#DROP_DETAIL_RELATIVE_TOP}.
 */
public class DDAbsoluteLayout extends AbsoluteLayout implements DDLayout {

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
        return new AbsoluteLayoutTargetDetails(this, clientVariables);
    }

    @Override
    protected DDAbsoluteLayoutState getState() {
        return (DDAbsoluteLayoutState) super.getState();
    }

    /**
     * Target details of a drop on an absolute layout: where the dropped component goes.
     */
    public static class AbsoluteLayoutTargetDetails extends AbstractLayoutTargetDetails {

        public AbsoluteLayoutTargetDetails(DropTarget dropTarget, Map<String, Object> rawDropData) {
            super(dropTarget, rawDropData);
        }

        /**
         * Left edge of the dropped component relative to the layout, in pixels.
         */
        public int getRelativeLeft() {
            return getInt(Constants.DROP_DETAIL_RELATIVE_LEFT);
        }

        /**
         * Top edge of the dropped component relative to the layout, in pixels.
         */
        public int getRelativeTop() {
            return getInt(Constants.DROP_DETAIL_RELATIVE_TOP);
        }
    }
}
