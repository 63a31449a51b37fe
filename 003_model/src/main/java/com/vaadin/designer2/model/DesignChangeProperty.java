package com.vaadin.designer2.model;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * A property change that keeps both the requested value and the value found when the change was
 * made.
 */
public final class DesignChangeProperty extends DesignChange {
    private final String propertyName;
    private final Serializable newValue;
    private final Serializable oldValue;
    
    /**
     * Creates a new change event for changing a property on a component.
     * 
     * @param component
     *            the component affected
     * @param propertyName
     *            the name of the property
     * @param value
     *            the new value for the property
     */
    public DesignChangeProperty(DesignComponent component, String propertyName, Serializable value) {
        super(component);
        this.propertyName = propertyName;
        // The old value is read when the change is created, not when it is applied, so the model
        // lock is needed for a lock-checked component. It is null if the property was unset.
        oldValue = component.getPropertyValue(propertyName);
        newValue = value;
    }
    
    public Serializable getNewValue() {
        return newValue;
    }
    
    public Serializable getOldValue() {
        return oldValue;
    }
    
    public String getPropertyName() {
        return propertyName;
    }
    
    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
                .append("component", getComponent().getClassName()).append("name", propertyName)
                .append("value", newValue).append("old", oldValue).build();
    }
}
