package com.vaadin.designer2.model.extension;

import com.vaadin.designer2.model.DesignComponent;
import com.vaadin.designer2.model.DesignModel;
import com.vaadin.designer2.model.DesignModel.DesignComponentId;
import com.vaadin.designer2.model.DesignModel.DesignModelReadAccess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Utility methods for accessing a design model.
 *
 */
public final class ModelUtil {
	private static final String PRIMARY_STYLE_NAME_PROPERTY = "primaryStyleName";

	private ModelUtil() {
	}

	/**
	 *
	 * Checks if there exists a root component in the given design model.
	 * 
	 * @param model
	 *            the design model to check
	 * @return {@code true} if a root component exists, {@code false} otherwise
	 */
	public static boolean isRootExiststing(DesignModel model) {
		// Runs a read through the model; it is true only when getRoot() returns a non-null
		// component.
		return model.invokeWithResult(access -> access.getRoot() != null);
	}

	/**
	 *
	 * Returns the {@link DesignComponent} corresponding to the given design
	 * component id.
	 * 
	 * @param model
	 *            the design model for the component
	 * @param componentId
	 *            ID of the component to return
	 * @return the design component instance
	 */
	public static DesignComponent getComponent(DesignModel model, DesignComponentId componentId) {
		Objects.requireNonNull(model);
		Objects.requireNonNull(componentId);
		return model.invokeWithResult(access -> access.getComponent(componentId));
	}

	public static DesignComponent getComponent(DesignComponentId componentId) {
		// Uses the model that the id itself belongs to.
		return getComponent(componentId.getModel(), componentId);
	}

	/**
	 *
	 * Returns the canonical (fully qualified) class name of the given component.
	 * 
	 * @param componentId
	 *            id of the component the class name of which to return
	 * @return the component class canonical name or <code>null</code> if the id
	 *         does not correspond to any component in the design model
	 */
	public static String getComponentClassName(DesignComponentId componentId) {
		return componentId.getModel().invokeWithResult(access -> {
			DesignComponent designComponent = access.getComponent(componentId);
			return designComponent != null ? designComponent.getClassName() : null;
		});
	}

	/**
	 *
	 * Checks if the given component is a compatibility component, that is a
	 * v7-version of a component.
	 *
	 * @param componentId
	 *            id of the component
	 * @return <code>true</code> if a compatibility component, <code>false</code>
	 *         otherwise
	 */
	public static boolean isCompatibilityComponent(DesignComponentId componentId) {
		String componentClassName = getComponentClassName(componentId);
		if (componentClassName == null) {
			return false;
		}
		// A name without a dot gives an empty package and therefore false. Example:
		// "com.vaadin.v7.ui.Label" gives "com.vaadin.v7.ui.", which matches.
		int simpleNameStart = componentClassName.lastIndexOf('.') + 1;
		String packageDeclaration = componentClassName.substring(0, simpleNameStart);
		return packageDeclaration.startsWith("com.vaadin.v7.");
	}

	/**
	 *
	 * Returns the simple name (i.e. without the package) of the given component.
	 *
	 * @param componentId
	 *            id of the component the simple class name of which to return
	 * @return the component class simple name or <code>null</code> if the id does
	 *         not correspond to any component in the design model
	 */
	public static String getComponentSimpleName(DesignComponentId componentId) {
		return componentId.getModel().invokeWithResult(access -> {
			DesignComponent designComponent = access.getComponent(componentId);
			return designComponent == null ? null : designComponent.getSimpleName();
		});
	}

	/**
	 *
	 * Returns the id of the root component of the given design model.
	 * 
	 * @param designModel
	 *            the design model
	 * @return the root component id, or <code>null</code> if there is no root
	 */
	public static DesignComponentId getRoot(DesignModel designModel) {
		return designModel.invokeWithResult(access -> {
			DesignComponent root = access.getRoot();
			return root != null ? root.getId() : null;
		});
	}

	/**
	 *
	 * Returns the component id of the parent of the given component or
	 * <code>null</code> if the given component has no parent.
	 * 
	 * @param componentId
	 *            the id of the component the parent of which to return
	 * @return the parent component id, or <code>null</code> if the given component
	 *         does not have a parent
	 */
	public static DesignComponentId getParent(DesignComponentId componentId) {
		return componentId.getModel().invokeWithResult(access -> {
			DesignComponent component = access.getComponent(componentId);
			// Unlike getComponentClassName, the looked-up component is not checked for null here.
			DesignComponent parent = component.getParent();
			return parent == null ? null : parent.getId();
		});
	}

	/**
	 *
	 * Returns the index of the given component in its parent or -1 if the
	 * component has no parent.
	 * 
	 * @param componentId
	 *            the component id
	 * @return the index of the component in its parent, or -1 if it has no parent
	 */
	public static int getIndexInParent(DesignComponentId componentId) {
		return componentId.getModel().invokeWithResult(access -> {
			DesignComponent component = access.getComponent(componentId);
			DesignComponent parent = component.getParent();
			// -1 marks a component without a parent, for example the root.
			return parent == null ? -1 : parent.indexOf(component);
		});
	}

	/**
	 *
	 * Returns the number of children of the given component.
	 * 
	 * @param componentId
	 *            the component id
	 * @return the number of children
	 * @see DesignComponent#getChildrenCount()
	 */
	public static int getChildrenCount(DesignComponentId componentId) {
		return componentId.getModel().invokeWithResult(access -> access.getComponent(componentId).getChildrenCount());
	}

