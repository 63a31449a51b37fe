package com.vaadin.designer2.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Helper class that processes {@link DesignModelEvent}s and retrieves
 * information that is relevant for the Outline.
 */
public class ModelToOutlineHelper {

    private ModelToOutlineHelper() {
        // a helper class that do not perform any model access
    }

    public static class SelectionChange {

        private final DesignModel.DesignComponentId id;

        private SelectionChange(DesignModel.DesignComponentId id) {
            this.id = id;
        }

        public DesignModel.DesignComponentId getId() {
            return id;
        }

    }

    /**
     * Analyzes model changes fired as a {@link DesignModelEvent} and returns
     * the possible changes for the current selection.
     * 
     * Scenarios:
     * <ol>
     *     <li>1. Component A was selected, and then the last change performed to the
     *        model was removing component A from its parent =&gt; the new selected
     *        component becomes the child now at A's former index, or the new last
     *        child if A was the last one; if the parent has no children left, the
     *        new selected component becomes the parent</li>
     *     <li>2. Component A was selected, and then the last change performed to the
     *        model was removing component B, which is an ancestor of A =&gt; the new
     *        selected component is chosen the same way relative to B</li>
     *     <li>3. Component A was selected, and then the last change performed to the
     *        model was removing component B, which is a sibling of A =&gt; No changes
     *        to the selection</li>
     *     <li>4. Otherwise (if there is any add, or a remove not performed on A or its
     *        parent), the last changed component becomes the selected one</li>
     * </ol>
     * 
     * @param selectedId
     *            the currently selected component id
     * @param event
     *            a model event with information about last changes
     * @return the new id of the component that should be selected if there is a
     *         need to change the current selection according to the model
     *         changes, {@code null} otherwise
     */
    public static SelectionChange getSelectionChange(DesignModelEvent event, DesignModel.DesignComponentId selectedId) {
        // Only the last qualifying change decides the result; earlier ones are overwritten.
        DesignChange lastChangeThatAffectsSelection = null;
        for (DesignChange change : event.getChanges()) {
            if (change instanceof DesignChangeRemove) {
                // With no selection, removals are ignored and only adds can change the selection.
                if (selectedId != null) {
                    DesignModel.DesignComponentId id = change.getComponent().getId();
                    // This qualifies when the root is removed, when the selected component is
                    // removed, or when the removed component's subtree contains the selection.
                    if (((DesignChangeRemove) change).isRoot() || id.equals(selectedId) || isChildOf(selectedId, id.getComponent())) {
                        // Only triggers selection change if it changes A or B
                        lastChangeThatAffectsSelection = change;
                    }
                }
            } else if (change instanceof DesignChangeAdd) {
                // Otherwise, only triggers selection change if is an add
                lastChangeThatAffectsSelection = change;
            }
        }
        if (lastChangeThatAffectsSelection != null) {
            // Affected A or B from the scenarios above
            DesignModel.DesignComponentId id = synchronizeSelectionToChange(lastChangeThatAffectsSelection);
            return new SelectionChange(id);
        }
        return null;
    }

    /**
     * Searches the whole subtree depth-first, so any descendant matches, not just direct children.
     */
    private static boolean isChildOf(DesignModel.DesignComponentId childCandidate, DesignComponent parentComponent) {
        for (DesignComponent child : parentComponent.getChildren()) {
            DesignModel.DesignComponentId childId = child.getId();
            if (childCandidate.equals(childId) || isChildOf(childCandidate, child)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Filters relevant events about Outline items' title/caption changes.
     *
     * @param event
     *            a model event with information about last changes
     * @return an unmodifiable collection of property changes of attached
     *         components
     */
    public static Collection<DesignChangeProperty> filterTitleChangeEvents(
            DesignModelEvent event) {
        ArrayList<DesignChangeProperty> propEvents = new ArrayList<>();
        for (DesignChange change : event.getChanges()) {
            // Property changes on components no longer attached are dropped.
            if (change instanceof DesignChangeProperty
                    && change.getComponent().isAttached()) {
                propEvents.add((DesignChangeProperty) change);
            }
        }
        return Collections.unmodifiableList(propEvents);
    }

    private static DesignModel.DesignComponentId synchronizeSelectionToChange(
            DesignChange change) {
        if (change instanceof DesignChangeRemove) {
            DesignChangeRemove remove = (DesignChangeRemove) change;
            return synchronizeSelectionForRemovedComponent(remove);
        } else if (change instanceof DesignChangeAdd) {
            DesignChangeAdd add = (DesignChangeAdd) change;
            return add.getComponent().getId();
        } else {
            // Unreachable from getSelectionChange, which passes only add and remove changes.
            throw new IllegalArgumentException(
                    "only add or remove affect selection");
        }
    }

    private static DesignModel.DesignComponentId synchronizeSelectionForRemovedComponent(
            DesignChangeRemove change) {
        // Removing the root yields a SelectionChange with a null id, meaning clear the selection.
        // This differs from getSelectionChange returning null, which means no change.
        if (change.isRoot()) {
            return null;
        }
        DesignComponent parent = change.getParent();
        // Counts the parent's children after the removal. For example, with 3 children and index 2
        // removed, the count is 2, index equals count, and child 1 is selected. With index 0
        // removed, the new child 0 is selected.
        int childrenCount = parent.getChildrenCount();
        if (childrenCount == 0) {
            return parent.getId();
        }
        int index = change.getIndex();
        if (index >= childrenCount) {
            // the removed component was at or past the end, select the new
            // last child
            index = childrenCount - 1;
        }
        return parent.getChild(index).getId();
    }
}
