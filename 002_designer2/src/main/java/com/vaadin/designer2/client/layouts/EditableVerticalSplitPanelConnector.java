package com.vaadin.designer2.client.layouts;

import com.vaadin.designer2.server.layouts.EditableVerticalSplitPanel;
import com.vaadin.shared.ui.Connect;

import fi.jasoft.dragdroplayouts.client.ui.verticalsplitpanel.DDVerticalSplitPanelConnector;

@Connect(EditableVerticalSplitPanel.class)
public class EditableVerticalSplitPanelConnector
        extends DDVerticalSplitPanelConnector {

    /**
     * Narrows the widget type so callers get VEditableVerticalSplitPanel; any other class fails
     * the cast.
     */
    @Override
    public VEditableVerticalSplitPanel getWidget() {
        return (VEditableVerticalSplitPanel) super.getWidget();
    }
}
