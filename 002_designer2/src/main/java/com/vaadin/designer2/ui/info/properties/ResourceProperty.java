package com.vaadin.designer2.ui.info.properties;

import com.google.common.base.Strings;
import com.vaadin.data.Result;
import com.vaadin.designer2.services.info.PropertyValidationResult;
import com.vaadin.server.ConnectorResource;
import com.vaadin.server.Resource;
import com.vaadin.ui.Component;
import com.vaadin.ui.declarative.converters.DesignResourceConverter;

import java.io.Serializable;
import java.lang.reflect.Method;

import org.apache.commons.lang3.reflect.MethodUtils;

/**
 * Handles component properties of vaadin Resource types.
 *
 * @param <T>
 *            the component type on which this property operates
 */
public class ResourceProperty<T extends Component> extends DefaultProperty<T, String> {

    /**
     * String-valued resource property; the string is converted to a Resource when set.
     */
    public ResourceProperty(String propertyName) {
        super(propertyName, String.class);
    }

    public ResourceProperty(String propertyName, double priority) {
        super(propertyName, String.class, priority);
    }

    public ResourceProperty(String propertyName, Class componentClass) {
        super(propertyName, componentClass, String.class);
    }

    public ResourceProperty(String propertyName, Class componentClass, double priority) {
        super(propertyName, componentClass, String.class, priority);
    }

    public ResourceProperty(String propertyName, Class componentClass, Class valueClass,
            double priority) {
        super(propertyName, componentClass, valueClass, priority);
    }

    @Override
    public void setValue(T instance, Serializable value) {
        // A null value, or one that converts to no resource such as a blank string, clears it
        // through the Resource-typed setter. Any failure, including an invalid URI, becomes
        // CannotSetValueException.
        try {
            if (value == null) {
                getSetterMethod(instance).invoke(instance, (Resource) null);
                return;
            }

            Resource resource = getResource((String)value);
            if (resource == null) {
                getSetterMethod(instance).invoke(instance, (Resource) null);
                return;
            }

            // Invoked by name so the overload matching the resource's runtime type is chosen.
            MethodUtils.invokeMethod(instance, getSetterName(),
                    resource);
        } catch (Exception e) {
            throw new CannotSetValueException(instance, getName(), value, e);
        }
    }

    /**
     * Gets the value of this property in the component already present in the
     * model.
     * 
     * @param instance
     *            the vaadin instance whose value to fetch
     * @return the property value String
     */
    @Override
    public String getValue(T instance) {
        try {
            // Reads through the no-argument getter and converts the Resource back to its string
            // form.
            Resource resource = (Resource) getGetterMethod(instance).invoke(
                    instance);
            return getResourceString(resource);
        } catch (Exception e) {
            throw new CannotGetValueException(instance, getName(), e);
        }
    }

    /**
     * Returns public getter method matching this property, or
     * <code>null</code> if not found.
     * 
     * @param instance
     *            the component instance for which to search getter
     */
    @Override
    protected Method getGetterMethod(Component instance)
            throws NoSuchMethodException {
        return MethodUtils.getMatchingAccessibleMethod(instance.getClass(), getGetterName(),
                new Class[0]);
    }

    /**
     * Returns public setter method matching this property, or
     * <code>null</code> if not found.
     * 
     * @param instance
     *            the component instance for which to search setter
     */
    @Override
    protected Method getSetterMethod(Component instance)
            throws NoSuchMethodException {
        // A String-valued property looks for a setter taking Resource; other value classes look
        // for a setter taking that class.
        if (getValueClass() == String.class) {
            return MethodUtils.getMatchingAccessibleMethod(instance.getClass(),
                    getSetterName(), Resource.class);
        } else {
            return MethodUtils.getMatchingAccessibleMethod(instance.getClass(),
                    getSetterName(), getValueClass());
        }

    }

    @Override
    public PropertyValidationResult validate(Component instance, Serializable value) {
        String uri = (String) value;
        int i = uri.indexOf("://");
        if (i == -1) {
            return new PropertyValidationResult(true);
        }
        String protocol = uri.substring(0, i);
        String path = uri.substring(i + "://".length());
        if (protocol.isEmpty() || path.isEmpty()) {
            return new PropertyValidationResult(false, String.format("\"%s\" is not a valid source URI.", uri));
        }
        return new PropertyValidationResult(true);
    }

    /**
     * Null, empty or whitespace-only input gives null. Otherwise the trimmed text is converted,
     * and a failure throws IllegalArgumentException quoting the untrimmed value.
     */
    public static Resource getResource(String value) {
        if (Strings.isNullOrEmpty(value)) {
            return null;
        }
        String uri = value.trim();
        if (Strings.isNullOrEmpty(uri)) {
            return null;
        }
        // the converter is given no value context
        Result<Resource> result = new DesignResourceConverter()
                .convertToModel(uri, null);
        return result.getOrThrow(msg -> new IllegalArgumentException(
                String.format("\"%s\" is not a valid source URI.", value)));
    }

    /**
     * Null and ConnectorResource both have no string form here and give null.
     */
    public static String getResourceString(Resource resource) {
        // the converter is given no value context
        return resource == null || resource instanceof ConnectorResource
                ? null
                : new DesignResourceConverter()
                .convertToPresentation(resource, null);
    }
}
