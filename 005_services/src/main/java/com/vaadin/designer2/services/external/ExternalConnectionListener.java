/*
 * Callback invoked whenever the external connection count is incremented or decremented.
 */
package com.vaadin.designer2.services.external;

public interface ExternalConnectionListener {
    void onConnectionCountChanged();
}
