package com.vaadin.designer2.client.ui;

import com.vaadin.shared.communication.ClientRpc;

/**
 * The server calls this to reload the current theme stylesheet under a new timestamp.
 */
public interface EditorUIRpc extends ClientRpc {
    /**
     * Refresh the application's theme without refreshing the page.
     */
    void refreshTheme();
}
