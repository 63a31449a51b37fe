/*
 * Reflective property that reads and writes one value on a Vaadin component through a getter and
 * setter derived from its name: "caption" gives getCaption and setCaption, while a boolean value
 * prefers isX and falls back to getX. Accessors are resolved against the component's runtime class
 * through a static, size-bounded cache shared by every instance. setValue sorts input by kind:
 * empty input restores the default, strings are validated and parsed by a parser picked for the
 * value class, and assignable objects go straight to setInternalValue. Subclasses override
 * setInternalValue, the accessor lookups or validateTyped.
 */
package com.vaadin.designer2.ui.info.properties;

import com.vaadin.designer2.services.info.Property;
import com.vaadin.designer2.services.info.PropertyValidationResult;
import com.vaadin.ui.Component;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.reflect.MethodUtils;

public class DefaultProperty<T extends Component, V> implements Property<T, V> {

    /**
     * Primitive number types.
     */
    private static final List<Class<?>> NUMERIC_TYPES = Arrays.asList(char.class,
            byte.class, short.class, int.class, long.class, float.class,
            double.class);

    /**
     * Access-ordered LinkedHashMap, so each get moves an entry to the young end. It is
     * synchronized because the static cache is used by every property instance. Keys omit
     * parameter types, so lookups of one name with different arguments share an entry.
     */
    private static final Map<String, Method> propertyMethodCache = Collections.synchronizedMap(new LinkedHashMap<String, Method>(500, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Method> eldest) {
            // Inserting the 1001st entry drops the least recently accessed one.
            return size() > 1000;
        }
    });

    protected final String capitalizedName;
    private final Class<T> componentClass;
    private final List<V> enumAcceptedValues;
    private final String getterName;
    private final String name;
    private final String setterName;
    private final Class<V> valueClass;
    private final double weight;
    /**
     * Not final because one constructor computes it after the chained constructor has assigned the
     * parser.
     */
    private V defaultValue;
    /**
     * Chosen by value class in the constructor; validate and determineDefaultValue both allow it
     * to be null.
     */
    private PropertyValueParser<V> parser;

    public DefaultProperty(String name, Class<V> valueClass) {
        this(name, valueClass, 0);
    }

    public DefaultProperty(String name, Class<V> valueClass, double weight) {
        this(name, (Class<T>) Component.class, valueClass, weight);
    }

    public DefaultProperty(String name, Class<V> valueClass, V defaultValue) {
        this(name, valueClass, defaultValue, 0);
    }

    public DefaultProperty(String name, Class<V> valueClass, V defaultValue, double weight) {
        this(name, (Class<T>) Component.class, valueClass, defaultValue, weight);
    }

    public DefaultProperty(String name, Class<T> componentClass, Class<V> valueClass) {
        this(name, componentClass, valueClass, 0);
    }

    public DefaultProperty(String name, Class<T> componentClass, Class<V> valueClass, double weight) {
        // Null is passed first because determineDefaultValue needs the parser, which is only
        // assigned inside the chained constructor; computing the default any earlier would always
        // miss the parser.
        this(name, componentClass, valueClass, null, weight);
        defaultValue = determineDefaultValue(valueClass);
    }

    public DefaultProperty(String name, Class<T> componentClass, Class<V> valueClass, V defaultValue) {
        this(name, componentClass, valueClass, defaultValue, 0);
    }

    public DefaultProperty(String name, Class<T> componentClass, Class<V> valueClass, V defaultValue, double weight) {
        this.name = name;
        this.componentClass = componentClass;
        this.valueClass = valueClass;
        this.parser = ParserFactory.getInstance().getParser(valueClass);
        this.defaultValue = defaultValue;
        this.weight = weight;
        capitalizedName = StringUtils.capitalize(name);
        // The getter name is fixed here by checking the declared component class, not the runtime
        // class of a later component.
        getterName = getGetterName(componentClass, valueClass, capitalizedName);
        setterName = "set" + capitalizedName;
        // Enum constants become the accepted values in declaration order, held in an unmodifiable
        // list; other types get an empty list.
        if (valueClass.isEnum()) {
            V[] enumConstants = valueClass.getEnumConstants();
            List<V> values = new ArrayList<>(enumConstants.length);
            Collections.addAll(values, enumConstants);
            enumAcceptedValues = Collections.<V>unmodifiableList(values);
        } else {
            enumAcceptedValues = Collections.emptyList();
        }
    }

    private static boolean isPrimitiveBoolean(Class<?> type) {
        return type == boolean.class;
    }

    private static boolean isPrimitiveNumber(Class<?> type) {
        return NUMERIC_TYPES.contains(type);
    }

    protected final static Method findMethod(final Class<?> clazz, final String methodName,
                                          final Class<?>... args) {
        // Button and getCaption, for example, give the key "com.vaadin.ui.ButtongetCaption";
        // argument types never enter the key.
        String key = clazz.getName() + methodName;
        Method method = propertyMethodCache.get(key);
        if (method == null) {
            // MethodUtils returns null when no accessible method matches, and that null is stored
            // too; because a stored null reads back like a miss, such lookups run again each time.
            method = MethodUtils.getMatchingAccessibleMethod(clazz, methodName, args);
            propertyMethodCache.put(key, method);
        }
        return method;
    }

    /**
     * For a boolean or Boolean property named "visible", the name is isVisible unless
     * componentClass lacks isVisible but has getVisible, in which case getVisible is used. When
     * neither exists, isVisible is kept.
     */
    private String getGetterName(Class<T> componentClass, Class<V> valueClass, String capitalizedName) {
        boolean isBooleanValue = valueClass == boolean.class || valueClass == Boolean.class;
        String getterName = (isBooleanValue ? "is" : "get") + capitalizedName;
        if (isBooleanValue) {
            Method booleanGetMethod = findMethod(componentClass, getterName);
            if (booleanGetMethod == null) {
                String standardGetterName = "get" + capitalizedName;
                Method standardGetterMethod = findMethod(componentClass, standardGetterName);
                if (standardGetterMethod != null) {
                    getterName = standardGetterName;
                }
            }
        }
        return getterName;
    }

    public List<V> getAcceptedValues() {
        return enumAcceptedValues;
    }

    /**
     * Maps each enum constant to its toString text; non-enum properties yield an empty map.
     */
    public Map<V, String> getOptions() {
        return getAcceptedValues().stream()
                .collect(Collectors.toMap(Function.identity(), Object::toString));
    }

    public Class<T> getComponentClass() {
        return componentClass;
    }

    public V getDefaultValue() {
        return defaultValue;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return StringUtils.capitalize(name);
    }

    @Override
    public V getValue(T component) {
        try {
            // Any failure, including a getter that could not be found and so is a null Method, is
            // wrapped in CannotGetValueException with the cause kept.
            return (V) getGetterMethod(component).invoke(component);
        } catch (Exception e) {
            throw new CannotGetValueException(component, getName(), e);
        }
    }

    @Override
    public Class<V> getValueClass() {
        return valueClass;
    }

    @Override
    public boolean isParentProperty() {
        return false;
    }

    @Override
    public boolean isValid(Component component) {
        try {
            // The property applies only if the runtime class fits componentClass and both getter
            // and setter resolve on it; any exception during lookup counts as not applicable.
            return isValidClass((Class<? extends T>) component.getClass()) && getGetterMethod(component) != null && getSetterMethod(component) != null;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean isValidClass(Class<? extends T> clazz) {
        return componentClass.isAssignableFrom(clazz);
    }

    @Override
    public void setValue(T component, Serializable value) {
        // Compares the current typed value with the raw input, so a String "5" never equals an
        // Integer 5 and goes on to be parsed.
        if (Objects.equals(getValue(component), value)) {
            return;
        }
        // Null or empty input resets the property to a non-null default without validation; a
        // primitive boolean property, for example, is set to false.
        if ((value == null || "".equals(value)) && getDefaultValue() != null) {
            setInternalValue(component, getDefaultValue());
        } else if (value == null || value instanceof String && String.class.equals(getValueClass())) {
            // Special case where a String value should be converted to a String.
            validateAndSet(component, value);
        } else if (value instanceof String) {
            // Strings for non-String value classes, such as "1.5" for a float property, are
            // validated and parsed before being set.
            validateParseAndSet(component, value);
        } else if (ClassUtils.isAssignable(value.getClass(), getValueClass())) {
            // If value is not a String nor convertable to target class, we
            // assume it has the correct type.
            // If the property needs specific types instead of trusting to
            // assignable classes superclass, then override setValue.
            setInternalValue(component, (V) value);
        } else {
            throw new IllegalArgumentException(String.format(
                    "Unknown value type. Supported class %s, got value %s.",
                    getValueClass(), value));
        }
    }

    @Override
    public String toString() {
        return "Property [" + getName() + "]";
    }

    @Override
    public PropertyValidationResult validate(T component, Serializable value) {
        // Strings are parsed first when a parser exists, and a string the parser refuses fails
        // with "Invalid value". Anything else is cast unchecked and passed to validateTyped.
        if (value instanceof String && getParser() != null) {
            // try to parse String value first
            final String stringValue = (String) value;
            if (getParser().canParse(stringValue)) {
                return validateTyped(component, getParser().parse(stringValue));
            } else {
                return new PropertyValidationResult(false, "Invalid value " + value);
            }
        }
        return validateTyped(component, (V) value);
    }

    public double getWeight() {
        return weight;
    }

    @Override
    public Optional<String> getTooltip() {
        return Optional.empty();
    }

    /**
     * Hook for subclasses to check a typed value; the default accepts everything.
     */
    protected PropertyValidationResult validateTyped(T component, V value) {
        return PropertyValidationResult.SUCCESS;
    }

    protected void setInternalValue(T component, V value) {
        try {
            if (value == null) {
                // The cast makes the varargs call pass one null argument instead of a null
                // argument array, so the setter receives null.
                getSetterMethod(component).invoke(component, (Object) null);
            } else {
                getSetterMethod(component).invoke(component, value);
            }
        } catch (Exception e) {
            throw new CannotSetValueException(component, getName(), value, e);
        }
    }

    protected Method getGetterMethod(Component component) throws NoSuchMethodException {
        return findMethod(component.getClass(), getGetterName());
    }

    protected String getGetterName() {
        return getterName;
    }

    protected Method getSetterMethod(Component component) throws NoSuchMethodException {
        // The setter lookup uses the runtime class and the declared value class as the parameter
        // type; MethodUtils also accepts compatible parameter types.
        return findMethod(component.getClass(), getSetterName(), valueClass);
    }

    protected String getSetterName() {
        return setterName;
    }

    protected PropertyValueParser<V> getParser() {
        return parser;
    }

    /**
     * The string is parsed once inside validate and again here; a failed validation leaves the
     * component unchanged and reports nothing.
     */
    private void validateParseAndSet(T component, Serializable value) {
        final PropertyValidationResult validationResult = validate(component, value);
        if (validationResult.isSuccess()) {
            V parsedValue = parser.parse((String) value);
            setInternalValue(component, parsedValue);
        }
    }

    // Special case where a String value should be converted to a String.
    private void validateAndSet(T component, Serializable value) {
        final PropertyValidationResult validationResult = validate(component, value);
        if (validationResult.isSuccess()) {
            setInternalValue(component, (V) value);
        }
    }

    /**
     * Primitive boolean gets false, and primitive numbers with a parser get the parse of "0" (for
     * float, 0.0f when FloatParser is the chosen parser). Every other type, wrappers included,
     * gets null.
     */
    private V determineDefaultValue(Class<V> valueClass) {
        if (isPrimitiveBoolean(valueClass)) {
            return (V) Boolean.FALSE;
        }
        if (isPrimitiveNumber(valueClass) && parser != null) {
            return parser.parse("0");
        }
        return null;
    }

    /**
     * The message names the property, the value and the component's simple class name, and keeps
     * the reflective cause.
     */
    protected static class CannotSetValueException extends RuntimeException {

        public CannotSetValueException(Object component, String property, Object value, Throwable cause) {
            super("Failed to set " + property + " to " + value + " for " + component.getClass().getSimpleName(), cause);
        }
    }

    protected static class CannotGetValueException extends RuntimeException {

        public CannotGetValueException(Object component, String property, Throwable cause) {
            super("Failed to get " + property + " for " + component.getClass().getSimpleName(), cause);
        }
    }
}
