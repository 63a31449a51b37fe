/*
 * Handles drops onto one EditablePanel and passes them to DropUtil with index -1, because a panel
 * holds a single content component. Moves from other layouts and palette (HTML5) drops are handled
 * here. A palette drop also fires editor-activated on the ViewPortService for the event's context
 * path. Acceptance is left to SingleComponentContainerCriterion.
 */
package com.vaadin.designer2.server.dd;

import com.vaadin.designer2.server.dd.criterions.SingleComponentContainerCriterion;
import com.vaadin.designer2.server.layouts.EditablePanel;
import com.vaadin.designer2.server.ui.AbstractDesignerUI;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.ViewPortService;
import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.event.dd.DropHandler;
import com.vaadin.event.dd.acceptcriteria.AcceptCriterion;
import com.vaadin.ui.Component;

import fi.jasoft.dragdroplayouts.drophandlers.DefaultPanelDropHandler;
import fi.jasoft.dragdroplayouts.events.LayoutBoundTransferable;

public class PanelDropHandler extends DefaultPanelDropHandler implements DropHandler {

    /**
     * Used as the drop target in place of the event's target details.
     */
    private final EditablePanel panel;

    public PanelDropHandler(EditablePanel panel) {
        this.panel = panel;
    }

    @Override
    protected void handleDropFromLayout(DragAndDropEvent event) {
        LayoutBoundTransferable transferable = (LayoutBoundTransferable) event
                .getTransferable();
        Component component = transferable.getComponent();
        // Index -1 marks that there is no position to choose inside a single-content panel.
        DropUtil.handleDropFromLayout((AbstractDesignerUI) component.getUI(),
                component, panel, -1);
    }

    @Override
    protected void handleHTML5Drop(DragAndDropEvent event) {
        String className = DropUtil.getComponentClassName(event);
        String snippet = DropUtil.getComponentSnippet(event);
        if (className == null || snippet == null) {
            /*
             * Can happen when HTML5 drag'n'drop involves dragging a file from
             * or other entity from the desktop, or originates elsewhere.
             */
            return;
        }

        DropUtil.handleHTML5Drop((AbstractDesignerUI) panel.getUI(), panel, snippet,
                -1);
        // Reached only after a drop was forwarded; the early return above skips the notification.
        final ViewPortService viewPortService = ServiceFactory
                .getService(DropUtil.getContextPath(event),
                        ViewPortService.class);
        viewPortService.fireEditorActivated();
    }

    @Override
    public AcceptCriterion getAcceptCriterion() {
        return SingleComponentContainerCriterion.get();
    }

}
