package com.vaadin.designer2.model;

/**
 * A special operation that can be invoked to {@link DesignModel} that do not
 * change the model.
 *
 * @see DesignModel#invoke(DesignModelReadOperation)
 */
@FunctionalInterface
public interface DesignModelReadOperation {

    /**
     * Main logic of this read operation.
     *
     * @param access
     *            a read only model data access
     */
    void execute(DesignModel.DesignModelReadAccess access);
}
