/*
 * Client connector for the server LayoutPlaceHolder component; it only narrows getWidget to
 * VLayoutPlaceHolder by casting the base class's widget.
 */
package com.vaadin.designer2.client.ui;

import com.vaadin.client.ui.AbstractComponentConnector;
import com.vaadin.designer2.server.components.LayoutPlaceHolder;
import com.vaadin.shared.ui.Connect;

@Connect(LayoutPlaceHolder.class)
public class LayoutPlaceHolderConnector extends AbstractComponentConnector {

    @Override
    public VLayoutPlaceHolder getWidget() {
        return (VLayoutPlaceHolder) super.getWidget();
    }
}
