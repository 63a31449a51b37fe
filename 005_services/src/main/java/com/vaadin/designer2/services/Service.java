package com.vaadin.designer2.services;

/**
 * Marker interface for all services
 * 
 * Services can be:
 * <ul>
 * <li>{@link SharedService Shared}: Supports only a single implementation among
 * all the existing providers because it doesn't make sense to have more than
 * one. E.g: Clipboard. Can be retrieved with the
 * {@link ServiceFactory#getSharedService(Class)} method</li>
 * <li>{@link LocalService Instance-based}: Services that are providing
 * information local to a project/{@link ServiceFactoryProvider} and should only
 * be shared between entities using the same provider. E.g: Selection, Theme.
 * Can be retrieved with the {@link ServiceFactory#getService(String, Class)}
 * method</li>
 * </ul>
 * 
 * For instance-based services, the most convenient option when accessing them
 * from a consumer of the service is to first retrieve the provider id with
 * {@link #getFactoryId()} and then retrieving the service instance with any of
 * the factory methods described above {@link ServiceFactory#getService}.
 */
public interface Service {

    /**
     * Get the id of the concrete {@link ServiceFactoryProvider} that this
     * service was retrieved from
     * 
     * @return factory id
     */
    public String getFactoryId();
}