	/**
	 *
	 * Checks whether the given component is a child <i>somewhere</i> under the
	 * parent component or not.
	 * 
	 * @param childCandidateId
	 *            component to check
	 * @param parentCandidateId
	 *            parent component to check
	 * @return <code>true</code> if the first component is a child of the second
	 *         component.
	 */
	public static boolean isChildOf(DesignComponentId childCandidateId, DesignComponentId parentCandidateId) {
		return parentCandidateId.getModel().invokeWithResult(access -> {
			DesignComponent parentComponent = access.getComponent(parentCandidateId);
			return internalIsChildOf(childCandidateId, parentComponent);
		});
	}

	/**
	 * Depth-first search over all descendants, comparing ids with equals(). The parent itself is
	 * never counted as its own child.
	 */
	private static boolean internalIsChildOf(DesignComponentId childCandidate, DesignComponent parentComponent) {
		for (DesignComponent child : parentComponent.getChildren()) {
			DesignComponentId childId = child.getId();
			if (childCandidate.equals(childId) || internalIsChildOf(childCandidate, child)) {
				return true;
			}
		}
		return false;
	}

	/**
	 *
	 * Checks whether a component is somewhere in the model hierarchy, that is
	 * whether it is the root or a descendant of the root at any level.
	 * 
	 * @param model
	 *            the design model
	 * 
	 * @param componentId
	 *            the component id to be checked in model
	 * 
	 * @return <code>true</code> if component exists
	 */
	public static boolean hasComponent(DesignModel model, DesignComponentId componentId) {
		// A null id or an empty model gives false without any lookup.
		DesignComponentId root = getRoot(model);
		if (root == null || componentId == null) {
			return false;
		}

		// The root is counted as part of the hierarchy even though it is no one's child.
		if (root.equals(componentId)) {
			return true;
		}

		return isChildOf(componentId, root);
	}

	/**
	 *
	 * Returns ids of the direct children of the given component.
	 * 
	 * @param componentId
	 *            the component id
	 * @return ids of the direct children of the given component
	 */
	public static List<DesignComponentId> getDirectChildren(DesignComponentId componentId) {
		return componentId.getModel().invokeWithResult(access -> {
			DesignComponent designComponent = access.getComponent(componentId);
			// A new list is built on each call, so changing it does not change the model.
			List<DesignComponentId> componentIds = new ArrayList<>();
			for (DesignComponent component : designComponent.getChildren()) {
				componentIds.add(component.getId());
			}
			return componentIds;
		});
	}

	/**
	 *
	 * Returns whether the given component is of type that can have children or not.
	 * 
	 * @param componentId
	 *            the component id to be checked
	 * @return the answer to the question if the given component can have child
	 *         components
	 */
	public static boolean canHaveChildren(DesignComponentId componentId) {
		return componentId.getModel()
				.invokeWithResult(access -> access.getComponent(componentId).canHaveChildComponents());
	}

	/**
	 *
	 * Returns whether the given component can have at most one child component.
	 * 
	 * @param componentId
	 *            the component id
	 * @return <code>true</code> if the given component is capable of having only one
	 *         child component, <code>false</code> otherwise
	 */
	public static boolean isSingleComponentContainer(DesignComponentId componentId) {
		return componentId.getModel()
				.invokeWithResult(access -> access.getComponent(componentId).getMaximumChildComponents() == 1);
	}

	/**
	 *
	 * Returns whether the given component may receive more children.
	 * 
	 * @param componentId
	 *            the component id to be checked
	 * @return true if the given component can have more children components
	 */
	public static boolean canAddMoreChildren(DesignComponentId componentId) {
		return componentId.getModel()
				.invokeWithResult(access -> access.getComponent(componentId).canAddChildComponent());
	}

	/**
	 * Returns an HTML snippet representing a component {@link DesignComponent}.
	 * 
	 * @param componentId
	 *            the id of the component to get the HTML snippet for
	 * @return HTML snippet
	 */
	public static String getHTMLSnippet(DesignComponentId componentId) {
		return componentId.getModel().invokeWithResult(access -> access.getComponent(componentId).toHTML());

	}

	/**
	 *
	 * Return the componentId of the child with the given index inside the parent.
	 * 
	 * @param parentId
	 *            parent component id to get child from
	 * @param index
	 *            index of the child to be retrieved
	 * @return id of the child of the specified parent at the specified index
	 */
	public static DesignComponentId getByIndexInParent(DesignComponentId parentId, int index) {
		return parentId.getModel().invokeWithResult(access -> access.getComponent(parentId).getChild(index).getId());
	}

	/**
	 *
	 * Creates a string representation of the given design model.
	 * 
	 * @param model
	 *            the target design model which to convert to a string
	 * @return a string representation of the given design model
	 */
	public static String toHTML(DesignModel model) {
		if (model == null) {
			throw new IllegalArgumentException("Model cannot be null");
		}
		// Serialization runs inside the model's read access.
		return model.invokeWithResult(DesignModelReadAccess::serialize);
	}

	/**
	 * Returns a set of properties that are applicable to the given component. That
	 * is, all properties of the component excluding the
	 * {@link #getNonApplicableProperties() non-applicable properties}.
	 * 
	 * @param component
	 *            The component for which applicable property names are requested
	 * @return Set of property names applicable to the given component
	 */
	public static Set<String> getApplicableProperties(DesignComponent component) {
		// The copy keeps removeAll() from changing the component's own property collection.
		Set<String> applicableProperties = new HashSet<>(component.getProperties());
		applicableProperties.removeAll(getNonApplicableProperties());
		return applicableProperties;
	}

	/**
	 * Returns the names of the properties that are excluded from the result of
	 * {@link ModelUtil#getApplicableProperties}.
	 * 
	 * @return Set of property names that are known to be non-applicable
	 */
	public static Set<String> getNonApplicableProperties() {
		// The returned set cannot be modified.
		return Collections.singleton(PRIMARY_STYLE_NAME_PROPERTY);
	}
}
