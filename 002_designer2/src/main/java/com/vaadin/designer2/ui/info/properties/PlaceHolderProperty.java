package com.vaadin.designer2.ui.info.properties;

import com.vaadin.ui.Component;

/**
 * Adds placeholder property for a particular component class.
 * 
 * @param <T>
 *            component class
 */
class PlaceHolderProperty<T extends Component> extends DefaultProperty<T, String> {

    PlaceHolderProperty(Class<T> componentClass) {
        // Always named "placeholder", String-valued, with priority 30 for the given component
        // class.
        super("placeholder", componentClass, String.class, 30d);
    }
}
