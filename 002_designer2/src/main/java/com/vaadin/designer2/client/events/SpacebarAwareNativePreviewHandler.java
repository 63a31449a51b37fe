package com.vaadin.designer2.client.events;

import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * NativePreviewHandler that keeps track of whether spacebar is currently
 * depressed.
 *
 */
public class SpacebarAwareNativePreviewHandler extends EditableTargetHandler
        implements Event.NativePreviewHandler {

    /**
     * Simpler event handler that only takes the native preview event.
     */
    public interface EventHandler {
        void handleEvent(Event.NativePreviewEvent event);
    }

    /**
     * There is one shared instance, so key and mouse state is the same for every registered
     * handler.
     */
    private static final SpacebarAwareNativePreviewHandler INSTANCE = new SpacebarAwareNativePreviewHandler();

    /**
     * @return the singleton instance of this class
     */
    public static final SpacebarAwareNativePreviewHandler get() {
        return INSTANCE;
    }

    private boolean mouseDown;
    private boolean spacebarDepressed;
    private boolean spacebarJustDepressed;
    private HandlerRegistration handlerRegistration;
    private final List<EventHandler> handlers;

    /**
     * Private constructor enforces using the singleton instance
     */
    private SpacebarAwareNativePreviewHandler() {
        handlers = new ArrayList<>();
    }

    @Override
    public final void onPreviewNativeEvent(Event.NativePreviewEvent event) {

        NativeEvent nativeEvent = event.getNativeEvent();
        int type = event.getTypeInt();

        // Key code 32 is the spacebar. Auto-repeat sends further keydowns, so only the first one
        // sets the just-depressed flag. For keydown, repeated keydown, then keyup, the flag reads
        // true, false, false.
        if (type == Event.ONKEYDOWN && nativeEvent.getKeyCode() == KeyCodes.KEY_SPACE) {
            spacebarJustDepressed = !spacebarDepressed;
            spacebarDepressed = true;
        } else if (type == Event.ONKEYUP && nativeEvent.getKeyCode() == KeyCodes.KEY_SPACE) {
            spacebarDepressed = false;
            spacebarJustDepressed = false;
        } else if (type == Event.ONMOUSEDOWN && nativeEvent.getButton() == NativeEvent.BUTTON_LEFT) {
            mouseDown = true;
        } else if (type == Event.ONMOUSEUP && nativeEvent.getButton() == NativeEvent.BUTTON_LEFT) {
            mouseDown = false;
        }
        // Flags are updated before handlers run, so handlers see state that already includes this
        // event.
        for (EventHandler handler : handlers) {
            handler.handleEvent(event);
        }
    }

    /**
     * @return true if the left mouse button has been pressed and not yet
     *         released.
     */
    public boolean isMouseDown() {
        return this.mouseDown;
    }

    /**
     * @return true if the spacebar has been pressed and not yet released. A
     *         spacebar keyUp event will clear this return value.
     */
    public boolean isSpacebarDepressed() {
        return this.spacebarDepressed;
    }

    /**
     * This will only be true for 1 triggered NativePreviewEvent. Is meant to
     * catch just the pressed event (no repeating events).
     *
     * @return true if spacebar has just been depressed.
     */
    public boolean isSpacebarJustDepressed() {
        return spacebarJustDepressed;
    }

    /**
     * Add an {@link com.vaadin.designer2.client.events.SpacebarAwareNativePreviewHandler.EventHandler} to start receiving
     * events. IMPORTANT NOTE: Don't forget to call {@link #unregister(EventHandler)}.
     * 
     * @param handler an event handler
     */
    public void register(EventHandler handler) {
        handlers.add(handler);
        // The native preview hook is added only for the first handler and removed with the last. A
        // handler registered twice is stored twice and needs two unregister calls.
        if (handlers.size() == 1) {
            handlerRegistration = Event.addNativePreviewHandler(this);
        }
    }

    /**
     * Remove the <code>handler</code> from the list of event handlers.
     *
     * @param handler the handler to unregister
     */
    public void unregister(EventHandler handler) {
        handlers.remove(handler);
        // Removing a handler that was never registered changes nothing. The hook goes only once
        // the list is empty.
        if (handlers.isEmpty() && handlerRegistration != null) {
            handlerRegistration.removeHandler();
            handlerRegistration = null;
        }
    }
}
