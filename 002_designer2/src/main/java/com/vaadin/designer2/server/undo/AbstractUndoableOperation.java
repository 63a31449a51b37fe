package com.vaadin.designer2.server.undo;

import java.util.LinkedList;
import java.util.List;

/**
 * An operation whose effects can be undone and redone. Changes to the
 * {@link DesignModel} and the {@link EditorProperty}s in the
 * {@link PropertiesProvider} are recorded as instances of this class.
 *
 */
public abstract class AbstractUndoableOperation {

    /**
     * Null until a subclass calls setLabel.
     */
    private String label;

    /**
     * Listeners are notified in the order they were added. addListener keeps out duplicates.
     */
    private final List<UndoableOperationListener> listeners = new LinkedList<UndoableOperationListener>();

    public void addListener(UndoableOperationListener listener) {
        // Matched with equals, so each listener receives each event at most once.
        if (listeners.contains(listener)) {
            throw new IllegalArgumentException("Listener is already added.");
        }
        listeners.add(listener);
    }

    /**
     * A user friendly name for this operation used to identify the operation as
     * the operation stacks are displayed.
     *
     * @return the label of this operation
     */
    public String getLabel() {
        return label;
    }

    /**
     * Marks the operation for redoing (after an undo), and fires the necessary
     * events.
     */
    public final void redo() {
        UndoableOperationEvent e = new UndoableOperationEvent(this,
                UndoableOperationEvent.UndoableOperationType.REDO);
        // The ended event fires even if the started event or executeRedo throws. Listeners that
        // paused work when the operation started are therefore always resumed.
        try {
            fireOperationStarted(e);
            executeRedo();
        } finally {
            fireOperationEnded(e);
        }
    }

    public void removeListener(UndoableOperationListener listener) {
        listeners.remove(listener);
    }

    /**
     * Marks the operation for undoing, and fires the necessary events.
     */
    public final void undo() {
        // Same started/ended pairing as redo, with the ended event guaranteed by finally.
        UndoableOperationEvent e = new UndoableOperationEvent(this,
                UndoableOperationEvent.UndoableOperationType.UNDO);
        try {
            fireOperationStarted(e);
            executeUndo();
        } finally {
            fireOperationEnded(e);
        }
    }

    /**
     * Executes the operation as anticipated by a call to {@link #redo()}.
     * Called by {@link #redo()} and should not be used by client code.
     */
    protected abstract void executeRedo();

    /**
     * Executes the operation as anticipated by a call to {@link #undo()}.
     * Called by {@link #undo()} and should not be used by client code.
     */
    protected abstract void executeUndo();

    protected void fireOperationEnded(UndoableOperationEvent e) {
        // The list is iterated directly, so a listener must not add or remove listeners of this
        // operation from inside a callback.
        for (UndoableOperationListener listener : listeners) {
            listener.operationEnded(e);
        }
    }

    protected void fireOperationStarted(UndoableOperationEvent e) {
        for (UndoableOperationListener listener : listeners) {
            listener.operationStarted(e);
        }
    }

    protected void setLabel(String label) {
        this.label = label;
    }

}
