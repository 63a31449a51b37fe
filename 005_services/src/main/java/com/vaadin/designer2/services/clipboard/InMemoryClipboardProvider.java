package com.vaadin.designer2.services.clipboard;

/**
 * Default implementation of a clipboard service, data stored in memory instance field.
 */
public class InMemoryClipboardProvider implements ClipboardProvider {

    private byte[] content;

    @Override
    public void getClipboardContent(ClipBoardReadyListener listener) {
        // The listener is called synchronously on the caller's thread.
        listener.contentReady(content);
    }

    @Override
    public void setClipboardContent(byte[] data) {
        // Stores a copy so later changes to the caller's array leave the clipboard alone. Null
        // data throws NullPointerException.
        content = data.clone();
    }

}
