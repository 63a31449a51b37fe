/*
 * Puts dropped components into the top slot (0) or the bottom slot (1) of a vertical split panel
 * and passes them to DropUtil. Moves from other layouts and palette drops first go through
 * isSlotAvailable, which shows a notification and refuses the drop when the chosen slot is taken.
 * A reorder inside the panel skips that check and runs the library default before DropUtil. A
 * palette drop ends by firing editor-activated on the ViewPortService for the event's context
 * path.
 */
package com.vaadin.designer2.server.dd;

import com.vaadin.designer2.server.ui.AbstractDesignerUI;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.ViewPortService;
import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.shared.ui.dd.VerticalDropLocation;
import com.vaadin.ui.AbstractSplitPanel;
import com.vaadin.ui.Component;
import com.vaadin.ui.Notification;

import fi.jasoft.dragdroplayouts.DDVerticalSplitPanel.VerticalSplitPanelTargetDetails;
import fi.jasoft.dragdroplayouts.drophandlers.DefaultVerticalSplitPanelDropHandler;
import fi.jasoft.dragdroplayouts.events.LayoutBoundTransferable;

public class VerticalSplitPanelDropHandler extends
		DefaultVerticalSplitPanelDropHandler {

	@Override
	protected void handleComponentReordering(DragAndDropEvent event) {
		// The library's default reordering runs before the DropUtil call below.
		super.handleComponentReordering(event);

		VerticalSplitPanelTargetDetails details = (VerticalSplitPanelTargetDetails) event
				.getTargetDetails();
		LayoutBoundTransferable transferable = (LayoutBoundTransferable) event
				.getTransferable();

		final Component component = transferable.getComponent();
		final VerticalDropLocation location = details.getDropLocation();
		// TOP maps to slot 0; MIDDLE, BOTTOM and null all map to slot 1.
		final int index = location == VerticalDropLocation.TOP ? 0 : 1;
		final AbstractSplitPanel panel = (AbstractSplitPanel) details.getTarget();
		DropUtil.handleComponentReordering((AbstractDesignerUI) component.getUI(),
				component, panel, index);

	}

	@Override
	protected void handleDropFromLayout(DragAndDropEvent event) {
		LayoutBoundTransferable transferable = (LayoutBoundTransferable) event
				.getTransferable();
		VerticalSplitPanelTargetDetails details = (VerticalSplitPanelTargetDetails) event
				.getTargetDetails();
		VerticalDropLocation location = details.getDropLocation();
		final Component component = transferable.getComponent();
		final int index = location == VerticalDropLocation.TOP ? 0 : 1;
		AbstractSplitPanel panel = (AbstractSplitPanel) details.getTarget();

		// If the slot is taken nothing is moved; isSlotAvailable has already told the user.
		if (isSlotAvailable(location, panel)) {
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

		VerticalSplitPanelTargetDetails details = (VerticalSplitPanelTargetDetails) event
				.getTargetDetails();
		final VerticalDropLocation location = details.getDropLocation();
		final int index = location == VerticalDropLocation.TOP ? 0 : 1;
		AbstractSplitPanel panel = (AbstractSplitPanel) details.getTarget();
		// Same check as for moves: the snippet is only added to a free slot.
		if (isSlotAvailable(location, panel)) {
			DropUtil.handleHTML5Drop((AbstractDesignerUI) panel.getUI(), panel,
					snippet, index);
		}
		// Fired whether or not the slot check let the drop through.
		final ViewPortService viewPortService = ServiceFactory
				.getService(DropUtil.getContextPath(event),
						ViewPortService.class);
		viewPortService.fireEditorActivated();
	}

	/**
	 * MIDDLE is checked like BOTTOM, since it lands in slot 1.
	 * The notification is shown here on rejection, so callers show none of their own.
	 */
	private boolean isSlotAvailable(final VerticalDropLocation location,
			final AbstractSplitPanel panel) {
		// TOP with a first component already set gives false. MIDDLE with the second slot empty
		// gives true. A null location is not TOP, so it is checked against the second slot.
		if (((location == VerticalDropLocation.TOP && panel
				.getFirstComponent() != null)) // TOP dropping onto an occupied
												// TOP
				|| ((location != VerticalDropLocation.TOP && panel
						.getSecondComponent() != null))) { // BOTTOM/MIDDLE dropping
															// onto an occupied
															// BOTTOM
			Notification
					.show("Sorry! Cannot add component to an occupied cell.");
			// Returning false is the caller's signal to skip the DropUtil call.
			return false;
		}
		return true;
	}
}
