/*
 * Rebuilds changes recorded in another model as changes on one model access by translating each
 * remote component into a local one. A remote component is looked up first through the caller's id
 * mapper, then among components this replayer has already created. Adds create local components
 * from the recorded class name and snippet, while removes and property changes reuse the mapped
 * component. replay walks the list once, in order, and only records changes through addChange; the
 * owning model performs them afterwards.
 */
package com.vaadin.designer2.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

class ModelChangesReplayer {

    /**
     * Remote ids mapped to local ids of components created during this replay; consulted only when
     * idMapper returns null.
     */
    private final Map<DesignModel.DesignComponentId, DesignModel.DesignComponentId> newIds = new HashMap<>();

    private final Function<DesignModel.DesignComponentId, DesignModel.DesignComponentId> idMapper;

    private final DesignModel.DesignModelAccess access;

    private final List<DesignChange> changes;

    ModelChangesReplayer(
            Function<DesignModel.DesignComponentId, DesignModel.DesignComponentId> idMapper,
            DesignModel.DesignModelAccess access, List<DesignChange> changes) {
        this.idMapper = idMapper;
        this.access = access;
        this.changes = changes;
    }

    public void replay() {
        // List order matters: mappings accumulate as adds are replayed, so later changes can
        // resolve components added earlier in the list.
        for (DesignChange change : changes) {
            if (change instanceof DesignChangeAdd) {
                replayAddComponent((DesignChangeAdd) change);
            } else if (change instanceof DesignChangeRemove) {
                replayRemoveComponent((DesignChangeRemove) change);
            } else if (change instanceof DesignChangeProperty) {
                replaySetProperty((DesignChangeProperty) change);
            }
        }
    }

    private void replayAddComponent(DesignChangeAdd changeAdd) {
        DesignComponent remoteComponent = changeAdd.getComponent();
        DesignComponent component = getMapped(remoteComponent);
        // An unmapped component gets a fresh local component built from this change's snippet, and
        // the mapping is recorded.
        if (component == null) {
            component = createReplayComponent(changeAdd);
        }
        DesignComponent remoteParent = changeAdd.getParent();
        DesignComponent parent = getMapped(remoteParent);
        // A parent unknown to both lookups is created early from its own add change found in the
        // list. For example, with [add B under A, add A under root], replaying the first change
        // creates A, so replaying the second finds A already mapped and does not create it again.
        if (remoteParent != null && parent == null) {
            // Create parent
            DesignChangeAdd changeAddParent = findAddChangeById(
                    remoteParent.getId());
            if (changeAddParent == null) {
                // Without an add change for the parent the replay aborts with an unchecked
                // exception.
                throw new IllegalArgumentException(
                        "cannot find parent for change " + changeAdd);
            }
            parent = createReplayComponent(changeAddParent);
        }
        access.addChange(new DesignChangeAdd(component, parent,
                changeAdd.getIndex(), changeAdd.getSnippet()));
    }

    private DesignChangeAdd findAddChangeById(DesignModel.DesignComponentId id) {
        for (DesignChange change : changes) {
            if (change instanceof DesignChangeAdd) {
                DesignChangeAdd changeAdd = (DesignChangeAdd) change;
                // Ids are compared by reference, and the first matching add in the list is used.
                if (changeAdd.getComponent().getId() == id) {
                    return changeAdd;
                }
            }
        }
        return null;
    }

    private DesignComponent createReplayComponent(DesignChangeAdd changeAdd) {
        DesignComponent remoteComponent = changeAdd.getComponent();
        String className = remoteComponent.getClassName();
        String snippet = changeAdd.getSnippet();
        // The snippet yields the component together with ids for its children.
        DesignComponent component = access.createComponent(className, snippet);
        // Only the top component is mapped; children built from the snippet get no entry.
        map(remoteComponent, component);
        return component;
    }

    private void replayRemoveComponent(DesignChangeRemove change) {
        DesignComponent component = getMapped(change.getComponent());
        access.addChange(new DesignChangeRemove(component));
    }

    private void replaySetProperty(DesignChangeProperty changeProperty) {
        DesignComponent component = getMapped(changeProperty.getComponent());
        access.addChange(new DesignChangeProperty(component,
                changeProperty.getPropertyName(),
                changeProperty.getNewValue()));
    }

    private void map(DesignComponent remote, DesignComponent local) {
        newIds.put(remote.getId(), local.getId());
    }

    private DesignComponent getMapped(DesignComponent remoteComponent) {
        if (remoteComponent == null) {
            return null;
        }
        DesignModel.DesignComponentId remoteId = remoteComponent.getId();
        // Try getting component id from the mapper.
        DesignModel.DesignComponentId localId = idMapper.apply(remoteId);
        if (localId == null) {
            // Then try created components lookup map
            localId = newIds.get(remoteId);
        }
        // Null when neither the mapper nor this replay knows the remote id.
        return localId == null ? null : localId.getComponent();
    }
}
