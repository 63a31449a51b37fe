/*
 * Callback interface that ScrollMoveEvent's dispatch invokes with the firing event.
 */
package com.vaadin.designer2.client.events;

import com.google.gwt.event.shared.EventHandler;

public interface ScrollMoveHandler extends EventHandler {

    void onScrollMove(ScrollMoveEvent event);

}
