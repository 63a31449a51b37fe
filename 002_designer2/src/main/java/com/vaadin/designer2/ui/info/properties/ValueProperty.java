/*
 * Binds a component type to a property named value at weight 60, with or without a default value
 * passed through to DefaultProperty.
 */
package com.vaadin.designer2.ui.info.properties;

import com.vaadin.ui.Component;

public class ValueProperty<T extends Component, V> extends DefaultProperty<T, V> {

    public ValueProperty(Class<T> typeClass, Class<V> valueClass) {
        super("value", typeClass, valueClass, 60D);
    }

    public ValueProperty(Class<T> typeClass, Class<V> valueClass, V defaultValue) {
        super("value", typeClass, valueClass, defaultValue, 60D);
    }
}
