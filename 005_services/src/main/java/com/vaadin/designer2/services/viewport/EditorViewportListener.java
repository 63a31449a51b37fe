package com.vaadin.designer2.services.viewport;

/**
 * Interface for listening to changes performed on the editor viewport
 *
 */
public interface EditorViewportListener {

    /**
     * instructs the listener to center the paper component in the viewport
     */
    void centerPaper();

    /**
     * instructs the listener to cancel the current drag operation (if any)
     */
    void cancelCurrentDrag();
}
