/*
 * Creates an empty div with the placeholder style class; its size and look come from the theme,
 * not from this code.
 */
package com.vaadin.designer2.client.ui;

import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.Widget;

/**
 * Fills an empty cell or an empty single component container so that it
 * shows and takes drops.
 */
public class VLayoutPlaceHolder extends Widget {

    private static final String CLASSNAME = "v-layout-placeholder";

    public VLayoutPlaceHolder() {
        setElement(DOM.createDiv());
        setStyleName(CLASSNAME);
    }
}
