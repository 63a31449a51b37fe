package com.vaadin.designer2.server.layouts;

import com.vaadin.designer2.server.dd.GridLayoutDropHandler;
import com.vaadin.ui.GridLayout;

import fi.jasoft.dragdroplayouts.DDGridLayout;
import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;

/**
 * An implementation of gridLayout that supports drag and drop editing of its
 * components.
 * 
 */
@AliasComponent(GridLayout.class)
public class EditableGridLayout extends DDGridLayout {
	
	public EditableGridLayout() {
		// Starts as a 1x1 grid with the cursor on cell (0,0), so the first added component lands
		// there.
		super(1, 1);
		setCursorX(0);
		setCursorY(0);
		setDragMode(LayoutDragMode.CLONE);
		setDropHandler(new GridLayoutDropHandler());
	}
}
