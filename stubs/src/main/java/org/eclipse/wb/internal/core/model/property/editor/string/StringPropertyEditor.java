package org.eclipse.wb.internal.core.model.property.editor.string;

import org.eclipse.wb.internal.core.model.property.editor.AbstractTextPropertyEditor;

/**
 * Stand-in for WindowBuilder's property table: the text {@link AbstractTextPropertyEditor} for
 * string values.
 */
public class StringPropertyEditor extends AbstractTextPropertyEditor {
  public static final StringPropertyEditor INSTANCE = new StringPropertyEditor();

  private StringPropertyEditor() {
  }
}
