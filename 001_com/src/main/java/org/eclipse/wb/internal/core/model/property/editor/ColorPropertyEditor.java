/*
 * Shows and edits a Vaadin colorpicker Color property in the property table. paint turns the
 * property value into a temporary SWT Color, draws a small bordered swatch with the ColorSupport
 * text to its right, and then disposes the Color. A value of any other type draws nothing. The
 * button presentation calls openDialog, which presets an SWT ColorDialog to the current color and
 * writes a new Vaadin Color back only when the user confirms.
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
public class ColorPropertyEditor extends PropertyEditor {
  /**
   * Shared instance; the editor keeps no per-property state, so this one object serves every
   * property.
   */
  public static final ColorPropertyEditor INSTANCE = new ColorPropertyEditor();

  ////////////////////////////////////////////////////////////////////////////
  //
  // Constants
  //
  ////////////////////////////////////////////////////////////////////////////
  private static final int SAMPLE_SIZE = 10;
  /**
   * The swatch is SAMPLE_SIZE pixels square and the text starts SAMPLE_MARGIN pixels after it, so
   * the text is shifted right by 13 pixels in total.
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
      int boxWidth = SAMPLE_SIZE;
      int boxHeight = SAMPLE_SIZE;
      int boxX = x;
      // Centers the swatch vertically: with a height of 20, the box starts at y + (20 - 10) / 2 =
      // y + 5.
      int boxY = y + (height - boxHeight) / 2;
      {
        // Moves the text area past the swatch and the margin: x 0 and width 100 become x 13 and
        // width 87, while boxX keeps the original x.
        int delta = SAMPLE_SIZE + SAMPLE_MARGIN;
        x += delta;
        width -= delta;
      }
      try {
        gc.setBackground(color);
        gc.fillRectangle(boxX, boxY, boxWidth, boxHeight);
        gc.setForeground(IColorConstants.gray);
        gc.drawRectangle(boxX, boxY, boxWidth, boxHeight);
      } finally {
        gc.setBackground(oldBackground);
        gc.setForeground(oldForeground);
      }
      String text = getText(color.getRGB());
      // getColor allocates a new Color on every call, so it is released here once its RGB has been
      // read.
      color.dispose();
      if (text != null) {
        DrawUtils.drawStringCV(gc, text, x, y, width, height);
      }
    }
  }

  /**
   * @return the {@link Color}.
   */
  private Color getColor(Object value) {
    // Any value that is not a Vaadin Color, null included, yields null, and the callers then skip
    // drawing or presetting the dialog.
    if (!(value instanceof com.vaadin.shared.ui.colorpicker.Color)) {
      return null;
    }
    com.vaadin.shared.ui.colorpicker.Color vaadinColor = (com.vaadin.shared.ui.colorpicker.Color) value;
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
  private final PropertyEditorPresentation m_presentation = new ButtonPropertyEditorPresentation() {
    @Override
    protected void onClick(PropertyTable propertyTable,
        Property property,
        Event event) throws Exception {
      openDialog(property);
    }
  };

  @Override
  public PropertyEditorPresentation getPresentation() {
    return m_presentation;
  }

  /**
   * Opens {@link ColorDialog} for modifying {@link Color} of given property.
   */
  private void openDialog(Property property) throws Exception {
    // The dialog opens on the current color only when the value is a Vaadin Color; the temporary
    // SWT Color is disposed as soon as its RGB has been copied.
    ColorDialog dialog = new ColorDialog(PluginUtils.getShell());
    {
      Color color = getColor(property.getValue());
      if (color != null) {
        dialog.setRGB(color.getRGB());
        color.dispose();
      }
    }
    RGB rgb = dialog.open();
    // open returns null when the user cancels, and the property is then left unchanged.
    if (rgb != null) {
      property.setValue(new com.vaadin.shared.ui.colorpicker.Color(rgb.red, rgb.green, rgb.blue));
    }
  }
}
