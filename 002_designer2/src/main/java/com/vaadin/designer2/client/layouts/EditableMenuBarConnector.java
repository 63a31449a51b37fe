/*
 * Binds the server's EditableMenuBar to the standard menu bar connector, casting its widget to
 * VEditableMenuBar.
 */
package com.vaadin.designer2.client.layouts;

import com.vaadin.client.ui.menubar.MenuBarConnector;
import com.vaadin.designer2.server.layouts.EditableMenuBar;
import com.vaadin.shared.ui.Connect;

@Connect(EditableMenuBar.class)
public class EditableMenuBarConnector extends MenuBarConnector {

	@Override
	public VEditableMenuBar getWidget() {
		return (VEditableMenuBar) super.getWidget();
	}

}
