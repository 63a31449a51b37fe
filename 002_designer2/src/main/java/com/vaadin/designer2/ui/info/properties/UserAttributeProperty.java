package com.vaadin.designer2.ui.info.properties;

import com.vaadin.ui.Component;

import java.io.Serializable;

/**
 * The value type is Serializable, so any serializable attribute value is accepted under the given
 * name.
 */
public class UserAttributeProperty extends ModelOnlyProperty<Component, Serializable> {

    /**
     * Creates a property with the given <code>name</code>.
     *
     * @param name
     *         the name of the property
     */
    public UserAttributeProperty(String name) {
        super(name, Serializable.class);
    }
}
