/*
 * Grid connector for the editor's grid. From init until unregister, it keeps a page-wide native
 * preview handler that cancels click and double-click events whose target lies inside the grid's
 * element.
 */
package com.vaadin.designer2.client.ui;

import com.google.gwt.dom.client.Element;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Event;
import com.vaadin.client.connectors.grid.GridConnector;
import com.vaadin.designer2.server.components.EditableGrid;
import com.vaadin.shared.ui.Connect;

@Connect(EditableGrid.class)
public class EditableGridConnector extends GridConnector {

    /**
     * Set only in init; onUnregister calls removeHandler on it, so unregistering depends on init
     * having run first.
     */
    private HandlerRegistration clickHandlerRegistration;

    @Override
    public void onUnregister() {
        super.onUnregister();

        // Removes the native preview handler
        clickHandlerRegistration.removeHandler();
    }

    @Override
    protected void init() {
        super.init();
        // A native preview handler sees every native event in the page, which is why the handler
        // checks the target against the grid element.
        clickHandlerRegistration = Event.addNativePreviewHandler(new ClickHandler());
    }

    private class ClickHandler implements Event.NativePreviewHandler {
        @Override
        public void onPreviewNativeEvent(Event.NativePreviewEvent event) {
            com.google.gwt.dom.client.Element target = event.getNativeEvent().getEventTarget().cast();

            int type = event.getTypeInt();

            // Clicks are cancelled only inside the grid. Double clicks are likewise cancelled
            // only inside the grid.
            if (EditableGridConnector.this.getWidget().getElement().isOrHasChild(target) && (type == Event.ONCLICK || type == Event.ONDBLCLICK)) {
                // Cancelling the preview event stops that event from being dispatched further.
                event.cancel();
            }
        }
    }

}
