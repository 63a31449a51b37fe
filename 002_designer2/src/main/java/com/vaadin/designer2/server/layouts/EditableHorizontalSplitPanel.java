package com.vaadin.designer2.server.layouts;

import com.vaadin.designer2.server.dd.HorizontalSplitPanelDropHandler;
import com.vaadin.ui.AbstractSplitPanel;
import com.vaadin.ui.HorizontalSplitPanel;

import fi.jasoft.dragdroplayouts.DDHorizontalSplitPanel;
import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;

import java.util.EventObject;

/**
 * An implementation of horizontal split panel that supports drag and drop
 * editing and handles splitter changes through its own RPC.
 * 
 */
@AliasComponent(HorizontalSplitPanel.class)
public class EditableHorizontalSplitPanel extends DDHorizontalSplitPanel
		implements LayoutUtils.EditableSplitPanelRpc.EditableSplitPanelDelegate {
	public EditableHorizontalSplitPanel() {
		super();
		setDragMode(LayoutDragMode.CLONE);
		setDropHandler(new HorizontalSplitPanelDropHandler());
		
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
