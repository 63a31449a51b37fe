package com.vaadin.designer2.model;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Changing the position of a component in the hierarchy.
 */
public abstract class DesignChangeHierarchy extends DesignChange {
    /**
     * Marks the end of the parent's children. Root changes also use it, since a root has no parent
     * to index into.
     */
    public static final int LAST = -1;
    
    private final int index;
    private final DesignComponent parent;
    
    /**
     * Creates a new instance for adding the root.
     * 
     * @param root
     *            the component being added
     * @throws IllegalArgumentException
     *             if the component argument is null
     */
    DesignChangeHierarchy(DesignComponent root) {
        this(root, null, LAST);
    }
    
    /**
     * Creates a new instance for adding to the end of the children list of the
     * parent.
     * 
     * @param component
     *            the component being added
     * @param parent
     *            the parent to which the component is added
     * @throws IllegalArgumentException
     *             if the component argument is null
     */
    DesignChangeHierarchy(DesignComponent component, DesignComponent parent) {
        this(component, parent, LAST);
    }
    
    /**
     * Creates a new instance for adding a component to the parent.
     * 
     * @param component
     *            the component being added
     * @param parent
     *            the parent to which the component is added
     * @param index
     *            the index in the parent
     * @throws IllegalArgumentException
     *             if the component argument is null
     */
    DesignChangeHierarchy(DesignComponent component, DesignComponent parent, int index) {
        super(component);
        // Parent and index are stored without checks. Any change with a null parent counts as a
        // root change.
        this.parent = parent;
        this.index = index;
    }
    
    /**
     * Tells if this is a root.
     *
     * @return <code>true</code> if this is the root component
     */
    public boolean isRoot() {
        return parent == null;
    }
    
    public int getIndex() {
        return index;
    }
    
    public DesignComponent getParent() {
        return parent;
    }
    
    @Override
    public String toString() {
        // Only class names are printed, so the output stays short. getClassName does not check the
        // model lock.
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
                .append("component", getComponent().getClassName())
                .append("parent", getParent() != null ? getParent().getClassName() : null)
                .append("index", getIndex()).build();
    }
}
