package org.eclipse.wb.internal.core.model.property.editor;

import org.eclipse.swt.graphics.RGB;

/**
 * Stand-in for WindowBuilder's property table: text forms of colors.
 */
public final class ColorSupport {

  private ColorSupport() {
  }

  /**
   * @return the color as CSS hex text, e.g. "#ff8000".
   */
  public static String toString(RGB rgb) {
    return String.format("#%02x%02x%02x", rgb.red, rgb.green, rgb.blue);
  }
}
