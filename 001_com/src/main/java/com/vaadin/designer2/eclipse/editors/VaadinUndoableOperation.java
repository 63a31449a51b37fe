package com.vaadin.designer2.eclipse.editors;

import com.vaadin.designer2.server.undo.AbstractUndoableOperation;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Eclipse operation that delegates undo and redo to an {@link AbstractUndoableOperation}
 *
 */
public class VaadinUndoableOperation extends AbstractOperation {

    private final AbstractUndoableOperation operation;

    /**
     * Create a new VaadinUndoableOperation with the given {@link AbstractUndoableOperation} as a source.
     *
     * @param operation the operation that is undone and redone
     */
    public VaadinUndoableOperation(AbstractUndoableOperation operation) {
        // The wrapped operation's label becomes this operation's label in the operation history.
        super(operation.getLabel());
        this.operation = operation;
    }

    @Override
    public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        // Execute does no work and always reports OK; only undo and redo reach the wrapped
        // operation.
        return Status.OK_STATUS;
    }

    @Override
    public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        try {
            operation.redo();
        } catch(Exception ex) {
            // Any failure, checked or unchecked, is wrapped in ExecutionException so the operation
            // history receives it as an execution failure.
            throw new ExecutionException("Redo failed", ex);
        }
        return Status.OK_STATUS;
    }

    @Override
    public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        try {
            operation.undo();
        } catch(Exception ex) {
            throw new ExecutionException("Undo failed", ex);
        }
        return Status.OK_STATUS;
    }
}
