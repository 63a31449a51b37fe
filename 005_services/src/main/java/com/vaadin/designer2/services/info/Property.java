package com.vaadin.designer2.services.info;

import com.vaadin.ui.Component;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * A property of a Vaadin component that the designer shows and edits.
 *
 * @param <T>
 *            the type of component the property belongs to
 * @param <V>
 *            the type of the property's value
 */
public interface Property<T extends Component, V> {

    /**
     * Gets the name of the property.
     *
     * @return the name
     */
    String getName();

    /**
     * Reads the value of the property from a component.
     *
     * @param component
     *            the component
     * @return the value
     */
    V getValue(T component);

    /**
     * Gets the type of the property's value.
     *
     * @return the value type
     */
    Class<V> getValueClass();

    /**
     * Tells whether the value belongs to the component's place in its parent,
     * e.g. its alignment in a layout.
     *
     * @return <code>true</code> for a parent property
     */
    boolean isParentProperty();

    /**
     * Tells whether the property applies to a component.
     *
     * @param component
     *            the component
     * @return <code>true</code> if it applies
     */
    boolean isValid(Component component);

    /**
     * Tells whether the property applies to components of a class.
     *
     * @param clazz
     *            the component class
     * @return <code>true</code> if it applies
     */
    boolean isValidClass(Class<? extends T> clazz);

    /**
     * Sets the value of the property on a component.
     *
     * @param component
     *            the component
     * @param value
     *            the new value
     */
    void setValue(T component, Serializable value);

    /**
     * Checks a value for the property of a component.
     *
     * @param component
     *            the component
     * @param value
     *            the value to check
     * @return the validation result
     */
    PropertyValidationResult validate(T component, Serializable value);

    /**
     * Gets the tooltip to show for the property.
     *
     * @return the tooltip, if there is one
     */
    Optional<String> getTooltip();

    /**
     * Gets the values the property accepts, if it accepts only a fixed set.
     *
     * @return the accepted values, empty if any value is accepted
     */
    List<V> getAcceptedValues();

    /**
     * Gets the accepted values with the names to show for them.
     *
     * @return the values and their display names
     */
    Map<V, String> getOptions();
}
