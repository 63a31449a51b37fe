package com.vaadin.designer2.model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Defines an API for updating component model data and hierarchy structure for
 * a {@link DesignComponent}. A source has to be added to the component.
 * <p>
 * The source must also be able to return properties and other model metadata
 * that explain attributes and children of the model.
 * <p>
 * Each {@link DesignComponentSource} is associated to a component as soon as
 * the component is created, a new source can not be assigned to the same
 * component after it has been assigned the first time.
 * <p>
 * The hierarchy structure for the source must be equal to the hierarchy
 * structure for the related component. This class does not offer means to
 * ensure this automatically.
 */
public abstract class DesignComponentSource implements Serializable {

	private final String className;
	/**
	 * Not serialized. After deserialization the component is null, so isAttached is false and
	 * getComponent throws until setComponent runs again.
	 */
	private transient DesignComponent component;
	/**
	 * The result of serialize unless the structure has changed.
	 */
	private String lastSerializationResult;
	/**
	 * If the value of {@link #toHTML()} is not up to date, this is set.
	 * Manually {@link #markAsDirty()} will set this to <code>true</code> using
	 * recursion to parent source.
	 */
	private boolean dirty = true;
	/**
	 * Names of properties that cannot be changed in UI.
	 */
	private HashSet<String> disabledProperties;
	/**
	 * Map between property names and tooltips. Entry with <code>null</code> value will
	 * not be added.
	 */
	private Map<String, String> tooltips;

	public DesignComponentSource(String className) {
		this.className = className;
	}

	/**
	 * Sets the component for this source.
	 * <p>
	 * Throws an exception if a component has already been set.
	 * 
	 * @param component
	 *            the component to use for this source
	 * @throws IllegalArgumentException
	 *             if the component source is not this source
	 */
	final void setComponent(DesignComponent component) {
		// A source gets one component for its lifetime. A second call throws DesignInvalidState
		// rather than IllegalArgumentException.
		if (this.component != null) {
			throw new DesignInvalidState(
					"A component source can have only one component set in its lifetime.");
		}
		// The component must already hold this source. DesignComponent's constructor assigns its
		// source field before calling this.
		if (component.getSource() != this) {
			throw new IllegalArgumentException(
					"The source of the component argument is not this source.");
		}
		this.component = component;
	}

	/**
	 * Gets the component that is assigned to this source.
	 * 
	 * @return the assigned component
	 * @throws IllegalStateException
	 *             if this source has no associated component yet
	 */
	public final DesignComponent getComponent() {
		// This throws until setComponent has run.
		if (!isAttached()) {
			throw new IllegalStateException(
					"Tried to get component that has not been set yet");
		}
		return component;
	}

	/**
	 * Gets the class name of this model.
	 * <p>
	 * The class name is final, since a new component should always be created
	 * for a new class.
	 * 
	 * @return the class name
	 */
	public String getClassName() {
		return className;
	}

	/**
	 * Gets the property value for a property of this name, or
	 * <code>null</code> if not set in source.
	 * 
	 * @param propertyName
	 *            the name of the property
	 * @return the value
	 */
	public abstract Serializable getPropertyValue(String propertyName);

	/**
	 * Sets the property value of a property of this name in this component.
	 * 
	 * @param propertyName
	 *            the name of the property
	 * @param propertyValue
	 *            the value to set to this property
	 * @see #getPropertyValue(String)
	 */
	public abstract void setPropertyValue(String propertyName,
			Serializable propertyValue);

	public abstract Class<?> getPropertyType(String propertyName);

	/**
	 * Gets the locally provided tooltip to be shown for the property of this
	 * name.
	 * 
	 * @param propertyName
	 *            the name of the property
	 * @return Optional that may contain the tooltip
	 */
	public Optional<String> getPropertyTooltip(String propertyName) {
		// The map is created lazily. A missing key gives null, hence ofNullable.
		if (tooltips != null) {
			return Optional.ofNullable(tooltips.get(propertyName));
		} else {
			return Optional.empty();
		}
	}

