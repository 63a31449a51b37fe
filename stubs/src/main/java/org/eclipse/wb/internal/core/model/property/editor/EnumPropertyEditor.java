package org.eclipse.wb.internal.core.model.property.editor;

import org.eclipse.swt.graphics.Point;
import org.eclipse.wb.internal.core.model.property.Property;
import org.eclipse.wb.internal.core.model.property.table.PropertyTable;

/**
 * Stand-in for WindowBuilder's property table: a {@link PropertyEditor} for {@link Enum} values.
 * A click on the value cell opens a menu of the constants of the value's enum type.
 */
public class EnumPropertyEditor extends TextDisplayPropertyEditor {
  public static final EnumPropertyEditor INSTANCE = new EnumPropertyEditor();

  private EnumPropertyEditor() {
  }

  @Override
  protected String getText(Property property) throws Exception {
    Object value = property.getValue();
    return value == null ? null : value.toString();
  }

  @Override
  public boolean activate(PropertyTable propertyTable, Property property, Point location)
      throws Exception {
    Object value = property.getValue();
    // Without a value there is no enum type to offer constants of.
    if (value instanceof Enum) {
      Object[] constants = ((Enum<?>) value).getDeclaringClass().getEnumConstants();
      String[] names = new String[constants.length];
      for (int i = 0; i < constants.length; i++) {
        names[i] = constants[i].toString();
      }
      EnumerationValuesPropertyEditor.showChoices(propertyTable, property, names, constants);
    }
    return false;
  }
}
