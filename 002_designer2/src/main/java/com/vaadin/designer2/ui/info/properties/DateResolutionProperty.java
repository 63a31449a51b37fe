/*
 * Defines the "resolution" property for a chosen date field class and resolution type, always with
 * weight 55.
 */
package com.vaadin.designer2.ui.info.properties;

import com.vaadin.ui.AbstractDateField;

public class DateResolutionProperty<F extends AbstractDateField, R> extends DefaultProperty<F, R> {

    public DateResolutionProperty(Class<F> dateFieldClass, Class<R> resolutionClass) {
        super("resolution", dateFieldClass, resolutionClass, 55);
    }

}
