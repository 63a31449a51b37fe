/*
 * Immutable GWT event carrying a width and a height as UnitValue instances, delivered to
 * ResizeEventHandler.onResize for handlers registered under the static TYPE key.
 */
package com.vaadin.designer2.client.events;

import com.google.gwt.event.shared.GwtEvent;
import com.vaadin.designer2.client.util.UnitValue;

public class ResizeEvent extends GwtEvent<ResizeEventHandler> {

    /**
     * Handler type.
     */
    public static final Type<ResizeEventHandler> TYPE = new Type<>();

    private final UnitValue height;

    private final UnitValue width;

    /**
     * Argument order is width then height, the reverse of the field declarations, so callers must
     * pass width first.
     */
    public ResizeEvent(UnitValue width, UnitValue height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public Type<ResizeEventHandler> getAssociatedType() {
        return TYPE;
    }

    public UnitValue getHeight() {
        return height;
    }

    public UnitValue getWidth() {
        return width;
    }

    @Override
    protected void dispatch(final ResizeEventHandler handler) {
        handler.onResize(this);
    }
}
