/*
 * Exposes a component's cell in its parent GridLayout as a "row,column" string, such as "2,3" for
 * row 2, column 3. The GridLayoutPosition pattern checks the text and yields the row as group 1
 * and the column as group 2. Setting moves the component to that cell, discarding a
 * LayoutPlaceHolder there but refusing any other occupant.
 */
package com.vaadin.designer2.ui.info.properties;

import com.vaadin.designer2.model.extension.GridLayoutPosition;
import com.vaadin.designer2.server.components.LayoutPlaceHolder;
import com.vaadin.designer2.services.info.PropertyValidationResult;
import com.vaadin.ui.Component;
import com.vaadin.ui.GridLayout;

import java.io.Serializable;
import java.util.Objects;
import java.util.regex.Matcher;

import org.apache.commons.lang3.Validate;

public class GridLayoutPositionProperty extends ParentProperty<Component, String> {

    public GridLayoutPositionProperty(double weight) {
        super("gridPosition", String.class, weight);
    }

    @Override
    public void setInternalValue(Component component, String value) {
        Matcher matcher = GridLayoutPosition.VALUE_PATTERN.matcher(value);
        // matches() must succeed before group() can be read; a mismatch throws
        // IllegalArgumentException.
        Validate.isTrue(matcher.matches());
        final int row = Integer.parseInt(matcher.group(1));
        final int column = Integer.parseInt(matcher.group(2));

        // moving component to new place
        GridLayout layout = (GridLayout) component.getParent();
        // GridLayout takes the column before the row; a component already in the target cell is
        // left where it is.
        if (Objects.equals(component, layout.getComponent(column, row))) {
            return;
        }
        // Removing the component first frees its old cell, so the lookup below sees only other
        // components.
        layout.removeComponent(component);
        Component existingComponent = layout.getComponent(column, row);
        if (existingComponent instanceof LayoutPlaceHolder) {
            layout.removeComponent(existingComponent);
        } else if (existingComponent != null) {
            throw new IllegalArgumentException("Cannot move component here, slot is already occupied with another component.");
        }
        // Resets the cursor that Vaadin uses for adds without coordinates to the top-left cell.
        layout.setCursorX(0);
        layout.setCursorY(0);
        layout.addComponent(component, column, row);
    }

    @Override
    public String getValue(Component component) {
        GridLayout layout = (GridLayout) component.getParent();
        GridLayout.Area area = layout.getComponentArea(component);
        // Reports the area's top-left cell, so a component spanning rows 1 to 2 in column 3 reads
        // "1,3".
        return area.getRow1() + "," + area.getColumn1();
    }

    @Override
    public PropertyValidationResult validate(Component component, Serializable value) {
        // The value must be a String and must match the pattern as a whole.
        Matcher matcher = GridLayoutPosition.VALUE_PATTERN.matcher((String) value);
        if (matcher.matches()) {
            return new PropertyValidationResult(true);
        }
        return new PropertyValidationResult(false, "The position property needs to be in the form (row, column)");
    }

    @Override
    public String getDefaultValue() {
        return "0,0";
    }

    @Override
    public boolean isValid(Component component) {
        // Guards the GridLayout casts made by getValue and setInternalValue.
        return component.getParent() instanceof GridLayout;
    }

    @Override
    public Class<? extends Component> getParentClass() {
        return GridLayout.class;
    }

    @Override
    public boolean isParentClassValid(Class<? extends Component> clazz) {
        return GridLayout.class.isAssignableFrom(clazz);
    }

    @Override
    public String getDisplayName() {
        return "Position";
    }

}
