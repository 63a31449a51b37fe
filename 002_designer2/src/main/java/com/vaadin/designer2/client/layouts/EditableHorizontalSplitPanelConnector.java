/*
 * Binds the server's EditableHorizontalSplitPanel to the drag-and-drop horizontal split panel
 * connector, casting the base widget to VEditableHorizontalSplitPanel.
 */
package com.vaadin.designer2.client.layouts;

import com.vaadin.designer2.server.layouts.EditableHorizontalSplitPanel;
import com.vaadin.shared.ui.Connect;

import fi.jasoft.dragdroplayouts.client.ui.horizontalsplitpanel.DDHorizontalSplitPanelConnector;

@Connect(EditableHorizontalSplitPanel.class)
public class EditableHorizontalSplitPanelConnector
        extends DDHorizontalSplitPanelConnector {

    @Override
    public VEditableHorizontalSplitPanel getWidget() {
        return (VEditableHorizontalSplitPanel) super.getWidget();
    }
}