	/**
	 * Checks if the setting for the named property should be disabled in UI.
	 * 
	 * @param propertyName
	 *            the name of the property
	 * @return <code>true</code> if the settings for it should be disabled
	 */
	public boolean isPropertyDisabled(String propertyName) {
		// A null set means no property has been disabled yet.
		return disabledProperties != null
				&& disabledProperties.contains(propertyName);
	}

	/**
	 * See {@link DesignComponent#getProperties()}.
	 * 
	 * @return list of property names
	 */
	public abstract List<String> getProperties();

	/**
	 * See {@link DesignComponent#getParentProperties()}.
	 * 
	 * @return list of property names
	 */
	public abstract List<String> getParentProperties();

	/**
	 * See {@link DesignComponent#getParentProperties(Class)}.
	 * 
	 * @param parentClass
	 *            the class of parent
	 * @return list of property names
	 */
	public abstract List<String> getParentProperties(Class<?> parentClass);

	/**
	 * Gets the list of children for this source.
	 * 
	 * @return Collection containing child components of this component
	 */
	public abstract List<DesignComponentSource> getChildren();

	/**
	 * Gets the size of children list of component source
	 * 
	 * @return the size of children list of component source
	 */
	public abstract int getChildrenCount();

	/**
	 * Returns child source in this source.
	 *
	 * @param index
	 *            index of child to get
	 * @return component source child of this source with given index
	 */
	public abstract DesignComponentSource getChild(int index);

	/**
	 * Returns the index for the given component source, or -1 if it is not a
	 * child of this source.
	 * 
	 * @param child
	 *            the child component source to get index
	 * @return component source child index or -1 if it is not a child component
	 *         source
	 */
	public abstract int indexOf(DesignComponentSource child);

	/**
	 * Checks if the given index is a valid index for a child of this source.
	 *
	 * @param index
	 *            the index to check
	 * @return <code>true</code> if the index is valid for child index,
	 *         <code>false</code> otherwise
	 */
	public boolean isValidIndex(int index) {
		// With three children only 0, 1 and 2 pass, so -1 and the count itself fail.
		return (0 <= index && index < getChildrenCount());
	}

	/**
	 * Gets parent source of this source or <code>null</code> if this
	 * source is root.
	 *
	 * @return parent source or <code>null</code>
	 */
	public abstract DesignComponentSource getParent();

	/**
	 * Writes this component implementation as an HTML stream.
	 * <p>
	 * The output should contain all elements that are children of this
	 * component.
	 * 
	 * @param os
	 *            the output stream, closed by the caller
	 * @throws IOException
	 *             if writing fails
	 */
	protected abstract void write(OutputStream os) throws IOException;

	/**
	 * Marks this source as dirty, indicating that serialization will be needed
	 * when polling the serialization result.
	 */
	protected void markAsDirty() {
		// A parent's HTML includes this source's output, so every ancestor up to the root is
		// marked as well. Call this after any change that alters what write produces; otherwise
		// toHTML returns the old cached string.
		dirty = true;
		DesignComponentSource parentSource = getParent();
		if (parentSource != null) {
			parentSource.markAsDirty();
		}
	}

	/**
	 * Sets if the property of a name should be disabled from the UI.
	 * 
	 * @param propertyName
	 *            the name of the property
	 * @param disabled
	 *            the new value
	 */
	protected void setPropertyDisabled(String propertyName, boolean disabled) {
		// The set is created on first use. Removing a name that was never added has no effect.
		if (disabledProperties == null) {
			disabledProperties = new HashSet<>();
		}
		if (disabled) {
			disabledProperties.add(propertyName);
		} else {
			disabledProperties.remove(propertyName);
		}
	}

