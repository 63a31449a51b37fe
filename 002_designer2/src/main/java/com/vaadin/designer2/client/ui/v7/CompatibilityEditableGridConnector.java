/*
 * Client-side connector for the designer's editable compatibility grid. On init it installs a
 * global native preview handler that cancels click and double-click events aimed inside the grid's
 * widget element, and onUnregister removes that handler again.
 */
package com.vaadin.designer2.client.ui.v7;

import com.google.gwt.dom.client.Element;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Event;
import com.vaadin.designer2.server.components.v7.CompatibilityEditableGrid;
import com.vaadin.shared.ui.Connect;
import com.vaadin.v7.client.connectors.GridConnector;

@Connect(CompatibilityEditableGrid.class)
public class CompatibilityEditableGridConnector extends GridConnector {

    /**
     * Keep a reference for deregistering handler in {@link #onUnregister()}
     */
    private transient HandlerRegistration clickHandlerRegistration;

    @Override
    public void onUnregister() {
        super.onUnregister();
        // The null check covers unregister without a prior init, and clearing the field makes a
        // second call do nothing.
        if (clickHandlerRegistration != null) {
            clickHandlerRegistration.removeHandler();
            clickHandlerRegistration = null;
        }
    }

    @Override
    protected void init() {
        super.init();
        // Preview handlers receive every native event on the page, so ClickHandler must filter by
        // target itself.
        clickHandlerRegistration = Event.addNativePreviewHandler(new ClickHandler());
    }

    /**
     * Cancels clicks and double clicks targeted inside the grid.
     */
    private class ClickHandler implements Event.NativePreviewHandler {
        @Override
        public void onPreviewNativeEvent(Event.NativePreviewEvent event) {
            Element target = event.getNativeEvent().getEventTarget().cast();
            int eventTypeInt = event.getTypeInt();
            // Both conditions must hold, so clicks elsewhere and other event types pass through
            // untouched.
            if (getWidget().getElement().isOrHasChild(target)
                    && (eventTypeInt == Event.ONCLICK || eventTypeInt == Event.ONDBLCLICK)) {
                event.cancel();
            }
        }
    }
}
