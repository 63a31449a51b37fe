/*
 * Reverts or replays one recorded design-model operation against the DesignModel that the service
 * factory holds for the stored provider id. The model service is looked up again on every undo or
 * redo instead of being kept in a field. A DesignInvalidChangeException is logged as severe and
 * not rethrown. The base class's undo() and redo() therefore always reach their finally block and
 * send operationEnded. The caller sees no exception.
 */
package com.vaadin.designer2.server.undo;

import com.vaadin.designer2.model.DesignInvalidChangeException;
import com.vaadin.designer2.model.DesignModel;
import com.vaadin.designer2.model.DesignModelOperation;
import com.vaadin.designer2.model.extension.Redo;
import com.vaadin.designer2.model.extension.Undo;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.model.ModelService;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A {@link AbstractUndoableOperation} implementation for undoing changes in the
 * {@link DesignModel}.
 *
 */
public class ModelUndoableOperation extends AbstractUndoableOperation {

    private static final Logger LOGGER = Logger
            .getLogger(ModelUndoableOperation.class.getSimpleName());

    /**
     * The operation taken from the model's operation event; Undo.invoke and Redo.invoke both
     * receive this same object.
     */
    private final DesignModelOperation designModelOperation;

    /**
     * Key passed to ServiceFactory.getService to find the ModelService each time the operation is
     * undone or redone.
     */
    private final String vaadinServiceFactoryProviderId;

    /**
     * Creates a new instance of this class.
     *
     * @param vaadinServiceFactoryProviderId
     *            the id of the service provider
     * @param designModelOperation
     *            the operation that has been executed
     */
    public ModelUndoableOperation(String vaadinServiceFactoryProviderId,
            DesignModelOperation designModelOperation) {
        this.vaadinServiceFactoryProviderId = vaadinServiceFactoryProviderId;
        this.designModelOperation = designModelOperation;
    }

    @Override
    protected void executeRedo() {
        // On an invalid change nothing propagates, so listeners cannot tell a failed replay from a
        // successful one.
        try {
            Redo.invoke(getModelService().getModel(), designModelOperation);
        } catch (DesignInvalidChangeException e) {
            LOGGER.log(Level.SEVERE, "Exception when executing redo for "
                    + designModelOperation, e);
        }
    }

    @Override
    protected void executeUndo() {
        try {
            Undo.invoke(getModelService().getModel(), designModelOperation);
        } catch (DesignInvalidChangeException e) {
            LOGGER.log(Level.SEVERE, "Exception when executing undo for "
                    + designModelOperation, e);
        }
    }

    /**
     * The raw ModelService.class lookup is returned as ModelService<DesignModel> through an
     * unchecked conversion.
     */
    private ModelService<DesignModel> getModelService() {
        return ServiceFactory.getService(vaadinServiceFactoryProviderId,
                ModelService.class);
    }

    /**
     * Always returns an empty string, whatever label setLabel may have stored.
     */
    @Override
    public String getLabel() {
        return "";
    }

}
