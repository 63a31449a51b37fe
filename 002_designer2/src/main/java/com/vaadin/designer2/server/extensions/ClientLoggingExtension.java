/*
 * Server end of a client extension that reports client-side exceptions. The constructor registers
 * an RPC whose only call logs the received exception text at SEVERE level, and log(ui) attaches
 * the extension to a UI so its client side starts sending reports.
 */
package com.vaadin.designer2.server.extensions;

import com.vaadin.designer2.client.extensions.ClientLoggingExtensionServerRpc;
import com.vaadin.server.AbstractExtension;
import com.vaadin.ui.UI;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes the exceptions of the UI's client side to the server log.
 */
public class ClientLoggingExtension extends AbstractExtension {

    private static final Logger LOGGER = Logger
            .getLogger(ClientLoggingExtension.class.getName());

    public ClientLoggingExtension() {
        registerRpc(new ClientLoggingExtensionServerRpc() {
            @Override
            public void handleException(String exceptionAsString) {
                LOGGER.log(Level.SEVERE, "Client-side exception: {0}",
                        exceptionAsString);
            }
        });
    }

    /**
     * Starts logging the client side exceptions of the given UI.
     */
    public void log(UI ui) {
        extend(ui);
    }
}
