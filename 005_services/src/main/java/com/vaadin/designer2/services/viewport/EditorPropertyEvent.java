/*
 * An immutable record of one change to an editor property, carrying the property together with its
 * values before and after the change.
 */
package com.vaadin.designer2.services.viewport;

/**
 * Tells that {@link PropertiesProvider#setProperty(EditorProperty, Object)}
 * has changed the value of an editor property.
 */
public class EditorPropertyEvent {

    private final EditorProperty property;
    /**
     * The value before the change; may be null if the property had none.
     */
    private final Object oldValue;
    private final Object newValue;

    public EditorPropertyEvent(EditorProperty property, Object oldValue,
            Object newValue) {
        this.property = property;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public EditorProperty getProperty() {
        return property;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public Object getNewValue() {
        return newValue;
    }
}
