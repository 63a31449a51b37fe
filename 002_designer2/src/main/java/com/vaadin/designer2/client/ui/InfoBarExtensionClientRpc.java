package com.vaadin.designer2.client.ui;

import com.vaadin.shared.communication.ClientRpc;

/**
 * Updates the component details label {@link VInfoBar}
 */
public interface InfoBarExtensionClientRpc extends ClientRpc {

    /**
     * Called by the server to make the info bar recompute its position.
     */
    void updatePosition();

}
