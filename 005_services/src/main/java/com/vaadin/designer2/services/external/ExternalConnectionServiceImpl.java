/*
 * Tracks a count of external connections and a flag saying whether remote connections are allowed,
 * and notifies registered listeners synchronously on the calling thread. Count listeners run on
 * every increment or decrement; mode listeners run only when the flag actually flips.
 */
package com.vaadin.designer2.services.external;

import com.vaadin.designer2.services.AbstractService;
import com.vaadin.designer2.services.ExternalConnectionService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Default implementation of the {@link ExternalConnectionService}.
 */
public class ExternalConnectionServiceImpl extends AbstractService implements ExternalConnectionService {

    /**
     * Copy-on-write lists let a listener add or remove listeners while being notified; each firing
     * walks a snapshot taken when it starts, in registration order.
     */
    private final List<ExternalConnectionModeChangeListener> externalConnectionModeChangeListeners = new CopyOnWriteArrayList<>();
    private final List<ExternalConnectionListener> externalConnectionListeners = new CopyOnWriteArrayList<>();
    private int externalConnectionCount = 0;
    private boolean remoteConnectionsAllowed = false;

    @Override
    public void addExternalConnectionListener(ExternalConnectionListener listener) {
        // Registering the same listener twice throws IllegalArgumentException, so each listener is
        // notified at most once per event; removing one that was never added does nothing.
        if (externalConnectionListeners.contains(listener)) {
            throw new IllegalArgumentException("Listener has already been added");
        }
        externalConnectionListeners.add(listener);
    }

    @Override
    public void addExternalConnectionModeChangeListener(ExternalConnectionModeChangeListener listener) {
        if (externalConnectionModeChangeListeners.contains(listener)) {
            throw new IllegalArgumentException("Listener has already been added");
        }
        externalConnectionModeChangeListeners.add(listener);
    }

    @Override
    public void incrementExternalConnectionCount() {
        // Listeners are notified after the new value is stored, so they can read it through
        // getExternalConnectionCount.
        externalConnectionCount++;
        fireExternalConnectionCountChanged();
    }

    @Override
    public void decrementExternalConnectionCount() {
        externalConnectionCount--;
        fireExternalConnectionCountChanged();
    }

    @Override
    public int getExternalConnectionCount() {
        return externalConnectionCount;
    }

    @Override
    public void removeExternalConnectionListener(ExternalConnectionListener listener) {
        externalConnectionListeners.remove(listener);
    }

    @Override
    public void removeExternalConnectionModeChangeListener(ExternalConnectionModeChangeListener listener) {
        externalConnectionModeChangeListeners.remove(listener);
    }

    @Override
    public void setRemoteConnectionsAllowed(boolean remoteConnectionsAllowed) {
        // Setting the current value again fires nothing, e.g. false then false notifies no one,
        // while false then true notifies each mode listener once.
        if (this.remoteConnectionsAllowed != remoteConnectionsAllowed) {
            this.remoteConnectionsAllowed = remoteConnectionsAllowed;
            fireExternalConnectionModeChanged();
        }
    }

    @Override
    public boolean isRemoteConnectionsAllowed() {
        return remoteConnectionsAllowed;
    }

    private void fireExternalConnectionModeChanged() {
        for (ExternalConnectionModeChangeListener listener : externalConnectionModeChangeListeners) {
            listener.onConnectionModeChanged();
        }
    }

    private void fireExternalConnectionCountChanged() {
        for (ExternalConnectionListener listener : externalConnectionListeners) {
            listener.onConnectionCountChanged();
        }
    }
}
