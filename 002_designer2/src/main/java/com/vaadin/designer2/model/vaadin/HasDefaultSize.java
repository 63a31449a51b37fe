package com.vaadin.designer2.model.vaadin;

/**
 * Interface to be used in component sources which have a default size.
 *
 *
 */
public interface HasDefaultSize {

    /**
     * Removes the default size of the component.
     */
    void removeDefaultSize();

    /**
     * Sets the default size of the component.
     */
    void setDefaultSize();
}
