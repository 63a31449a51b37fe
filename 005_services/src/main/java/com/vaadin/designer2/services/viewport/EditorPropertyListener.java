package com.vaadin.designer2.services.viewport;

import java.io.Serializable;

/**
 * Interface for listening to editor property changes.
 */
@FunctionalInterface
public interface EditorPropertyListener extends Serializable {

    /**
     * {@link PropertiesProvider#setProperty(EditorProperty, Object)} has
     * changed a property value.
     */
    void onEditorPropertyChange(EditorPropertyEvent event);

}
