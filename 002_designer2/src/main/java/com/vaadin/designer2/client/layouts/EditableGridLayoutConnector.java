/*
 * Connects the server's EditableGridLayout to the drag-and-drop grid layout connector and types
 * its widget as VEditableGridLayout.
 */
package com.vaadin.designer2.client.layouts;

import com.vaadin.client.ConnectorHierarchyChangeEvent;
import com.vaadin.designer2.server.layouts.EditableGridLayout;
import com.vaadin.shared.ui.Connect;

import fi.jasoft.dragdroplayouts.client.ui.gridlayout.DDGridLayoutConnector;

@Connect(EditableGridLayout.class)
public class EditableGridLayoutConnector extends DDGridLayoutConnector {

    @Override
    public VEditableGridLayout getWidget() {
        return (VEditableGridLayout) super.getWidget();
    }

    @Override
    public void onConnectorHierarchyChange(
            ConnectorHierarchyChangeEvent event) {
        super.onConnectorHierarchyChange(event);
        // Reapplies margins from the state bitmask after the base class has handled the child
        // change, so the base handling runs first.
        getWidget().updateMargins(getState().marginsBitmask);
    }
}
