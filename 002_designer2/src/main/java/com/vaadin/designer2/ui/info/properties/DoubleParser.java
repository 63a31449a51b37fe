/*
 * Converts strings to Double for double and Double properties. Null or empty strings pass canParse
 * and parse to null, while any text that Double.parseDouble rejects fails canParse.
 */
package com.vaadin.designer2.ui.info.properties;

import org.apache.commons.lang3.StringUtils;

public class DoubleParser implements PropertyValueParser<Double> {

    @Override
    public boolean appliesTo(Class<?> valueClass) {
        return (Double.class.equals(valueClass) || double.class.equals(valueClass));
    }

    @Override
    public boolean canParse(String value) {
        if (StringUtils.isEmpty(value)) {
            return true;
        }
        try {
            Double.parseDouble(value);
        } catch (NumberFormatException ignored) {
            return false;
        }
        return true;
    }

    @Override
    public Double parse(String value) {
        if (StringUtils.isEmpty(value)) {
            // Null is returned even for a primitive double property.
            return null;
        }
        return Double.parseDouble(value);
    }
}
