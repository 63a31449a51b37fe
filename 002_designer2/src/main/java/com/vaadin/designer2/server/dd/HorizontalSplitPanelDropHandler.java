/*
 * Places components dropped onto a horizontal split panel into one of its two slots, chosen from
 * the horizontal drop location. All three kinds of drop compute the slot the same way, LEFT giving
 * 0 and anything else 1, and hand the panel and index to DropUtil. Moves from another layout and
 * HTML5 drops first pass isSlotAvailable, which refuses a slot that already holds a component and
 * shows the user a notification. Reordering within the panel is not checked. An HTML5 drop that
 * carries a component class and snippet always ends by activating the editor through the viewport
 * service.
 */
package com.vaadin.designer2.server.dd;

import com.vaadin.designer2.server.ui.AbstractDesignerUI;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.ViewPortService;
import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.shared.ui.dd.HorizontalDropLocation;
import com.vaadin.ui.AbstractSplitPanel;
import com.vaadin.ui.Component;
import com.vaadin.ui.Notification;

import fi.jasoft.dragdroplayouts.DDHorizontalSplitPanel.HorizontalSplitPanelTargetDetails;
import fi.jasoft.dragdroplayouts.drophandlers.DefaultHorizontalSplitPanelDropHandler;
import fi.jasoft.dragdroplayouts.events.LayoutBoundTransferable;

/**
 * Drop handler for a horizontal split panel, which has exactly two slots: first (left) and
 * second (right).
 */
public class HorizontalSplitPanelDropHandler extends
		DefaultHorizontalSplitPanelDropHandler {

	@Override
	protected void handleComponentReordering(DragAndDropEvent event) {
		// The inherited reordering runs first, then the designer's reorder with the slot index
		// below.
		super.handleComponentReordering(event);

		HorizontalSplitPanelTargetDetails details = (HorizontalSplitPanelTargetDetails) event
				.getTargetDetails();
		LayoutBoundTransferable transferable = (LayoutBoundTransferable) event
				.getTransferable();

		final Component component = transferable.getComponent();
		final HorizontalDropLocation location = details.getDropLocation();
		// LEFT maps to the first slot, 0. CENTER and RIGHT both map to the second slot, 1.
		final int index = location == HorizontalDropLocation.LEFT ? 0 : 1;
		final AbstractSplitPanel panel = (AbstractSplitPanel) details.getTarget();
		// The designer UI is taken from the dragged component, which already sits in this panel,
		// whereas the other drops take it from the panel.
		DropUtil.handleComponentReordering((AbstractDesignerUI) component.getUI(),
				component, panel, index);

	}

	@Override
	protected void handleDropFromLayout(DragAndDropEvent event) {
		LayoutBoundTransferable transferable = (LayoutBoundTransferable) event
				.getTransferable();
		HorizontalSplitPanelTargetDetails details = (HorizontalSplitPanelTargetDetails) event
				.getTargetDetails();
		HorizontalDropLocation location = details.getDropLocation();
		final Component component = transferable.getComponent();
		final int index = location == HorizontalDropLocation.LEFT ? 0 : 1;
		AbstractSplitPanel panel = (AbstractSplitPanel) details.getTarget();

		// A drop onto an occupied half is ignored with a notification instead of replacing the
		// existing component.
		if (isSlotAvailable(location, panel)) {
			// The drop location decides only the slot: a drop on the right half of an empty panel
			// gives index 1, so the component goes to the second slot.
			DropUtil.handleDropFromLayout((AbstractDesignerUI) panel.getUI(),
					component, panel, index);
		}
	}

	@Override
	protected void handleHTML5Drop(DragAndDropEvent event) {
		String className = DropUtil.getComponentClassName(event);
		String snippet = DropUtil.getComponentSnippet(event);
		if (className == null || snippet == null) {
			/*
			 * Can happen when HTML5 drag'n'drop involves dragging a file from
			 * or other entity from the desktop, or originates elsewhere.
			 */
			return;
		}

		HorizontalSplitPanelTargetDetails details = (HorizontalSplitPanelTargetDetails) event
				.getTargetDetails();
		final HorizontalDropLocation location = details.getDropLocation();
		final int index = location == HorizontalDropLocation.LEFT ? 0 : 1;
		AbstractSplitPanel panel = (AbstractSplitPanel) details.getTarget();
		if (isSlotAvailable(location, panel)) {
			// Only the snippet is passed on; the class name served just the null check above.
			DropUtil.handleHTML5Drop((AbstractDesignerUI) panel.getUI(), panel,
					snippet, index);
		}
		// Fired even when the slot was occupied and nothing was added.
		final ViewPortService viewPortService = ServiceFactory
				.getService(DropUtil.getContextPath(event),
						ViewPortService.class);
		viewPortService.fireEditorActivated();
	}

	/**
	 * CENTER is checked like RIGHT, since it lands in slot 1.
	 * The notification is shown here on rejection, so callers show none of their own.
	 */
	private boolean isSlotAvailable(final HorizontalDropLocation location,
			final AbstractSplitPanel panel) {
		// Example: a CENTER drop on a panel whose first slot is full but whose second is empty
		// passes, since CENTER is checked only against the second component. A LEFT drop while a
		// first component is present fails.
		if (((location == HorizontalDropLocation.LEFT && panel
				.getFirstComponent() != null)) // LEFT dropping onto an occupied
												// LEFT
				|| ((location != HorizontalDropLocation.LEFT && panel
						.getSecondComponent() != null))) { // RIGHT/CENTER dropping
															// onto an occupied
															// RIGHT
			Notification
					.show("Sorry! Cannot add component to an occupied cell.");
			return false;
		}
		return true;
	}
}
