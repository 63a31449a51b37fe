/*
 * Binds the server's EditableHorizontalLayout to the drag-and-drop horizontal layout connector,
 * casting the base widget to VEditableHorizontalLayout.
 */
package com.vaadin.designer2.client.layouts;

import com.vaadin.designer2.server.layouts.EditableHorizontalLayout;
import com.vaadin.shared.ui.Connect;

import fi.jasoft.dragdroplayouts.client.ui.horizontallayout.DDHorizontalLayoutConnector;

@Connect(EditableHorizontalLayout.class)
public class EditableHorizontalLayoutConnector
        extends DDHorizontalLayoutConnector {

    @Override
    public VEditableHorizontalLayout getWidget() {
        return (VEditableHorizontalLayout) super.getWidget();
    }
}
