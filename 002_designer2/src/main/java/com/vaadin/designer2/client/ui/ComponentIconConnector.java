/*
 * Label connector for component icons. It casts the state and widget to the icon types and, after
 * each state change, passes the state's server-side class name to the VComponentIcon widget.
 */
package com.vaadin.designer2.client.ui;

import com.vaadin.client.communication.StateChangeEvent;
import com.vaadin.client.ui.label.LabelConnector;
import com.vaadin.designer2.server.components.ComponentIcon;
import com.vaadin.shared.ui.Connect;

/**
 * Connector for component icon
 */
@SuppressWarnings("serial")
@Connect(ComponentIcon.class)
public class ComponentIconConnector extends LabelConnector {

    @Override
    public ComponentIconState getState() {
        return (ComponentIconState) super.getState();
    }

    @Override
    public VComponentIcon getWidget() {
        return (VComponentIcon) super.getWidget();
    }

    @Override
    public void onStateChanged(StateChangeEvent stateChangeEvent) {
        super.onStateChanged(stateChangeEvent);
        getWidget().setServerSideClassName(getState().serverSideClassName);
    }
}
