/*
 * A component source kept as a plain tree in memory: an ordered list of children, a back link to
 * the parent, and properties kept in the order they were first set. Structural changes go through
 * attachChild and detachChild, which keep the child list and the child's parent link in step and
 * mark the source dirty. The public addChild and removeChild methods simply delegate to those
 * methods. copy, which subclasses implement, gives a detached duplicate of a whole subtree, which
 * DesignHierarchyClone relies on to try changes safely.
 */
package com.vaadin.designer2.model.impl;

import com.vaadin.designer2.model.DesignChangeHierarchy;
import com.vaadin.designer2.model.DesignComponentSource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A component source that keeps its children, its parent and the properties
 * set on it in the model. Subclasses override {@link #addChild} and
 * {@link #removeChild} to change what they stand for, and link the child in
 * the model through the super call or through {@link #attachChild} and
 * {@link #detachChild}.
 */
public abstract class DefaultDesignComponentSource extends DesignComponentSource {

    private static final long serialVersionUID = 1L;

    /**
     * Property values in the order they were first set. Setting null removes a property.
     */
    private final Map<String, Serializable> properties = new LinkedHashMap<>();

    /**
     * Order matters: indexOf and getChild use positions in this list, and undo operations restore
     * by index.
     */
    private final List<DefaultDesignComponentSource> children = new ArrayList<>();

    /**
     * Null for a root or for a source that has been detached; getRoot stops here.
     */
    private DefaultDesignComponentSource parent;

    public DefaultDesignComponentSource(String className) {
        super(className);
    }

    /**
     * Creates a copy of this source and its children, without a parent and not
     * linked with any component.
     *
     * @return the copy
     */
    public abstract DefaultDesignComponentSource copy();

    /**
     * Adds a child at the end of the children.
     *
     * @param child
     *            the child to add
     */
    public void addChild(DefaultDesignComponentSource child) {
        // Subclasses that override this must still call super or attachChild, or the child is
        // never linked in the model.
        attachChild(child);
    }

    /**
     * Adds a child at the given index of the children.
     *
     * @param child
     *            the child to add
     * @param index
     *            the index, from 0 to the number of children, or
     *            {@link DesignChangeHierarchy#LAST} for the end
     */
    public void addChild(DefaultDesignComponentSource child, int index) {
        attachChild(child, index);
    }

    /**
     * Removes a child.
     *
     * @param child
     *            the child to remove
     * @return <code>true</code> if it was a child of this source
     */
    public boolean removeChild(DefaultDesignComponentSource child) {
        return detachChild(child);
    }

    /**
     * Links a child at the end of the children in the model only.
     *
     * @param child
     *            the child to link
     */
    protected void attachChild(DefaultDesignComponentSource child) {
        attachChild(child, DesignChangeHierarchy.LAST);
    }

    /**
     * Links a child at the given index of the children in the model only.
     *
     * @param child
     *            the child to link
     * @param index
     *            the index, from 0 to the number of children, or
     *            {@link DesignChangeHierarchy#LAST} for the end
     */
    protected void attachChild(DefaultDesignComponentSource child, int index) {
        // LAST is a sentinel, not a position; any other value must lie in 0 to size, or the list
        // throws IndexOutOfBoundsException.
        if (index == DesignChangeHierarchy.LAST) {
            children.add(child);
        } else {
            children.add(index, child);
        }
        // Only this list and the child's own parent link are updated. A child still listed under
        // another parent stays listed there, so the child is detached from any old parent before
        // this call.
        child.setParent(this);
        markAsDirty();
    }

    /**
     * Unlinks a child in the model only.
     *
     * @param child
     *            the child to unlink
     * @return <code>true</code> if it was a child of this source
     */
    protected boolean detachChild(DefaultDesignComponentSource child) {
        // List.remove uses equals. When the child is not found, nothing changes, and the source is
        // not marked dirty.
        if (!children.remove(child)) {
            return false;
        }
        child.setParent(null);
        markAsDirty();
        return true;
    }

    protected void setParent(DefaultDesignComponentSource parent) {
        this.parent = parent;
    }

    @Override
    public DefaultDesignComponentSource getParent() {
        return parent;
    }

    @Override
    public DefaultDesignComponentSource getRoot() {
        // Walks parent links up to the top. A detached subtree reports its own top, not the
        // model's root.
        return parent == null ? this : parent.getRoot();
    }

    @Override
    public List<DesignComponentSource> getChildren() {
        // A read-only view that follows later changes to the children, not a snapshot.
        return Collections.unmodifiableList(children);
    }

    @Override
    public int getChildrenCount() {
        return children.size();
    }

    @Override
    public DesignComponentSource getChild(int index) {
        return children.get(index);
    }

    @Override
    public int indexOf(DesignComponentSource child) {
        return children.indexOf(child);
    }

    /**
     * A source that can have children can have any number of them.
     */
    @Override
    public int getMaximumChildComponents() {
        // Example: a source that can have children reports 2147483647; one that cannot reports 0.
        // ReplaceWith uses this as its cap.
        return canHaveChildComponents() ? Integer.MAX_VALUE : 0;
    }

    @Override
    public Serializable getPropertyValue(String propertyName) {
        return properties.get(propertyName);
    }

    @Override
    public void setPropertyValue(String propertyName,
            Serializable propertyValue) {
        // Removing instead of storing null means getProperties and getPropertyType no longer list
        // or type the name.
        if (propertyValue == null) {
            properties.remove(propertyName);
        } else {
            properties.put(propertyName, propertyValue);
        }
        // Marked dirty even when the value is the same as before, or when a removed name was not
        // set.
        markAsDirty();
    }

    /**
     * Gives the class of the value set, or <code>null</code> if none is set.
     */
    @Override
    public Class<?> getPropertyType(String propertyName) {
        Serializable value = properties.get(propertyName);
        // Gives the runtime class of the stored value; for example, the String "100.0%" gives
        // String.class.
        return value == null ? null : value.getClass();
    }

    /**
     * Gives the names of the properties set on this source.
     */
    @Override
    public List<String> getProperties() {
        // A snapshot of the names in first-set order; later sets and removals do not show in the
        // returned list.
        return Collections.unmodifiableList(new ArrayList<>(properties.keySet()));
    }
}