	/**
	 * Sets the property tooltip for property of name. If the tooltip is
	 * <code>null</code>, the tooltip is removed.
	 * 
	 * @param propertyName
	 *            the name of the property
	 * @param tooltip
	 *            the tooltip or null if no tooltip will be set
	 */
	protected void setPropertyTooltip(String propertyName, String tooltip) {
		// The map is created on first use. A null tooltip removes the entry, so the map never
		// holds null values.
		if (tooltips == null) {
			tooltips = new HashMap<>();
		}
		if (tooltip != null) {
			tooltips.put(propertyName, tooltip);
		} else {
			tooltips.remove(propertyName);
		}
	}

	/**
	 * If dirty, runs {@link #write(OutputStream)}. Updates the cached
	 * serialization result and returns that.
	 * 
	 * @return HTML string or null if not {@link #canBeSerialized()}.
	 */
	public String toHTML() {
		// This is checked before the cache, so a source that cannot be serialized always returns
		// null.
		if (!canBeSerialized()) {
			return null;
		}
		// The first call always writes, because dirty starts as true.
		if (dirty) {
			try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
				write(byteArrayOutputStream);
				lastSerializationResult = new String(
						byteArrayOutputStream.toByteArray(),
						StandardCharsets.UTF_8);
				// Cleared only after a successful write. If write throws, dirty stays true and the
				// previous cached string is kept.
				dirty = false;
			} catch (IOException e) {
				// The IOException is wrapped in an unchecked exception so callers of toHTML need
				// not declare it.
				throw new RuntimeException("Failed to serialize to HTML", e);
			}
		}
		return lastSerializationResult;
	}

	/**
	 * Tells if this source can be serialized at all.
	 * 
	 * @return <code>true</code> by default
	 */
	protected boolean canBeSerialized() {
		return true;
	}

	/**
	 * Tells if this component can have children components or not.
	 * 
	 * @return <code>true</code> if can have children, <code>false</code> if
	 *         cannot
	 */
	public abstract boolean canHaveChildComponents();

	/**
	 * Tells if a child component can be added to this component.
	 * 
	 * @return <code>true</code> if a child can be added, <code>false</code>
	 *         otherwise
	 */
	public abstract boolean canAddChildComponent();

	/**
	 * If this component can have children, this returns the maximum number of
	 * allowed children components.
	 * 
	 * @return the number of allowed children components for this component
	 */
	public abstract int getMaximumChildComponents();

	/**
	 * Gets the root source of the hierarchy that this source belongs to.
	 * 
	 * @return the root source, or this if this is the root
	 */
	public abstract DesignComponentSource getRoot();

	/**
	 * Tells whether this source is linked to a {@link DesignComponent}.
	 * 
	 * @return <code>true</code> if this source is linked to a
	 *         {@link DesignComponent}
	 */
	public final boolean isAttached() {
		// False before setComponent has run and after deserialization.
		return component != null;
	}

	/**
	 * Accepts a component visitor and perform complete visiting for this
	 * component and its children.
	 * <p>
	 * Method implement simple recursive visiting. There is no possibility to
	 * stop visiting - if you need to perform action only for certain components
	 * you have to check component type inside visitor and do your processing
	 * only if it match condition.
	 * 
	 * @param <V>
	 *            the type of the visitor
	 * @param visitor
	 *            the component visitor
	 * @return the visitor anyway
	 */
	public <V extends DesignComponentSourceVisitor> V accept(V visitor) {
		// A source that can have children goes to visitParentSource even when it has none.
		// Traversal is depth first, with the parent visited before its children in getChildren
		// order.
		if (!canHaveChildComponents()) {
			visitor.visitSource(this);
		} else {
			visitor.visitParentSource(this);
			for (DesignComponentSource childSource : getChildren()) {
				childSource.accept(visitor);
			}
		}
		// The visitor is returned so callers can read its results straight away.
		return visitor;
	}

	/**
	 * Checks if the given value that was just set to the named property is
	 * valid.
	 * 
	 * @param propertyName
	 *            the name of the property
	 * @param value
	 *            the new value set to this property
	 * @return the validation result
	 */
	public ModelPropertyValidationResult validate(String propertyName,
			Serializable value) {
		// By default any value is accepted; subclasses override this to add rules.
		return ModelPropertyValidationResult.SUCCESS;
	}
}
