/*
 * Converts strings to Float for float and Float properties. Null or empty strings pass canParse
 * and parse to null, while any text that Float.parseFloat rejects fails canParse.
 */
package com.vaadin.designer2.ui.info.properties;

import org.apache.commons.lang3.StringUtils;

public class FloatParser implements PropertyValueParser<Float> {

    @Override
    public boolean appliesTo(Class<?> valueClass) {
        return (Float.class.equals(valueClass) || float.class.equals(valueClass));
    }

    @Override
    public boolean canParse(String value) {
        if (StringUtils.isEmpty(value)) {
            return true;
        }
        try {
            Float.parseFloat(value);
        } catch (NumberFormatException ignored) {
            return false;
        }
        return true;
    }

    @Override
    public Float parse(String value) {
        if (StringUtils.isEmpty(value)) {
            // Null is returned even for a primitive float property.
            return null;
        }
        return Float.parseFloat(value);
    }

}
