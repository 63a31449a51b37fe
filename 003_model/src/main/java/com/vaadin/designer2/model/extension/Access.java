package com.vaadin.designer2.model.extension;

import com.vaadin.designer2.model.DesignChangeAdd;
import com.vaadin.designer2.model.DesignChangeProperty;
import com.vaadin.designer2.model.DesignChangeRemove;
import com.vaadin.designer2.model.DesignComponent;
import com.vaadin.designer2.model.DesignInvalidChangeException;
import com.vaadin.designer2.model.DesignModel;
import com.vaadin.designer2.model.DesignModel.DesignModelAccess;
import com.vaadin.designer2.model.DesignModelOperation;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Helper methods for the basic operations in a {@link DesignModel}.
 *
 */
public class Access {

	/**
	 * Property names that replace() copies from the replaced component to the new one, so the new
	 * component keeps the old size.
	 */
	private static final String WIDTH_PROPERTY = "width";
	private static final String HEIGHT_PROPERTY = "height";
	/**
	 * Size given to a wrapper that becomes the new root in wrap().
	 */
	private static final String EXPANDED = "100.0%";

	/**
	 * Creates a property change.
	 * 
	 * @param access
	 * @param component
	 * @param propertyName
	 * @param propertyValue
	 */
	public static void setProperty(DesignModelAccess access, DesignComponent component, String propertyName,
			Serializable propertyValue) {
		access.addChange(new DesignChangeProperty(component, propertyName, propertyValue));
	}

	/**
	 * @deprecated
	 * 
	 * @param access
	 * @param className
	 * @return
	 */
	@Deprecated
	public static DesignComponent setRoot(DesignModelAccess access, String className) {

		DesignComponent root = access.createComponent(className);
		setRoot(access, root);

		return root;

	}

	public static DesignComponent setRoot(DesignModelAccess access, String className, String snippet) {

		DesignComponent root = access.createComponent(className, snippet);
		setRoot(access, root);

		return root;

	}

	/**
	 * Sets the root component of the design model represented by the access to be
	 * the given component
	 *
	 * @param access    the access to the design model to change
	 * @param root      the component to set as the new root component
	 */
	public static void setRoot(DesignModelAccess access, DesignComponent root) {
		access.addChange(new DesignChangeAdd(root));
	}

	/**
	 *
	 * Creates a component of the specified type and adds it as a child to the
	 * specified parent component.
	 *
	 * @param access    the access to the design model to change
	 * @param className canonical class name of the new component to create
	 * @param parent    the parent component
	 * 
	 * @return the newly created component
	 * @see #add(DesignModelAccess, String, DesignComponent, int)
	 */
	public static DesignComponent add(DesignModelAccess access, String className, DesignComponent parent) {
		DesignComponent component = access.createComponent(className);
		move(access, component, parent);
		return component;
	}

	/**
	 *
	 * Creates a component of the specified type and adds it as a child to the
	 * specified parent component at the specified index.
	 *
	 * @param access    the access to the design model to change
	 * @param className canonical class name of the new component to create
	 * @param parent    the parent component
	 * @param index     where to insert the new component
	 * 
	 * @return the newly created component
	 * 
	 * @see #add(DesignModelAccess, DesignComponent, int, DesignComponent)
	 */
	public static DesignComponent add(DesignModelAccess access, String className, DesignComponent parent, int index) {
		DesignComponent component = access.createComponent(className);
		move(access, component, parent, index);
		return component;
	}

	/**
	 *
	 * Creates a component of the specified type and adds it as a child to the
	 * specified parent component at the specified index.
	 *
	 * @param access    the access to the design model to change
	 * @param className canonical class name of the new component to create
	 * @param snippet   the initial string snippet for property value to use, or
	 *                  <code>null</code> if none
	 * @param parent    the parent component
	 * @param index     where to insert the new component
	 * 
	 * @return the newly created component
	 * 
	 * @see #add(DesignModelAccess, DesignComponent, int, DesignComponent)
	 * @see #add(DesignModelAccess, DesignComponent, int, DesignComponent,
	 *      ParentProperties)
	 * @see #setRoot(DesignModelAccess, String, String)
	 */
	public static DesignComponent add(DesignModelAccess access, String className, String snippet, DesignComponent parent,
			int index) {
		DesignComponent component = access.createComponent(className, snippet);
		move(access, component, parent, index);
		return component;
	}

