/*
 * Server call the viewport connector makes for a click outside the paper.
 */
package com.vaadin.designer2.client.ui.components.root;

import com.vaadin.shared.communication.ServerRpc;

public interface EditorViewportServerRpc extends ServerRpc {

	public void click();

}
