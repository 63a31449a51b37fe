package org.eclipse.wb.internal.core.model.property;

import com.vaadin.designer2.model.ModelPropertyValidationResult;

import java.io.Serializable;

import org.eclipse.wb.internal.core.model.property.editor.PropertyEditor;

/**
 * Stand-in for WindowBuilder's property table: one row of the {@code PropertyTable}, a named value
 * that is shown and edited through its {@link PropertyEditor}.
 */
public abstract class Property {
  private final PropertyEditor editor;

  public Property(PropertyEditor editor) {
    this.editor = editor;
  }

  /**
   * @return the editor that paints and edits this property's value.
   */
  public final PropertyEditor getEditor() {
    return editor;
  }

  /**
   * @return the text shown in the title column.
   */
  public abstract String getTitle();

  public abstract Object getValue() throws Exception;

  public abstract void setValue(Object value) throws Exception;

  /**
   * Checks a new value before it is set.
   */
  public abstract ModelPropertyValidationResult validate(Serializable value);

  /**
   * @return an object of the given type that belongs to this property, or null.
   */
  public <T> T getAdapter(Class<T> adapter) {
    return null;
  }
}
