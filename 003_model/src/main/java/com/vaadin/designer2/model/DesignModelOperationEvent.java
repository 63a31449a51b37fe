package com.vaadin.designer2.model;

import java.util.Collections;
import java.util.List;

/**
 * An event that is dispatched by {@link DesignModel} after model operations.
 */
public class DesignModelOperationEvent {

    private final DesignModel model;
    /**
     * This is the access object the operation ran with. It is unusable after invoke returns.
     */
    private final DesignModel.DesignModelReadAccess readAccess;
    private final DesignModelOperation operation;
    private final List<DesignChange> changes;

    /**
     * Fired after every operation, including ones that recorded no changes; the change list is
     * then empty.
     */
    DesignModelOperationEvent(DesignModel model,
            DesignModel.DesignModelReadAccess readAccess,
            DesignModelOperation operation, List<DesignChange> changes) {
        this.model = model;
        this.operation = operation;
        this.changes = Collections.unmodifiableList(changes);
        this.readAccess = readAccess;
    }

    /**
     * Gets a read access to the invoked operation. It can be used e.g. to
     * retrieve model information for command creation.
     *
     * @return access to model
     */
    public DesignModel.DesignModelReadAccess getReadAccess() {
        return readAccess;
    }

    /**
     * Gets an operation that is invoked.
     *
     * @return an invoked operation
     */
    public DesignModelOperation getOperation() {
        return operation;
    }

    public List<DesignChange> getChanges() {
        return changes;
    }

    public DesignModel getModel() {
        return model;

    }
}
