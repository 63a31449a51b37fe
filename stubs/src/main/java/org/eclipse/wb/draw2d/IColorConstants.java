package org.eclipse.wb.draw2d;

import org.eclipse.swt.graphics.Color;

/**
 * Stand-in for WindowBuilder's draw2d colors: the shared colors the property editors and the
 * editor toolbar paint with.
 */
public interface IColorConstants {
  Color gray = new Color(128, 128, 128);
  Color white = new Color(255, 255, 255);
}
