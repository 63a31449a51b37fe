/*
 * Exercises ServiceFactory's static registry with two local providers and a shared one, all
 * unregistered after each test. Local services are found by provider id and made once per provider
 * on first request, while shared services such as ClipboardService come only from the shared
 * provider, whatever id is asked. Asking for a service from the wrong scope, from a provider
 * without it, or after the provider is gone is refused with an exception.
 */
package com.vaadin.designer2.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class ServiceFactoryTest {

    private final LocalTestProvider first = new LocalTestProvider("first");
    private final LocalTestProvider second = new LocalTestProvider("second");
    private final SharedTestProvider shared = new SharedTestProvider();

    /**
     * Tests register only some providers, and one unregisters its own first, so this cleanup
     * relies on unregistering an absent provider doing nothing.
     */
    @After
    public void unregister() {
        first.unregisterServiceFactory();
        second.unregisterServiceFactory();
        shared.unregisterServiceFactory();
    }

    @Test
    public void localServicesAreFoundByProviderIdAndSharedServicesFromTheSharedProvider() {
        first.registerServiceFactory();
        second.registerServiceFactory();
        shared.registerServiceFactory();

        SelectionService<?> selection = ServiceFactory.getService("first",
                SelectionService.class);
        assertSame(selection,
                ServiceFactory.getService("first", SelectionService.class));
        assertNotSame(selection,
                ServiceFactory.getService("second", SelectionService.class));
        // getFactoryId tells which provider made a service, here the local id "first".
        assertEquals("first", selection.getFactoryId());

        ClipboardService clipboard = ServiceFactory
                .getSharedService(ClipboardService.class);
        assertEquals("shared", clipboard.getFactoryId());
        // A shared service asked for with a local id still comes from the shared provider.
        assertSame(clipboard,
                ServiceFactory.getService("first", ClipboardService.class));
    }

    @Test
    public void servicesAreCreatedOnlyOnRequestAndRefusedWithoutAProvider() {
        first.registerServiceFactory();
        assertTrue(ServiceFactory.isProviderAvailable("first"));
        // Registering a provider creates none of its services; isServiceAvailable becomes true
        // only after the first getService.
        assertFalse(ServiceFactory.isServiceAvailable("first",
                SelectionService.class));
        ServiceFactory.getService("first", SelectionService.class);
        assertTrue(ServiceFactory.isServiceAvailable("first",
                SelectionService.class));
        // The provider has no implementation of this service.
        assertThrows(ServiceFactoryProviderNotFound.class,
                () -> ServiceFactory.getService("first", BeanService.class));

        first.unregisterServiceFactory();
        assertFalse(ServiceFactory.isProviderAvailable("first"));
        assertThrows(ServiceFactoryProviderNotFound.class,
                () -> ServiceFactory.getService("first",
                        SelectionService.class));
        // With no shared provider registered, a shared lookup fails with IllegalArgumentException
        // rather than ServiceFactoryProviderNotFound.
        assertThrows(IllegalArgumentException.class,
                () -> ServiceFactory.getSharedService(ClipboardService.class));
    }

    @Test
    public void servicesAndProvidersOfTheWrongKindAreRefused() {
        shared.registerServiceFactory();
        assertThrows(IllegalArgumentException.class,
                () -> ServiceFactory.getSharedService(SelectionService.class));
        assertThrows(IllegalArgumentException.class,
                () -> ServiceFactory.getService("shared", Service.class));
        // This anonymous provider carries neither provider annotation, and registerServiceFactory
        // refuses it with IllegalArgumentException.
        ServiceFactoryProvider unannotated = new ServiceFactoryProvider() {
            @Override
            public ServiceFactory getServiceFactory() {
                return null;
            }

            @Override
            public String getServiceFactoryId() {
                return "unannotated";
            }
        };
        assertThrows(IllegalArgumentException.class,
                unannotated::registerServiceFactory);
    }
}
