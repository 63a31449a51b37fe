/*
 * Callback paired with SelectedComponentStateChangeEvent.TYPE; the event's dispatch invokes it.
 */
package com.vaadin.designer2.client.ui.components.root;

import com.google.gwt.event.shared.EventHandler;

/**
 * Receives a {@link SelectedComponentStateChangeEvent} when the state of the
 * component selected on the paper changes.
 */
public interface SelectedComponentStateChangeHandler extends EventHandler {

    void onSelectionChanged(SelectedComponentStateChangeEvent event);

}
