package com.vaadin.designer2.model.extension;

import com.vaadin.designer2.model.DesignChangeAdd;
import com.vaadin.designer2.model.DesignChangeHierarchy;
import com.vaadin.designer2.model.DesignChangeRemove;
import com.vaadin.designer2.model.DesignComponent;
import com.vaadin.designer2.model.DesignModel.DesignComponentId;
import com.vaadin.designer2.model.DesignModel.DesignModelAccess;
import com.vaadin.designer2.model.DesignModelOperation;
import com.vaadin.designer2.model.extension.Access.ParentProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Replaces a container with a new container of the given class. The children
 * of the replaced container are moved into the new one in their order, as many
 * as it can hold; the others stay in the replaced container and leave the
 * design with it. Undo puts the replaced container and all its children back.
 */
public class ReplaceWith extends DesignModelOperation {

	private final String className;
	private final DesignComponentId replacedId;

	/**
	 * These are set in execute(). The new container is kept so that redo puts back the same
	 * instance.
	 */
	private DesignComponent replaced;
	private DesignComponent container;
	private List<DesignComponent> movedChildren;
	private final List<ParentProperties> movedChildrenProperties = new ArrayList<>();
	private Result result;

	public ReplaceWith(String className, DesignComponentId replacedId) {
		this.className = className;
		this.replacedId = replacedId;
	}

	@Override
	public void execute(DesignModelAccess access) {
		replaced = access.getComponent(replacedId);
		container = access.createComponent(className);
		List<DesignComponent> children = replaced.getChildren();
		int cap = container.getMaximumChildComponents();
		movedChildren = new ArrayList<>(children.subList(0, Math.min(cap, children.size())));
		// Moving to another parent drops the children's parent properties, so undo sets them again.
		movedChildren.forEach(child -> movedChildrenProperties.add(new ParentProperties(child)));
		result = new Result(className, cap, children.size());
		redo(access);
	}

	@Override
	public void undo(DesignModelAccess access) {
		Access.replace(access, replaced, container);
		// The moved children were the first ones, so each goes back to its own index.
		for (int i = 0; i < movedChildren.size(); i++) {
			DesignComponent child = movedChildren.get(i);
			access.addChange(new DesignChangeRemove(child));
			access.addChange(new DesignChangeAdd(child, replaced, i));
			movedChildrenProperties.get(i).apply(access, child);
		}
	}

	@Override
	public void redo(DesignModelAccess access) {
		for (DesignComponent child : movedChildren) {
			Access.move(access, child, container, DesignChangeHierarchy.LAST);
		}
		Access.replace(access, container, replaced);
	}

	/**
	 * Gets what the operation did, once it has been invoked.
	 *
	 * @return the result of the operation
	 */
	public Result getResult() {
		return result;
	}

	/**
	 * What a {@link ReplaceWith} operation did: the class of the new container,
	 * how many children it can hold and how many children the replaced container
	 * had.
	 */
	public static class Result {

		private final String className;
		private final int cap;
		private final int childrenCount;

		Result(String className, int cap, int childrenCount) {
			this.className = className;
			this.cap = cap;
			this.childrenCount = childrenCount;
		}

		public String getClassName() {
			return className;
		}

		public int getCap() {
			return cap;
		}

		public int getChildrenCount() {
			return childrenCount;
		}
	}

}
