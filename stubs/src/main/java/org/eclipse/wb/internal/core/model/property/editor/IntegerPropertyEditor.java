package org.eclipse.wb.internal.core.model.property.editor;

import org.eclipse.wb.internal.core.model.property.Property;

/**
 * Stand-in for WindowBuilder's property table: a text {@link PropertyEditor} for int values. An
 * empty text sets no value.
 */
public class IntegerPropertyEditor extends AbstractTextPropertyEditor {
  public static final IntegerPropertyEditor INSTANCE = new IntegerPropertyEditor();

  private IntegerPropertyEditor() {
  }

  @Override
  protected boolean setEditorText(Property property, String text) throws Exception {
    String trimmed = text.trim();
    property.setValue(trimmed.isEmpty() ? null : Integer.valueOf(trimmed));
    return true;
  }
}
