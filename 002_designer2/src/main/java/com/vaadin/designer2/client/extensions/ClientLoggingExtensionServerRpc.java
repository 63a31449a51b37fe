package com.vaadin.designer2.client.extensions;

import com.vaadin.shared.communication.ServerRpc;

/**
 * Simple interface for sending stacktrace information to server.
 *
 */
public interface ClientLoggingExtensionServerRpc extends ServerRpc {
    
    /**
     * Client logging extension will gather exceptions in client-side and will 
     * send them through this method.
     * 
     * @param exceptionAsString
     *            the stacktrace of latest exception in client-side.
     */
    void handleException(String exceptionAsString);

}
