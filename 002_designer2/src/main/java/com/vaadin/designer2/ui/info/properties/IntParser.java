/*
 * Converts property text to an Integer for Integer and int properties, treating null or empty text
 * as no value. canParse accepts exactly the text that parse handles: "42" and "" pass, while "4.2"
 * and "abc" fail.
 */
package com.vaadin.designer2.ui.info.properties;

import org.apache.commons.lang3.StringUtils;

public class IntParser implements PropertyValueParser<Integer> {

    @Override
    public boolean appliesTo(Class<?> valueClass) {
        return (Integer.class.equals(valueClass) || int.class.equals(valueClass));
    }

    @Override
    public boolean canParse(String value) {
        // Null or empty text counts as parsable and parses to null.
        if (StringUtils.isEmpty(value)) {
            return true;
        }
        try {
            Integer.parseInt(value);
        } catch (NumberFormatException ignored) {
            return false;
        }
        return true;
    }

    @Override
    public Integer parse(String value) {
        if (StringUtils.isEmpty(value)) {
            return null;
        }
        return Integer.parseInt(value);
    }

}
