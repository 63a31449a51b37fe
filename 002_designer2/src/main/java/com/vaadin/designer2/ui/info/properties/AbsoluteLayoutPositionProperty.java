/*
 * Exposes a component's position inside a parent AbsoluteLayout as a CSS position string. It
 * converts between that string and AbsoluteLayout.ComponentPosition, and calls the parent's
 * position accessors by reflection.
 */
package com.vaadin.designer2.ui.info.properties;

import com.vaadin.ui.AbsoluteLayout;
import com.vaadin.ui.AbsoluteLayout.ComponentPosition;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AbsoluteLayoutPositionProperty extends ParentProperty<Component, String> {

    public AbsoluteLayoutPositionProperty() {
        super("position", String.class);
    }

    public AbsoluteLayoutPositionProperty(double weight) {
        super("position", String.class, weight);
    }

    @Override
    public void setInternalValue(Component component, String value) {
        // ComponentPosition is an inner class, so a throwaway AbsoluteLayout serves only as its
        // enclosing instance; setCSSString then fills the position from the string.
        ComponentPosition componentPosition = new AbsoluteLayout().new ComponentPosition();
        componentPosition.setCSSString(value);
        try {
            // The setter is invoked on the parent, not on the component, with the component and
            // the new position as its two arguments; any reflective failure becomes
            // CannotSetValueException.
            getSetterMethod(component).invoke(component.getParent(), component, componentPosition);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException e) {
            throw new CannotSetValueException(component, getName(), value, e);
        }
    }

    @Override
    protected Method getSetterMethod(Component component) throws NoSuchMethodException {
        HasComponents parent = getParent(component);
        return parent.getClass().getMethod(getSetterName(), getComponentClass(), ComponentPosition.class);
    }

    @Override
    protected Method getSetterMethodInParentClass(Class<?> clazz) throws NoSuchMethodException {
        // Same two-argument signature lookup as getSetterMethod, but made against a given class,
        // so no component instance is needed.
        return clazz.getMethod(getSetterName(), getComponentClass(), ComponentPosition.class);
    }

    @Override
    public String getValue(Component component) {
        ComponentPosition componentPosition;
        try {
            // The getter is likewise invoked on the parent, with the component as its only
            // argument.
            componentPosition = (ComponentPosition) getGetterMethod(component).invoke(component.getParent(), component);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException e) {
            throw new CannotGetValueException(component, getName(), e);
        }
        return componentPosition.getCSSString();
    }

    @Override
    public String getDefaultValue() {
        // Default is the CSS string of a freshly constructed, unmodified position.
        return new AbsoluteLayout().new ComponentPosition().getCSSString();
    }

    @Override
    public Class<? extends Component> getParentClass() {
        return AbsoluteLayout.class;
    }
}
