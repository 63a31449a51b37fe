package org.eclipse.wb.internal.core.model.property.editor;

import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.internal.core.model.property.Property;
import org.eclipse.wb.internal.core.model.property.table.PropertyTable;
import org.eclipse.wb.internal.core.model.property.table.PropertyTooltipProvider;

/**
 * Stand-in for WindowBuilder's property table: a {@link PropertyEditor} that edits the value as
 * text in a field laid over the value cell. Enter or leaving the field stores the text through
 * {@link #setEditorText(Property, String)}, Escape drops it.
 */
public abstract class AbstractTextPropertyEditor extends TextDisplayPropertyEditor {
  private static final Logger LOGGER =
      Logger.getLogger(AbstractTextPropertyEditor.class.getName());

  private final boolean textFieldEnabled;
  private PropertyTooltipProvider tooltipProvider;
  private Text text;
  private Property textProperty;

  public AbstractTextPropertyEditor() {
    this(true);
  }

  /**
   * @param textFieldEnabled
   *          false to show the value only, without a field to type in
   */
  public AbstractTextPropertyEditor(boolean textFieldEnabled) {
    this.textFieldEnabled = textFieldEnabled;
  }

  @Override
  protected String getText(Property property) throws Exception {
    Object value = property.getValue();
    return value == null ? null : value.toString();
  }

  /**
   * Stores the typed text.
   *
   * @return true if the text was taken
   */
  protected boolean setEditorText(Property property, String text) throws Exception {
    property.setValue(text);
    return true;
  }

  /**
   * @return the tooltip provider of this editor, or null for the table's default.
   */
  protected PropertyTooltipProvider createPropertyTooltipProvider() {
    return null;
  }

  @Override
  public PropertyTooltipProvider getTooltipProvider() {
    if (tooltipProvider == null) {
      tooltipProvider = createPropertyTooltipProvider();
    }
    return tooltipProvider;
  }

  @Override
  public boolean activate(final PropertyTable propertyTable, final Property property,
      Point location) throws Exception {
    if (!textFieldEnabled) {
      return false;
    }
    deactivate(propertyTable, property, true);
    text = new Text(propertyTable, SWT.SINGLE);
    textProperty = property;
    text.setText(Objects.toString(getText(property), ""));
    text.setBounds(propertyTable.getBoundsForPropertyEditor(property));
    text.addListener(SWT.KeyDown, (Event event) -> {
      if (event.character == SWT.CR || event.keyCode == SWT.KEYPAD_CR) {
        deactivate(propertyTable, property, true);
        propertyTable.setFocus();
      } else if (event.keyCode == SWT.ESC) {
        deactivate(propertyTable, property, false);
        propertyTable.setFocus();
      }
    });
    text.addListener(SWT.FocusOut, event -> deactivate(propertyTable, property, true));
    text.setFocus();
    text.selectAll();
    return true;
  }

  @Override
  public void deactivate(PropertyTable propertyTable, Property property, boolean save) {
    Text editedText = text;
    Property editedProperty = textProperty;
    // Cleared first, so the focus change caused by disposing the field ends nothing twice.
    text = null;
    textProperty = null;
    if (editedText == null || editedText.isDisposed()) {
      return;
    }
    String newText = editedText.getText();
    editedText.dispose();
    if (save) {
      try {
        String oldText = Objects.toString(getText(editedProperty), "");
        if (!oldText.equals(newText)) {
          setEditorText(editedProperty, newText);
        }
      } catch (Exception e) {
        LOGGER.log(Level.WARNING, "Value of " + editedProperty.getTitle() + " not set", e);
        MessageDialog.openError(propertyTable.getShell(), editedProperty.getTitle(),
            Objects.toString(e.getMessage(), e.toString()));
      }
    }
    if (!propertyTable.isDisposed()) {
      propertyTable.redraw();
    }
  }
}
