package com.vaadin.designer2.server.layouts;

import com.vaadin.ui.Component;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * An annotation indicating that an {@link com.vaadin.ui.Component} maps to one
 * of the editable custom components in this package. The Vaadin Designer will
 * use editable components in creating and visualising {@link com.vaadin.ui.Component}s.
 * </p>
 * 
 */

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface AliasComponent
{
	/**
	 * The {@link com.vaadin.ui.Component} to intercept.
	 * 
	 * @return the component class
	 */
	Class<? extends Component> value();

}
