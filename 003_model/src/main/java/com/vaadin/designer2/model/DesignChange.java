package com.vaadin.designer2.model;

/**
 * Superclass for design model changes.
 */
public abstract class DesignChange {    
    private final DesignComponent component;
    
    /**
     * Creates a change for the given component.
     * 
     * @param component
     *            the component that is being changed
     * @throws IllegalArgumentException
     *             if the component argument is null
     */
    public DesignChange(DesignComponent component) {
        // Every change needs a component, because getModel and the subclasses' toString read from
        // it.
        if (component == null) {
            throw new IllegalArgumentException("Component argument can't be null");
        }
        this.component = component;
    }
    
    /**
     * Gets the component that is being changed.
     *
     * @return the component
     */
    public DesignComponent getComponent() {
        return component;
    }
    
    /**
     * Gets the model that is being changed.
     *
     * @return the model of the component
     */
    public DesignModel getModel() {
        // This is looked up through the component on every call. DesignComponent.getModel reads
        // the id, so no lock check happens here.
        return component.getModel();
    }
}
