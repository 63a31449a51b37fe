package com.vaadin.designer2.server.layouts;

import com.vaadin.ui.MenuBar;

/**
 * An implementation of the horizontal menuBar.
 * 
 */
@AliasComponent(MenuBar.class)
public class EditableMenuBar extends MenuBar {
	
}
