/*
 * Shows a component class's icon as a label whose shared state is typed as ComponentIconState, so
 * the client side gets that state class.
 */
package com.vaadin.designer2.server.components;

import com.vaadin.designer2.client.ui.ComponentIconState;
import com.vaadin.ui.Label;

/**
 * A label showing the icon of a component class.
 */
public class ComponentIcon extends Label {

    @Override
    protected ComponentIconState getState() {
        return (ComponentIconState) super.getState();
    }
}
