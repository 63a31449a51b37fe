/*
 * Runs the shared NetworkInfoService, reached through SharedTestProvider, against real addresses:
 * the address it resolves for this machine must count as local, as must the loopback forms, while
 * an outside address must not.
 */
package com.vaadin.designer2.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vaadin.designer2.services.network.NetworkInfoService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class NetworkInfoServiceTest {

    private final SharedTestProvider provider = new SharedTestProvider();
    private NetworkInfoService service;

    @Before
    public void setUp() {
        provider.registerServiceFactory();
        service = ServiceFactory.getSharedService(NetworkInfoService.class);
    }

    @After
    public void tearDown() {
        provider.unregisterServiceFactory();
    }

    @Test
    public void theCurrentAddressIsOneOfThisMachine() {
        String address = service.resolveCurrentAddress();

        // The address doubles as the failure message, so a refused address shows in the report.
        assertTrue(address, service.isLocalAddress(address));
    }

    @Test
    public void loopbackFormsAreLocalAndOtherHostsAreNot() {
        assertTrue(service.isLocalAddress("localhost"));
        assertTrue(service.isLocalAddress("::1"));
        // An address of the documentation range, never given to a machine.
        assertFalse(service.isLocalAddress("192.0.2.1"));
    }
}
