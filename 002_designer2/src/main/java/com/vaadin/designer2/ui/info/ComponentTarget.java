/*
 * Runtime-retained annotation for types that names, through its single value, the Vaadin component
 * class the annotated type targets.
 */
package com.vaadin.designer2.ui.info;

import com.vaadin.ui.Component;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ComponentTarget {
    Class<? extends Component> value();
}
