package fi.jasoft.dragdroplayouts.drophandlers;

import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.shared.ui.dd.VerticalDropLocation;

import fi.jasoft.dragdroplayouts.DDVerticalSplitPanel.VerticalSplitPanelTargetDetails;

/**
 * Stand-in for DragDropLayouts: the default drop handler of the drag and drop vertical split
 * panel. Reordering
 * puts the dragged component in the first slot (TOP) or in the second (any other location), and
 * the other component in the remaining slot.
 */
public class DefaultVerticalSplitPanelDropHandler extends AbstractDefaultLayoutDropHandler {

    @Override
    protected void handleComponentReordering(DragAndDropEvent event) {
        VerticalSplitPanelTargetDetails details = (VerticalSplitPanelTargetDetails) event
                .getTargetDetails();
        moveToSlot(event, details.getDropLocation() == VerticalDropLocation.TOP);
    }
}
