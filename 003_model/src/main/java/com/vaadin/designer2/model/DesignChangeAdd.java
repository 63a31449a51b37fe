package com.vaadin.designer2.model;

/**
 * Adding a component to hierarchy.
 */
public final class DesignChangeAdd extends DesignChangeHierarchy {
    /**
     * The component's HTML is taken when the change is created, so later edits to the component do
     * not alter it. It is null if the source cannot be serialized.
     */
    private final String snippet;

    /**
     * Creates a new instance for adding the root.
     *
     * @param root
     *            the component being added
     * @throws IllegalArgumentException
     *             if the component argument is null
     */
    public DesignChangeAdd(DesignComponent root) {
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
    public DesignChangeAdd(DesignComponent component, DesignComponent parent) {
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
    public DesignChangeAdd(DesignComponent component, DesignComponent parent, int index) {
        // toHTML checks the model lock for a lock-checked component, so these public constructors
        // must run while the lock is held.
        this(component, parent, index, component.toHTML());
    }
    
    /**
     * Package code can pass the snippet in directly here instead of serializing the component.
     */
    DesignChangeAdd(DesignComponent component, DesignComponent parent, int index, String snippet) {
        super(component, parent, index);
        this.snippet = snippet;
    }
    
    String getSnippet() {
        return snippet;
    }
    
    @Override
    public boolean isRoot() {
        return super.isRoot();
    }
    
    @Override
    public int getIndex() {
        return super.getIndex();
    }
    
    @Override
    public DesignComponent getParent() {
        return super.getParent();
    }
}
