/*
 * Vertical layout for the designer that sets its vertical drop ratio to 0.5 while it holds at
 * least one component and to 0 while empty. The add and remove overrides run the check after the
 * superclass has changed the children, so the count already reflects the new state.
 */
package com.vaadin.designer2.server.layouts;

import com.vaadin.designer2.server.dd.VerticalLayoutDropHandler;
import com.vaadin.ui.Component;
import com.vaadin.ui.VerticalLayout;

import fi.jasoft.dragdroplayouts.DDVerticalLayout;
import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;

/**
 * An implementation of verticalLayout that intercepts {@link Component}
 * additions and removals and gives somewhat nicer results.
 * 
 */
@AliasComponent(VerticalLayout.class)
public class EditableVerticalLayout extends DDVerticalLayout {
	public EditableVerticalLayout() {
		super();
		setDragMode(LayoutDragMode.CLONE);
		setDropHandler(new VerticalLayoutDropHandler());
		setComponentVerticalDropRatio(0.0f);
	}

	@Override
	public void addComponent(final Component c) {
		super.addComponent(c);
		componentAdded(c);
	}

	@Override
	public void removeComponent(final Component c) {
		super.removeComponent(c);
		componentRemoved(c);
	}

	private void componentAdded(final Component c) {
		if (getComponentCount() > 0) {
			setComponentVerticalDropRatio(0.5f);
		} else {
			setComponentVerticalDropRatio(0.0f);
		}

	}

	private void componentRemoved(final Component c) {
		// Removing the only child gives a count of 0, so the ratio returns to 0; removing one of
		// two leaves 1 and keeps 0.5.
		if (getComponentCount() == 0) {
			setComponentVerticalDropRatio(0.0f);
		} else {
			setComponentVerticalDropRatio(0.5f);
		}
	}
}
