/*
 * Calls the client sends to the server to align, expand or unexpand the active component; the
 * connector passes this proxy to VInfoBar.
 */
package com.vaadin.designer2.client.ui;

import com.vaadin.shared.communication.ServerRpc;

public interface InfoBarExtensionServerRpc extends ServerRpc {
    public void alignActiveComponent(int alignment);
    public void expandActiveComponentHorizontally();
    public void expandActiveComponentVertically();
    public void unexpandActiveComponentHorizontally();
    public void unexpandActiveComponentVertically();
}
