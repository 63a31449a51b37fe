package org.eclipse.wb.internal.core.model.property.editor;

import org.eclipse.wb.internal.core.model.property.Property;

/**
 * Stand-in for WindowBuilder's property table: a text {@link PropertyEditor} for float values. An
 * empty text sets no value.
 */
public class FloatPropertyEditor extends AbstractTextPropertyEditor {
  public static final FloatPropertyEditor INSTANCE = new FloatPropertyEditor();

  private FloatPropertyEditor() {
  }

  @Override
  protected boolean setEditorText(Property property, String text) throws Exception {
    String trimmed = text.trim();
    property.setValue(trimmed.isEmpty() ? null : Float.valueOf(trimmed));
    return true;
  }
}
