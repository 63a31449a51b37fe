/*
 * Turns drops on a css layout into design model moves and inserts, taking the insertion index from
 * OrderedLayoutDropUtil.extractPlacementIdx because the children flow in one line. Each kind of
 * drop passes that index to the matching DropUtil operation, with the layout given at construction
 * as the target.
 */
package com.vaadin.designer2.server.dd;

import com.vaadin.designer2.server.layouts.EditableCssLayout;
import com.vaadin.designer2.server.ui.AbstractDesignerUI;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.ViewPortService;
import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.ui.Component;

import fi.jasoft.dragdroplayouts.drophandlers.DefaultCssLayoutDropHandler;
import fi.jasoft.dragdroplayouts.events.LayoutBoundTransferable;

/**
 * Drop handler for an editable css layout. Its children flow in a line, so the position is the
 * hovered child's index, plus one when the drop is on its centre or right side.
 */
public class CssLayoutDropHandler extends DefaultCssLayoutDropHandler {

    /**
     * Target of every drop handled here; its UI maps components to model ids.
     */
    private final EditableCssLayout layout;

    public CssLayoutDropHandler(EditableCssLayout layout) {
        this.layout = layout;
    }

    @Override
    protected void handleComponentReordering(DragAndDropEvent event) {
        // The dragged component is already a child of this layout.
        Component component = ((LayoutBoundTransferable) event.getTransferable())
                .getComponent();
        // The index is computed from the event for each drop, so the same rule applies to
        // reordering, moves and new components.
        DropUtil.handleComponentReordering((AbstractDesignerUI) layout.getUI(),
                component, layout, OrderedLayoutDropUtil.extractPlacementIdx(event));
    }

    @Override
    protected void handleDropFromLayout(DragAndDropEvent event) {
        Component component = ((LayoutBoundTransferable) event.getTransferable())
                .getComponent();
        // The model accepts the move only if it is valid for this layout and index; a refused move
        // changes nothing.
        DropUtil.handleDropFromLayout((AbstractDesignerUI) layout.getUI(),
                component, layout, OrderedLayoutDropUtil.extractPlacementIdx(event));
    }

    @Override
    protected void handleHTML5Drop(DragAndDropEvent event) {
        String className = DropUtil.getComponentClassName(event);
        String snippet = DropUtil.getComponentSnippet(event);
        // Drags of files or foreign text stop here.
        if (className == null || snippet == null) {
            /*
             * Can happen when HTML5 drag'n'drop involves dragging a file from
             * or other entity from the desktop, or originates elsewhere.
             */
            return;
        }

        // An index past the last child adds the new component at the end.
        DropUtil.handleHTML5Drop((AbstractDesignerUI) layout.getUI(), layout, snippet,
                OrderedLayoutDropUtil.extractPlacementIdx(event));
        // Notifies the viewport service of the dropping UI's context path after every snippet
        // drop.
        final ViewPortService viewPortService = ServiceFactory
                .getService(DropUtil.getContextPath(event),
                        ViewPortService.class);
        viewPortService.fireEditorActivated();
    }
}
