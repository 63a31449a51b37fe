/*
 * Links the server's EditableTabSheet to the drag-and-drop tab sheet connector, typing the widget
 * as VEditableTabSheet and giving it a reference back to this connector.
 */
package com.vaadin.designer2.client.layouts;

import com.vaadin.designer2.server.layouts.EditableTabSheet;
import com.vaadin.shared.ui.Connect;

import fi.jasoft.dragdroplayouts.client.ui.tabsheet.DDTabsheetConnector;

@Connect(EditableTabSheet.class)
public class EditableTabSheetConnector extends DDTabsheetConnector {

    @Override
    public VEditableTabSheet getWidget() {
        return (VEditableTabSheet) super.getWidget();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void init() {
        super.init();
        // Called after the base init, so the widget receives this connector once base setup is
        // done.
        getWidget().setConnector(this);
    }
}
