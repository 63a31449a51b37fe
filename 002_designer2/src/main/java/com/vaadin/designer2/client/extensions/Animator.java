package com.vaadin.designer2.client.extensions;

import com.google.gwt.animation.client.AnimationScheduler;
import com.google.web.bindery.event.shared.EventBus;
import com.vaadin.designer2.client.events.AnimationEvent;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides a way to run controlled animations using the browser's 
 * {@link AnimationScheduler} class. 
 *
 */
public class Animator {

    private EventBus bus;
    private boolean isRunning = false;
    /**
     * Requests a new frame after every dispatch, so one start keeps the loop running until stop
     * clears isRunning.
     */
    private AnimationScheduler.AnimationCallback animatorCallback = new AnimationScheduler.AnimationCallback() {

        @Override
        public void execute(double timestamp) {
            if (isRunning) {
                // An exception from a listener is logged and does not end the frame loop.
                try {
                    bus.fireEvent(new AnimationEvent());
                } catch (Exception e) {
                    Logger.getLogger(Animator.class.getName()).log(Level.SEVERE,
                            e.getMessage(), e);
                }
                AnimationScheduler.get().requestAnimationFrame(this);
            }
        }
    };

    /**
     * Constructs an Animator instance that will dispatch 
     * {@link com.vaadin.designer2.client.events.AnimationEvent}s on the given
     * {@link EventBus}
     * 
     * @param bus
     *            the event bus to fire the events on
     * 
     * @see AnimationScheduler
     */
    public Animator(EventBus bus) {
        this.bus = bus;
    }

    /**
     * 
     * @return {@code true} if this animator is currently running animations
     */
    public boolean isRunning() {
        return this.isRunning;
    }

    /**
     * Start running animations periodically, using 
     * {@link AnimationScheduler#requestAnimationFrame(AnimationScheduler.AnimationCallback)}.
     * 
     * @see com.vaadin.designer2.client.events.AnimationEvent
     */
    public void start() {
        // Calling start while already running requests a second callback chain, and events then
        // fire twice per frame.
        this.isRunning = true;
        AnimationScheduler.get()
                .requestAnimationFrame(animatorCallback);
    }

    /**
     * Stops running animations.
     * 
     * @see AnimationScheduler#requestAnimationFrame(AnimationScheduler.AnimationCallback)
     */
    public void stop() {
        // Only clears the flag. A frame already requested still runs, but it fires nothing and
        // requests no further frame.
        this.isRunning = false;
    }

}
