package org.eclipse.wb.internal.core.model.property.editor;

import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.wb.internal.core.model.property.Property;
import org.eclipse.wb.internal.core.model.property.table.PropertyTable;

/**
 * Stand-in for WindowBuilder's property table: a {@link PropertyEditor} for a fixed list of
 * values. A click on the value cell opens a menu of the display names; choosing one sets its value.
 */
public class EnumerationValuesPropertyEditor extends TextDisplayPropertyEditor {
  private static final Logger LOGGER =
      Logger.getLogger(EnumerationValuesPropertyEditor.class.getName());

  private final String[] names;
  private final Object[] values;

  /**
   * @param attributeValue
   *          triples of display name, value and source text, one triple per value
   */
  public EnumerationValuesPropertyEditor(Object[] attributeValue) {
    int count = attributeValue.length / 3;
    names = new String[count];
    values = new Object[count];
    for (int i = 0; i < count; i++) {
      names[i] = (String) attributeValue[3 * i];
      values[i] = attributeValue[3 * i + 1];
    }
  }

  @Override
  protected String getText(Property property) throws Exception {
    Object value = property.getValue();
    for (int i = 0; i < values.length; i++) {
      if (Objects.equals(values[i], value)) {
        return names[i];
      }
    }
    return value == null ? null : value.toString();
  }

  @Override
  public boolean activate(PropertyTable propertyTable, Property property, Point location)
      throws Exception {
    showChoices(propertyTable, property, names, values);
    return false;
  }

  /**
   * Opens a menu below the value cell with one entry per value, the current one checked.
   */
  static void showChoices(final PropertyTable propertyTable, final Property property,
      String[] names, Object[] values) throws Exception {
    Object current = property.getValue();
    Menu menu = new Menu(propertyTable);
    for (int i = 0; i < names.length; i++) {
      final Object value = values[i];
      MenuItem item = new MenuItem(menu, SWT.RADIO);
      item.setText(names[i]);
      item.setSelection(Objects.equals(value, current));
      item.addListener(SWT.Selection, event -> {
        if (((MenuItem) event.widget).getSelection()) {
          try {
            property.setValue(value);
          } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Value of " + property.getTitle() + " not set", e);
            MessageDialog.openError(propertyTable.getShell(), property.getTitle(),
                Objects.toString(e.getMessage(), e.toString()));
          }
          propertyTable.redraw();
        }
      });
    }
    Rectangle bounds = propertyTable.getBoundsForPropertyEditor(property);
    menu.setLocation(propertyTable.toDisplay(bounds.x, bounds.y + bounds.height));
    menu.setVisible(true);
  }
}
