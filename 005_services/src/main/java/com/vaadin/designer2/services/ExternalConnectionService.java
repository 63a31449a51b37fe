package com.vaadin.designer2.services;

import com.vaadin.designer2.services.annotations.LocalService;
import com.vaadin.designer2.services.external.ExternalConnectionListener;
import com.vaadin.designer2.services.external.ExternalConnectionModeChangeListener;

/**
 * Interface for getting the current state and reporting connections using
 * remote control.
 */
@LocalService
public interface ExternalConnectionService extends Service {

    /**
     * Listen to the count of external connections.
     * 
     * @param listener
     */
    public void addExternalConnectionListener(
            ExternalConnectionListener listener);

    /**
     * Listen to mode changes.
     * 
     * @param listener
     */
    public void addExternalConnectionModeChangeListener(
            ExternalConnectionModeChangeListener listener);

    /**
     * Increase connection count.
     */
    public void incrementExternalConnectionCount();

    /**
     * Count down the connection count. In case the connection count reaches 0,
     * a modeChange event is fired.
     */
    public void decrementExternalConnectionCount();

    /**
     * @return number of active external connections.
     */
    public int getExternalConnectionCount();

    /**
     * Removes {@link ExternalConnectionListener}
     * 
     * @param listener
     */
    public void removeExternalConnectionListener(
            ExternalConnectionListener listener);

    /**
     * Removes {@link ExternalConnectionModeChangeListener}
     * 
     * @param listener
     */
    public void removeExternalConnectionModeChangeListener(
            ExternalConnectionModeChangeListener listener);

    /**
     * Sets whether connections from other hosts than 127.0.0.1 are allowed.
     * 
     * @param allowed
     *            true if connecting to the designer external connection port is
     *            allowed, false if not
     */
    public void setRemoteConnectionsAllowed(boolean allowed);

    /**
     * Return whether connections from other hosts than 127.0.0.1 are allowed.
     * 
     * @return true if connecting to the designer external connection port is
     *         allowed, false if not
     */
    public boolean isRemoteConnectionsAllowed();
}
