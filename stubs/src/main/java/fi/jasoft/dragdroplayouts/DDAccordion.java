package fi.jasoft.dragdroplayouts;

import com.vaadin.event.dd.DropHandler;
import com.vaadin.event.dd.DropTarget;
import com.vaadin.event.dd.TargetDetails;
import com.vaadin.shared.ui.dd.VerticalDropLocation;
import com.vaadin.ui.Accordion;

import fi.jasoft.dragdroplayouts.client.ui.Constants;
import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;
import fi.jasoft.dragdroplayouts.client.ui.accordion.DDAccordionState;
import fi.jasoft.dragdroplayouts.details.AbstractLayoutTargetDetails;

import java.util.Map;

/**
 * Stand-in for DragDropLayouts: an accordion whose children can be dragged (by its drag mode) and
 * that takes drops through its drop handler, on Vaadin's own drag and drop. It is the drag
 * source of its children's drags and paints its drop handler's accept criterion for the client.
 * The client sends the drop details {@link Constants#DROP_DETAIL_INDEX} (the tab) and {@link
 * Constants#DROP_DETAIL_VERTICAL_DROP_LOCATION}.
 */
public class DDAccordion extends Accordion implements DDLayout {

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
        return new AccordionTargetDetails(this, clientVariables);
    }

    @Override
    protected DDAccordionState getState() {
        return (DDAccordionState) super.getState();
    }

    /**
     * Target details of a drop on an accordion: the tab it is over and where.
     */
    public static class AccordionTargetDetails extends AbstractLayoutTargetDetails {

        public AccordionTargetDetails(DropTarget dropTarget, Map<String, Object> rawDropData) {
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
