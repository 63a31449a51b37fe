/*
 * Handles drops on a grid layout in two model steps: it first makes the component a child of the
 * grid, then writes the target cell into the component's grid position property. Every drop is
 * first checked by isCellAvailable, which rejects cells that are outside the grid or taken by
 * another real component. A move or insert is positioned only when the model shows that the step
 * happened, so the component is never placed into a cell of a grid it did not join.
 */
package com.vaadin.designer2.server.dd;

import com.vaadin.designer2.model.DesignInvalidChangeException;
import com.vaadin.designer2.model.DesignModel.DesignComponentId;
import com.vaadin.designer2.model.extension.ModelUtil;
import com.vaadin.designer2.server.components.LayoutPlaceHolder;
import com.vaadin.designer2.server.ui.AbstractDesignerUI;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.ViewPortService;
import com.vaadin.designer2.ui.info.properties.Properties;
import com.vaadin.designer2.ui.info.properties.PropertyUtil;
import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.ui.Component;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.Notification;

import fi.jasoft.dragdroplayouts.DDGridLayout.GridLayoutTargetDetails;
import fi.jasoft.dragdroplayouts.drophandlers.DefaultGridLayoutDropHandler;
import fi.jasoft.dragdroplayouts.events.LayoutBoundTransferable;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Drop handler for an editable grid layout. A component is dropped into the cell under the
 * pointer, which must be empty (hold only a placeholder); it is added to the grid and then given
 * that cell as its grid position.
 */
public class GridLayoutDropHandler extends DefaultGridLayoutDropHandler {

    /**
     * Logs refused position changes.
     */
    private static final Logger LOGGER = Logger
            .getLogger(GridLayoutDropHandler.class.getName());

    @Override
    protected void handleComponentReordering(DragAndDropEvent event) {
        GridLayoutTargetDetails details = (GridLayoutTargetDetails) event
                .getTargetDetails();
        GridLayout layout = (GridLayout) details.getTarget();
        Component component = ((LayoutBoundTransferable) event.getTransferable())
                .getComponent();
        // Within the grid the component is already a child, so only its cell changes; rejected
        // cells leave it where it was.
        if (isCellAvailable(details, layout, component)) {
            setPosition(((AbstractDesignerUI) layout.getUI()).getComponentId(component),
                    details);
        }
    }

    @Override
    protected void handleDropFromLayout(DragAndDropEvent event) {
        GridLayoutTargetDetails details = (GridLayoutTargetDetails) event
                .getTargetDetails();
        GridLayout layout = (GridLayout) details.getTarget();
        Component component = ((LayoutBoundTransferable) event.getTransferable())
                .getComponent();
        // Checks the cell before changing any parent, so an occupied cell leaves the component in
        // its old layout.
        if (isCellAvailable(details, layout, component)) {
            AbstractDesignerUI ui = (AbstractDesignerUI) layout.getUI();
            // The id stays the same when the component moves to the grid.
            DesignComponentId componentId = ui.getComponentId(component);
            // -1 appends the component; its cell, not its order among the children, decides where
            // it is shown.
            DropUtil.handleDropFromLayout(ui, component, layout, -1);
            // Positioning only after the parent really changed keeps a refused move from placing
            // the component.
            if (ModelUtil.getParent(componentId) == ui.getComponentId(layout)) {
                setPosition(componentId, details);
            }
        }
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

        GridLayoutTargetDetails details = (GridLayoutTargetDetails) event
                .getTargetDetails();
        GridLayout layout = (GridLayout) details.getTarget();
        // Passes null because a new component can never be the occupant of the cell.
        if (isCellAvailable(details, layout, null)) {
            AbstractDesignerUI ui = (AbstractDesignerUI) layout.getUI();
            DesignComponentId layoutId = ui.getComponentId(layout);
            // Child count before the drop, used to find the appended component.
            int childrenCount = ModelUtil.getChildrenCount(layoutId);
            DropUtil.handleHTML5Drop(ui, layout, snippet, -1);
            // The new component is appended to the grid's children.
            if (ModelUtil.getChildrenCount(layoutId) > childrenCount) {
                // With 4 children before the drop, the new component is at index 4.
                setPosition(ModelUtil.getByIndexInParent(layoutId, childrenCount), details);
            }
        }
        // Fires even when the cell was rejected or the model refused the snippet.
        final ViewPortService viewPortService = ServiceFactory
                .getService(DropUtil.getContextPath(event),
                        ViewPortService.class);
        viewPortService.fireEditorActivated();
    }

    /**
     * Places the component in the cell of the drop.
     */
    private void setPosition(DesignComponentId componentId,
            GridLayoutTargetDetails details) {
        try {
            // Written as row then column: a drop over row 1, column 2 gives "1,2".
            PropertyUtil.setPropertyValue(componentId,
                    Properties.GRIDLAYOUT_POSITION.getName(),
                    details.getOverRow() + "," + details.getOverColumn());
        } catch (DesignInvalidChangeException e) {
            LOGGER.log(Level.SEVERE, "Failed to place component in the grid", e);
        }
    }

    /**
     * A cell is available when it is inside the grid and empty, holds a placeholder or holds the
     * dropped component itself. The notification is shown here on rejection.
     */
    private boolean isCellAvailable(GridLayoutTargetDetails details, GridLayout layout,
            Component component) {
        int row = details.getOverRow();
        int column = details.getOverColumn();
        // Negative values or values past the last row or column mean the pointer was outside the
        // grid's cells.
        if (row < 0 || column < 0 || row >= layout.getRows()
                || column >= layout.getColumns()) {
            return false;
        }
        // GridLayout takes the column first and the row second.
        Component occupant = layout.getComponent(column, row);
        if (occupant == null || occupant instanceof LayoutPlaceHolder
                || occupant == component) {
            return true;
        }
        // Only an occupied cell shows the message; a drop outside the grid is refused without one.
        Notification.show("Sorry! Cannot add component to an occupied cell.");
        return false;
    }
}
