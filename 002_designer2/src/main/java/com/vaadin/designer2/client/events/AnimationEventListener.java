package com.vaadin.designer2.client.events;

import com.google.gwt.event.shared.EventHandler;

/**
 * Implemented by anything that must react on each animation frame.
 */
public interface AnimationEventListener extends EventHandler {

    /**
     * Fires when an animation frame is available.
     * 
     * @param event
     *            the event.
     */
    void onAnimationFrame(AnimationEvent event);

}
