package com.vaadin.designer2.services;

import com.vaadin.designer2.services.analytics.LicenseServerAnalyticsServiceImpl;
import com.vaadin.designer2.services.annotations.LocalService;
import com.vaadin.designer2.services.annotations.LocalServiceProvider;
import com.vaadin.designer2.services.annotations.SharedService;
import com.vaadin.designer2.services.annotations.SharedServiceProvider;
import com.vaadin.designer2.services.clipboard.ClipboardServiceImpl;
import com.vaadin.designer2.services.currenthtml5drag.impl.CurrentHtml5DragServiceImpl;
import com.vaadin.designer2.services.external.ExternalConnectionServiceImpl;
import com.vaadin.designer2.services.license.LicenseStorageServiceImpl;
import com.vaadin.designer2.services.network.NetworkInfoServiceImpl;
import com.vaadin.designer2.services.selection.SelectionServiceImpl;
import com.vaadin.designer2.services.theme.ThemeServiceImpl;
import com.vaadin.designer2.services.viewport.ViewPortServiceImpl;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A generic ServiceFactory that can be used to create/provide services in
 * designer and the platform.
 * 
 * Services are accessed with the {@link #getSharedService(Class)} or
 * {@link #getService(String, Class)} with parameters for lookup and service
 * types.
 * 
 * @see Service
 * @see ServiceFactoryProvider
 */
public class ServiceFactory {

    /**
     * Static registry shared by all factories. Copy-on-write means lookups iterate a snapshot
     * while providers register or unregister.
     */
    private static final List<ServiceFactoryProvider> PROVIDERS = new CopyOnWriteArrayList<>();

    private static final Logger LOGGER = Logger
            .getLogger(ServiceFactory.class.getName());

    private final ServiceFactoryProvider provider;
    /**
     * Registered implementation classes. A concurrent set lets registration and lookup overlap
     * without locking.
     */
    private final Set<Class<? extends Service>> services;
    /**
     * Holds at most one instance per implementation class, created lazily and reused for every
     * later lookup on this factory.
     */
    private final List<Service> cache;

    /**
     * Creates a service factory that can contain services and implementations
     * 
     * @param provider
     *            Provider that will be exposed after creating a service from
     *            this factory instance
     */
    public ServiceFactory(ServiceFactoryProvider provider) {
        // Each factory owns its own set and cache, so local services are per provider, but every
        // factory registers the same implementations.
        services = Collections.newSetFromMap(new ConcurrentHashMap<>());
        cache = new CopyOnWriteArrayList<>();
        this.provider = provider;
        // register available service impls here
        registerServiceImpl(SelectionServiceImpl.class);
        registerServiceImpl(ViewPortServiceImpl.class);
        registerServiceImpl(ClipboardServiceImpl.class);
        registerServiceImpl(CurrentHtml5DragServiceImpl.class);
        registerServiceImpl(ExternalConnectionServiceImpl.class);
        registerServiceImpl(ThemeServiceImpl.class);
        registerServiceImpl(LicenseStorageServiceImpl.class);
        registerServiceImpl(NetworkInfoServiceImpl.class);
        registerServiceImpl(LicenseServerAnalyticsServiceImpl.class);
    }

    private final <T extends Service> T getFromCacheOrCreate(
            Class<T> serviceInterface) {

        // Set iteration order is unspecified: if two registered implementations fit the interface,
        // either one may be returned.
        for (Class<? extends Service> service : services) {
            if (serviceInterface.isAssignableFrom(service)) {
                // Looked up by implementation class, so an existing instance of it is reused
                // before a new one is made.
                Service serviceImpl = getServiceFromCache(service);
                if (serviceImpl == null) {
                    try {
                        // create new one
                        serviceImpl = (Service) service.newInstance();
                        ((AbstractService) serviceImpl)
                                .setFactoryProvider(provider);
                        // Cached only after the provider is set, so a cached service always
                        // reports its factory id.
                        cache.add(serviceImpl);
                    } catch (InstantiationException | IllegalAccessException e) {
                        // A creation failure is logged here, then surfaces to the caller as
                        // IllegalStateException rather than null.
                        LOGGER.log(Level.SEVERE,
                                "Failed to create service " + serviceInterface, //$NON-NLS-1$
                                e);
                    }
                }
                if (serviceImpl != null) {
                    return (T) serviceImpl;
                }
                throw new IllegalStateException(
                        "Failed to create service implementation for " //$NON-NLS-1$
                                + serviceInterface);
            }
        }
        // Null means no registered implementation fits; the static lookups then move on to the
        // next provider.
        return null;
    }

    /**
     * Get the service of the given type
     * 
     * @param providerId
     *            Non-null provider id (as register with
     *            {@link ServiceFactory#registerServiceFactoryProvider(ServiceFactoryProvider)}
     * @param serviceInterface
     *            Type of the services
     * @param <T>
     *            Service type
     * @throws ServiceFactoryProviderNotFound
     *             If specified provider (by id) could not be found
     * @throws IllegalArgumentException
     *             If the service type is not annotated with {@link LocalService}
     *             or if the providerId is null.
     * @return Service instance
     */
    public static final <T extends Service> T getService(String providerId,
            Class<T> serviceInterface) {
        if (providerId == null) {
            throw new IllegalArgumentException(
                    "ServiceFactoryProvider id cannot be null"); //$NON-NLS-1$
        }
        // A shared service is returned even when requested with a provider id; the id is ignored.
        if (serviceInterface.isAnnotationPresent(SharedService.class)) {
            LOGGER.log(Level.WARNING,
                    "Getting shared service with local provider id, " //$NON-NLS-1$
                            + "use getSharedService() instead."); //$NON-NLS-1$
            return getSharedService(serviceInterface);
        }
        if (!serviceInterface.isAnnotationPresent(LocalService.class)) {
            throw new IllegalArgumentException(
                    "Service " + serviceInterface + " is not a local service"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // Only local providers with a matching id are searched. If several share the id, the first
        // whose factory has a fitting implementation wins.
        for (ServiceFactoryProvider serviceFactoryProvider : getProviders()) {
            if (serviceFactoryProvider.getClass()
                    .isAnnotationPresent(LocalServiceProvider.class)) {
                if (serviceFactoryProvider.getServiceFactoryId()
                        .equals(providerId)) {
                    T t = serviceFactoryProvider.getServiceFactory()
                            .getFromCacheOrCreate(serviceInterface);
                    if (t != null) {
                        return t;
                    }
                }
            }
        }
        // Also thrown when the provider exists but has no implementation for the interface.
        throw new ServiceFactoryProviderNotFound(providerId);
    }

    /**
     * Get the service of the given type
     * 
     * @param serviceInterface
     *            Type of the services
     * @param <T>
     *            Service type
     * @throws IllegalArgumentException
     *             If the service type is not annotated with
     *             {@link SharedService}
     * @return Service instance
     */
    public static final <T extends Service> T getSharedService(
            Class<T> serviceInterface) {
        if (!serviceInterface.isAnnotationPresent(SharedService.class)) {
            throw new IllegalArgumentException(
                    "Service " + serviceInterface + " is not a shared service"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // The first shared provider with a fitting implementation wins, in registration order.
        for (ServiceFactoryProvider serviceFactoryProvider : getProviders()) {
            if (serviceFactoryProvider.getClass()
                    .isAnnotationPresent(SharedServiceProvider.class)) {
                T t = serviceFactoryProvider.getServiceFactory()
                        .getFromCacheOrCreate(serviceInterface);
                if (t != null) {
                    return t;
                }
            }
        }
        throw new IllegalArgumentException("Implementation for service " //$NON-NLS-1$
                + serviceInterface + " could not be found."); //$NON-NLS-1$
    }

    /**
     * Provide information to the factory which services (implementations) are
     * available to be used
     * 
     * @param service
     *            implementation
     *
     */
    public final void registerServiceImpl(Class<? extends Service> service) {
        // The set ignores duplicates, and a class registered after a lookup is seen by later
        // lookups.
        services.add(service);
    }

    /**
     * Register a provider that will be returned when calling
     * {@link #getService(String, Class)}
     * 
     * @param provider
     */
    public static void registerServiceFactoryProvider(
            ServiceFactoryProvider provider) {
        checkServiceProviderAnnotation(provider);
        // No duplicate check: registering the same provider twice adds two entries, and each
        // unregister removes one.
        getProviders().add(provider);
    }

    /**
     * Check if provider is available
     * 
     * @param providerId
     * @return
     */
    public static boolean isProviderAvailable(String providerId) {
        for (ServiceFactoryProvider provider : getProviders()) {
            // Matches any provider kind, local or shared. providerId must be non-null, or equals
            // throws NullPointerException.
            if (providerId.equals(provider.getServiceFactoryId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if provider is available and if a service with specified class has
     * been already created in {@link ServiceFactory} cache
     * 
     * @param providerId
     * @param serviceInterface
     * @return
     */
    public static <T extends Service> boolean isServiceAvailable(
            String providerId, Class<T> serviceInterface) {
        // Never creates the service; this is true only after an earlier lookup has put an instance
        // in the cache.
        return isProviderAvailable(providerId) && getServiceProvider(providerId)
                .getServiceFactory().getServiceFromCache(serviceInterface) != null;
    }

    /**
     * Unregister a provider that was previously attached. After un-registering
     * the service can no longer be retrieved for that provider id.
     * 
     * @param provider
     */
    public static void unregisterServiceFactoryProvider(
            ServiceFactoryProvider provider) {
        checkServiceProviderAnnotation(provider);
        getProviders().remove(provider);
    }

    private static void checkServiceProviderAnnotation(
            ServiceFactoryProvider provider) {
        // A provider needs at least one of the two annotations; having both is allowed.
        if (!(provider.getClass().isAnnotationPresent(LocalServiceProvider.class)
                || provider.getClass()
                        .isAnnotationPresent(SharedServiceProvider.class))) {
            throw new IllegalArgumentException(
                    "ServiceFactoryProvider must be annotated with either " //$NON-NLS-1$
                            + "LocalServiceProvider or SharedServiceProvider"); //$NON-NLS-1$
        }
    }

    /**
     * Get ServiceFactoryProvider field, trying via reflection to get the field
     * instance from the correct class loader if available.
     * 
     * @return field value
     */
    @SuppressWarnings("unchecked")
    private static List<ServiceFactoryProvider> getProviders() {
        try {
            // Reads the field from the context class loader's copy of this class, so code loaded
            // by different class loaders shares one provider list.
            List<ServiceFactoryProvider> PROVIDERS = (List<ServiceFactoryProvider>) getAccessibleField(
                    "PROVIDERS").get(getThisClass()); //$NON-NLS-1$
            return PROVIDERS;
        } catch (IllegalArgumentException | IllegalAccessException
                | NoSuchFieldException | SecurityException
                | ClassNotFoundException e) {
            // reflective lookup failed, fall back to this class's own list
            return PROVIDERS;
        }
    }

    private final <T extends Service> T getServiceFromCache(
            Class<T> serviceInterface) {
        // Null entries are skipped, and the first cached instance assignable to the interface is
        // returned.
        for (Service service : cache) {
            if (service != null && serviceInterface
                    .isAssignableFrom(service.getClass())) {
                return (T) service;
            }
        }
        return null;
    }

    private static ClassLoader getClassLoader() {
        ClassLoader classLoader = Thread.currentThread()
                .getContextClassLoader();
        // Side effect: a thread without a context class loader keeps this class's loader for all
        // later code run on it.
        if (classLoader == null) {
            classLoader = ServiceFactory.class.getClassLoader();
            Thread.currentThread().setContextClassLoader(classLoader);
        }
        return classLoader;
    }

    private static Class<?> getThisClass() throws ClassNotFoundException {
        return getClassLoader().loadClass(ServiceFactory.class.getName());
    }

    private static Field getAccessibleField(String fieldName)
            throws NoSuchFieldException, SecurityException,
            ClassNotFoundException {
        Field field = getThisClass().getDeclaredField(fieldName);
        // Needed because PROVIDERS is private in the other loader's copy of the class.
        field.setAccessible(true);
        return field;
    }

    private static ServiceFactoryProvider getServiceProvider(String providerId) {
        for (ServiceFactoryProvider serviceFactoryProvider : getProviders()) {
            // Returns null when no provider matches; isServiceAvailable checks availability before
            // calling this.
            if (serviceFactoryProvider.getServiceFactoryId().equals(providerId)) {
                return serviceFactoryProvider;
            }
        }
        return null;
    }

}
