package com.vaadin.designer2.services;

/**
 * Thrown on a service factory provider host if no provider could be found with
 * the given providerId.
 */
@SuppressWarnings("serial")
public class ServiceFactoryProviderNotFound extends RuntimeException {
    public ServiceFactoryProviderNotFound(String providerId) {
        // Also thrown when the provider exists but cannot supply the requested local service.
        super("Provider with the id " + providerId + " could not be found."); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
