package fi.jasoft.dragdroplayouts.drophandlers;

import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.shared.ui.dd.HorizontalDropLocation;
import com.vaadin.ui.Component;
import com.vaadin.ui.TabSheet;

import fi.jasoft.dragdroplayouts.DDTabSheet.TabSheetTargetDetails;
import fi.jasoft.dragdroplayouts.events.LayoutBoundTransferable;

/**
 * Stand-in for DragDropLayouts: the default drop handler of the drag and drop tab sheet. Reordering
 * moves the dragged tab before the tab the drop is over (LEFT) or after it (any other location).
 */
public class DefaultTabSheetDropHandler extends AbstractDefaultLayoutDropHandler {

    @Override
    protected void handleComponentReordering(DragAndDropEvent event) {
        TabSheetTargetDetails details = (TabSheetTargetDetails) event.getTargetDetails();
        TabSheet tabSheet = (TabSheet) details.getTarget();
        Component component = ((LayoutBoundTransferable) event.getTransferable())
                .getComponent();
        TabSheet.Tab tab = tabSheet.getTab(component);
        if (tab == null || details.getOverIndex() < 0) {
            return;
        }
        int index = details.getDropLocation() == HorizontalDropLocation.LEFT
                ? details.getOverIndex() : details.getOverIndex() + 1;
        // The tab leaves its old place first, so a later index shifts down by one.
        if (tabSheet.getTabPosition(tab) < index) {
            index--;
        }
        tabSheet.setTabPosition(tab, Math.min(index, tabSheet.getComponentCount() - 1));
    }
}
