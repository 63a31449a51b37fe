/*
 * Form layout for the designer whose vertical drop ratio follows whether it holds components: 0
 * when empty and 0.5 once any child is present. Attach and detach listeners check the children
 * again after every change, so the ratio stays in step with additions and removals made by any
 * path.
 */
package com.vaadin.designer2.server.layouts;

import com.vaadin.designer2.server.dd.FormLayoutDropHandler;
import com.vaadin.ui.Component;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.HasComponents;

import fi.jasoft.dragdroplayouts.DDFormLayout;
import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;

import java.util.Iterator;

/**
 * An implementation of formLayout that intercepts {@link Component} additions
 * and removals and gives somewhat nicer results.
 * 
 */
@AliasComponent(FormLayout.class)
public class EditableFormLayout extends DDFormLayout {
	public EditableFormLayout() {
		super();
		setDragMode(LayoutDragMode.CLONE);
		setDropHandler(new FormLayoutDropHandler());
		// The layout starts empty, so the ratio starts at zero to match the listeners' rule.
		setComponentVerticalDropRatio(0.0f);
		
		addComponentAttachListener(new HasComponents.ComponentAttachListener() {
			@Override
			public void componentAttachedToContainer(final HasComponents.ComponentAttachEvent event) {
				Iterator<Component> iterator = iterator();
				if (iterator.hasNext()) {
					setComponentVerticalDropRatio(0.5f);
				} else {
					setComponentVerticalDropRatio(0.0f);
				}
			}
		});
		
		addComponentDetachListener(new HasComponents.ComponentDetachListener() {
			@Override
			public void componentDetachedFromContainer(final HasComponents.ComponentDetachEvent event) {
				// Only the presence of a child matters; for example, detaching the last child
				// leaves an empty iterator and resets the ratio to 0.
				Iterator<Component> iterator = iterator();
				if (iterator.hasNext()) {
					setComponentVerticalDropRatio(0.5f);
				} else {
					setComponentVerticalDropRatio(0.0f);
				}
			}
		});
	}
}
