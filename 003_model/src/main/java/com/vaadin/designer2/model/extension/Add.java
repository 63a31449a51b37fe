/*
 * Creates a component from a class name and snippet and places it in the model through the Access
 * helpers. execute picks one of three cases. With no parent id and no root, the component becomes
 * the root. With no parent id but an existing root, the component replaces that root. Otherwise it
 * is added to the parent at the index. The static invoke methods build the operation, run it on
 * the model and return the new component's id. undo and redo reuse the component that execute
 * created, so its id stays the same across them.
 */
package com.vaadin.designer2.model.extension;

import com.vaadin.designer2.model.DesignComponent;
import com.vaadin.designer2.model.DesignInvalidChangeException;
import com.vaadin.designer2.model.DesignModel;
import com.vaadin.designer2.model.DesignModel.DesignComponentId;
import com.vaadin.designer2.model.DesignModel.DesignModelAccess;
import com.vaadin.designer2.model.DesignModelOperation;

public class Add extends DesignModelOperation implements ComponentIdProvider {

	protected DesignComponent component;
	private DesignComponent replacedRoot;
	private final DesignComponentId parentId;
	private final int index;
	private final String className;
	private final String snippet;

	public Add(String className, String snippet, DesignComponentId parentId, int index) {
		this.className = className;
		this.snippet = snippet;
		this.parentId = parentId;
		this.index = index;
	}

	public static DesignComponentId invoke(DesignModel model, String className, String snippet)
			throws DesignInvalidChangeException {
		return invoke(model, className, snippet, null);
	}

	public static DesignComponentId invoke(DesignModel model, String className, String snippet,
			DesignComponentId targetId) throws DesignInvalidChangeException {
		return invoke(model, className, snippet, targetId, -1);
	}

	public static DesignComponentId invoke(DesignModel model, String className, String snippet,
			DesignComponentId targetId, int index) throws DesignInvalidChangeException {
		// getComponentId reads the component set by execute, so it may only be called after the
		// model has run the operation.
		return Access.invoke(model, new Add(className, snippet, targetId, index)).getComponentId();
	}

	public static DesignComponentId invoke(DesignModel model, String className, String snippet,
			DesignComponentId targetId, int index, ComponentOperation postOperation)
			throws DesignInvalidChangeException {
		Add addOperation = new Add(className, snippet, targetId, index);
		// The post operation gets its component id from this Add. The composite runs the Add
		// first, so the id exists by the time the post operation executes.
		postOperation.setComponentIdProvider(addOperation);
		Access.invoke(model, new CompositeOperation(addOperation, postOperation));
		return addOperation.getComponentId();
	}

	public static DesignComponentId invoke(DesignModel model, String className, String snippet,
			DesignComponentId targetId, int index, Object[] initialProperties) throws DesignInvalidChangeException {
		return invoke(model, className, snippet, targetId, index, new PropertiesOperation(initialProperties));
	}

	@Override
	public void execute(DesignModelAccess access) {
		if (parentId == null && access.getRoot() == null) {
			component = Access.setRoot(access, className, snippet);
		} else if (parentId == null) {
			component = access.createComponent(className, snippet);
			// Kept so that undo can put the old root back in place of the new component.
			replacedRoot = access.getRoot();
			// Use replace so that the size of the old root is retained
			Access.replace(access, component, replacedRoot);
		} else {
			DesignComponent parentComponent = access.getComponent(parentId);
			component = Access.add(access, className, snippet, parentComponent, index);
		}
	}

	@Override
	public void undo(DesignModelAccess access) {
		if (replacedRoot != null) {
			Access.replace(access, replacedRoot, component);
		} else {
			Access.remove(access, component);
		}
	}

	@Override
	public void redo(DesignModelAccess access) {
		// The case is chosen again from the current model state, and the existing component is
		// placed rather than a new one being created.
		if (parentId == null && access.getRoot() == null) {
			Access.setRoot(access, component);
		} else if (parentId == null) {
			// Use replace so that the size of the old root is retained
			Access.replace(access, component, access.getRoot());
		} else {
			Access.add(access, access.getComponent(parentId), index, component);
		}
	}

	@Override
	public DesignComponentId getComponentId() {
		return component.getId();
	}

}
