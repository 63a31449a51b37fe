package org.eclipse.wb.internal.core.model.property.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.wb.internal.core.model.property.Property;
import org.eclipse.wb.internal.core.model.property.table.PropertyTable;
import org.eclipse.wb.internal.core.utils.ui.DrawUtils;

/**
 * Stand-in for WindowBuilder's property table: a {@link PropertyEditor} for boolean values, shown
 * as a check box and its text. A click on the check box flips the value.
 */
public class BooleanPropertyEditor extends PropertyEditor {
  public static final BooleanPropertyEditor INSTANCE = new BooleanPropertyEditor();

  private static final int BOX_SIZE = 10;
  private static final int BOX_MARGIN = 4;

  private BooleanPropertyEditor() {
  }

  @Override
  public void paint(Property property, GC gc, int x, int y, int width, int height)
      throws Exception {
    Object value = property.getValue();
    int boxY = y + (height - BOX_SIZE) / 2;
    Color oldForeground = gc.getForeground();
    gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_DARK_GRAY));
    // The box and tick are drawn as lines here, whereas WindowBuilder paints check box images.
    gc.drawRectangle(x, boxY, BOX_SIZE, BOX_SIZE);
    if (Boolean.TRUE.equals(value)) {
      gc.drawLine(x + 2, boxY + 5, x + 4, boxY + 8);
      gc.drawLine(x + 4, boxY + 8, x + 8, boxY + 2);
    }
    gc.setForeground(oldForeground);
    if (value != null) {
      int delta = BOX_SIZE + BOX_MARGIN;
      DrawUtils.drawStringCV(gc, value.toString(), x + delta, y, width - delta, height);
    }
  }

  @Override
  public boolean activate(PropertyTable propertyTable, Property property, Point location)
      throws Exception {
    if (location == null || location.x < BOX_SIZE + BOX_MARGIN) {
      property.setValue(!Boolean.TRUE.equals(property.getValue()));
      propertyTable.redraw();
    }
    return false;
  }
}
