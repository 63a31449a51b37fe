/*
 * Binds the server's EditableFormLayout to the drag-and-drop form layout connector, casting the
 * base widget to VEditableFormLayout.
 */
package com.vaadin.designer2.client.layouts;

import com.vaadin.designer2.server.layouts.EditableFormLayout;
import com.vaadin.shared.ui.Connect;

import fi.jasoft.dragdroplayouts.client.ui.formlayout.DDFormLayoutConnector;

@Connect(EditableFormLayout.class)
public class EditableFormLayoutConnector extends DDFormLayoutConnector {

	@Override
	public VEditableFormLayout getWidget() {
		return (VEditableFormLayout) super.getWidget();
	}

}
