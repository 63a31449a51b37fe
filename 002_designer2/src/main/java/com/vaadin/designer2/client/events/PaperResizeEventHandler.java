/*
 * Callback interface that PaperResizeEvent's dispatch invokes with the firing event.
 */
package com.vaadin.designer2.client.events;

import com.google.gwt.event.shared.EventHandler;

public interface PaperResizeEventHandler extends EventHandler {

    void onResize(PaperResizeEvent event);

}
