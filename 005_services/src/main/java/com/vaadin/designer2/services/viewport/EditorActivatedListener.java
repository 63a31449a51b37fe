package com.vaadin.designer2.services.viewport;

/**
 * A listener for an editor window becoming active.
 *
 */
public interface EditorActivatedListener {

    /**
     * Fired when the editor window becomes active.
     */
    void onActivated();
}
