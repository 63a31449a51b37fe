/*
 * Links the server's EditableAccordion to the drag-and-drop accordion connector, typing the widget
 * as VEditableAccordion and giving it a reference back to this connector.
 */
package com.vaadin.designer2.client.layouts;

import com.vaadin.designer2.server.layouts.EditableAccordion;
import com.vaadin.shared.ui.Connect;

import fi.jasoft.dragdroplayouts.client.ui.accordion.DDAccordionConnector;

@Connect(EditableAccordion.class)
public class EditableAccordionConnector extends DDAccordionConnector {

    @Override
    public VEditableAccordion getWidget() {
        return (VEditableAccordion) super.getWidget();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void init() {
        super.init();
        // Runs after the base init, so the widget gets its connector once the base setup is done.
        getWidget().setConnector(this);
    }
}
