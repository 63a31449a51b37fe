/*
 * Exposes, as a property of a child, the GridLayout expand ratio of the row where the child's area
 * begins. It reads and writes through the GridLayout API directly instead of through the
 * reflective lookups of the parent property.
 */
package com.vaadin.designer2.ui.info.properties;

import com.vaadin.ui.Component;
import com.vaadin.ui.GridLayout;

/**
 * Handles component property rowExpandRatio of Vaadin GridLayout
 */
public class RowExpandRatioProperty extends ParentProperty<Component, Float> {

    public RowExpandRatioProperty(double priority) {
        super("rowExpandRatio", float.class, priority);
    }

    @Override
    public boolean isValid(Component instance) {
        // An undefined layout height is negative, so the property is offered only for GridLayouts
        // with a set height.
        return instance.getParent() instanceof GridLayout
                && instance.getParent().getHeight() >= 0f;
    }

    @Override
    public Float getValue(Component instance) {
        GridLayout gl = (GridLayout) instance.getParent();
        int row = getRow(instance, gl);
        return gl.getRowExpandRatio(row);
    }

    @Override
    public void setInternalValue(Component instance, Float value) {
        GridLayout gl = (GridLayout) instance.getParent();
        int row = getRow(instance, gl);
        gl.setRowExpandRatio(row, value);
    }

    private int getRow(Component instance, GridLayout gl) {
        // The top row of the area is used, so a child spanning rows 1 to 3 edits row 1's ratio.
        return gl.getComponentArea(instance).getRow1();
    }

    @Override
    public boolean isParentClassValid(Class<? extends Component> parentClass) {
        // Only the container class is checked; the base class's reflective getter and setter
        // lookups are skipped.
        return GridLayout.class.isAssignableFrom(parentClass);
    }
}
