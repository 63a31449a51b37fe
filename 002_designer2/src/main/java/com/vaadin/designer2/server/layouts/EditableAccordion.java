package com.vaadin.designer2.server.layouts;

import com.vaadin.designer2.server.dd.AccordionDropHandler;
import com.vaadin.ui.Accordion;

import fi.jasoft.dragdroplayouts.DDAccordion;
import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;

/**
 * An implementation of accordion that supports drag and drop editing of its
 * components.
 * 
 */
@AliasComponent(Accordion.class)
public class EditableAccordion extends DDAccordion {
	public EditableAccordion() {
		super();
		// Drags clone the component, and drops go through a handler that is given this accordion.
		setDragMode(LayoutDragMode.CLONE);
		setDropHandler(new AccordionDropHandler(this));
		// A fixed ratio of 0.5, which does not change with the number of children.
		setComponentVerticalDropRatio(0.5f);
	}
}
