/*
 * GWT event with no data whose dispatch calls onResize on each PaperResizeEventHandler registered
 * under the static TYPE key.
 */
package com.vaadin.designer2.client.events;

import com.google.gwt.event.shared.GwtEvent;

public class PaperResizeEvent extends GwtEvent<PaperResizeEventHandler> {

    public static final Type<PaperResizeEventHandler> TYPE = new Type<>();

    @Override
    public Type<PaperResizeEventHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(final PaperResizeEventHandler handler) {
        handler.onResize(this);
    }

}
