/*
 * GWT event that carries the newly selected component connector to
 * SelectionChangedListener.onSelectionChanged for listeners registered under the static TYPE key.
 */
package com.vaadin.designer2.client.events;

import com.google.gwt.event.shared.GwtEvent;
import com.vaadin.client.ComponentConnector;

public class SelectionChangedEvent extends GwtEvent<SelectionChangedListener> {

    public static final Type<SelectionChangedListener> TYPE = new Type<>();

    /**
     * May be null; the anchor extension connector's listener treats null as no selection and hides
     * its indicators.
     */
    private ComponentConnector selection;

    public SelectionChangedEvent(ComponentConnector selection) {
        this.selection = selection;
    }

    @Override
    public Type<SelectionChangedListener> getAssociatedType() {
        return TYPE;
    }

    public ComponentConnector getSelection() {
        return selection;
    }

    @Override
    protected void dispatch(final SelectionChangedListener handler) {
        handler.onSelectionChanged(this);
    }

}
