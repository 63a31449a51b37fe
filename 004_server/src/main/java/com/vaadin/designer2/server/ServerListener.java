package com.vaadin.designer2.server;

/**
 * Interface for listening to {@link EditorApplicationServer} events.
 *
 */
public interface ServerListener {

    /**
     * Called when the host or port is changed.
     */
    public void hostChanged();

    /**
     * Called when server has started.
     */
    public void serverStarted();
}
