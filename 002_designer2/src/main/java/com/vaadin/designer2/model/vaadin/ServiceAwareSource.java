package com.vaadin.designer2.model.vaadin;

/**
 * Has a single abstract method, so a lambda can implement it. SetServiceFactoryProviderId calls it
 * only on sources of this type.
 */
@FunctionalInterface
public interface ServiceAwareSource {

	/**
	 * This method is called by the
	 * {@link SetServiceFactoryProviderId#visitSource(com.vaadin.designer2.model.DesignComponentSource)
	 * } visitor in order to let a source reference its service factory provider id.
	 * 
	 * @param idServiceFactoryProviderId the id of the service factory provider
	 * 
	 * @see SetServiceFactoryProviderId
	 */
	void setServiceFactoryProviderId(String idServiceFactoryProviderId);
}
