package com.vaadin.designer2.client.layouts;

import com.vaadin.designer2.server.layouts.EditableVerticalLayout;
import com.vaadin.shared.ui.Connect;

import fi.jasoft.dragdroplayouts.client.ui.verticallayout.DDVerticalLayoutConnector;

@Connect(EditableVerticalLayout.class)
public class EditableVerticalLayoutConnector extends DDVerticalLayoutConnector {
    /**
     * Narrows the widget type so callers get VEditableVerticalLayout; any other class fails the
     * cast.
     */
    @Override
    public VEditableVerticalLayout getWidget() {
        return (VEditableVerticalLayout) super.getWidget();
    }
}
