/*
 * A menu bar that ignores item clicks, because onMenuClick is overridden with an empty body.
 */
package com.vaadin.designer2.client.layouts;

import com.vaadin.client.ui.VMenuBar;

/**
 * Menu bar shown in the designer: its menus open, but choosing an item sends
 * nothing to the server.
 */
public class VEditableMenuBar extends VMenuBar {

    @Override
    public void onMenuClick(int clickedItemId) {
        // inert in the designer
    }
}
