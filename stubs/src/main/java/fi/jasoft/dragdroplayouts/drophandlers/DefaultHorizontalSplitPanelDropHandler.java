package fi.jasoft.dragdroplayouts.drophandlers;

import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.shared.ui.dd.HorizontalDropLocation;

import fi.jasoft.dragdroplayouts.DDHorizontalSplitPanel.HorizontalSplitPanelTargetDetails;

/**
 * Stand-in for DragDropLayouts: the default drop handler of the drag and drop horizontal split
 * panel. Reordering
 * puts the dragged component in the first slot (LEFT) or in the second (any other location), and
 * the other component in the remaining slot.
 */
public class DefaultHorizontalSplitPanelDropHandler extends AbstractDefaultLayoutDropHandler {

    @Override
    protected void handleComponentReordering(DragAndDropEvent event) {
        HorizontalSplitPanelTargetDetails details = (HorizontalSplitPanelTargetDetails) event
                .getTargetDetails();
        moveToSlot(event, details.getDropLocation() == HorizontalDropLocation.LEFT);
    }
}
