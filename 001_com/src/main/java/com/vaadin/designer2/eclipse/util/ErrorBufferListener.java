package com.vaadin.designer2.eclipse.util;

/**
 * Hears the buffer of errors that can be reported by mail fill and empty.
 */
public interface ErrorBufferListener {

    /**
     * An error was added to the buffer.
     */
    void errorAdded();

    /**
     * The buffer was emptied, after its errors were mailed.
     */
    void bufferEmptied();
}
