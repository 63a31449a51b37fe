/*
 * Wraps another operation so that undoing it becomes an operation of its own. execute and redo
 * both call the wrapped operation's undo, and undo calls its redo. Because it goes through
 * Access.invoke, the undo can itself be undone through the model, like any other operation.
 */
package com.vaadin.designer2.model.extension;

import com.vaadin.designer2.model.DesignInvalidChangeException;
import com.vaadin.designer2.model.DesignModel;
import com.vaadin.designer2.model.DesignModel.DesignModelAccess;
import com.vaadin.designer2.model.DesignModelOperation;

/**
 * Undoes an operation that has been invoked before. Running it through the
 * model lets the undo changes be validated and reach the model's listeners.
 */
public class Undo extends DesignModelOperation {

	private final DesignModelOperation operation;

	public Undo(DesignModelOperation operation) {
		this.operation = operation;
	}

	public static void invoke(DesignModel model, DesignModelOperation operation) throws DesignInvalidChangeException {
		Access.invoke(model, new Undo(operation));
	}

	@Override
	public void execute(DesignModelAccess access) {
		// Captures no state of its own; the wrapped operation must already have been executed,
		// since its undo uses fields set then.
		operation.undo(access);
	}

	@Override
	public void undo(DesignModelAccess access) {
		// Undoing an undo means doing the wrapped operation again, so this calls redo and not
		// execute.
		operation.redo(access);
	}

	@Override
	public void redo(DesignModelAccess access) {
		operation.undo(access);
	}

}
