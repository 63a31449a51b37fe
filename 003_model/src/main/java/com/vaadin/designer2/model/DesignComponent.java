package com.vaadin.designer2.model;

import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.builder.ToStringBuilder;

import com.vaadin.designer2.model.DesignModel.DesignComponentId;

/**
 * A component in a {@link DesignModel}.
 * <p>
 * Each component is associated with a unique identifier of type
 * {@link DesignComponentId} that is assigned when the component is created for
 * the model. The identifier is to be used when reading values from the model.
 * <p>
 * Structure-related get operations and property get operations are only allowed
 * within a read lock.
 */
public final class DesignComponent {

    /**
     * Immutable copies reuse this id, so a copy reports the same id and model as the component it
     * was made from.
     */
    private final DesignComponentId id;
    private final DesignComponentSource source;

    /**
     * Tells if checking locks for structure operations is required.
     * <p>
     * Checking is mostly required, but not allowed for immutable components.
     */
    private final boolean checkLock;

    /**
     * Lock-checked components can only be made from inside this package.
     */
    DesignComponent(DesignComponentSource source, DesignComponentId id) {
        this(source, id, true);
    }

    private DesignComponent(DesignComponentSource source, DesignComponentId id,
            boolean checkLock) {
        this.id = id;
        this.source = source;
        // source must be assigned before this call, because setComponent checks that getSource
        // returns it. checkLock is assigned afterwards, so during this call it is still false and
        // getSource skips the lock check.
        source.setComponent(this);
        this.checkLock = checkLock;
    }

    /**
     * Gets the unique identifier of this component.
     * 
     * @return the identifier
     */
    public DesignComponentId getId() {
        return id;
    }

    /**
     * The class name of the component.
     * <p>
     * Note that this value does not change even when the class this points to
     * changes.
     * 
     * @return the class name
     * @see {@link Class#getName()}
     */
    public String getClassName() {
        // This reads the source field directly, so there is no lock check.
        return source.getClassName();
    }

    /**
     * Gets the class name without the package prefix
     * 
     * @return the simple name
     * @see {@link Class#getSimpleName()}
     */
    public String getSimpleName() {
        // Everything after the last dot is kept, e.g. "a.b.Button" gives "Button". A name with no
        // dot is returned whole, since lastIndexOf gives -1.
        String className = getClassName();
        return className.substring(className.lastIndexOf('.') + 1);
    }

    /**
     * All structure and property accessors go through here, so each of them checks the lock unless
     * this is an immutable copy.
     */
    DesignComponentSource getSource() {
        checkLock();
        return source;
    }

    /**
     * Gets the value stored in a property of this component, or
     * <code>null</code> if it is not set.
     * 
     * @param propertyName
     *            the name of the property
     * @return the value
     */
    public Serializable getPropertyValue(String propertyName) {
        return getSource().getPropertyValue(propertyName);
    }

    /**
     * Gets the type of the value that should be stored in a property of this
     * name in this component.
     * <p>
     * The value stored in the property, when returned by
     * {@link #getPropertyValue(String)}, should be of the defined type or
     * subclass.
     * 
     * @param propertyName
     *            the name of the property
     * @return the type to use for this property
     */
    public Class<?> getPropertyType(String propertyName) {
        return getSource().getPropertyType(propertyName);
    }

    /**
     * Gets the designer provided tooltip to be shown for the property of this
     * name.
     * <p>
     * Note that the developer cannot assume the tooltip is available.
     * 
     * @param propertyName
     *            the name of the property
     * @return Optional that may contain the tooltip
     */
    public Optional<String> getPropertyTooltip(String propertyName) {
        return getSource().getPropertyTooltip(propertyName);
    }

    /**
     * Checks if the setting for the named property should be disabled in UI.
     * 
     * @param propertyName
     *            the name of the property
     * @return <code>true</code> if the settings for it should be disabled
     */
    public boolean isPropertyDisabled(String propertyName) {
        return getSource().isPropertyDisabled(propertyName);
    }

