/*
 * Handles drops onto a horizontal ordered layout in the designer by passing reordering, moves from
 * another layout and HTML5 drops to the shared OrderedLayoutDropUtil, so horizontal and vertical
 * layouts place components the same way. Only an HTML5 drop also tells the editor's viewport
 * service, looked up by the event's context path, that the editor was activated.
 */
package com.vaadin.designer2.server.dd;

import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.ViewPortService;
import com.vaadin.event.dd.DragAndDropEvent;

import fi.jasoft.dragdroplayouts.drophandlers.DefaultHorizontalLayoutDropHandler;

/**
 * Drop handler of the horizontal layouts (Vaadin 8 and 7). All placement is delegated to
 * OrderedLayoutDropUtil, as for the vertical layouts.
 */
public class HorizontalLayoutDropHandler extends DefaultHorizontalLayoutDropHandler {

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
        final ViewPortService viewPortService = ServiceFactory
                .getService(DropUtil.getContextPath(event),
                        ViewPortService.class);
        viewPortService.fireEditorActivated();
    }
}
