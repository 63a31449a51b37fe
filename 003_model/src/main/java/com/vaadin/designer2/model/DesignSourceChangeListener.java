package com.vaadin.designer2.model;

/**
 * Listener for event on design source content not controlled by the design
 * model.
 */
public interface DesignSourceChangeListener {

    /**
     * A callback invoked by model on changes of the design source that were not
     * initiated by the model. It contains information about that changes.
     *
     * @param info
     *            information about changes in the design source
     */
    void onSourceChange(DesignSourceChange info);
}
