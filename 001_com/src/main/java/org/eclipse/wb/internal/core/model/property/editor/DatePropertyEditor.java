/*
 * Edits java.util.Date properties with an SWT DateTime control within AbstractDatePropertyEditor.
 * setCurrentValue caches the property's date, or the present moment when it is null.
 * createEditorControl reads that cache to preset the control, so setCurrentValue has to run first.
 * Each selection in the control calls toProperty and redraws the table, and getEditorValue turns
 * the control's year, month and day back into a Date.
 */
package org.eclipse.wb.internal.core.model.property.editor;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.internal.core.model.property.Property;
import org.eclipse.wb.internal.core.model.property.table.PropertyTable;

/**
 * {@link PropertyEditor} for editing {@link Date} properties.
 */
public class DatePropertyEditor extends AbstractDatePropertyEditor {
  public static final DatePropertyEditor INSTANCE = new DatePropertyEditor();

  private DatePropertyEditor() {
  }

  /**
   * Replaced by each createEditorControl call and read by getEditorValue, so a control must exist
   * before a value is read.
   */
  private DateTime dateTime;
  private Date currentValue;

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
    if (getCurrentValue() != null) {
      Calendar calendar = Calendar.getInstance();
      // Calendar months are zero-based like those of DateTime, so the month passes through without
      // adjustment.
      calendar.setTime(currentValue);
      dateTime.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
          calendar.get(Calendar.DAY_OF_MONTH));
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
      currentValue = (Date) property.getValue();
    } else {
      currentValue = Calendar.getInstance().getTime();
    }
  }

  @Override
  protected Serializable getEditorValue() {
    Calendar calendar = Calendar.getInstance();
    // Only year, month and day are set; the hour, minute and second stay those of the current
    // moment taken by getInstance.
    calendar.set(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay());
    return calendar.getTime();
  }

  @Override
  protected Object getCurrentValue() {
    return currentValue;
  }

  @Override
  protected String getFormattedText(Object value) {
    // Formats with the default-locale date format in the default style; a non-Date value fails the
    // cast.
    return DateFormat.getDateInstance().format((Date) value);
  }
}