	/**
	 *
	 * Adds the given component as a child of the specified parent component at the
	 * specified index.
	 *
	 * @param access    the access to the design model to change
	 * @param component the component to move
	 * @param parent    the parent component
	 * @param index     where to insert the new component
	 * 
	 * @see #add(DesignModelAccess, String, DesignComponent, int)
	 * @see #add(DesignModelAccess, DesignComponent, int, DesignComponent,
	 *      ParentProperties)
	 */
	public static void add(DesignModelAccess access, DesignComponent parent, int index, DesignComponent component) {
		move(access, component, parent, index);
	}

	/**
	 *
	 * Adds the given component as a child of the specified parent component at the
	 * specified index and applies properties from specified instance.
	 *
	 * @param access           the access to the design model to change
	 * @param component        the component to move
	 * @param parent           the parent component
	 * @param index            where to insert the new component
	 * @param parentProperties the properties to apply, or <code>null</code> if no
	 *                         properties should be applied
	 * 
	 * @see #add(DesignModelAccess, String, DesignComponent, int)
	 * @see #add(DesignModelAccess, DesignComponent, int, DesignComponent)
	 */
	public static void add(DesignModelAccess access, DesignComponent parent, int index, DesignComponent component,
			ParentProperties parentProperties) {
		move(access, component, parent, index, parentProperties);
	}

	/**
	 *
	 * Moves the given component as a child of the specified parent component. This
	 * is a convenience method for adding a child without re-creating it and
	 * therefore retaining its state.
	 *
	 * @param access    the access to the design model to change
	 * @param component the component to move
	 * @param parent    the parent component
	 * 
	 * @see #add(DesignModelAccess, DesignComponent, int, DesignComponent)
	 */
	public static void move(DesignModelAccess access, DesignComponent component, DesignComponent parent) {
		access.addChange(new DesignChangeAdd(component, parent));
	}

	/**
	 *
	 * Moves the given component as a child of the specified parent component at the
	 * specified index. This is a convenience method for adding a child without
	 * re-creating it and therefore retaining its state.
	 *
	 * @param access    the access to the design model to change
	 * @param component the component to move
	 * @param parent    the parent component
	 * @param index     where to insert the component
	 * 
	 * @see #move(DesignModelAccess, DesignComponent, DesignComponent, int,
	 *      ParentProperties)
	 * @see #add(DesignModelAccess, DesignComponent, int, DesignComponent)
	 */
	public static void move(DesignModelAccess access, DesignComponent component, DesignComponent parent, int index) {
		move(access, component, parent, index, null);
	}

	/**
	 *
	 * Moves the given component as a child of the specified parent component at the
	 * specified index.
	 *
	 * @param access           the access to the design model to change
	 * @param component        the component to move
	 * @param parent           the parent component
	 * @param index            where to insert the component; an index that is not
	 *                         valid in the parent is passed on as -1
	 * @param parentProperties the properties to apply, or <code>null</code> if no
	 *                         properties should be applied
	 * @see #move(DesignModelAccess, DesignComponent, DesignComponent, int)
	 * @see #add(DesignModelAccess, DesignComponent, int, DesignComponent)
	 */
	public static void move(DesignModelAccess access, DesignComponent component, DesignComponent parent, int index,
			ParentProperties parentProperties) {
		// A null index means the component already sits at the target position, so no change is
		// recorded at all.
		Integer newIndex = getMoveIndex(component, parent, index);
		if (newIndex == null) {
			return;
		}
		DesignComponent prevParent = component.getParent();
		// This snapshot must be taken here, before the remove change is added, so it holds the
		// values the component has in its current parent.
		if (parentProperties == null && prevParent != null && prevParent == parent) {
			// Moving inside the same parent keeps the parent properties
			parentProperties = new ParentProperties(component);
		}
		// Only a component that has a parent is removed first; a detached component is added
		// directly.
		if (prevParent != null) {
			access.addChange(new DesignChangeRemove(component));
		}
		access.addChange(new DesignChangeAdd(component, parent, newIndex));
		// Properties are applied only if the component was detached or stays in the same parent.
		// When it moves between two different parents, any given parentProperties are ignored.
		if (parentProperties != null && (prevParent == null || prevParent == parent)) {
			parentProperties.apply(access, component);
		}
	}

