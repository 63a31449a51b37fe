package com.vaadin.designer2.ui.info.properties;

import com.vaadin.server.Sizeable.Unit;
import com.vaadin.ui.Component;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Handles component properties of vaadin CSS size types including units.
 * However, as size properties can have two different kinds, e.g. width/height,
 * the getter and setter method names have to be customized depending on the
 * exact type of size property.
 * 
 * @param <T>
 *            the component type on which this property operates
 */
public class SizeProperty<T extends Component> extends DefaultProperty<T, String> {

    /**
     * Keeps at most one decimal digit, e.g. 33.33 gives "33.3" and 100 gives "100".
     */
    public static final DecimalFormat SIZE_FORMAT = new DecimalFormat("#.#",
            DecimalFormatSymbols.getInstance(Locale.ROOT));

    /**
     * Percentages keep one decimal digit, e.g. 100 gives "100.0", the form the designer writes.
     */
    private static final DecimalFormat PERCENTAGE_FORMAT = new DecimalFormat("0.0",
            DecimalFormatSymbols.getInstance(Locale.ROOT));

    public SizeProperty(String propertyName) {
        super(propertyName, String.class);
    }

    public SizeProperty(String propertyName, double priority) {
        super(propertyName, String.class, priority);
    }

    /**
     * Creates a css size property String from size and units. Used in
     * {@link SizeProperty#getValue(Component instance)}.
     * 
     * @param value
     *            the size value
     * @param units
     *            the size unit
     * @return the string
     */
    public static String cssString(float value, Unit units) {
        // A null unit is shown as pixels, e.g. (100, null) gives "100px" and (50, PERCENTAGE)
        // gives "50.0%".
        String size = (units == Unit.PERCENTAGE ? PERCENTAGE_FORMAT : SIZE_FORMAT).format(value);
        if (units == null) {
            return size + Unit.PIXELS.getSymbol();
        } else {
            return size + units.getSymbol();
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
            // Reads the size getter and its matching units getter, e.g. getWidth and
            // getWidthUnits.
            float value = (float) findMethod(instance.getClass(), getGetterName())
                    .invoke(instance);
            Unit units = (Unit) findMethod(instance.getClass(), getUnitsMethodName())
                    .invoke(instance);
            return cssString(value, units);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | SecurityException e) {
            throw new CannotGetValueException(instance, getName(), e);
        }
    }
    
    /**
     * Overloaded method name get units (getWidthUnts / getHeightUnits).
     * 
     * Override for custom method name templates.
     * 
     * @return the getter method name for units.
     */
    protected String getUnitsMethodName() {
        return "get" + capitalizedName + "Units";
    }
    
    @Override
    public boolean isValid(Component instance) {
        return isValidClass((Class<? extends T>) instance.getClass());
    }

    @Override
    public String getDefaultValue() {
        // Matches the value fromString produces for any negative size.
        return "-1px";
    }

    /**
     * Helper class for validating and splitting CSS size String to value and
     * {@link Unit}.
     */
    public static class CssSize implements Serializable {

        /**
         * Regex that splits css String to two groups - size and units.
         */
        private static final Pattern sizePattern = Pattern
                .compile("^(-?\\d*(?:\\.\\d+)?)(%|px|em|rem|ex|in|cm|mm|pt|pc)?$");

        /**
         * Filled once from every Unit's symbol in the static block below.
         */
        private static Map<String, Unit> type2Unit = new HashMap<>();

        static {
            for (Unit unit : Unit.values()) {
                type2Unit.put(unit.getSymbol(), unit);
            }
        }

        private final float value;

        private final Unit unit;

        private CssSize(float value, Unit unit) {
            // do not format value while invoked from fromValueUnit
            this.value = value;
            this.unit = unit;
        }

        static Unit unitByType(String type) {
            return type2Unit.get(type);
        }

        /**
         * Creates CssSize instance from css String or throws exception.
         * 
         * @param value
         *            the css string
         * @return the object
         * @throws IllegalArgumentException
         *             if can not create object from string
         */
        public static CssSize fromString(String value) {
            if (value == null) {
                return null;
            }
            String trimmed = value.trim();
            if (StringUtils.isEmpty(trimmed)) {
                return null;
            }
            final Matcher matcher = sizePattern.matcher(trimmed);
            // Rejects text that does not match or has no numeric part, e.g. "px".
            if (!(matcher.matches() && (matcher.groupCount() > 1) && !matcher
                    .group(1).isEmpty())) {
                throw new IllegalArgumentException("Invalid size argument: \""
                        + value + "\" (should match " + sizePattern.pattern()
                        + ")");
            }

            float size = Float.parseFloat(matcher.group(1));
            Unit unit;
            // Any negative size becomes -1px whatever its unit, e.g. "-5%" gives -1 PIXELS.
            // Without a unit, e.g. "100", the unit is null and prints as px.
            if (size < 0) {
                size = -1;
                unit = Unit.PIXELS;
            } else {
                final String type = matcher.group(2);
                unit = unitByType(type);
            }
            return new CssSize(size, unit);
        }

        /**
         * Checks if the String is a valid CSS size including units.
         * 
         * @param value
         *            the css string
         * @return true if the String is valid
         */
        public static boolean isValidCssSize(String value) {
            // Unlike fromString, the text is not trimmed and empty gives false, so " 10px" fails
            // here but parses there.
            if (StringUtils.isEmpty(value)) {
                return false;
            }
            final Matcher matcher = sizePattern.matcher(value);

            return matcher.matches() && (matcher.groupCount() > 1)
                    && !matcher.group(1).isEmpty();
        }

        /**
         * Creates CssSize instance from size value and unit.
         * 
         * @param value
         *            the size value
         * @param unit
         *            the size unit
         * @return the object
         */
        public static CssSize fromValueUnit(float value, Unit unit) {
            // Negative values are kept as given, unlike fromString.
            return new CssSize(value, unit);
        }

        /**
         * @return the size value
         */
        public float getValue() {
            return value;
        }

        /**
         * @return the size unit
         */
        public Unit getUnit() {
            return unit;
        }

        /**
         * @return size string representation including units
         */
        @Override
        public String toString() {
            return cssString(value, unit);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof CssSize) {
                CssSize other = (CssSize) obj;
                // Values are compared through their BigDecimal form and units by identity. Both
                // zeros compare equal, so "0px" equals "-0px".
                return BigDecimal.valueOf(other.value).equals(BigDecimal.valueOf(value))
                        && other.unit == unit;
            }
            return false;
        }
    }
}
