/*
 * Models a property whose value lives in the component's parent container, read as
 * parent.getter(child) and written as parent.setter(child, value). The getter and setter are found
 * by reflection on the parent's runtime class using the getter and setter names and the component
 * and value classes from the base class. Reflection failures, including a missing parent, are
 * wrapped in CannotGetValueException or CannotSetValueException. isParentClassValid lets a caller
 * test a container class before any instance exists.
 */
package com.vaadin.designer2.ui.info.properties;

import com.vaadin.ui.Component;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.HasComponents;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Special type of property which is stored {@link Component#getParent() in
 * component parent} and depends on parent type.
 * 
 * @param <T>
 *            component type
 * @param <V>
 *            property type
 * 
 */
public class ParentProperty<T extends Component, V> extends DefaultProperty<T, V> {

    public ParentProperty(String propertyName, Class<T> componentClass, Class<V> valueType) {
        super(propertyName, componentClass, valueType);
    }

    public ParentProperty(String propertyName, Class<T> componentClass, Class<V> valueType, double priority) {
        super(propertyName, componentClass, valueType, priority);
    }

    public ParentProperty(String propertyName, Class<V> valueType) {
        super(propertyName, valueType);
    }

    public ParentProperty(String propertyName, Class<V> valueType, double priority) {
        super(propertyName, valueType, priority);
    }

    /**
     * @return parent class whitelist or <code>null</code> if no whitelist
     */
    public Class<? extends Component> getParentClass() {
        // The default accepts every Component subclass as a container.
        return Component.class;
    }

    @SuppressWarnings("unchecked")
    @Override
    public V getValue(T instance) {
        try {
            // A component without a parent makes getParent throw IllegalArgumentException, which
            // this catch also wraps.
            return (V) getGetterMethod(instance).invoke(instance.getParent(), instance);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException e) {
            throw new CannotGetValueException(instance, getName(), e);
        }
    }

    @Override
    public boolean isParentProperty() {
        return true;
    }

    @Override
    public void setInternalValue(T instance, V value) {
        try {
            // The child is passed first and the new value second, matching the parameter types
            // used to look up the setter.
            getSetterMethod(instance).invoke(instance.getParent(), instance, value);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException e) {
            throw new CannotSetValueException(instance, getName(), value, e);
        }
    }

    /**
     * The argument is a container class; the check needs both the getter and the setter, and a
     * lookup that throws NoSuchMethodException or returns null gives false.
     */
    public boolean isParentClassValid(Class<? extends T> klass) {
        try {
            return getParentClass().isAssignableFrom(klass) && getGetterMethodInParentClass(klass) != null
                    && getSetterMethodInParentClass(klass) != null;
        } catch (NoSuchMethodException e) {
            return false;
        }

    }

    @Override
    protected Method getGetterMethod(Component instance) throws NoSuchMethodException {
        HasComponents parent = getParent(instance);
        // The parameter type is the property's declared component class, not the child's runtime
        // class.
        return findMethod(parent.getClass(), getGetterName(), getComponentClass());
    }

    @Override
    protected Method getSetterMethod(Component instance) throws NoSuchMethodException {
        HasComponents parent = getParent(instance);
        return findMethod(parent.getClass(), getSetterName(), getComponentClass(), getValueClass());
    }

    protected Method getGetterMethodInParentClass(Class<?> containerClass) throws NoSuchMethodException {
        return findMethod(containerClass, getGetterName(), getComponentClass());
    }

    protected Method getSetterMethodInParentClass(Class<?> containerClass) throws NoSuchMethodException {
        return findMethod(containerClass, getSetterName(), getComponentClass(), getValueClass());
    }

    protected static HasComponents getParent(Component instance) {
        HasComponents parent = instance.getParent();
        if (parent == null) {
            // Reached for a root component or one that has been detached.
            throw new IllegalArgumentException("Component " + instance + " has no parent.");
        }
        return parent;
    }

    /**
     * Check whether the given component is child of {@link FormLayout}.
     *
     * @param instance
     *            the component to test
     * @return <code>true</code> if the component is child of FormLayout,
     *         otherwise <code>false</code>
     */
    protected static boolean isInsideFormLayout(Component instance) {
        // Tolerates null and returns false for it.
        return instance != null && instance.getParent() instanceof FormLayout;
    }
}
