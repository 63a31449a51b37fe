package com.vaadin.designer2.server.layouts;

import com.vaadin.designer2.server.dd.VerticalSplitPanelDropHandler;
import com.vaadin.ui.AbstractSplitPanel;
import com.vaadin.ui.VerticalSplitPanel;

import fi.jasoft.dragdroplayouts.DDVerticalSplitPanel;
import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;

import java.util.EventObject;

/**
 * An implementation of vertical split panel that supports drag and drop
 * editing and handles splitter changes through its own RPC.
 * 
 */
@AliasComponent(VerticalSplitPanel.class)
public class EditableVerticalSplitPanel extends DDVerticalSplitPanel
		implements LayoutUtils.EditableSplitPanelRpc.EditableSplitPanelDelegate {
	public EditableVerticalSplitPanel() {
		super();
		setDragMode(LayoutDragMode.CLONE);
		setDropHandler(new VerticalSplitPanelDropHandler());
		
		// Registered after super() so that splitter moves and clicks are handled by
		// LayoutUtils.EditableSplitPanelRpc through this delegate.
		registerRpc(new LayoutUtils.EditableSplitPanelRpc(this));
	}

	/**
	 * Makes the protected fireEvent public so the RPC can fire events through the delegate
	 * interface.
	 */
	@Override
	public void fireEvent(EventObject event) {
		super.fireEvent(event);
	}

	@Override
	public AbstractSplitPanel getSplitPanel() {
		// The panel that the fired split events name as their source.
		return this;
	}
}
