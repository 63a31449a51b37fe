/*
 * Paints and edits property values of the Vaadin v7 compatibility colorpicker Color class. paint
 * builds a temporary SWT Color from the value, draws a gray-bordered square with the ColorSupport
 * text beside it, and disposes the Color afterwards. The button presentation's onClick opens an
 * SWT ColorDialog preset to the current value and stores a new v7 Color only when a color is
 * chosen. A value of any other type leaves both the cell and the dialog without a color.
 */
package org.eclipse.wb.internal.core.model.property.editor;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.wb.draw2d.IColorConstants;
import org.eclipse.wb.internal.core.model.property.Property;
import org.eclipse.wb.internal.core.model.property.editor.presentation.ButtonPropertyEditorPresentation;
import org.eclipse.wb.internal.core.model.property.editor.presentation.PropertyEditorPresentation;
import org.eclipse.wb.internal.core.model.property.table.PropertyTable;
import org.eclipse.wb.internal.core.utils.PluginUtils;
import org.eclipse.wb.internal.core.utils.ui.DrawUtils;

/**
 * {@link PropertyEditor} for editing colors.
 */
public class CompatibilityColorPropertyEditor extends PropertyEditor {
  /**
   * Shared instance; the only field besides the constants is the presentation object, so one
   * editor serves every property.
   */
  public static final CompatibilityColorPropertyEditor INSTANCE = new CompatibilityColorPropertyEditor();

  ////////////////////////////////////////////////////////////////////////////
  //
  // Constants
  //
  ////////////////////////////////////////////////////////////////////////////
  private static final int SAMPLE_SIZE = 10;
  /**
   * The swatch is 10 pixels square and the text begins 3 pixels after it, so the text area is
   * offset by 13 pixels.
   */
  private static final int SAMPLE_MARGIN = 3;

  ////////////////////////////////////////////////////////////////////////////
  //
  // Paint
  //
  ////////////////////////////////////////////////////////////////////////////
  @Override
  public void paint(Property property,
      GC gc,
      int x,
      int y,
      int width,
      int height) throws Exception {
    Color color = getColor(property.getValue());
    if (color != null) {
      Color oldBackground = gc.getBackground();
      Color oldForeground = gc.getForeground();
      // newX and newWidth describe the text area; x and width stay unchanged because the swatch is
      // drawn at the original x.
      int newX = x;
      int newWidth = width;
      int widthColorBox = SAMPLE_SIZE;
      int heightColorBox = SAMPLE_SIZE;
      int xColorBox = x;
      // Centers the box vertically: with a height of 16, it starts at y + (16 - 10) / 2 = y + 3.
      int yColorBox = y + (height - heightColorBox) / 2;
      {
        int delta = SAMPLE_SIZE + SAMPLE_MARGIN;
        // The text area shrinks by the same 13 pixels it moves: x 0 and width 80 become 13 and 67.
        newX += delta;
        newWidth -= delta;
      }
      try {
        gc.setBackground(color);
        gc.fillRectangle(xColorBox, yColorBox, widthColorBox, heightColorBox);
        gc.setForeground(IColorConstants.gray);
        gc.drawRectangle(xColorBox, yColorBox, widthColorBox, heightColorBox);
      } finally {
        gc.setBackground(oldBackground);
        gc.setForeground(oldForeground);
      }
      String text = getText(color.getRGB());
      // The Color was allocated by getColor for this call alone, so it is disposed once its RGB
      // has been read.
      color.dispose();
      if (text != null) {
        DrawUtils.drawStringCV(gc, text, newX, y, newWidth, height);
      }
    }
  }

  /**
   * @return the {@link Color}.
   */
  private Color getColor(Object value) {
    // Values of other types, null included, give null, and no swatch, text or dialog preset is
    // produced.
    if (!(value instanceof com.vaadin.v7.shared.ui.colorpicker.Color)) {
      return null;
    }
    com.vaadin.v7.shared.ui.colorpicker.Color vaadinColor = (com.vaadin.v7.shared.ui.colorpicker.Color) value;
    RGB rgb = new RGB(vaadinColor.getRed(), vaadinColor.getGreen(), vaadinColor.getBlue());
    return new Color(Display.getDefault(), rgb);
  }

  /**
   * @return the text for given {@link RGB}.
   */
  private String getText(RGB rgb) throws Exception {
    if (rgb != null) {
      return ColorSupport.toString(rgb);
    }
    return null;
  }

  ////////////////////////////////////////////////////////////////////////////
  //
  // Presentation
  //
  ////////////////////////////////////////////////////////////////////////////
  private final PropertyEditorPresentation editorPresentation = new ButtonPropertyEditorPresentation() {
    @Override
    protected void onClick(PropertyTable propertyTable,
        Property property,
        Event event) throws Exception {
      ColorDialog dialog = new ColorDialog(PluginUtils.getShell());
      {
        final Color color = getColor(property.getValue());
        if (color != null) {
          dialog.setRGB(color.getRGB());
          // The temporary Color only supplies the preset RGB and is disposed immediately.
          color.dispose();
        }
      }
      RGB rgb = dialog.open();
      // A cancelled dialog returns null and leaves the property untouched.
      if (rgb != null) {
        property.setValue(new com.vaadin.v7.shared.ui.colorpicker.Color(rgb.red, rgb.green, rgb.blue));
      }
    }
  };

  @Override
  public PropertyEditorPresentation getPresentation() {
    // The same presentation object, created once per editor, is returned on every call.
    return editorPresentation;
  }
}
