package org.eclipse.wb.internal.core.model.property.editor;

/**
 * Stand-in for WindowBuilder's property table: a text {@link PropertyEditor} for a type, edited
 * as its fully qualified class name.
 */
public class TypePropertyEditor extends AbstractTextPropertyEditor {
  public static final TypePropertyEditor INSTANCE = new TypePropertyEditor();

  private TypePropertyEditor() {
  }
}
