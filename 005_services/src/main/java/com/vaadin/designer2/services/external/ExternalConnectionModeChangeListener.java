/*
 * Callback invoked when the remote-connections-allowed setting changes value.
 */
package com.vaadin.designer2.services.external;

public interface ExternalConnectionModeChangeListener {
    void onConnectionModeChanged();
}
