package com.vaadin.designer2.server.undo;

/**
 * Interface for receiving events on operations, before and after those
 * operations are executed.
 *
 */
public interface UndoableOperationListener {

    /**
     * Invoked after the execution of the operation that was passed along
     * with the event.
     *
     * @param e
     *            event describing the operation to be undone or redone
     */
    void operationEnded(UndoableOperationEvent e);

    /**
     * Invoked before the execution of the operation that was passed along
     * with the event.
     *
     * @param e
     *            event describing the operation to be undone or redone
     */
    void operationStarted(UndoableOperationEvent e);

}
