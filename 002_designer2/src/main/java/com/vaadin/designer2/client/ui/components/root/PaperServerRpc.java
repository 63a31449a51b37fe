/*
 * Declares the messages the client paper sends to the server. For a relatively sized paper the
 * connector sends width, then height, then resized. The delete, copy, cut and paste calls take no
 * arguments and act on the selection.
 */
package com.vaadin.designer2.client.ui.components.root;

import com.vaadin.shared.Connector;
import com.vaadin.shared.communication.ServerRpc;

/**
 * Calls the client paper makes on the server paper: activation, size and scroll reports,
 * selection and the keyboard actions on the selection.
 */
public interface PaperServerRpc extends ServerRpc {

    void activate();

    void heightChanged(int height);

    void widthChanged(int width);

    /**
     * Sent after the new width and height, to commit them together.
     */
    void resized();

    void saveScrollPosition(int scrollLeft, int scrollTop);

    void select(Connector component);

    void deleteSelectedComponent();

    void copySelectedComponent();

    void cutSelectedComponent();

    void pasteFromClipboard();
}
