/*
 * Sets the gridPosition property of a component inside a grid parent from a 'row,column' string,
 * first growing the parent's rows and columns so the position fits. execute builds the needed
 * Property operations, runs them as one CompositeOperation and keeps it in lastOperation. undo and
 * redo replay that same composite, so they depend on execute having run first.
 */
package com.vaadin.designer2.model.extension;

import com.vaadin.designer2.model.DesignComponent;
import com.vaadin.designer2.model.DesignInvalidChangeException;
import com.vaadin.designer2.model.DesignInvalidState;
import com.vaadin.designer2.model.DesignModel;
import com.vaadin.designer2.model.DesignModel.DesignComponentId;
import com.vaadin.designer2.model.DesignModel.DesignModelAccess;
import com.vaadin.designer2.model.DesignModelOperation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Operation for specifying the grid layout position of the given component. The
 * property value has to be of format 'row,column'. If the specified position is
 * unavailable in GridLayout, the rows and columns properties will be updated.
 * 
 *
 */
public class GridLayoutPosition extends Property {
	/**
	 * matches() needs the whole value to fit the pattern, so '2,0' is accepted while ' 2,0' or
	 * '-1,0' are not.
	 */
	public static final Pattern VALUE_PATTERN = Pattern.compile("(\\d+),(\\d+)");
	public static final String PROPERTY_NAME = "gridPosition";

	private CompositeOperation lastOperation;

	public GridLayoutPosition(DesignComponentId componentId, Serializable propertyValue) {
		super(componentId, PROPERTY_NAME, propertyValue);
	}

	public static void invoke(DesignModel model, DesignComponentId componentId, Serializable propertyValue)
			throws DesignInvalidChangeException {
		Access.invoke(model, new GridLayoutPosition(componentId, propertyValue));
	}

	@Override
	public void execute(DesignModelAccess access) {
		Matcher matcher = VALUE_PATTERN.matcher((String) propertyValue);
		if (matcher.matches()) {
			List<DesignModelOperation> operations = new ArrayList<>();
			DesignComponent childComponent = access.getComponent(componentId);
			DesignComponent gridLayout = childComponent.getParent();
			// check rows and columns
			int rows = (Integer) gridLayout.getPropertyValue("rows");
			int columns = (Integer) gridLayout.getPropertyValue("columns");
			int row = Integer.parseInt(matcher.group(1));
			// Indices are zero-based. With rows = 2, the value '3,1' needs row index 3, so rows
			// becomes 4; a column index below columns leaves columns unchanged.
			if (rows <= row) {
				operations.add(new Property(gridLayout.getId(), "rows", row + 1));
			}
			int column = Integer.parseInt(matcher.group(2));
			if (columns <= column) {
				operations.add(new Property(gridLayout.getId(), "columns", column + 1));
			}
			// The position is set after any resize, so undo, which runs in reverse, reverts the
			// position before restoring the grid size.
			operations.add(new Property(componentId, propertyName, propertyValue));
			lastOperation = new CompositeOperation(operations);
			lastOperation.execute(access);
		} else {
			// A value that does not parse throws before lastOperation is replaced.
			throw new DesignInvalidState("Could not parse the property value");
		}
	}

	@Override
	public void undo(DesignModelAccess access) {
		lastOperation.undo(access);
	}

	@Override
	public void redo(DesignModelAccess access) {
		lastOperation.redo(access);
	}
}
