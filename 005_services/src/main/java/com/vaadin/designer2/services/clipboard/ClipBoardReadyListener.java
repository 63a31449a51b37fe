/*
 * Callback that receives clipboard bytes once a provider has fetched them.
 */
package com.vaadin.designer2.services.clipboard;

public interface ClipBoardReadyListener {
    public void contentReady(byte[] content);
}
