package org.eclipse.wb.internal.core.model.property.table;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.wb.internal.core.model.property.Property;

/**
 * Stand-in for WindowBuilder's property table: a tooltip provider whose tooltip is plain text.
 */
public abstract class PropertyTooltipTextProvider extends PropertyTooltipProvider {
  private static final Logger LOGGER =
      Logger.getLogger(PropertyTooltipTextProvider.class.getName());

  @Override
  public final String getTooltip(Property property) {
    try {
      return getText(property);
    } catch (Exception e) {
      LOGGER.log(Level.WARNING, "Tooltip of " + property.getTitle() + " failed", e);
      return null;
    }
  }

  /**
   * @return the tooltip text of the property, or null for none.
   */
  protected abstract String getText(Property property) throws Exception;
}
