/*
 * Server-to-client commands the viewport connector handles: center the paper, block backspace
 * navigation, interrupt drag.
 */
package com.vaadin.designer2.client.ui.components.root;

import com.vaadin.shared.communication.ClientRpc;

public interface EditorViewportClientRpc extends ClientRpc {

	void centerPaper();

	void preventBackspaceNavigation();

	void cancelCurrentDrag();

}
