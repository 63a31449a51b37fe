/*
 * Records removing a component by reading its current parent and position at construction, so both
 * must be captured before the hierarchy changes.
 */
package com.vaadin.designer2.model;

/**
 * Removing a component from the hierarchy.
 */
public final class DesignChangeRemove extends DesignChangeHierarchy {
    public DesignChangeRemove(DesignComponent component) {
        // A root has no parent, so its index becomes LAST; otherwise indexOf gives the child's
        // position in that parent.
        super(component, component.getParent(), component.getParent() == null ? LAST : component.getParent().indexOf(component));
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
