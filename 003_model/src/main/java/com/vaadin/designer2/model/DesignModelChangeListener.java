package com.vaadin.designer2.model;

/**
 * Called while the operation still holds the model lock; calling invoke here fails.
 */
public interface DesignModelChangeListener {

    /**
     * Receives a model changes.
     * 
     * @param event
     *            model change event object
     */
    void onModelChanged(DesignModelEvent event);
}
