/*
 * Forwards every drop on a form layout to OrderedLayoutDropUtil, which works from the event alone,
 * and after a palette drop notifies the viewport service. The handler holds no state of its own.
 */
package com.vaadin.designer2.server.dd;

import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.ViewPortService;
import com.vaadin.event.dd.DragAndDropEvent;

import fi.jasoft.dragdroplayouts.drophandlers.DefaultFormLayoutDropHandler;

/**
 * Drop handler of the form layout, an ordered layout of rows. All placement is delegated to
 * OrderedLayoutDropUtil, as for the vertical layouts.
 */
public class FormLayoutDropHandler extends DefaultFormLayoutDropHandler {

    @Override
    protected void handleComponentReordering(DragAndDropEvent event) {
        // The row index and the model move are both derived from the event.
        OrderedLayoutDropUtil.handleComponentReordering(event);
    }

    @Override
    protected void handleDropFromLayout(DragAndDropEvent event) {
        OrderedLayoutDropUtil.handleDropFromLayout(event);
    }

    @Override
    protected void handleHTML5Drop(DragAndDropEvent event) {
        OrderedLayoutDropUtil.handleHTML5Drop(event);
        // Fired even when the utility refused the drop.
        final ViewPortService viewPortService = ServiceFactory
                .getService(DropUtil.getContextPath(event),
                        ViewPortService.class);
        viewPortService.fireEditorActivated();
    }
}
