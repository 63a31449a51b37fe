package org.eclipse.wb.internal.core.model.property.editor.presentation;

import org.eclipse.wb.internal.core.model.property.Property;
import org.eclipse.wb.internal.core.model.property.table.PropertyTable;

/**
 * Stand-in for WindowBuilder's property table: controls shown at the right end of the selected
 * property's value cell.
 */
public abstract class PropertyEditorPresentation {

  /**
   * Shows the controls for the property at the right end of the given cell, in table coordinates.
   *
   * @return the width taken from the cell
   */
  public abstract int show(PropertyTable propertyTable, Property property, int x, int y, int width,
      int height);

  /**
   * Removes the controls shown for the property.
   */
  public abstract void hide(PropertyTable propertyTable, Property property);
}
