/*
 * Binds the server's EditableLink to the standard link connector, casting its widget to
 * VEditableLink.
 */
package com.vaadin.designer2.client.layouts;

import com.vaadin.client.ui.link.LinkConnector;
import com.vaadin.designer2.server.layouts.EditableLink;
import com.vaadin.shared.ui.Connect;

@Connect(EditableLink.class)
public class EditableLinkConnector extends LinkConnector {

	@Override
	public VEditableLink getWidget() {
		return (VEditableLink) super.getWidget();
	}

}
