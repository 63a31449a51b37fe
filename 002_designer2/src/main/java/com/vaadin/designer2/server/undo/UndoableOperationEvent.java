package com.vaadin.designer2.server.undo;

/**
 * Instances of this class are broadcasted to {@link UndoableOperationListener}s
 * and describe an event to which a listener might want to act.
 *
 */
public class UndoableOperationEvent {

    /**
     * A type of operation execution.
     */
    public enum UndoableOperationType {
        /** constant indicating that the undoable operation is redone. */
        REDO,
        /** constant indicating that the undoable operation is undone. */
        UNDO
    }

    /**
     * One instance is passed to both operationStarted and operationEnded for a single undo or redo
     * call.
     */
    private final AbstractUndoableOperation operation;
    private final UndoableOperationType type;

    /**
     * Creates a new event instance describing the executed undoable operation.
     *
     * @param operation
     *            the operation to be executed
     * @param type
     *            indicating whether the operation was undone or redone
     */
    public UndoableOperationEvent(AbstractUndoableOperation operation,
            UndoableOperationType type) {
        // Stored as given, without null checks.
        this.operation = operation;
        this.type = type;
    }

    /**
     * Returns the operation to be undone or redone.
     *
     * @return the operation
     */
    public AbstractUndoableOperation getOperation() {
        return operation;
    }

    /**
     * Returns the type of operation execution. This indicates whether the
     * operation was initiated with a call to
     * {@link AbstractUndoableOperation#undo()} or
     * {@link AbstractUndoableOperation#redo()}.
     *
     * @return the type
     */
    public UndoableOperationType getType() {
        return type;
    }
}
