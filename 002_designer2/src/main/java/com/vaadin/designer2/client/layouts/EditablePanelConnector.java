/*
 * Binds the server's EditablePanel to the drag-and-drop panel connector, casting the base widget
 * to VEditablePanel.
 */
package com.vaadin.designer2.client.layouts;

import com.vaadin.designer2.server.layouts.EditablePanel;
import com.vaadin.shared.ui.Connect;

import fi.jasoft.dragdroplayouts.client.ui.panel.DDPanelConnector;

@Connect(EditablePanel.class)
public class EditablePanelConnector extends DDPanelConnector {

	@Override
	public VEditablePanel getWidget() {
		return (VEditablePanel) super.getWidget();
	}
}
