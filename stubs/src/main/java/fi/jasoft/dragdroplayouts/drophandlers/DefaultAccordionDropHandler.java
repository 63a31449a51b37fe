package fi.jasoft.dragdroplayouts.drophandlers;

import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.shared.ui.dd.VerticalDropLocation;

import fi.jasoft.dragdroplayouts.DDAccordion.AccordionTargetDetails;

/**
 * Stand-in for DragDropLayouts: the default drop handler of the drag and drop accordion. Reordering
 * moves the dragged tab before the tab the drop is over (TOP) or after it (any other location).
 */
public class DefaultAccordionDropHandler extends AbstractDefaultLayoutDropHandler {

    @Override
    protected void handleComponentReordering(DragAndDropEvent event) {
        AccordionTargetDetails details = (AccordionTargetDetails) event.getTargetDetails();
        moveTab(event, details.getOverIndex(),
                details.getDropLocation() == VerticalDropLocation.TOP);
    }
}
