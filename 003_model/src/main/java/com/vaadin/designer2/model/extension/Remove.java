/*
 * Removes a component and can put it back. execute saves the component, its parent and its parent
 * properties, then removes it and keeps the index that Access.remove returns. undo adds the
 * component back at that index, or makes it the root again if it had no parent. redo removes the
 * same instance again.
 */
package com.vaadin.designer2.model.extension;

import com.vaadin.designer2.model.DesignComponent;
import com.vaadin.designer2.model.DesignInvalidChangeException;
import com.vaadin.designer2.model.DesignModel;
import com.vaadin.designer2.model.DesignModel.DesignComponentId;
import com.vaadin.designer2.model.DesignModel.DesignModelAccess;
import com.vaadin.designer2.model.DesignModelOperation;
import com.vaadin.designer2.model.extension.Access.ParentProperties;

/**
 * Removes a component from its parent, or the root from the model. Undo puts
 * it back where it was, with the parent properties it had there.
 */
public class Remove extends DesignModelOperation {

	private final DesignComponentId componentId;

	/**
	 * These are read in execute(), before the removal. The component is kept, since its id gives
	 * no component while it is removed.
	 */
	private DesignComponent component;
	private DesignComponent parent;
	private int index;
	private ParentProperties parentProperties;

	public Remove(DesignComponentId componentId) {
		this.componentId = componentId;
	}

	public static void invoke(DesignModel model, DesignComponentId componentId) throws DesignInvalidChangeException {
		Access.invoke(model, new Remove(componentId));
	}

	@Override
	public void execute(DesignModelAccess access) {
		component = access.getComponent(componentId);
		parent = component.getParent();
		// A root has no parent and so no parent properties; undo then takes the setRoot branch
		// instead.
		if (parent != null) {
			parentProperties = new ParentProperties(component);
		}
		// The index returned by Access.remove is where undo later reinserts the component.
		index = Access.remove(access, component);
	}

	@Override
	public void undo(DesignModelAccess access) {
		if (parent == null) {
			Access.setRoot(access, component);
		} else {
			// Reinserts at the saved index with the saved parent properties, so the component gets
			// back its place and its layout settings.
			Access.add(access, parent, index, component, parentProperties);
		}
	}

	@Override
	public void redo(DesignModelAccess access) {
		// The index is not read again here; redo relies on undo having put the component back at
		// the same index.
		Access.remove(access, component);
	}

}
