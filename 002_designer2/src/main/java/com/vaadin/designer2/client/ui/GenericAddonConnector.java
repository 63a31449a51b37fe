/*
 * Connector for GenericAddon that casts its state and widget to GenericAddonState and
 * VGenericAddon. After every state change, it shows the state's simpleClassName as the widget's
 * content text.
 */
package com.vaadin.designer2.client.ui;

import com.vaadin.client.communication.StateChangeEvent;
import com.vaadin.client.ui.AbstractComponentConnector;
import com.vaadin.designer2.server.components.GenericAddon;
import com.vaadin.shared.ui.Connect;

/**
 * Connector for GenericAddon
 */
@SuppressWarnings("serial")
@Connect(GenericAddon.class)
public class GenericAddonConnector extends AbstractComponentConnector {

    @Override
    public GenericAddonState getState() {
        return (GenericAddonState) super.getState();
    }

    @Override
    public VGenericAddon getWidget() {
        return (VGenericAddon) super.getWidget();
    }

    @Override
    public void onStateChanged(StateChangeEvent stateChangeEvent) {
        super.onStateChanged(stateChangeEvent);
        getWidget().setContentText(getState().simpleClassName);
    }
}
