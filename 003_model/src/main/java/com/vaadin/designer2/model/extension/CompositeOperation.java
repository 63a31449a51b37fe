/*
 * Runs a sequence of operations as one. execute and redo go first to last; undo goes last to
 * first, so each operation is undone on the state it left behind.
 */
package com.vaadin.designer2.model.extension;

import com.vaadin.designer2.model.DesignModel.DesignModelAccess;
import com.vaadin.designer2.model.DesignModelOperation;

import java.util.List;

/**
 * A design model operation consisting of several other operations.
 *
 */
public class CompositeOperation extends DesignModelOperation {

	private final DesignModelOperation[] operations;

	/**
	 * A call with exactly one operation resolves to this constructor rather than the varargs one,
	 * so that operation is cloned.
	 */
	public CompositeOperation(DesignModelOperation operation) throws CloneNotSupportedException {
		operations = new DesignModelOperation[] { (DesignModelOperation) operation.clone() };
	}

	public CompositeOperation(DesignModelOperation... operations) {
		// Copying the array keeps later changes to the caller's array out of the sequence.
		this.operations = operations.clone();
	}

	public CompositeOperation(List<DesignModelOperation> operations) {
		this.operations = operations.toArray(new DesignModelOperation[operations.size()]);
	}

	@Override
	public void execute(DesignModelAccess access) {
		for (DesignModelOperation operation : operations) {
			operation.execute(access);
		}
	}

	@Override
	public void undo(DesignModelAccess access) {
		for (int i = operations.length - 1; i >= 0; i--) {
			operations[i].undo(access);
		}
	}

	@Override
	public void redo(DesignModelAccess access) {
		for (DesignModelOperation operation : operations) {
			operation.redo(access);
		}
	}

}
