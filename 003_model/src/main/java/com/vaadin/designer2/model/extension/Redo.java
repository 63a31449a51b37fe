/*
 * Wraps another operation so that redoing it becomes an operation of its own. execute and redo
 * both call the wrapped operation's redo, and undo calls its undo. Because it goes through
 * Access.invoke, the wrapper can itself be undone.
 */
package com.vaadin.designer2.model.extension;

import com.vaadin.designer2.model.DesignInvalidChangeException;
import com.vaadin.designer2.model.DesignModel;
import com.vaadin.designer2.model.DesignModel.DesignModelAccess;
import com.vaadin.designer2.model.DesignModelOperation;

/**
 * Redoes an operation that has been undone. Running it through the model lets
 * the redo changes be validated and reach the model's listeners.
 */
public class Redo extends DesignModelOperation {

	private final DesignModelOperation operation;

	public Redo(DesignModelOperation operation) {
		this.operation = operation;
	}

	public static void invoke(DesignModel model, DesignModelOperation operation) throws DesignInvalidChangeException {
		Access.invoke(model, new Redo(operation));
	}

	@Override
	public void execute(DesignModelAccess access) {
		// Captures no state of its own, so it relies on the wrapped operation's fields, which are
		// set in that operation's execute.
		operation.redo(access);
	}

	@Override
	public void undo(DesignModelAccess access) {
		operation.undo(access);
	}

	@Override
	public void redo(DesignModelAccess access) {
		operation.redo(access);
	}

}
