/*
 * Creates a root component from a snippet and makes it fill the full width and height. It reuses
 * Add with no parent, and after both execute and redo it sets the width and height properties to
 * the same fixed value. undo is inherited from Add unchanged. The static invoke returns the id of
 * the new root.
 */
package com.vaadin.designer2.model.extension;

import com.vaadin.designer2.model.DesignChangeHierarchy;
import com.vaadin.designer2.model.DesignInvalidChangeException;
import com.vaadin.designer2.model.DesignModel;
import com.vaadin.designer2.model.DesignModel.DesignComponentId;
import com.vaadin.designer2.model.DesignModel.DesignModelAccess;

/**
 * Creates the root component from a snippet, as {@link Add} with no parent
 * does, and expands it to the full width and height.
 */
public class SetExpandedRoot extends Add {

	private static final String WIDTH_PROPERTY = "width";
	private static final String HEIGHT_PROPERTY = "height";
	private static final String EXPANDED = "100.0%";

	public SetExpandedRoot(String className, String snippet) {
		// A null parent makes Add create the root instead of a child.
		super(className, snippet, null, DesignChangeHierarchy.LAST);
	}

	public static DesignComponentId invoke(DesignModel model, String className, String snippet)
			throws DesignInvalidChangeException {
		// Access.invoke returns the operation it ran, so the id of the created component can be
		// read from it.
		return Access.invoke(model, new SetExpandedRoot(className, snippet)).getComponentId();
	}

	@Override
	public void execute(DesignModelAccess access) {
		super.execute(access);
		// Runs after super.execute, because the component field it uses, inherited from Add, is
		// only set there.
		expand(access);
	}

	@Override
	public void redo(DesignModelAccess access) {
		super.redo(access);
		// Sets both properties again after super.redo, so redo ends with the same values as
		// execute.
		expand(access);
	}

	private void expand(DesignModelAccess access) {
		Access.setProperty(access, component, WIDTH_PROPERTY, EXPANDED);
		Access.setProperty(access, component, HEIGHT_PROPERTY, EXPANDED);
	}

}
