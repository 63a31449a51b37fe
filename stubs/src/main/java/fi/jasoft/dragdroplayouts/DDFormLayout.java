package fi.jasoft.dragdroplayouts;

import com.vaadin.event.dd.DropHandler;
import com.vaadin.event.dd.DropTarget;
import com.vaadin.event.dd.TargetDetails;
import com.vaadin.shared.ui.dd.VerticalDropLocation;
import com.vaadin.ui.FormLayout;

import fi.jasoft.dragdroplayouts.client.ui.Constants;
import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;
import fi.jasoft.dragdroplayouts.client.ui.formlayout.DDFormLayoutState;
import fi.jasoft.dragdroplayouts.details.AbstractLayoutTargetDetails;

import java.util.Map;

/**
 * Stand-in for DragDropLayouts: a form layout whose children can be dragged (by its drag mode) and
 * that takes drops through its drop handler, on Vaadin's own drag and drop. It is the drag
 * source of its children's drags and paints its drop handler's accept criterion for the client.
 * The client sends the drop details {@link Constants#DROP_DETAIL_INDEX} and {@link
 * Constants#DROP_DETAIL_VERTICAL_DROP_LOCATION}.
 */
public class DDFormLayout extends FormLayout implements DDLayout {

    private DropHandler dropHandler;

    public void setDragMode(LayoutDragMode dragMode) {
        getState().dragMode = dragMode;
    }

    public void setComponentVerticalDropRatio(float ratio) {
        getState().componentVerticalDropRatio = ratio;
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
        return new FormLayoutTargetDetails(this, clientVariables);
    }

    @Override
    protected DDFormLayoutState getState() {
        return (DDFormLayoutState) super.getState();
    }

    /**
     * Target details of a drop on a form layout.
     */
    public static class FormLayoutTargetDetails extends AbstractLayoutTargetDetails {

        public FormLayoutTargetDetails(DropTarget dropTarget, Map<String, Object> rawDropData) {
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
        public VerticalDropLocation getDropLocation() {
            return getVerticalDropLocation();
        }
    }
}
