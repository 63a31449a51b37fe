package com.vaadin.designer2.server.layouts;

import com.vaadin.designer2.server.dd.PanelDropHandler;
import com.vaadin.ui.Panel;

import fi.jasoft.dragdroplayouts.DDPanel;
import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;

/**
 * An implementation of panel that supports drag and drop editing of its
 * content.
 * 
 */
@AliasComponent(Panel.class)
public class EditablePanel extends DDPanel {
	public EditablePanel() {
		super();
		setDragMode(LayoutDragMode.CLONE);
		// Drops go through a handler that is given this panel.
		setDropHandler(new PanelDropHandler(this));
	}

}
