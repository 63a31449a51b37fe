package org.eclipse.wb.internal.core.model.property.table;

import org.eclipse.wb.internal.core.model.property.Property;

/**
 * Stand-in for WindowBuilder's property table: gives the tooltip that the table shows while the
 * mouse rests on a property's row.
 */
public abstract class PropertyTooltipProvider {

  /**
   * @return the tooltip for the property, or null for none.
   */
  public abstract String getTooltip(Property property);
}
