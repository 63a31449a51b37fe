package com.vaadin.designer2.client.events;

import com.google.gwt.event.shared.EventHandler;

/**
 * Handlers get both dimensions from the event itself.
 */
public interface ResizeEventHandler extends EventHandler {

    /**
     * Fired when any component has been resized.
     *
     * @param event
     *            the event.
     */
    void onResize(ResizeEvent event);

}
