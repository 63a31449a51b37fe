/*
 * A GWT event carrying no data, registered under one static TYPE key; dispatching it calls each
 * handler's onSelectionChanged.
 */
package com.vaadin.designer2.client.ui.components.root;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Fired by {@link VPaper} when the shared state of the selected component has
 * changed, e.g. its size or position. Carries no data.
 */
public class SelectedComponentStateChangeEvent
        extends GwtEvent<SelectedComponentStateChangeHandler> {

    /**
     * A single shared key, so handlers added under it receive every instance of this event.
     */
    public static final Type<SelectedComponentStateChangeHandler> TYPE = new Type<>();

    @Override
    public Type<SelectedComponentStateChangeHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(SelectedComponentStateChangeHandler handler) {
        handler.onSelectionChanged(this);
    }

}
