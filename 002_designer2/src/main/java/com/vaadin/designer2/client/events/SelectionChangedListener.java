package com.vaadin.designer2.client.events;

import com.google.gwt.event.shared.EventHandler;

/**
 * Listeners must handle a null selection from the event.
 */
public interface SelectionChangedListener extends EventHandler {

    /**
     * Signals a selection changed.
     * 
     * @param event
     *            the event.
     */
    void onSelectionChanged(SelectionChangedEvent event);

}
