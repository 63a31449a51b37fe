/*
 * Drives the editor-scoped ExternalConnectionService through a LocalTestProvider that is
 * registered before each test and unregistered after it, so no service outlives its test.
 * Connection listeners run after every increment or decrement and read the count then. Mode
 * listeners run only when the remote-connection flag really flips, and adding the same listener
 * twice is refused.
 */
package com.vaadin.designer2.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.vaadin.designer2.services.external.ExternalConnectionListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ExternalConnectionServiceTest {

    private final LocalTestProvider provider = new LocalTestProvider("editor");
    private ExternalConnectionService service;

    @Before
    public void setUp() {
        provider.registerServiceFactory();
        service = ServiceFactory.getService("editor",
                ExternalConnectionService.class);
    }

    @After
    public void tearDown() {
        provider.unregisterServiceFactory();
    }

    @Test
    public void listenersFollowTheNumberOfExternalConnections() {
        List<Integer> counts = new ArrayList<>();
        service.addExternalConnectionListener(
                () -> counts.add(service.getExternalConnectionCount()));

        service.incrementExternalConnectionCount();
        service.incrementExternalConnectionCount();
        service.decrementExternalConnectionCount();

        // Two increments and one decrement give 1, 2, 1, because each listener call already sees
        // the updated count.
        assertEquals(List.of(1, 2, 1), counts);
    }

    @Test
    public void modeListenersHearOnlyRealChangesAndListenersCanBeAddedOnce() {
        List<Boolean> modes = new ArrayList<>();
        service.addExternalConnectionModeChangeListener(
                () -> modes.add(service.isRemoteConnectionsAllowed()));

        service.setRemoteConnectionsAllowed(true);
        // Setting true a second time is no change, so only true and then false are recorded.
        service.setRemoteConnectionsAllowed(true);
        service.setRemoteConnectionsAllowed(false);
        assertEquals(List.of(true, false), modes);

        ExternalConnectionListener listener = () -> {
        };
        service.addExternalConnectionListener(listener);
        assertThrows(IllegalArgumentException.class,
                () -> service.addExternalConnectionListener(listener));
    }
}
