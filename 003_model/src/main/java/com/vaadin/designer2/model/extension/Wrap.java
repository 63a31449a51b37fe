/*
 * Puts a component inside a new container and can take it out again. execute saves the component,
 * its parent, its index and its parent properties, then wraps it and keeps the wrapper Access.wrap
 * returns. undo removes the wrapper and the component, then puts the component back as root or at
 * its saved index. redo wraps the same component with the same wrapper instance.
 */
package com.vaadin.designer2.model.extension;

import com.vaadin.designer2.model.DesignChangeAdd;
import com.vaadin.designer2.model.DesignComponent;
import com.vaadin.designer2.model.DesignInvalidChangeException;
import com.vaadin.designer2.model.DesignModel;
import com.vaadin.designer2.model.DesignModel.DesignComponentId;
import com.vaadin.designer2.model.DesignModel.DesignModelAccess;
import com.vaadin.designer2.model.DesignModelOperation;
import com.vaadin.designer2.model.extension.Access.ParentProperties;

/**
 * Wraps a component in a new container of the given class, as
 * {@link Access#wrap(DesignModelAccess, DesignComponent, String)} does. Undo
 * takes the wrapper away and puts the component back where it was.
 */
public class Wrap extends DesignModelOperation {

	private final DesignComponentId componentId;
	private final String wrapperClassName;

	/**
	 * These are set in execute(). The wrapper is kept so that redo wraps with the same instance.
	 */
	private DesignComponent component;
	private DesignComponent wrapper;
	private DesignComponent parent;
	private int index;
	private ParentProperties parentProperties;

	public Wrap(DesignComponentId componentId, String wrapperClassName) {
		this.componentId = componentId;
		this.wrapperClassName = wrapperClassName;
	}

	public static void invoke(DesignModel model, DesignComponentId componentId, String wrapperClassName)
			throws DesignInvalidChangeException {
		Access.invoke(model, new Wrap(componentId, wrapperClassName));
	}

	@Override
	public void execute(DesignModelAccess access) {
		component = access.getComponent(componentId);
		parent = component.getParent();
		if (parent != null) {
			// Index and parent properties are read only when there is a parent; for a root they
			// stay unset, and undo does not use them.
			index = parent.indexOf(component);
			parentProperties = new ParentProperties(component);
		}
		wrapper = Access.wrap(access, component, wrapperClassName);
	}

	@Override
	public void undo(DesignModelAccess access) {
		// The wrapper goes first, so its removal leaves the old parent's children as they were
		// before the wrap.
		Access.remove(access, wrapper);
		// Removes the component from the wrapper, which no longer sits in the design.
		Access.remove(access, component);
		if (parent == null) {
			// A component that was the root before the wrap becomes the root again.
			Access.setRoot(access, component);
		} else {
			// The wrapper is removed first, so the component goes back to its own index.
			access.addChange(new DesignChangeAdd(component, parent, index));
			// Reapplied after the raw add, since that change carries no parent properties.
			parentProperties.apply(access, component);
		}
	}

	@Override
	public void redo(DesignModelAccess access) {
		// This overload takes the existing wrapper instead of a class name, so no new container is
		// created on redo.
		Access.wrap(access, component, wrapper);
	}

}
