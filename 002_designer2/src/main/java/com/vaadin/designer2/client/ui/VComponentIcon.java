/*
 * Sets the label's tooltip to the server-side class name, so hovering the icon names the
 * component's class.
 */
package com.vaadin.designer2.client.ui;

import com.vaadin.client.ui.VLabel;

/**
 * Label showing a component's icon; tells the component's server-side class
 * name in its tooltip.
 */
public class VComponentIcon extends VLabel {

    public void setServerSideClassName(String serverSideClassName) {
        setTitle(serverSideClassName);
    }
}
