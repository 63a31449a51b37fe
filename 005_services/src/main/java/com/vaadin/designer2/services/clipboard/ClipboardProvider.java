package com.vaadin.designer2.services.clipboard;

/**
 * Interface for implementing a custom clipboard data transport between several
 * designer instances.
 */
public interface ClipboardProvider {

    /**
     * Listener will be notified with clipboard content if any.
     *
     * @param listener - listener implementation that will be called when data is
     *                 fetched.
     */
    void getClipboardContent(ClipBoardReadyListener listener);

    /**
     * Set bytes to the clipboard
     *
     * @param data - data to be stored in the clipboard.
     */
    void setClipboardContent(byte[] data);
}
