/*
 * Edits LocalDateTime properties through a Nebula CDateTime popup within
 * AbstractDatePropertyEditor. setCurrentValue caches the property value, or the present moment
 * when it is null. createEditorControl converts that cache to a java.util.Date through the system
 * default zone to preset the widget. getEditorValue converts the widget's Date back through the
 * same zone, and each selection calls toProperty and redraws the table.
 */
package org.eclipse.wb.internal.core.model.property.editor;

import java.io.Serializable;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.Date;

import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.internal.core.model.property.Property;
import org.eclipse.wb.internal.core.model.property.table.PropertyTable;

/**
 * {@link PropertyEditor} for editing properties with {@link LocalDateTime} values.
 */
public class LocalDateTimePropertyEditor extends AbstractDatePropertyEditor {
  public static final LocalDateTimePropertyEditor INSTANCE = new LocalDateTimePropertyEditor();

  private LocalDateTimePropertyEditor() {
  }

  /**
   * Replaced by each createEditorControl call; getEditorValue reads its selection, so a control
   * must exist first.
   */
  private CDateTime dateTime;
  private LocalDateTime currentPropertyValue;

  ////////////////////////////////////////////////////////////////////////////
  //
  // Callbacks
  //
  ////////////////////////////////////////////////////////////////////////////
  @Override
  protected Control createEditorControl(Shell parent,
      final PropertyTable propertyTable,
      final Property property) {
    dateTime = new CDateTime(parent, 20971525);
    if (getCurrentValue() != null) {
      // LocalDateTime has no zone, so it is placed in the system default zone to get the Instant
      // that Date.from needs. getEditorValue uses the same zone on the way back, so an unchanged
      // selection round-trips to the same wall-clock time.
      Instant instant = currentPropertyValue.atZone(ZoneId.systemDefault()).toInstant();
      dateTime.setSelection(Date.from(instant));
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
      currentPropertyValue = (LocalDateTime) property.getValue();
    } else {
      currentPropertyValue = LocalDateTime.now();
    }
  }

  @Override
  protected Serializable getEditorValue() {
    Date popupDate = dateTime.getSelection();
    // Going through epoch milliseconds drops any sub-millisecond part of the original value.
    Instant instant = Instant.ofEpochMilli(popupDate.getTime());
    return LocalDateTime.ofInstant(instant, ZoneId.systemDefault());
  }

  @Override
  protected Object getCurrentValue() {
    return currentPropertyValue;
  }

  @Override
  protected String getFormattedText(Object date) {
    // Month and day are not padded, the year has two digits, and the hour is zero-padded on a
    // 12-hour clock followed by the default locale's AM/PM marker.
    return DateTimeFormatter.ofPattern("M/d/yy hh:mm a").format((TemporalAccessor) date);
  }
}
