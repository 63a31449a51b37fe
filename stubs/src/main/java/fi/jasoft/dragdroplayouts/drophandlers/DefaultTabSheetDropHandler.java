package fi.jasoft.dragdroplayouts.drophandlers;

import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.shared.ui.dd.HorizontalDropLocation;

import fi.jasoft.dragdroplayouts.DDTabSheet.TabSheetTargetDetails;

/**
 * Stand-in for DragDropLayouts: the default drop handler of the drag and drop tab sheet. Reordering
 * moves the dragged tab before the tab the drop is over (LEFT) or after it (any other location).
 */
public class DefaultTabSheetDropHandler extends AbstractDefaultLayoutDropHandler {

    @Override
    protected void handleComponentReordering(DragAndDropEvent event) {
        TabSheetTargetDetails details = (TabSheetTargetDetails) event.getTargetDetails();
        moveTab(event, details.getOverIndex(),
                details.getDropLocation() == HorizontalDropLocation.LEFT);
    }
}
