/*
 * Reads and writes the expand ratio of the GridLayout column where a component's area starts. It
 * applies only inside a GridLayout whose width is not negative.
 */
package com.vaadin.designer2.ui.info.properties;

import com.vaadin.ui.Component;
import com.vaadin.ui.GridLayout;

public class ColumnExpandRatioProperty extends ParentProperty<Component, Float> {

    public ColumnExpandRatioProperty(double weight) {
        super("columnExpandRatio", float.class, weight);
    }

    @Override
    public boolean isValid(Component component) {
        // Vaadin reports an undefined width as a negative number, and grids with such a width are
        // excluded.
        return component.getParent() instanceof GridLayout
                && component.getParent().getWidth() >= 0;
    }

    @Override
    public Float getValue(Component component) {
        GridLayout gridLayout = (GridLayout) component.getParent();
        int column = getColumn(component, gridLayout);
        return gridLayout.getColumnExpandRatio(column);
    }

    @Override
    public void setInternalValue(Component component, Float value) {
        GridLayout gridLayout = (GridLayout) component.getParent();
        int column = getColumn(component, gridLayout);
        gridLayout.setColumnExpandRatio(column, value);
    }

    /**
     * Only the first column of the area counts: a component spanning columns 2 to 4 reads and sets
     * the ratio of column 2.
     */
    private int getColumn(Component component, GridLayout gridLayout) {
        GridLayout.Area area = gridLayout.getComponentArea(component);
        return area.getColumn1();
    }

    @Override
    public boolean isParentClassValid(Class<? extends Component> clazz) {
        return GridLayout.class.isAssignableFrom(clazz);
    }
}
