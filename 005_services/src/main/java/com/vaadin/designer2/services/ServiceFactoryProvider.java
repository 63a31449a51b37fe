package com.vaadin.designer2.services;

/**
 * A provider capable of responding to requests to get a specific
 * {@link ServiceFactory}.
 * 
 * It is used to retrieve {@link LocalService} in {@link ServiceFactory}.
 * 
 * It can only provide either {@link SharedService} or {@link LocalService}.
 */
public interface ServiceFactoryProvider {

    /**
     * Get serviceFactory capable of creating the services
     * 
     * @return
     */
    public ServiceFactory getServiceFactory();

    /**
     * Get the provider id
     * 
     * @return id
     */
    public String getServiceFactoryId();

    /**
     * Registers this provider, so that its services can be found through
     * {@link ServiceFactory}.
     */
    public default void registerServiceFactory() {
        ServiceFactory.registerServiceFactoryProvider(this);
    }

    /**
     * Unregisters this provider.
     */
    public default void unregisterServiceFactory() {
        ServiceFactory.unregisterServiceFactoryProvider(this);
    }
}
