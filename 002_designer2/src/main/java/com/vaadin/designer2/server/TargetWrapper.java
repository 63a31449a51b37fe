/*
 * Resolves a target component and position into the parent and child index where a component
 * should be placed. componentId may be null, as for pastes, which skips the checks against moving
 * a component onto or under itself.
 */
package com.vaadin.designer2.server;

import com.vaadin.designer2.model.DesignModel;
import com.vaadin.designer2.model.extension.ModelUtil;
import com.vaadin.designer2.model.vaadin.CoreComponents;
import com.vaadin.designer2.services.model.InvalidHierarchyChangeException;
import com.vaadin.designer2.services.model.TargetPosition;

/**
 * Wrapper for resolving parent and index for target.
 */
public class TargetWrapper {
    private final int index;
    private final DesignModel.DesignComponentId parent;

    /**
     * Throws InvalidHierarchyChangeException for a null target, a target equal to or under the
     * moved component, or a target missing from the model.
     */
    public TargetWrapper(DesignModel.DesignComponentId componentId, DesignModel.DesignComponentId targetId, TargetPosition position,
                         DesignModel designModel) throws InvalidHierarchyChangeException {

        if (targetId == null) {
            throw new InvalidHierarchyChangeException("No target provided.");
        }

        if (componentId != null && targetId.equals(componentId)) {
            throw new InvalidHierarchyChangeException("Component is already at defined position in hierarchy.");
        }

        if (componentId != null && ModelUtil.isChildOf(targetId, componentId)) {
            throw new InvalidHierarchyChangeException("ComponentContainer can not be moved to inside it's own hierarchy.");
        }

        if (!ModelUtil.hasComponent(designModel, targetId)) {
            throw new InvalidHierarchyChangeException("Failed to resolve target.");
        }

        DesignModel.DesignComponentId moveTo = targetId;
        int index = -1;
        boolean canHaveChildren = canHaveChildren(moveTo);
        // Only TO on a core class that can have children targets the component itself; any other
        // case targets its parent at the target's index.
        if (position != TargetPosition.TO || !canHaveChildren) {
            moveTo = ModelUtil.getParent(targetId);
            if (moveTo == null) {
                throw new InvalidHierarchyChangeException("Component can not be moved here.");
            }
            index = ModelUtil.getIndexInParent(targetId);
            // TO on a leaf places after it, e.g. a leaf at index 2 gives 3.
            if (position == TargetPosition.TO) {
                index++;
            }
        }

        // AFTER always moves one past the target, e.g. index 2 of 5 children gives 3.
        if (position == TargetPosition.AFTER) {
            index++;
        }
        this.parent = moveTo;
        // Single-component containers always get 0; an index outside 0 to count-1 becomes -1, e.g.
        // AFTER the last of 5 gives 5, then -1.
        if (isSingleComponentContainer()) {
            this.index = 0;
        } else if (index < 0 || index >= ModelUtil.getChildrenCount(moveTo)) {
            this.index = -1;
        } else {
            this.index = index;
        }
    }

    private boolean isSingleComponentContainer() {
        return ModelUtil.isSingleComponentContainer(parent);
    }

    private boolean canHaveChildren(DesignModel.DesignComponentId componentId) {
        String fqn = ModelUtil.getComponentClassName(componentId);
        return CoreComponents.isComponentClassInCore(fqn) && ModelUtil.canHaveChildren(componentId);
    }

    public int getIndex() {
        return index;
    }

    public DesignModel.DesignComponentId getParent() {
        return parent;
    }
}
