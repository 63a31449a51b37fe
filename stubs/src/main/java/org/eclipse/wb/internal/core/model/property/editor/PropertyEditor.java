package org.eclipse.wb.internal.core.model.property.editor;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.wb.internal.core.model.property.Property;
import org.eclipse.wb.internal.core.model.property.editor.presentation.PropertyEditorPresentation;
import org.eclipse.wb.internal.core.model.property.table.PropertyTable;
import org.eclipse.wb.internal.core.model.property.table.PropertyTooltipProvider;

/**
 * Stand-in for WindowBuilder's property table: paints a property's value in the value column of
 * the {@link PropertyTable} and edits it when the value cell is clicked.
 */
public abstract class PropertyEditor {

  /**
   * Paints the value of the property into the given cell.
   */
  public abstract void paint(Property property, GC gc, int x, int y, int width, int height)
      throws Exception;

  /**
   * Starts editing after a click on the value cell.
   *
   * @param location
   *          the click relative to the value cell, or null when started from the keyboard
   * @return true if an editor control now stays active in the cell, to be ended with
   *         {@link #deactivate(PropertyTable, Property, boolean)}
   */
  public boolean activate(PropertyTable propertyTable, Property property, Point location)
      throws Exception {
    return false;
  }

  /**
   * Ends an editor control started by {@link #activate(PropertyTable, Property, Point)}.
   *
   * @param save
   *          true to store the edited value, false to drop it
   */
  public void deactivate(PropertyTable propertyTable, Property property, boolean save) {
  }

  /**
   * @return the controls shown beside the value of the selected property, or null for none.
   */
  public PropertyEditorPresentation getPresentation() {
    return null;
  }

  /**
   * @return the provider of the row's tooltip, or null for none.
   */
  public PropertyTooltipProvider getTooltipProvider() {
    return null;
  }
}
