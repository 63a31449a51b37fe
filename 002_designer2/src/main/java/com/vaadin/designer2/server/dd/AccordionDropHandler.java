/*
 * Turns drops on an accordion into design model moves and inserts, placing each component by a tab
 * index computed from the hovered tab and the vertical half of the drop. All three drop kinds
 * share that index calculation, and the accordion passed in at construction gives both the UI and
 * the model parent.
 */
package com.vaadin.designer2.server.dd;

import com.vaadin.designer2.server.layouts.EditableAccordion;
import com.vaadin.designer2.server.ui.AbstractDesignerUI;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.ViewPortService;
import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.shared.ui.dd.VerticalDropLocation;
import com.vaadin.ui.Component;

import fi.jasoft.dragdroplayouts.DDAccordion.AccordionTargetDetails;
import fi.jasoft.dragdroplayouts.drophandlers.DefaultAccordionDropHandler;
import fi.jasoft.dragdroplayouts.events.LayoutBoundTransferable;

/**
 * Drop handler for an editable accordion. A drop on the upper half of a tab goes before it, any
 * other drop after it.
 */
public class AccordionDropHandler extends DefaultAccordionDropHandler {

    /**
     * The accordion this handler serves; its UI maps components to model ids.
     */
    private final EditableAccordion accordion;

    public AccordionDropHandler(EditableAccordion accordion) {
        this.accordion = accordion;
    }

    @Override
    protected void handleComponentReordering(DragAndDropEvent event) {
        // The inherited reordering runs first. The designer's own reorder then runs with the index
        // computed here.
        super.handleComponentReordering(event);

        // The transferable is a LayoutBoundTransferable only for drags started in the
        // drag-and-drop layouts.
        Component component = ((LayoutBoundTransferable) event.getTransferable())
                .getComponent();
        // The model move uses the same index as the inherited reorder, so the view and the design
        // agree on the tab order.
        DropUtil.handleComponentReordering((AbstractDesignerUI) accordion.getUI(),
                component, accordion, getDropIndex(event));
    }

    @Override
    protected void handleDropFromLayout(DragAndDropEvent event) {
        Component component = ((LayoutBoundTransferable) event.getTransferable())
                .getComponent();
        // Unlike reordering, this does not call the inherited handler, so the component changes
        // layouts only through the model.
        DropUtil.handleDropFromLayout((AbstractDesignerUI) accordion.getUI(),
                component, accordion, getDropIndex(event));
    }

    @Override
    protected void handleHTML5Drop(DragAndDropEvent event) {
        String className = DropUtil.getComponentClassName(event);
        String snippet = DropUtil.getComponentSnippet(event);
        // Non-snippet HTML5 drags end here without touching the model.
        if (className == null || snippet == null) {
            /*
             * Can happen when HTML5 drag'n'drop involves dragging a file from
             * or other entity from the desktop, or originates elsewhere.
             */
            return;
        }

        // The snippet is inserted before the tab at the computed index, or at the end when that
        // index is past the last tab.
        DropUtil.handleHTML5Drop((AbstractDesignerUI) accordion.getUI(), accordion,
                snippet, getDropIndex(event));
        final ViewPortService viewPortService = ServiceFactory
                .getService(DropUtil.getContextPath(event),
                        ViewPortService.class);
        viewPortService.fireEditorActivated();
    }

    /**
     * TOP inserts before the hovered tab, and any other location inserts after it. Details of
     * another type give 0, the first position.
     */
    private int getDropIndex(DragAndDropEvent event) {
        // Stays 0 when the details are of another type, so the drop goes first.
        int index = 0;
        if (event.getTargetDetails() instanceof AccordionTargetDetails) {
            AccordionTargetDetails details = (AccordionTargetDetails) event
                    .getTargetDetails();
            int idx = details.getOverIndex();
            // With the pointer over tab 2, TOP gives 2 (before it) and MIDDLE or BOTTOM gives 3
            // (after it).
            index = details.getDropLocation() == VerticalDropLocation.TOP ? idx : idx + 1;
        }
        return index;
    }
}