	/**
	 * Returns null when the move would not change anything. Otherwise returns the insert index to
	 * use after the component is removed, or -1. Example: with children [A, B, C], moving A (index
	 * 0) to index 2 gives 1. After A is removed the list is [B, C], and inserting at 1 gives [B,
	 * A, C].
	 */
	private static Integer getMoveIndex(DesignComponent component, DesignComponent parent, int index) {
		int newIndex = index;
		DesignComponent prevParent = component.getParent();
		if (prevParent != null && prevParent == parent) {
			int prevIndex = prevParent.indexOf(component);
			if (prevIndex == newIndex) {
				/*
				 * No need to execute DesignChangeRemove&Add to just move to the position where
				 * it already is
				 */
				return null;
			}

			// An index the parent does not accept, used on a component that is already last, is
			// also a no-op. Example: size 3, component at index 2, target 3.
			boolean indexValid = parent.isValidIndex(newIndex);
			int size = parent.getChildrenCount();
			if (!indexValid && prevIndex == size - 1) {
				/*
				 * No need to execute DesignChangeRemove&Add to just move to the position where
				 * it already is which may happen if an index past the end is used as target
				 * index
				 */
				return null;
			}

			// This applies only within the same parent and only when moving towards the end; a
			// move towards the front keeps its index.
			if (prevIndex < newIndex) {
				// Move down - need to reduce index because the removal
				// will cause all components to move up
				newIndex--;
			}
		}

		// A null parent, or an index the parent does not accept, passes -1 on to DesignChangeAdd.
		if (parent != null && parent.isValidIndex(newIndex)) {
			return newIndex;
		} else {
			return -1;
		}
	}

	/**
	 *
	 * Removes the given component.
	 *
	 * @param access    the access to the design model to change
	 * @param component the component to remove
	 * 
	 * @return the index the component had in its parent
	 */
	public static int remove(DesignModelAccess access, DesignComponent component) {
		// The index is read from the change after it has been added, and callers reuse it as the
		// position at which to reinsert.
		DesignChangeRemove change = new DesignChangeRemove(component);
		access.addChange(change);
		return change.getIndex();
	}

	/**
	 *
	 * Replaces the given component with the specified component. The new component
	 * will be put in the replaced component's position in the hierarchy and the
	 * properties with parent affiliation as well as the size are retained. If the
	 * replaced component is the root component, the new component becomes the root
	 * component.
	 *
	 * @param access            the access to the design model to change
	 * @param component         the new component to add
	 * @param replacedComponent the component to replace
	 */
	public static void replace(DesignModelAccess access, DesignComponent component, DesignComponent replacedComponent) {
		// Parent properties and size are read before the remove change is added, while the
		// replaced component is still in place.
		ParentProperties parentProperties = new ParentProperties(replacedComponent);
		Serializable width = replacedComponent.getPropertyValue(WIDTH_PROPERTY);
		Serializable height = replacedComponent.getPropertyValue(HEIGHT_PROPERTY);

		DesignComponent parent = replacedComponent.getParent();
		// The index where the replaced component was becomes the insert position, so the new
		// component takes its exact place among the siblings.
		int index = remove(access, replacedComponent);
		if (parent == null) {
			// The replaced component was the root component
			setRoot(access, component);
		} else {
			// Replace inside parent's children
			move(access, component, parent, index, parentProperties);
		}

		// Width and height are always set, also in the root case and also when the old values are
		// null.
		setProperty(access, component, WIDTH_PROPERTY, width);
		setProperty(access, component, HEIGHT_PROPERTY, height);
	}

	/**
	 *
	 * Swaps the indexes of two components. Both components must have a parent.
	 *
	 * <p>
	 * <code>
	 * [A, B, C]
	 * swap(A, C) -> [C, B, A]
	 * </code>
	 *
	 * @param access     the access to the design model to change
	 * @param component1 first component with parent
	 * @param component2 second component with parent
	 * 
	 * @throws java.lang.IllegalArgumentException if one component has no parent
	 */
	public static void swap(DesignModelAccess access, DesignComponent component1, DesignComponent component2) {
		DesignComponent parent1 = component1.getParent();
		DesignComponent parent2 = component2.getParent();
		if (parent1 != null && parent2 != null) {
			// Both snapshots are taken before either removal. The second removal reports its index
			// after the first removal has happened, and the adds run in this order. Example: with
			// [A, B, C], swap(A, C) removes A at 0 to give [B, C], removes C at 1 to give [B],
			// adds A at 1 to give [B, A], and adds C at 0 to give [C, B, A].
			ParentProperties parentProperties1 = new ParentProperties(component1);
			ParentProperties parentProperties2 = new ParentProperties(component2);

			int index1 = remove(access, component1);
			int index2 = remove(access, component2);

			access.addChange(new DesignChangeAdd(component1, parent2, index2));
			parentProperties2.apply(access, component1);

			access.addChange(new DesignChangeAdd(component2, parent1, index1));
			parentProperties1.apply(access, component2);
		} else {
			throw new IllegalArgumentException("Both components must have a parent.");
		}
	}

