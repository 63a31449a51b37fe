package org.eclipse.wb.internal.core.model.property.editor;

import org.eclipse.swt.graphics.GC;
import org.eclipse.wb.internal.core.model.property.Property;
import org.eclipse.wb.internal.core.utils.ui.DrawUtils;

/**
 * Stand-in for WindowBuilder's property table: a {@link PropertyEditor} that shows the value as
 * text.
 */
public abstract class TextDisplayPropertyEditor extends PropertyEditor {

  @Override
  public void paint(Property property, GC gc, int x, int y, int width, int height)
      throws Exception {
    String text = getText(property);
    if (text != null) {
      DrawUtils.drawStringCV(gc, text, x, y, width, height);
    }
  }

  /**
   * @return the text shown for the property's value, or null for none.
   */
  protected abstract String getText(Property property) throws Exception;
}
