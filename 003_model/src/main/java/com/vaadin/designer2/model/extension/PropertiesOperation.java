/*
 * Sets a list of properties on one component and can set them back. execute reads every old value
 * before any new one is set, then calls redo, which sets the new values pair by pair. undo
 * restores the saved values, in reverse order. The component id comes from ComponentOperation, so
 * it must be set before execute runs.
 */
package com.vaadin.designer2.model.extension;

import com.vaadin.designer2.model.DesignComponent;
import com.vaadin.designer2.model.DesignModel.DesignModelAccess;

import java.io.Serializable;

/**
 * Sets initial properties on the component whose id the provider set for this
 * operation gives, e.g. the component created by an {@link Add} run before it.
 * The properties are given as name/value pairs: {@code name1, value1, name2,
 * value2, ...}.
 */
public class PropertiesOperation extends ComponentOperation {

	private final Object[] properties;

	/**
	 * The values read in execute(), before the new ones are set, in the order of
	 * the pairs.
	 */
	private Serializable[] oldValues;

	public PropertiesOperation(Object[] initialProperties) {
		// A shallow copy, so changing the caller's array later does not change what redo sets.
		properties = initialProperties.clone();
	}

	@Override
	public void execute(DesignModelAccess access) {
		DesignComponent component = access.getComponent(getComponentId());
		// Integer division ignores a trailing name that has no value; for example, an array of
		// length 5 gives 2 pairs.
		oldValues = new Serializable[properties.length / 2];
		for (int i = 0; i < oldValues.length; i++) {
			oldValues[i] = component.getPropertyValue(getName(i));
		}
		redo(access);
	}

	@Override
	public void undo(DesignModelAccess access) {
		DesignComponent component = access.getComponent(getComponentId());
		// Restores in the reverse of the order redo uses. The values were all read before any were
		// set.
		for (int i = oldValues.length - 1; i >= 0; i--) {
			Access.setProperty(access, component, getName(i), oldValues[i]);
		}
	}

	@Override
	public void redo(DesignModelAccess access) {
		DesignComponent component = access.getComponent(getComponentId());
		for (int i = 0; i < properties.length / 2; i++) {
			// Each value at an odd position is cast to Serializable, so a value of another type
			// fails here with ClassCastException.
			Access.setProperty(access, component, getName(i), (Serializable) properties[2 * i + 1]);
		}
	}

	private String getName(int pair) {
		// Names sit at even positions: pair 0 is at 0, pair 1 at 2, and so on. A name that is not
		// a String fails this cast.
		return (String) properties[2 * pair];
	}

}