    /**
     * Gets a list of property names that can be written and read for this
     * component.
     * 
     * @return list of property names
     */
    public List<String> getProperties() {
        return getSource().getProperties();
    }

    /**
     * Gets the list of property names that can be read in the parent of this
     * source, when the parent is a compatible layout class.
     * 
     * @return list of property names
     */
    public List<String> getParentProperties() {
        return getSource().getParentProperties();
    }

    /**
     * Gets the list of additional property names that can be read in the parent
     * of this source, when the parent is of the given layout class.
     * 
     * @param parentClass
     *            the class of the parent
     * @return list of property names
     */
    public List<String> getParentProperties(Class<?> parentClass) {
        return getSource().getParentProperties(parentClass);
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
     * @param visitor
     *            the component visitor
     */
    public void accept(DesignComponentVisitor visitor) {
        // Traversal runs over the source tree. Visit order and the split between parents and
        // leaves follow DesignComponentSource.accept.
        SourceVisitorAdapter adapter = new SourceVisitorAdapter(visitor);
        getSource().accept(adapter);
    }

    /**
     * Gets an unmodifiable list of children components.
     * 
     * @return Collection containing children of this component sub-tree
     */
    public List<DesignComponent> getChildren() {
        List<DesignComponentSource> childrenSource = getSource().getChildren();
        // This copies into a new list on every call. The result is a snapshot of the source's
        // children at call time, and callers cannot modify it.
        List<DesignComponent> children = new ArrayList<>();
        for (DesignComponentSource childSource : childrenSource) {
            // Each child source must already be linked to a component, otherwise getComponent
            // throws IllegalStateException.
            children.add(childSource.getComponent());
        }
        return Collections.unmodifiableList(children);
    }

    /**
     * Returns the size of children list of component
     * 
     * @return the size of children list of component
     */
    public int getChildrenCount() {
        return getSource().getChildrenCount();
    }

    /**
     * Provides component child by given index. The index must be between 0
     * (inclusive) and result of {@link #getChildrenCount()} (exclusive).
     *
     * @param index
     *            index of child to get
     * @return component child with given index
     */
    public DesignComponent getChild(int index) {
        return getSource().getChild(index).getComponent();
    }

    /**
     * Returns the index for the given component, or -1 if it is not a child
     * component.
     * 
     * @param child
     *            the child component to get index
     * @return component child index or -1 if it is not a child component
     * @throws NullPointerException
     *             if component is <code>null</code>
     */
    public int indexOf(DesignComponent child) {
        // Children are matched by their sources rather than by ids. A null child throws before the
        // source is asked.
        return getSource().indexOf(child.source);
    }

    /**
     * Gets parent component of this component or <code>null</code> if this
     * component is root.
     *
     * @return parent component or <code>null</code>
     */
    public DesignComponent getParent() {
        DesignComponentSource parent = getSource().getParent();
        // A null parent source means this is the root.
        return parent == null ? null : parent.getComponent();
    }

    /**
     * Tells whether this is the root component in the model.
     * 
     * @return <code>true</code> if no parent, <code>false</code> otherwise
     */
    public boolean isRoot() {
        // This goes through getParent, so it needs the model lock too.
        return getParent() == null;
    }

    /**
     * Tells whether this component is part of the document hierarchy.
     * 
     * @return <code>true</code> if this is attached, <code>false</code>
     *         otherwise
     */
    public boolean isAttached() {
        return getModel().isAttached(this);
    }

    /**
     * Gets the model this component belongs to.
     * 
     * @return the model to which this component belongs
     */
    public DesignModel getModel() {
        // No lock check; the model comes from the id.
        return id.getModel();
    }

    /**
     * Checks whether the given index is valid index for an hierarchy operation
     * within this component with this source.
     * 
     * @param index
     *            the index to check
     * @return <code>true</code> if the index is valid
     */
    public boolean isValidIndex(int index) {
        // This uses the field rather than getSource, so there is no lock check here. With the
        // default source rule the range is 0 to count minus one: with three children 0..2 are
        // valid, and both LAST and 3 are rejected.
        return source.isValidIndex(index);
    }

    /**
     * Creates an immutable copy of this component and children.
     * <p>
     * Be aware that setters are not implemented and the source used does not
     * allow serializing.
     * 
     * @return immutable copy of this component
     */
    public DesignComponent createImmutable() {
        // The live source is read while copying, so the lock must be held. The copy keeps this id
        // and never checks the lock afterwards.
        checkLock();
        return new DesignComponent(new ImmutableSource(source, true),
                getId(), false);
    }

    /**
     * Serializes this component to HTML string.
     * <p>
     * Also sub-tree is serialized if this is a container but it is not
     * necessarily a root node in HTML.
     * 
     * @return HTML string
     */
    public String toHTML() {
        checkLock();
        return getSource().toHTML();
    }

    /**
     * Tells if this component can have children components or not.
     * 
     * @return <code>true</code> if can have children, <code>false</code> if
     *         cannot
     */
    public boolean canHaveChildComponents() {
        return getSource().canHaveChildComponents();
    }

    /**
     * If this component can have children, this returns the maximum number of
     * allowed children components.
     * 
     * @return the number of allowed children components for this component
     */
    public int getMaximumChildComponents() {
        return getSource().getMaximumChildComponents();
    }

    /**
     * Tells if a child component can be added to this component.
     * 
     * @return <code>true</code> if a child can be added, <code>false</code>
     *         otherwise
     */
    public boolean canAddChildComponent() {
        return getSource().canAddChildComponent();
    }

    /**
     * Gets the strategy for expanding a component. Returns
     * <code>null</code> if the source provides no such strategy.
     * 
     * @return the strategy for expanding
     */
    public DesignExpandStrategy getExpandStrategy() {
        if (getSource() instanceof HasDesignExpandStrategy) {
            return ((HasDesignExpandStrategy) getSource())
                    .getDesignExpandStrategy();
        }
        return null;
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
    public ModelPropertyValidationResult validate(String propertyName, Serializable value) {
        return getSource().validate(propertyName, value);
    }

    /**
     * Gets the root of the hierarchy that this component belongs to.
     *
     * @return the root component
     */
    public DesignComponent getRoot() {
        // Recursion depth equals nesting depth, and each step checks the lock through getParent.
        if (isRoot()) {
            return this;
        }
        return getParent().getRoot();
    }

    /**
     * Immutable copies skip this check so they can be read without holding the model lock.
     */
    private void checkLock() {
        if (checkLock) {
            getModel().checkLock();
        }
    }

    @Override
    public String toString() {
        // The fields are used rather than getSource, so toString does not check the lock.
        return new ToStringBuilder(this).append("source class", getClassName()).append("source", source)
                .append("design id", id).toString();
    }

    /**
     * Component source that holds an immutable copy of another source. The
     * copy cannot be edited through this source or the component.
     * <p>
     * Children are not provided if they are not requested.
     */
    private static class ImmutableSource extends DesignComponentSource {

        private final Map<String, Serializable> properties;
        private final Map<String, Class<?>> types;
        private final List<String> parentProperties;
        private final List<DesignComponentSource> children;

        /**
         * Parent of this immutable source, or <code>null</code> for the top of
         * the copied hierarchy.
         */
        private final DesignComponentSource parent;

        private ImmutableSource(DesignComponentSource originalSource,
                boolean includeChildren) {
            this(originalSource, includeChildren, null);
        }

        private ImmutableSource(DesignComponentSource originalSource,
                boolean includeChildren, ImmutableSource parent) {
            // Values are stored in the original's property order, which getProperties keeps. Each
            // value is whatever getPropertyValue returned; no further copy is made here.
            super(originalSource.getClassName());
            this.parent = parent;
            Map<String, Serializable> properties = new LinkedHashMap<>();
            Map<String, Class<?>> types = new LinkedHashMap<>();
            List<String> originalProperties = originalSource.getProperties();
            for (String propertyName : originalProperties) {
                properties.put(propertyName,
                        originalSource.getPropertyValue(propertyName));
                types.put(propertyName,
                        originalSource.getPropertyType(propertyName));
            }
            this.properties = Collections.unmodifiableMap(properties);
            this.types = types;
            // A copy of the original's list, fixed at the time of copying.
            parentProperties = Collections.unmodifiableList(
                    new ArrayList<>(originalSource.getParentProperties()));
            if (includeChildren) {
                List<DesignComponentSource> originalChildren = originalSource
                        .getChildren();
                List<DesignComponentSource> children = new ArrayList<>();
                for (DesignComponentSource originalChildSource : originalChildren) {
                    DesignComponent originalChild = originalChildSource
                            .getComponent();
                    // Children are copied recursively with this as parent, so the copied tree
                    // keeps the original shape and parent links.
                    ImmutableSource childSource = new ImmutableSource(
                            originalChildSource, true, this);
                    // The constructor links the component to childSource through setComponent, so
                    // it stays reachable through childSource.getComponent() even though the result
                    // is not stored. It reuses the original child's id and never checks the lock.
                    new DesignComponent(childSource, originalChild.getId(),
                            false);
                    children.add(childSource);
                }
                this.children = Collections.unmodifiableList(children);
            } else {
                // Without children, every hierarchy accessor throws DesignInvalidState.
                this.children = null;
            }
        }

        @Override
        public Serializable getPropertyValue(String propertyName) {
            // An unknown name gives null, the same as an unset property.
            return properties.get(propertyName);
        }

        @Override
        public void setPropertyValue(String propertyName,
                Serializable propertyValue) {
            throw new UnsupportedOperationException(
                    "Immutable source cannot be modified");
        }

        @Override
        public Class<?> getPropertyType(String propertyName) {
            return types.get(propertyName);
        }

        @Override
        public List<String> getProperties() {
            // A new list on each call, in the original property order.
            return Collections
                    .unmodifiableList(new ArrayList<>(properties.keySet()));
        }

        @Override
        public List<String> getParentProperties() {
            return parentProperties;
        }

        @Override
        public List<String> getParentProperties(Class<?> parentClass) {
            throw new UnsupportedOperationException(
                    "Immutable source does not support this method.");
        }

        @Override
        public List<DesignComponentSource> getChildren() {
            checkHierarchyAccess();
            return children;
        }

        @Override
        public int getChildrenCount() {
            checkHierarchyAccess();
            return children.size();
        }

        @Override
        public DesignComponentSource getChild(int index) {
            checkHierarchyAccess();
            return children.get(index);
        }

        @Override
        public int indexOf(DesignComponentSource child) {
            checkHierarchyAccess();
            return children.indexOf(child);
        }

        @Override
        public DesignComponentSource getParent() {
            checkHierarchyAccess();
            return parent;
        }

        @Override
        public void write(OutputStream os) {
            throw new UnsupportedOperationException(
                    "Immutable source cannot be written");
        }

        @Override
        protected boolean canBeSerialized() {
            return false;
        }

        @Override
        public boolean canHaveChildComponents() {
            // This reflects only whether children were copied, not what the original source
            // answered.
            return children != null;
        }

        @Override
        public boolean canAddChildComponent() {
            // Copies never accept new children.
            return false;
        }

        @Override
        public int getMaximumChildComponents() {
            return children.size();
        }

        private void checkHierarchyAccess() {
            if (children == null) {
                throw new DesignInvalidState(
                        "This immutable source is designed to contain no children or parent relations.");
            }
        }

        /**
         * Gets the immutable source representation of the root source.
         * <p>
         * The root is the first parent that has no parent.
         *
         * @return the root source
         */
        @Override
        public DesignComponentSource getRoot() {
            // getParent runs the hierarchy check, so this throws for a copy made without children.
            if (getParent() == null) {
                return this;
            }
            return getParent().getRoot();
        }
    }
}
