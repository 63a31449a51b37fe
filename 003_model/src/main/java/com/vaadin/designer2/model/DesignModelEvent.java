package com.vaadin.designer2.model;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * An event that is dispatched by {@link DesignModel} on its successful changes.
 */
public final class DesignModelEvent {

    private final DesignModel model;

    private final List<DesignChange> changes;

    /**
     * This access is disabled once the operation returns. Use it only inside the listener
     * callback.
     */
    private final DesignModel.DesignModelReadAccess readAccess;

    public DesignModelEvent(DesignModel model,
            DesignModel.DesignModelReadAccess readAccess,
            List<DesignChange> changes) {
        this.model = model;
        this.readAccess = readAccess;
        // This is an unmodifiable view over the list passed in, not a copy. The model passes its
        // access object's own change list.
        this.changes = Collections.unmodifiableList(changes);
    }

    /**
     * Returns a list of changes made in this event.
     * 
     * @return a list of changes made in this event
     */
    public List<DesignChange> getChanges() {
        return changes;
    }

    /**
     * Returns a model where this change were made.
     * 
     * @return a model where this change were made
     */
    public DesignModel getModel() {
        return model;
    }

    /**
     * Gets a read access to the model at the moment of this event.
     * 
     * @see #getModel()
     * @return a read access to the model at the moment of this event
     */
    public final DesignModel.DesignModelReadAccess getReadAccess() {
        return readAccess;
    }

    @Override
    public String toString() {
        return changes.stream().map(Object::toString)
                .collect(Collectors.joining("\n"));
    }
}
