/*
 * Edits LocalDate properties through an SWT DateTime control within AbstractDatePropertyEditor.
 * setCurrentValue caches the property's date, or today when it is null, and createEditorControl
 * presets the control from that cache. Each selection calls toProperty and redraws the table.
 * getEditorValue rebuilds a LocalDate from the control, and the conversions in both directions
 * adjust for DateTime's zero-based months.
 */
package org.eclipse.wb.internal.core.model.property.editor;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.Month;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.time.temporal.TemporalAccessor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.internal.core.model.property.Property;
import org.eclipse.wb.internal.core.model.property.table.PropertyTable;

/**
 * {@link PropertyEditor} for editing properties with {@link LocalDate} values.
 */
public class LocalDatePropertyEditor extends AbstractDatePropertyEditor {
  public static final LocalDatePropertyEditor INSTANCE = new LocalDatePropertyEditor();

  private LocalDatePropertyEditor() {
  }

  private DateTime dateTime;
  /**
   * Cached by setCurrentValue; it stays null until that method has run, and the control then keeps
   * its own starting date.
   */
  private LocalDate currentValue;

  ////////////////////////////////////////////////////////////////////////////
  //
  // Callbacks
  //
  ////////////////////////////////////////////////////////////////////////////
  @Override
  protected Control createEditorControl(Shell parent,
      final PropertyTable propertyTable,
      final Property property) {
    dateTime = new DateTime(parent, 268436480);
    // A March value has getMonthValue 3, which is sent to the control as 2.
    if (getCurrentValue() != null) {
      // DateTime expects 0 indexed months
      dateTime.setDate(currentValue.getYear(), currentValue.getMonthValue() - 1,
          currentValue.getDayOfMonth());
    }
    dateTime.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        toProperty(property);
        propertyTable.redraw();
      }
    });

    return dateTime;
  }

  @Override
  protected void setCurrentValue(Property property) throws Exception {
    if (property.getValue() != null) {
      currentValue = (LocalDate) property.getValue();
    } else {
      // A null property value starts the editor at the current date in the system default zone.
      currentValue = LocalDate.now();
    }
  }

  /**
   * A control month of 2 becomes Month.of(3), March; the year and day are used as they are.
   */
  @Override
  protected Serializable getEditorValue() {
    // DateTime returns 0 indexed months
    return LocalDate.of(dateTime.getYear(), Month.of(dateTime.getMonth() + 1), dateTime.getDay());
  }

  @Override
  protected Object getCurrentValue() {
    return currentValue;
  }

  @Override
  protected String getFormattedText(Object date) {
    // The SHORT localized style gives a compact numeric date in the default locale; a value that
    // is not a TemporalAccessor fails the cast.
    return DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT).format((TemporalAccessor) date);
  }
}
