package com.vaadin.designer2.model.vaadin;

import com.vaadin.ui.Component;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Use this for a custom component if a different model component should be used
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ModelAliasComponent {
    /**
     * Retained at runtime so it can be read by reflection. The value is the component class to use
     * for the model instead.
     */
    Class<? extends Component> value();
}
