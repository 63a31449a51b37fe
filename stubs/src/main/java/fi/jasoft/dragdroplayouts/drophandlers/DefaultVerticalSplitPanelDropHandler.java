package fi.jasoft.dragdroplayouts.drophandlers;

import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.shared.ui.dd.VerticalDropLocation;
import com.vaadin.ui.AbstractSplitPanel;
import com.vaadin.ui.Component;

import fi.jasoft.dragdroplayouts.DDVerticalSplitPanel.VerticalSplitPanelTargetDetails;
import fi.jasoft.dragdroplayouts.events.LayoutBoundTransferable;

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
        AbstractSplitPanel panel = (AbstractSplitPanel) details.getTarget();
        Component component = ((LayoutBoundTransferable) event.getTransferable())
                .getComponent();
        boolean toFirst = details.getDropLocation() == VerticalDropLocation.TOP;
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
