package org.eclipse.wb.internal.core.utils.ui;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * Stand-in for WindowBuilder's property table: drawing into table cells.
 */
public final class DrawUtils {
  private static final String ELLIPSIS = "...";

  private DrawUtils() {
  }

  /**
   * Draws the text centered vertically in the cell. Text wider than the cell is cut and ends with
   * "...".
   */
  public static void drawStringCV(GC gc, String text, int x, int y, int width, int height) {
    String shown = text;
    if (gc.textExtent(shown).x > width) {
      // Drops characters from the end until the shortened text and the ellipsis fit.
      int length = shown.length();
      while (length > 0 && gc.textExtent(shown.substring(0, length) + ELLIPSIS).x > width) {
        length--;
      }
      shown = shown.substring(0, length) + ELLIPSIS;
    }
    Point extent = gc.textExtent(shown);
    gc.drawString(shown, x, y + (height - extent.y) / 2, true);
  }

  /**
   * Draws the image at x, centered vertically in a cell of the given height.
   */
  public static void drawImageCV(GC gc, Image image, int x, int y, int height) {
    if (image != null) {
      gc.drawImage(image, x, y + (height - image.getBounds().height) / 2);
    }
  }
}
