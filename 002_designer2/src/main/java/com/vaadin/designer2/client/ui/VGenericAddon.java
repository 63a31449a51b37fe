/*
 * Builds a plain div carrying the add-on style class, whose text the caller fills with the missing
 * add-on's class name.
 */
package com.vaadin.designer2.client.ui;

import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.Widget;

/**
 * Placeholder drawn for an add-on component that the widgetset does not
 * contain: a box with the add-on's class name.
 */
public class VGenericAddon extends Widget {

    private static final String CLASSNAME = "v-generic-addon";

    public VGenericAddon() {
        setElement(DOM.createDiv());
        setStyleName(CLASSNAME);
    }

    /**
     * Sets plain text, so any markup in the name shows literally and earlier content is replaced.
     */
    public void setContentText(String text) {
        getElement().setInnerText(text);
    }
}
