/*
 * Mirrors a remote DesignModel into a local DesignModel built from the given source, and keeps a
 * map from remote component ids to local ones. A private listener registered on the remote model
 * replays each remote operation on the local model, translating ids through the map. It also
 * refreshes the local model on source changes. After either event the map is rebuilt by walking
 * both trees in parallel. detachFromModel unregisters the listener and drops both models and the
 * map.
 */
package com.vaadin.designer2.model.vaadin;

import com.vaadin.designer2.model.DesignComponent;
import com.vaadin.designer2.model.DesignInvalidChangeException;
import com.vaadin.designer2.model.DesignModel;
import com.vaadin.designer2.model.DesignModelOperationEvent;
import com.vaadin.designer2.model.DesignModelOperationListener;
import com.vaadin.designer2.model.DesignModelReadOperation;
import com.vaadin.designer2.model.DesignSourceChange;
import com.vaadin.designer2.model.DesignSourceChangeListener;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Is used to observe the Designer model and update the Editor model with
 * changes
 */
public class VaadinEditorModelObserver {
    private static final Logger LOGGER = Logger
            .getLogger(VaadinEditorModelObserver.class.getName());

    private DesignModel localModel;

    private DesignModel remoteModel;
    /**
     * Mapping from remote component ids to local component ids
     */
    private final Map<DesignModel.DesignComponentId, DesignModel.DesignComponentId> remoteToLocal = new HashMap<>();

    private final ModelListener modelListener;

    public VaadinEditorModelObserver(VaadinDesignModelSource source,
            DesignModel remoteModel) {
        this.modelListener = new ModelListener();
        this.localModel = new DesignModel(source);
        this.remoteModel = remoteModel;

        remoteModel.addOperationListener(modelListener);
        remoteModel.addDesignSourceChangeListener(modelListener);

        // Mapping at construction lets ids resolve before the first remote operation arrives.
        mapRoot();
    }

    /**
     * Maps the root component id of the remote model to the one of the local
     * model. Call this method when initializing or at least changing the root
     * component.
     */
    private void mapRoot() {
        // The cast selects the read-operation overload of invoke.
        remoteModel.invoke((DesignModelReadOperation)this::mapRoot);
    }

    private void mapRoot(DesignModel.DesignModelReadAccess remoteAccess) {
        // Cleared first so ids of components no longer in the tree do not linger.
        remoteToLocal.clear();
        DesignComponent remoteRoot = remoteAccess.getRoot();
        localModel.invoke((DesignModelReadOperation) localAccess -> {
            DesignComponent localRoot = localAccess.getRoot();
            if (remoteRoot != null) {
                mapRecursively(remoteRoot, localRoot);
            }
        });
    }

    /**
     * Pairs components by position, depth first: child i of the remote component maps to child i
     * of the local one. The parent pair is stored before the child counts are compared, so on a
     * mismatch the entries added so far stay in the map and an IllegalArgumentException
     * propagates.
     */
    private void mapRecursively(DesignComponent remote, DesignComponent local) {
        remoteToLocal.put(remote.getId(), local.getId());
        if (remote.getChildrenCount() != local.getChildrenCount()) {
            throw new IllegalArgumentException(
                    "Remote doesn't have same structure as local");
        }
        for (int i = 0; i < remote.getChildrenCount(); i++) {
            DesignComponent remoteChild = remote.getChild(i);
            DesignComponent localChild = local.getChild(i);
            mapRecursively(remoteChild, localChild);
        }
    }

    public void detachFromModel() {
        remoteModel.removeOperationListener(modelListener);
        remoteModel.removeDesignSourceChangeListener(modelListener);
        remoteModel = null;
        localModel = null;
        remoteToLocal.clear();
    }

    public DesignModel.DesignComponentId getInverseMappedId(
            DesignModel.DesignComponentId localId) {
        for (Map.Entry<DesignModel.DesignComponentId, DesignModel.DesignComponentId> entry : remoteToLocal
                .entrySet()) {
            // Values are compared by reference, so only the exact id instance stored in the map
            // matches; returns null when nothing matches.
            if (entry.getValue() == localId) {
                return entry.getKey();
            }
        }
        return null;
    }

    public DesignModel.DesignComponentId getMappedId(
            DesignModel.DesignComponentId remoteId) {
        return remoteToLocal.get(remoteId);
    }

    private class ModelListener implements DesignModelOperationListener,
            DesignSourceChangeListener {
        public void onSourceChange(DesignSourceChange info) {
            // The local model is remapped after refresh because new source text can change the
            // whole tree.
            localModel.refresh(info);
            mapRoot();
        }

        public void onOperationInvoked(DesignModelOperationEvent operationEvent) {
            try {
                // Ids are translated through the mapping of the tree before this operation, and
                // the map is rebuilt only afterwards.
                localModel.replay(operationEvent.getChanges(),
                        VaadinEditorModelObserver.this::getMappedId);
                mapRoot(operationEvent.getReadAccess());
            } catch (DesignInvalidChangeException e) {
                LOGGER.log(Level.SEVERE, "failed to replay remote model event",
                        e);
            }
        }
    }
}
