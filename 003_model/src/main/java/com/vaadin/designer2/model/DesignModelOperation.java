package com.vaadin.designer2.model;

/**
 * An operation that can be invoked by the model. It allows encapsulate
 * different model changes into {@code DesignChange} list and provide undo, redo
 * functionality.
 */
public abstract class DesignModelOperation implements Cloneable {

    /**
     * The clone is shallow. Subclasses with mutable state must copy it themselves if clones must
     * be independent.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Executes this operation over the model using provided model access. For
     * each change made to the model the method should call
     * {@link DesignModel.DesignModelAccess#addChange(DesignChange)}.
     *
     * @param access
     *            a model access that should be used for model's changes.
     */
    public abstract void execute(DesignModel.DesignModelAccess access);

    /**
     * Undoes changes made by this operation over {@code access} argument.
     *
     * @param access
     *            a model access to undo changes
     */
    public abstract void undo(DesignModel.DesignModelAccess access);

    /**
     * Redoes changes made by this operation over {@code access} argument.
     *
     * @param access
     *            a model access to redo changes
     */
    public abstract void redo(DesignModel.DesignModelAccess access);
}
