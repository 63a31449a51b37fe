/*
 * Maps drops onto an EditableTabSheet to a tab index and passes reorders, moves and palette drops
 * to DropUtil. getDropIndex turns the hovered tab and the horizontal side of the drop into an
 * insertion index, and all three handlers share it. A reorder first runs the library's default
 * reordering and then the DropUtil one on the same event. A palette drop ends by firing
 * editor-activated on the ViewPortService for the event's context path.
 */
package com.vaadin.designer2.server.dd;

import com.vaadin.designer2.server.layouts.EditableTabSheet;
import com.vaadin.designer2.server.ui.AbstractDesignerUI;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.ViewPortService;
import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.event.dd.TargetDetails;
import com.vaadin.event.dd.acceptcriteria.AcceptCriterion;
import com.vaadin.event.dd.acceptcriteria.Not;
import com.vaadin.shared.ui.dd.HorizontalDropLocation;
import com.vaadin.ui.Component;

import fi.jasoft.dragdroplayouts.DDTabSheet.TabSheetTargetDetails;
import fi.jasoft.dragdroplayouts.drophandlers.DefaultTabSheetDropHandler;
import fi.jasoft.dragdroplayouts.events.HorizontalLocationIs;
import fi.jasoft.dragdroplayouts.events.LayoutBoundTransferable;

public class TabSheetDropHandler extends DefaultTabSheetDropHandler {

    @Override
    public AcceptCriterion getAcceptCriterion() {
        // Refuses drops on the middle of a tab, so only the left or right edge is accepted, which
        // getDropIndex maps to before or after that tab.
        return new Not(HorizontalLocationIs.CENTER);
    }

    @Override
    protected void handleComponentReordering(DragAndDropEvent event) {
        // The default reordering runs first; DropUtil is then called with the index worked out
        // from the same details.
        super.handleComponentReordering(event);

        TabSheetTargetDetails details = (TabSheetTargetDetails) event
                .getTargetDetails();
        EditableTabSheet tabsheet = (EditableTabSheet) details.getTarget();
        LayoutBoundTransferable transferable = (LayoutBoundTransferable) event
                .getTransferable();
        Component component = transferable.getComponent();

        final int index = getDropIndex(event);

        // The UI is taken from the tab sheet, not from the dragged component.
        DropUtil.handleComponentReordering((AbstractDesignerUI) tabsheet.getUI(),
                component, tabsheet, index);
    }

    @Override
    protected void handleDropFromLayout(DragAndDropEvent event) {
        TargetDetails details = event.getTargetDetails();
        LayoutBoundTransferable transferable = (LayoutBoundTransferable) event
                .getTransferable();
        Component component = transferable.getComponent();

        final EditableTabSheet tabsheet = (EditableTabSheet) details.getTarget();
        final int index = getDropIndex(event);
        DropUtil.handleDropFromLayout((AbstractDesignerUI) tabsheet.getUI(),
                component, tabsheet, index);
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

        TargetDetails details = event.getTargetDetails();
        final EditableTabSheet tabsheet = (EditableTabSheet) details.getTarget();
        int index = getDropIndex(event);
        DropUtil.handleHTML5Drop((AbstractDesignerUI) tabsheet.getUI(), tabsheet,
                snippet, index);
        // Fired only after a palette drop was forwarded; the early return skips it.
        final ViewPortService viewPortService = ServiceFactory
                .getService(DropUtil.getContextPath(event),
                        ViewPortService.class);
        viewPortService.fireEditorActivated();
    }

    /**
     * If the details are not TabSheetTargetDetails, the index stays 0, so the component goes to
     * the first position.
     */
    private int getDropIndex(DragAndDropEvent event) {
        int index = 0;
        if (event.getTargetDetails() instanceof TabSheetTargetDetails) {
            TabSheetTargetDetails details = (TabSheetTargetDetails) event
                    .getTargetDetails();
            int idx = details.getOverIndex();
            HorizontalDropLocation location = details.getDropLocation();
            // Over tab 1, LEFT gives 1 (before it), while RIGHT, or any other location including
            // null, gives 2 (after it).
            index = location == HorizontalDropLocation.LEFT ? idx : idx + 1;
        }

        return index;
    }
}
