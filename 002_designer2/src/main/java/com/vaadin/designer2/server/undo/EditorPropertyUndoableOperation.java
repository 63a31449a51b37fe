package com.vaadin.designer2.server.undo;

import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.ViewPortService;
import com.vaadin.designer2.services.viewport.EditorProperty;
import com.vaadin.designer2.services.viewport.PropertiesProvider;

/**
 * An Undoable operation that represents a change in an {@link EditorProperty}
 * of the {@link PropertiesProvider}.
 *
 */
class EditorPropertyUndoableOperation extends AbstractUndoableOperation {

    /**
     * Redo writes newValue back to the property and undo writes oldValue.
     */
    private final Object newValue;
    private final Object oldValue;
    private final EditorProperty property;
    private final String serviceFactoryProviderId;

    /**
     * Creates a new instance of this class.
     *
     * @param serviceFactoryProviderId
     *            the id of the service provider
     * @param property
     *            the {@link EditorProperty} that changed.
     * @param oldValue
     *            the old value of the property
     * @param newValue
     *            the new value of the property (the value that has been set)
     */
    public EditorPropertyUndoableOperation(String serviceFactoryProviderId,
            EditorProperty property, Object oldValue, Object newValue) {
        this.serviceFactoryProviderId = serviceFactoryProviderId;
        this.property = property;
        this.oldValue = oldValue;
        this.newValue = newValue;
        // Built from the property's toString, so property X gets the label "change Editor.X".
        setLabel("change Editor." + property.toString());
    }

    @Override
    public void executeRedo() {
        // During this call the manager has removed its property listener, so this set is not
        // recorded as a new operation.
        getProperties().setProperty(property, newValue);
    }

    @Override
    public void executeUndo() {
        getProperties().setProperty(property, oldValue);
    }

    private PropertiesProvider getProperties() {
        // Looked up by id on every call instead of being stored, so the call reaches whichever
        // ViewPortService is registered at execution time.
        ViewPortService service = ServiceFactory.getService(
                serviceFactoryProviderId, ViewPortService.class);
        return service.getProperties();
    }
}