	/**
	 *
	 * Creates a new component of the given class name and inserts inside it the
	 * given component.
	 *
	 * @param access          the access to the design model to change
	 * @param component       the component to be the child of the wrapper
	 * @param parentClassName the class name of the wrapper component
	 * @return the new wrapper component
	 * 
	 * @see #wrap(DesignModelAccess, DesignComponent, DesignComponent)
	 */
	public static DesignComponent wrap(DesignModelAccess access, DesignComponent component, String parentClassName) {
		DesignComponent parent = access.createComponent(parentClassName);
		wrap(access, component, parent);
		return parent;
	}

	/**
	 *
	 * Inserts a component inside a wrapper. This is done by replacing the
	 * component's position in the hierarchy by putting the wrapper there, and then
	 * moving the component inside the wrapper.
	 *
	 * @param access          the access to the design model to change
	 * @param component       the component to be the child of the wrapper
	 * @param wrapperTemplate the wrapper component
	 * 
	 * @see #wrap(DesignModelAccess, DesignComponent, String)
	 */
	public static void wrap(DesignModelAccess access, DesignComponent component, DesignComponent wrapperTemplate) {
		// replace puts the wrapper at the component's position and gives it the component's size.
		// move then appends the component as the wrapper's child without an index.
		replace(access, wrapperTemplate, component);
		move(access, component, wrapperTemplate);

		if (component.getParent() == null) {
			// The new root should be expanded
			setProperty(access, wrapperTemplate, WIDTH_PROPERTY, EXPANDED);
			setProperty(access, wrapperTemplate, HEIGHT_PROPERTY, EXPANDED);
		}
	}

	/**
	 * Returns the operation itself so that callers can read its results, such as the id created by
	 * Add, after the model has run it.
	 */
	static <T extends DesignModelOperation> T invoke(DesignModel model, T operation)
			throws DesignInvalidChangeException {
		model.invoke(operation);
		return operation;
	}

	/**
	 *
	 * A container for the parent properties of a component, as returned by
	 * {@link DesignComponent#getParentProperties()}, together with their values.
	 *
	 *
	 */
	static class ParentProperties {

		private final Map<String, Serializable> parentProperties;

		/**
		 * Instantiate the properties for the component. The properties are read from
		 * component
		 *
		 * @param component
		 */
		public ParentProperties(DesignComponent component) {
			// A LinkedHashMap keeps the order of getParentProperties(), so apply() sets the
			// properties in that same order. The values are those the component had when this
			// object was constructed.
			List<String> parentPropertiesList = component.getParentProperties();
			parentProperties = new LinkedHashMap<>();
			for (String property : parentPropertiesList) {
				parentProperties.put(property, component.getPropertyValue(property));
			}
		}

		/**
		 * Applies the properties on the component
		 *
		 * @param access
		 * @param component
		 */
		public void apply(DesignModelAccess access, DesignComponent component) {
			for (Map.Entry<String, Serializable> entry : parentProperties.entrySet()) {
				setProperty(access, component, entry.getKey(), entry.getValue());
			}
		}

		/**
		 *
		 * Applies the properties that are accepted by the provided filter on the
		 * component.
		 *
		 * @param access
		 * @param component
		 * @param propertyFilter
		 */
		public void apply(DesignModelAccess access, DesignComponent component, Predicate<String> propertyFilter) {
			// Properties rejected by the filter are skipped; nothing is set for them.
			for (Map.Entry<String, Serializable> entry : parentProperties.entrySet()) {
				String name = entry.getKey();
				if (propertyFilter.test(name)) {
					setProperty(access, component, name, entry.getValue());
				}
			}
		}

		@Override
		public String toString() {
			return parentProperties.toString();
		}
	}

}
