/*
 * Turns drag-and-drop events from the editor into design model operations and decides where a
 * component lands. Handlers first read the dragged snippet or component from the event, then call
 * a reorder, move or insert with an index that names a child position. getDropTarget converts that
 * index into a model target and relative position, and every move or insert is checked with
 * DragAndDropModelOperationUtil.isDropValid before it is applied, so refused drops leave the model
 * unchanged.
 */
package com.vaadin.designer2.server.dd;

import com.vaadin.designer2.model.DesignInvalidChangeException;
import com.vaadin.designer2.model.DesignModel;
import com.vaadin.designer2.model.DesignModel.DesignComponentId;
import com.vaadin.designer2.model.extension.ModelUtil;
import com.vaadin.designer2.model.extension.Move;
import com.vaadin.designer2.model.vaadin.DragAndDropModelOperationUtil;
import com.vaadin.designer2.model.vaadin.HtmlDocumentFormatter;
import com.vaadin.designer2.model.vaadin.VaadinDesignModelSource;
import com.vaadin.designer2.server.ui.AbstractDesignerUI;
import com.vaadin.designer2.services.model.TargetPosition;
import com.vaadin.event.Transferable;
import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.ui.AbstractSplitPanel;
import com.vaadin.ui.Component;
import com.vaadin.ui.declarative.DesignException;

import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;

/**
 * Turns drops on the editor's layouts into design model operations. The dragged and target
 * components are those of the dropping UI; they are mapped to the global model through the UI.
 * An index names the position among the target's children before which the component goes, or -1
 * for the end; for a split panel it names the slot (0 first, 1 second).
 */
public final class DropUtil {

    /**
     * Records refused moves and text that does not parse as a design.
     */
    private static final Logger LOGGER = Logger.getLogger(DropUtil.class.getName());

    private DropUtil() {
    }

    /**
     * The design snippet dragged from the palette: the text of an HTML5 drop, if it holds HTML
     * elements. Null for other drags.
     */
    public static String getComponentSnippet(DragAndDropEvent event) {
        Transferable transferable = event.getTransferable();
        // Tries the "Text" flavour first and falls back to "text/plain", since a drop may carry
        // its text under either key.
        Object text = transferable.getData("Text");
        if (text == null) {
            text = transferable.getData("text/plain");
        }
        // Non-string data and text that does not hold HTML elements both give null.
        if (text instanceof String && HtmlDocumentFormatter.isValidHtmlSnippet((String) text)) {
            return (String) text;
        }
        return null;
    }

    /**
     * The class of the root component of the dragged snippet, or null when there is no snippet or
     * it is not a design.
     */
    public static String getComponentClassName(DragAndDropEvent event) {
        String snippet = getComponentSnippet(event);
        if (snippet == null) {
            return null;
        }
        try {
            // The snippet is parsed as a whole design so that its root component can be read.
            VaadinDesignModelSource source = new VaadinDesignModelSource(
                    getContextPath(event),
                    IOUtils.toInputStream(snippet, StandardCharsets.UTF_8), false);
            // A design without a root gives null, the same as text that fails to parse.
            return source.getRoot() == null ? null
                    : source.getRoot().getClassName();
        } catch (DesignException e) {
            // Logged at FINE because the text of ordinary drags often fails to parse.
            LOGGER.log(Level.FINE, "Dropped text is not a design", e);
            return null;
        }
    }

    /**
     * The context path (the service provider id) of the UI that was dropped on.
     */
    public static String getContextPath(DragAndDropEvent event) {
        // Assumes the drop target is shown in an AbstractDesignerUI; any other UI would throw
        // ClassCastException.
        return ((AbstractDesignerUI) event.getTargetDetails().getTarget().getUI())
                .getContextPath();
    }

    /**
     * Moves a component to another position in its own parent.
     */
    public static void handleComponentReordering(AbstractDesignerUI ui, Component dragged,
            Component target, int index) {
        DesignComponentId draggedId = ui.getComponentId(dragged);
        DesignComponentId parentId = ui.getComponentId(target);
        // A split panel slot after the component's own one is reached by moving past the other
        // component.
        if (target instanceof AbstractSplitPanel
                && index > ModelUtil.getIndexInParent(draggedId)) {
            // Example in a split panel: with the dragged component in slot 0 and target slot 1,
            // the index becomes 2, so it moves past the other child and ends up second.
            index++;
        }
        try {
            // The model of the parent id holds the change; a refused move is logged and the design
            // is left unchanged.
            Move.invoke(parentId.getModel(), draggedId, parentId, index);
        } catch (DesignInvalidChangeException e) {
            LOGGER.log(Level.SEVERE, "Failed to move component", e);
        }
    }

    /**
     * Moves a component from another layout into the target, if the target can take it there.
     */
    public static void handleDropFromLayout(AbstractDesignerUI ui, Component dragged,
            Component target, int index) {
        DesignComponentId draggedId = ui.getComponentId(dragged);
        DesignComponentId parentId = ui.getComponentId(target);
        // Turns the index into either the child to insert before or the parent itself.
        DesignComponentId targetId = getDropTarget(parentId, index);
        // The ids are compared by identity: receiving the parent back means the drop goes into the
        // parent at its end, and any child means the drop goes before that child.
        TargetPosition position = targetId == parentId ? TargetPosition.TO
                : TargetPosition.BEFORE;
        DesignModel model = parentId.getModel();
        // The validity check runs against the whole design root, and a refused drop is silently
        // skipped.
        if (DragAndDropModelOperationUtil.isDropValid(draggedId, targetId, position,
                ModelUtil.getRoot(model))) {
            DragAndDropModelOperationUtil.dropExistingComponent(draggedId, targetId,
                    position, model);
        }
    }

    /**
     * Adds the component of a palette snippet to the target, if the target can take it there.
     */
    public static void handleHTML5Drop(AbstractDesignerUI ui, Component target,
            String snippet, int index) {
        DesignComponentId parentId = ui.getComponentId(target);
        DesignComponentId targetId = getDropTarget(parentId, index);
        TargetPosition position = targetId == parentId ? TargetPosition.TO
                : TargetPosition.BEFORE;
        DesignModel model = parentId.getModel();
        // A null dragged id marks the drop as a new component.
        if (DragAndDropModelOperationUtil.isDropValid(null, targetId, position,
                ModelUtil.getRoot(model))) {
            DragAndDropModelOperationUtil.dropNewComponent(snippet, targetId, position,
                    ui.getContextPath(), model);
        }
    }

    /**
     * The child before which to drop, or the parent itself to drop at its end.
     */
    private static DesignComponentId getDropTarget(DesignComponentId parentId, int index) {
        // With 3 children, index 1 gives the second child, while index 3 or -1 gives the parent,
        // meaning the end.
        if (index >= 0 && index < ModelUtil.getChildrenCount(parentId)) {
            return ModelUtil.getByIndexInParent(parentId, index);
        }
        return parentId;
    }
}
