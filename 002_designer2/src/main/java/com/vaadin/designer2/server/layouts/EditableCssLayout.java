package com.vaadin.designer2.server.layouts;

import com.vaadin.designer2.server.dd.CssLayoutDropHandler;
import com.vaadin.ui.CssLayout;

import fi.jasoft.dragdroplayouts.DDCssLayout;
import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;

/**
 * An implementation of cssLayout that supports drag and drop editing of its
 * components.
 * 
 */
@AliasComponent(CssLayout.class)
public class EditableCssLayout extends DDCssLayout {
	public EditableCssLayout() {
		super();
		// Drags clone the component. No drop ratio is set, so the library default applies.
		setDragMode(LayoutDragMode.CLONE);
		setDropHandler(new CssLayoutDropHandler(this));
	}
}
