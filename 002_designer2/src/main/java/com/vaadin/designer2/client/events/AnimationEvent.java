/*
 * GWT event with no data; dispatching it calls onAnimationFrame on each AnimationEventListener
 * registered under the shared static TYPE key.
 */
package com.vaadin.designer2.client.events;

import com.google.gwt.event.shared.GwtEvent;

public class AnimationEvent extends GwtEvent<AnimationEventListener> {

    /**
     * Handler type.
     */
    public static final Type<AnimationEventListener> TYPE = new Type<>();
    
    @Override
    public Type<AnimationEventListener> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(final AnimationEventListener handler) {
        handler.onAnimationFrame(this);
    }

}
