/*
 * Property whose value is kept only in the design model. Reading or writing it through a live
 * component always throws UnsupportedOperationException, and applicability depends only on the
 * component's class. modelValidate lets subclasses check values given together with a
 * DesignComponent.
 */
package com.vaadin.designer2.ui.info.properties;

import com.vaadin.designer2.model.DesignComponent;
import com.vaadin.designer2.services.info.PropertyValidationResult;
import com.vaadin.ui.Component;

import java.io.Serializable;

public class ModelOnlyProperty<T extends Component, V extends Serializable> extends DefaultProperty<T, V> {

    private final static long serialVersionUID = -1;

    public ModelOnlyProperty(String name, Class<V> valueClass) {
        super(name, valueClass);
    }

    public ModelOnlyProperty(String name, Class<V> valueClass, double weight) {
        super(name, valueClass, weight);
    }

    public ModelOnlyProperty(String name, Class<T> componentClass, Class<V> valueClass) {
        super(name, componentClass, valueClass);
    }

    public ModelOnlyProperty(String name, Class<V> valueClass, V defaultValue, double weight) {
        super(name, valueClass, defaultValue, weight);
    }

    public ModelOnlyProperty(String name, Class<T> componentClass, Class<V> valueClass, double weight) {
        super(name, componentClass, valueClass, weight);
    }

    @Override
    public V getValue(Component component) {
        // Blocks DefaultProperty's reflective getter, so callers have to read the value from the
        // model instead.
        throw new UnsupportedOperationException("Model properties does not support getting value via a Vaadin component, use PropertyUtil.getPropertyValue(DesignComponentId designComponentId, String propertyName) instead.");
    }

    @Override
    public void setValue(Component component, Serializable value) {
        throw new UnsupportedOperationException("Model properties does not support setting value via a Vaadin component, use Property.invoke(DesignModel model, DesignComponentId designComponentId, String propertyName, Serializable propertyValue) instead.");
    }

    @Override
    public boolean isValid(Component component) {
        // Unlike DefaultProperty.isValid, no getter or setter has to exist on the component; the
        // class check alone decides.
        return isValidClass((Class<? extends T>) component.getClass());
    }

    /**
     * Hook for model-level checks; the default accepts every value.
     */
    public PropertyValidationResult modelValidate(DesignComponent component, Serializable value) {
        return PropertyValidationResult.SUCCESS;
    }

}
