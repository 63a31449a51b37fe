package fi.jasoft.dragdroplayouts.drophandlers;

import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.shared.ui.dd.VerticalDropLocation;
import com.vaadin.ui.Component;
import com.vaadin.ui.TabSheet;

import fi.jasoft.dragdroplayouts.DDAccordion.AccordionTargetDetails;
import fi.jasoft.dragdroplayouts.events.LayoutBoundTransferable;

/**
 * Stand-in for DragDropLayouts: the default drop handler of the drag and drop accordion. Reordering
 * moves the dragged tab before the tab the drop is over (TOP) or after it (any other location).
 */
public class DefaultAccordionDropHandler extends AbstractDefaultLayoutDropHandler {

    @Override
    protected void handleComponentReordering(DragAndDropEvent event) {
        AccordionTargetDetails details = (AccordionTargetDetails) event.getTargetDetails();
        TabSheet tabSheet = (TabSheet) details.getTarget();
        Component component = ((LayoutBoundTransferable) event.getTransferable())
                .getComponent();
        TabSheet.Tab tab = tabSheet.getTab(component);
        if (tab == null || details.getOverIndex() < 0) {
            return;
        }
        int index = details.getDropLocation() == VerticalDropLocation.TOP
                ? details.getOverIndex() : details.getOverIndex() + 1;
        // The tab leaves its old place first, so a later index shifts down by one.
        if (tabSheet.getTabPosition(tab) < index) {
            index--;
        }
        tabSheet.setTabPosition(tab, Math.min(index, tabSheet.getComponentCount() - 1));
    }
}
