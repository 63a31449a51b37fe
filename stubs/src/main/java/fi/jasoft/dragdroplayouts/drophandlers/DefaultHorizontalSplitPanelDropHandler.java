package fi.jasoft.dragdroplayouts.drophandlers;

import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.shared.ui.dd.HorizontalDropLocation;
import com.vaadin.ui.AbstractSplitPanel;
import com.vaadin.ui.Component;

import fi.jasoft.dragdroplayouts.DDHorizontalSplitPanel.HorizontalSplitPanelTargetDetails;
import fi.jasoft.dragdroplayouts.events.LayoutBoundTransferable;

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
        AbstractSplitPanel panel = (AbstractSplitPanel) details.getTarget();
        Component component = ((LayoutBoundTransferable) event.getTransferable())
                .getComponent();
        boolean toFirst = details.getDropLocation() == HorizontalDropLocation.LEFT;
        Component other = component == panel.getFirstComponent()
                ? panel.getSecondComponent() : panel.getFirstComponent();
        if (toFirst == (component == panel.getFirstComponent())) {
            return;
        }
        panel.removeAllComponents();
        panel.setFirstComponent(toFirst ? component : other);
        panel.setSecondComponent(toFirst ? other : component);
    }
}
