/*
 * Changes one property of one component and can change it back. execute records the current value
 * and then sets the new one. undo and redo each look the component up by id again, so it must
 * still be in the model when they run. The static invoke runs a new operation through
 * Access.invoke.
 */
package com.vaadin.designer2.model.extension;

import com.vaadin.designer2.model.DesignComponent;
import com.vaadin.designer2.model.DesignInvalidChangeException;
import com.vaadin.designer2.model.DesignModel;
import com.vaadin.designer2.model.DesignModel.DesignComponentId;
import com.vaadin.designer2.model.DesignModel.DesignModelAccess;
import com.vaadin.designer2.model.DesignModelOperation;

import java.io.Serializable;

/**
 * Sets the value of one property of a component. Undo sets the value the
 * property had before the operation was executed.
 */
public class Property extends DesignModelOperation {

	/**
	 * Protected, so subclasses can read the target of the change.
	 */
	protected final DesignComponentId componentId;
	protected final String propertyName;
	protected final Serializable propertyValue;

	/**
	 * The value read in execute(), before the new one is set.
	 */
	private Serializable oldValue;

	public Property(DesignComponentId componentId, String propertyName, Serializable propertyValue) {
		this.componentId = componentId;
		this.propertyName = propertyName;
		this.propertyValue = propertyValue;
	}

	public static void invoke(DesignModel model, DesignComponentId componentId, String propertyName,
			Serializable propertyValue) throws DesignInvalidChangeException {
		Access.invoke(model, new Property(componentId, propertyName, propertyValue));
	}

	@Override
	public void execute(DesignModelAccess access) {
		DesignComponent component = access.getComponent(componentId);
		// Read before the set. It may be null, and undo then passes that null back to
		// Access.setProperty as it is.
		oldValue = component.getPropertyValue(propertyName);
		Access.setProperty(access, component, propertyName, propertyValue);
	}

	@Override
	public void undo(DesignModelAccess access) {
		// Uses the value saved in execute, so undo is only meaningful after execute has run.
		Access.setProperty(access, access.getComponent(componentId), propertyName, oldValue);
	}

	@Override
	public void redo(DesignModelAccess access) {
		// Sets the same value as execute without reading the old value again, keeping the value
		// saved by the first execute.
		Access.setProperty(access, access.getComponent(componentId), propertyName, propertyValue);
	}

}
