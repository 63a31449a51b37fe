/*
 * Moves a component within the design and can move it back. execute reads the component, its
 * parent, its index and its parent properties, then hands off to redo, which calls Access.move
 * with the target parent looked up by id. undo uses that saved state to return the component, so
 * execute must run before undo or redo, since the component field is only set there. The static
 * invoke methods run a new operation through Access.invoke, which passes the model's access to it.
 */
package com.vaadin.designer2.model.extension;

import com.vaadin.designer2.model.DesignChangeHierarchy;
import com.vaadin.designer2.model.DesignComponent;
import com.vaadin.designer2.model.DesignInvalidChangeException;
import com.vaadin.designer2.model.DesignModel;
import com.vaadin.designer2.model.DesignModel.DesignComponentId;
import com.vaadin.designer2.model.DesignModel.DesignModelAccess;
import com.vaadin.designer2.model.DesignModelOperation;
import com.vaadin.designer2.model.extension.Access.ParentProperties;

/**
 * Moves a component to a parent at an index, as
 * {@link Access#move(DesignModelAccess, DesignComponent, DesignComponent, int)}
 * does. Undo puts it back in its previous parent at its previous index.
 */
public class Move extends DesignModelOperation {

	private final DesignComponentId componentId;
	private final DesignComponentId parentId;
	private final int index;

	/**
	 * These are read in execute(), before the move.
	 */
	private DesignComponent component;
	private DesignComponent previousParent;
	private int previousIndex;
	private ParentProperties previousParentProperties;

	public Move(DesignComponentId componentId, DesignComponentId parentId, int index) {
		this.componentId = componentId;
		this.parentId = parentId;
		this.index = index;
	}

	public static void invoke(DesignModel model, DesignComponentId componentId, DesignComponentId parentId)
			throws DesignInvalidChangeException {
		// The LAST index appends the component after the target parent's current children.
		invoke(model, componentId, parentId, DesignChangeHierarchy.LAST);
	}

	public static void invoke(DesignModel model, DesignComponentId componentId, DesignComponentId parentId,
			int index) throws DesignInvalidChangeException {
		Access.invoke(model, new Move(componentId, parentId, index));
	}

	@Override
	public void execute(DesignModelAccess access) {
		component = access.getComponent(componentId);
		previousParent = component.getParent();
		// execute expects the component to have a parent, since indexOf is called on it without a
		// check; moving a root is not handled here.
		previousIndex = previousParent.indexOf(component);
		// Captured before the move, because a move to another parent keeps none of them and undo
		// needs them to restore the component.
		previousParentProperties = new ParentProperties(component);
		redo(access);
	}

	@Override
	public void undo(DesignModelAccess access) {
		DesignComponent parent = component.getParent();
		int targetIndex = previousIndex;
		// Access.move takes the index as counted before the component is removed, so moving back
		// towards the end of the same parent needs one more.
		if (parent == previousParent && parent.indexOf(component) < previousIndex) {
			// Example: in one parent the component was at 3 and was moved to 0. Now indexOf gives
			// 0, which is less than 3, so the target becomes 4; counted before removal from 0,
			// that lands it back at 3.
			targetIndex++;
		}
		Access.move(access, component, previousParent, targetIndex);
		if (parent != previousParent) {
			// Moving between parents keeps no parent properties, so the old ones are set again.
			previousParentProperties.apply(access, component);
		}
	}

	@Override
	public void redo(DesignModelAccess access) {
		// The parent is looked up by id on each redo, but the component is the instance kept from
		// execute.
		Access.move(access, component, access.getComponent(parentId), index);
	}

}
