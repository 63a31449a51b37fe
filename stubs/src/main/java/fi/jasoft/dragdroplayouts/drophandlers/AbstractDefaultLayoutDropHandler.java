package fi.jasoft.dragdroplayouts.drophandlers;

import com.vaadin.event.Transferable;
import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.event.dd.DropHandler;
import com.vaadin.event.dd.acceptcriteria.AcceptAll;
import com.vaadin.event.dd.acceptcriteria.AcceptCriterion;
import com.vaadin.ui.AbstractSplitPanel;
import com.vaadin.ui.Component;
import com.vaadin.ui.TabSheet;

import fi.jasoft.dragdroplayouts.events.LayoutBoundTransferable;

/**
 * Stand-in for DragDropLayouts: the base of the default drop handlers. A drop is dispatched by its
 * transferable: a child dragged inside the target layout is reordered, a child dragged from another
 * layout is moved here, and anything else is an HTML5 drop of browser data. The designer's handlers
 * override these steps; where the default does nothing the step is left to them.
 */
public abstract class AbstractDefaultLayoutDropHandler implements DropHandler {

    @Override
    public void drop(DragAndDropEvent event) {
        Transferable transferable = event.getTransferable();
        if (transferable instanceof LayoutBoundTransferable) {
            if (((LayoutBoundTransferable) transferable).getComponent() == null) {
                return;
            }
            if (transferable.getSourceComponent() == event.getTargetDetails()
                    .getTarget()) {
                handleComponentReordering(event);
            } else {
                handleDropFromLayout(event);
            }
        } else {
            handleHTML5Drop(event);
        }
    }

    @Override
    public AcceptCriterion getAcceptCriterion() {
        return AcceptAll.get();
    }

    /**
     * A child of the target layout was dropped on the same layout.
     */
    protected void handleComponentReordering(DragAndDropEvent event) {
    }

    /**
     * A child of another layout was dropped on the target layout.
     */
    protected void handleDropFromLayout(DragAndDropEvent event) {
    }

    /**
     * Browser data (no layout drag) was dropped on the target layout.
     */
    protected void handleHTML5Drop(DragAndDropEvent event) {
    }

    /**
     * Reordering in a tab sheet or an accordion: moves the dragged tab before the tab the drop is
     * over or after it.
     */
    static void moveTab(DragAndDropEvent event, int overIndex, boolean before) {
        TabSheet tabSheet = (TabSheet) event.getTargetDetails().getTarget();
        Component component = ((LayoutBoundTransferable) event.getTransferable())
                .getComponent();
        TabSheet.Tab tab = tabSheet.getTab(component);
        if (tab == null || overIndex < 0) {
            return;
        }
        int index = before ? overIndex : overIndex + 1;
        // The tab leaves its old place first, so a later index shifts down by one.
        if (tabSheet.getTabPosition(tab) < index) {
            index--;
        }
        tabSheet.setTabPosition(tab, Math.min(index, tabSheet.getComponentCount() - 1));
    }

    /**
     * Reordering in a split panel: puts the dragged component in the first slot or in the
     * second, and the other component in the remaining slot.
     */
    static void moveToSlot(DragAndDropEvent event, boolean toFirst) {
        AbstractSplitPanel panel = (AbstractSplitPanel) event.getTargetDetails().getTarget();
        Component component = ((LayoutBoundTransferable) event.getTransferable())
                .getComponent();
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
