/*
 * Sends every kind of drop on a vertical layout to OrderedLayoutDropUtil, which works out the
 * insertion index from the vertical drop location. After a palette (HTML5) drop it fires
 * editor-activated on the ViewPortService for the event's context path.
 */
package com.vaadin.designer2.server.dd;

import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.ViewPortService;
import com.vaadin.event.dd.DragAndDropEvent;

import fi.jasoft.dragdroplayouts.drophandlers.DefaultVerticalLayoutDropHandler;

public class VerticalLayoutDropHandler extends DefaultVerticalLayoutDropHandler {

    @Override
    protected void handleComponentReordering(DragAndDropEvent event) {
        OrderedLayoutDropUtil.handleComponentReordering(event);
    }

    @Override
    protected void handleDropFromLayout(DragAndDropEvent event) {
        OrderedLayoutDropUtil.handleDropFromLayout(event);
    }

    @Override
    protected void handleHTML5Drop(DragAndDropEvent event) {
        OrderedLayoutDropUtil.handleHTML5Drop(event);
        // Fired even when OrderedLayoutDropUtil returned early because the class name or snippet
        // was missing.
        final ViewPortService viewPortService = ServiceFactory
                .getService(DropUtil.getContextPath(event),
                        ViewPortService.class);
        viewPortService.fireEditorActivated();
    }
}
