/*
 * Model-only property that holds an arbitrary Serializable value under a name and applies to every
 * component class; getAttributeName returns that same name.
 */
package com.vaadin.designer2.ui.info.properties;

import com.vaadin.ui.Component;

import java.io.Serializable;

public class ModelAttributeProperty extends ModelOnlyProperty<Component, Serializable> {

    public ModelAttributeProperty(String name) {
        super(name, Serializable.class);
    }

    public ModelAttributeProperty(String name, double weight) {
        super(name, Serializable.class, weight);
    }

    public ModelAttributeProperty(String name, Serializable defaultValue, double weight) {
        super(name, Serializable.class, defaultValue, weight);
    }

    public String getAttributeName() {
        return getName();
    }

}
