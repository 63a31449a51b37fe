/*
 * A link the browser never follows. The click handler cancels the default action, and the browser
 * event path cancels it again for clicks after the superclass has handled them.
 */
package com.vaadin.designer2.client.layouts;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.user.client.Event;
import com.vaadin.client.ui.VLink;

/**
 * Link shown in the designer: clicking it selects it and never navigates.
 */
public class VEditableLink extends VLink {

    @Override
    public void onClick(ClickEvent event) {
        event.preventDefault();
    }

    @Override
    public void onBrowserEvent(Event event) {
        super.onBrowserEvent(event);
        if (event.getTypeInt() == Event.ONCLICK) {
            event.preventDefault();
        }
    }
}
