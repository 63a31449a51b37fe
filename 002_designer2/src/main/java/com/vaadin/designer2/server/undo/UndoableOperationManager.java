/*
 * Listens to the editor properties and the design model of one service provider and turns each
 * change into an undoable operation, which it hands to a weakly held delegate. Every queued
 * operation carries this manager's listener. That listener detaches the model listeners while the
 * operation undoes or redoes, then reattaches them, so replaying a change is not recorded as a new
 * one. Listeners are attached in the constructor and removed by dispose(). Paper width and height
 * changes are never recorded.
 */
package com.vaadin.designer2.server.undo;

import com.vaadin.designer2.model.DesignModel;
import com.vaadin.designer2.model.DesignModelOperationEvent;
import com.vaadin.designer2.model.DesignModelOperationListener;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.ViewPortService;
import com.vaadin.designer2.services.model.ModelService;
import com.vaadin.designer2.services.viewport.EditorProperty;
import com.vaadin.designer2.services.viewport.EditorPropertyEvent;
import com.vaadin.designer2.services.viewport.EditorPropertyListener;
import com.vaadin.designer2.services.viewport.PropertiesProvider;

import java.lang.ref.WeakReference;

/**
 * Hooks itself to the {@link DesignModel} and the {@link PropertiesProvider},
 * and forwards all relevant changes to a registered
 * {@link UndoableOperationDelegate} as {@link AbstractUndoableOperation}s
 * <p>
 * It must be cleaned up using {@link #dispose()}
 *
 */
public class UndoableOperationManager {

    /**
     * A delegate that handles the {@link AbstractUndoableOperation}s.
     *
     */
    public static interface UndoableOperationDelegate {
        /**
         * By the time this is called, the manager has already attached its listener to the
         * operation.
         */
        void queueOperation(AbstractUndoableOperation operation);
    }

    /**
     * Null until setDelegate is called; while it is null, or its referent has been collected,
     * changes are dropped.
     */
    private WeakReference<UndoableOperationDelegate> delegate;

    /**
     * One instance serves as both the property and the model listener, so the same reference can
     * be removed later.
     */
    private final ModelHandler handler = new ModelHandler();

    /**
     * Shared by every queued operation. operationStarted removes the handler before executeUndo or
     * executeRedo runs, and operationEnded, sent from a finally block, adds it back, so the
     * changes made by replaying are not queued again.
     */
    private UndoableOperationListener operationListener = new UndoableOperationListener() {
        @Override
        public void operationEnded(UndoableOperationEvent e) {
            addModelListeners();
        }

        @Override
        public void operationStarted(UndoableOperationEvent e) {
            removeModelListeners();
        }
    };

    private final String vaadinServiceFactoryProviderId;

    /**
     * Creates a new manager and hooks the instance to the {@link DesignModel}
     * and the {@link PropertiesProvider}.
     *
     * @param vaadinServiceFactoryProviderId
     *            the id of the service provider
     */
    public UndoableOperationManager(String vaadinServiceFactoryProviderId) {
        this.vaadinServiceFactoryProviderId = vaadinServiceFactoryProviderId;
        // Listening starts at once; changes made before setDelegate is called are discarded by
        // addUndoOperation.
        addModelListeners();
    }

    /**
     * Sets the {@link UndoableOperationDelegate delegate} to which the instance
     * tells when a change (operation) happens.
     *
     * @param delegate
     *            the delegate, held only weakly
     */
    public void setDelegate(UndoableOperationDelegate delegate) {
        this.delegate = new WeakReference<UndoableOperationDelegate>(delegate);
    }

    public void dispose() {
        removeModelListeners();
    }

    private void addModelListeners() {
        // Services are resolved again on each call, so removal only detaches the handler if these
        // lookups return the same provider and model instances.
        getViewportService().getProperties().addEditorPropertyListener(handler);
        getModelService().getModel().addOperationListener(handler);
    }

    private void removeModelListeners() {
        PropertiesProvider properties = getViewportService().getProperties();
        properties.removeEditorPropertyListener(handler);
        getModelService().getModel().removeOperationListener(handler);
    }

    private ViewPortService getViewportService() {
        return ServiceFactory.getService(
                vaadinServiceFactoryProviderId, ViewPortService.class);
    }

    private ModelService<DesignModel> getModelService() {
        return ServiceFactory.getService(vaadinServiceFactoryProviderId,
                ModelService.class);
    }

    private class ModelHandler implements EditorPropertyListener,
            DesignModelOperationListener {

        private static final long serialVersionUID = 1L;

        @Override
        public void onEditorPropertyChange(EditorPropertyEvent event) {
            // Resizing the paper is left out of undo history.
            if (isEditorPropertyChangeIgnored(event)) {
                return;
            }
            EditorPropertyUndoableOperation operation = new EditorPropertyUndoableOperation(
                    vaadinServiceFactoryProviderId, event.getProperty(),
                    event.getOldValue(), event.getNewValue());
            addUndoOperation(operation);
        }

        @Override
        public void onOperationInvoked(DesignModelOperationEvent operationEvent) {
            // Every model operation is recorded, with no filtering.
            addUndoOperation(new ModelUndoableOperation(
                    vaadinServiceFactoryProviderId,
                    operationEvent.getOperation()));
        }

        private boolean isEditorPropertyChangeIgnored(EditorPropertyEvent event) {
            return event.getProperty() == EditorProperty.PAPER_HEIGHT
                    || event.getProperty() == EditorProperty.PAPER_WIDTH;
        }

        private void addUndoOperation(AbstractUndoableOperation operation) {
            // Example: a delegate is set and later garbage collected; get() returns null and the
            // operation is discarded without a listener attached.
            if (delegate != null) {
                UndoableOperationDelegate operationDelegate = delegate.get();
                if (operationDelegate != null) {
                    // Attached before queueing, so every later undo or redo through the delegate
                    // pauses recording.
                    operation.addListener(operationListener);
                    operationDelegate.queueOperation(operation);
                }
            }
        }
    }
}
