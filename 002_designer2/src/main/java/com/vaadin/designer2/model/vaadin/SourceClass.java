package com.vaadin.designer2.model.vaadin;

import com.vaadin.ui.Component;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for identifying source classes for corresponding Vaadin components.
 * See {@link VaadinDesignComponentSourceFactory}
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SourceClass {

    /**
     * Vaadin component class
     */
    Class<? extends Component> value();
}
