package com.vaadin.designer2.server.layouts;

import com.vaadin.designer2.server.dd.TabSheetDropHandler;
import com.vaadin.ui.TabSheet;

import fi.jasoft.dragdroplayouts.DDTabSheet;
import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;

/**
 * An implementation of tabSheet that supports drag and drop editing of its
 * tabs.
 * 
 */
@AliasComponent(TabSheet.class)
public class EditableTabSheet extends DDTabSheet {
	public EditableTabSheet() {
		super();
		setDragMode(LayoutDragMode.CLONE);
		setDropHandler(new TabSheetDropHandler());
		// A fixed horizontal ratio of 0.5, not switched by child count the way the ordered layouts
		// are.
		setComponentHorizontalDropRatio(0.5f);
	}
}
