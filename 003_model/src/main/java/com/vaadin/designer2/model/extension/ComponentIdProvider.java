package com.vaadin.designer2.model.extension;

import com.vaadin.designer2.model.DesignModel.DesignComponentId;

/**
 * An interface for getting the component id from a design operation.
 *
 */
@FunctionalInterface
public interface ComponentIdProvider {

	/**
	 * Returns the id of the component related to this object or operation.
	 * 
	 * @return the component id
	 */
	DesignComponentId getComponentId();

}
