/*
 * Handles drops on an absolute layout in two model steps: it first makes the component a child of
 * the layout, then writes its position property from the drop offsets. A reorder inside the same
 * layout needs only the position step. A move from another layout or a palette drop needs the
 * membership change first, and positions only when the model shows that the change happened. All
 * changes go through the design model by component id, never directly on the Vaadin layout.
 */
package com.vaadin.designer2.server.dd;

import com.vaadin.designer2.model.DesignInvalidChangeException;
import com.vaadin.designer2.model.DesignModel.DesignComponentId;
import com.vaadin.designer2.model.extension.ModelUtil;
import com.vaadin.designer2.server.ui.AbstractDesignerUI;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.ViewPortService;
import com.vaadin.designer2.ui.info.properties.Properties;
import com.vaadin.designer2.ui.info.properties.PropertyUtil;
import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.AbsoluteLayout;
import com.vaadin.ui.Component;

import fi.jasoft.dragdroplayouts.DDAbsoluteLayout.AbsoluteLayoutTargetDetails;
import fi.jasoft.dragdroplayouts.client.ui.Constants;
import fi.jasoft.dragdroplayouts.drophandlers.DefaultAbsoluteLayoutDropHandler;
import fi.jasoft.dragdroplayouts.events.LayoutBoundTransferable;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Drop handler for an editable absolute layout. A dropped component is placed where it was
 * dropped: its position gets the top and left offsets of the drop.
 */
public class AbsoluteLayoutDropHandler extends DefaultAbsoluteLayoutDropHandler {

    /**
     * Logs model changes the design rejected.
     */
    private static final Logger LOGGER = Logger
            .getLogger(AbsoluteLayoutDropHandler.class.getName());

    @Override
    protected void handleComponentReordering(DragAndDropEvent event) {
        // The cast holds only for drops from the drag-and-drop absolute layout; any other target
        // details would throw ClassCastException here.
        AbsoluteLayoutTargetDetails details = (AbsoluteLayoutTargetDetails) event
                .getTargetDetails();
        // The UI maps components of this editor view to their design model ids.
        AbstractDesignerUI ui = (AbstractDesignerUI) details.getTarget().getUI();
        Component component = ((LayoutBoundTransferable) event.getTransferable())
                .getComponent();
        // No move is needed because the component is already in this layout, so the only change is
        // its new offsets.
        setPosition(ui.getComponentId(component), details);
    }

    /**
     * Component dragged in from another layout of the same editor.
     */
    @Override
    protected void handleDropFromLayout(DragAndDropEvent event) {
        AbsoluteLayoutTargetDetails details = (AbsoluteLayoutTargetDetails) event
                .getTargetDetails();
        AbsoluteLayout layout = (AbsoluteLayout) details.getTarget();
        AbstractDesignerUI ui = (AbstractDesignerUI) layout.getUI();
        Component component = ((LayoutBoundTransferable) event.getTransferable())
                .getComponent();
        // The id stays the same when the component moves to this layout.
        DesignComponentId componentId = ui.getComponentId(component);
        // -1 appends the component to the end of the layout's children; the order does not matter
        // here because the position property decides where the component appears.
        DropUtil.handleDropFromLayout(ui, component, layout, -1);
        // The drop may be refused by the model's validity check; positioning only when the parent
        // is now this layout keeps a refused drop from moving the component inside its old parent.
        if (ModelUtil.getParent(componentId) == ui.getComponentId(layout)) {
            setPosition(componentId, details);
        }
    }

    @Override
    protected void handleHTML5Drop(DragAndDropEvent event) {
        String className = DropUtil.getComponentClassName(event);
        String snippet = DropUtil.getComponentSnippet(event);
        // Both values come from the same text: the class name is null when the snippet is null or
        // does not parse as a design.
        if (className == null || snippet == null) {
            /*
             * Can happen when HTML5 drag'n'drop involves dragging a file from
             * or other entity from the desktop, or originates elsewhere.
             */
            return;
        }

        AbsoluteLayoutTargetDetails details = (AbsoluteLayoutTargetDetails) event
                .getTargetDetails();
        AbsoluteLayout layout = (AbsoluteLayout) details.getTarget();
        AbstractDesignerUI ui = (AbstractDesignerUI) layout.getUI();
        DesignComponentId layoutId = ui.getComponentId(layout);
        // Counted before the drop so the new child can be found afterwards.
        int childrenCount = ModelUtil.getChildrenCount(layoutId);
        // The model parses the snippet and creates the component; a refused drop leaves the count
        // unchanged.
        DropUtil.handleHTML5Drop(ui, layout, snippet, -1);
        // The new component is appended to the layout's children.
        if (ModelUtil.getChildrenCount(layoutId) > childrenCount) {
            // The new child sits at the old count: with 3 children before the drop it is at index
            // 3.
            setPosition(ModelUtil.getByIndexInParent(layoutId, childrenCount), details);
        }
        // Runs whether or not the drop was accepted, as long as the text was a design snippet.
        final ViewPortService viewPortService = ServiceFactory
                .getService(DropUtil.getContextPath(event),
                        ViewPortService.class);
        viewPortService.fireEditorActivated();
    }

    /**
     * Sets the component's position to the top and left offsets of the drop; without offsets the
     * position is left as it is.
     */
    private void setPosition(DesignComponentId componentId,
            AbsoluteLayoutTargetDetails details) {
        // Keyboard or other drops without mouse offsets leave the existing position untouched
        // instead of writing zeros.
        if (details.getData(Constants.DROP_DETAIL_RELATIVE_LEFT) == null
                || details.getData(Constants.DROP_DETAIL_RELATIVE_TOP) == null) {
            return;
        }
        // ComponentPosition is an inner class and needs an enclosing layout, so a throwaway
        // AbsoluteLayout is made only to build the CSS string.
        AbsoluteLayout.ComponentPosition position = new AbsoluteLayout().new ComponentPosition();
        // Relative offsets are pixel distances from the layout's top-left corner; the cast narrows
        // them to float.
        position.setTop((float) details.getRelativeTop(), Sizeable.Unit.PIXELS);
        position.setLeft((float) details.getRelativeLeft(), Sizeable.Unit.PIXELS);
        try {
            PropertyUtil.setPropertyValue(componentId, Properties.POSITION.getName(),
                    position.getCSSString());
        } catch (DesignInvalidChangeException e) {
            // On failure the component stays in the layout with its previous position.
            LOGGER.log(Level.SEVERE, "Failed to position component", e);
        }
    }
}
