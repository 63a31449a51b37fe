package com.vaadin.designer2.eclipse.views;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Spinner;

/**
 * An implementation of a cell editor that allows for the editing of number ranges
 * with a {@link Spinner}. The range (minimum, maximum, increment and digits) is
 * given by a {@link RangeContent}.
 *
 * Default range is set to [{@link Integer#MIN_VALUE},{@link Integer#MAX_VALUE}]
 * with an increment of 1.
 *
 */
public class SpinnerCellEditor extends CellEditor {
  /**
   * Creates a new cell editor with the given parent having a range from
   * {@link Integer#MIN_VALUE} up to {@link Integer#MAX_VALUE} and an increment
   * of 1.
   *
   * @param parent the parent control
   * @param style the editing style
   */
  public SpinnerCellEditor(Composite parent, int style) {
    // Same range as RangeContent.integerRange().
    this(parent, RangeContent.integerRange(Integer.MIN_VALUE, Integer.MAX_VALUE, 1), style);
  }

  /**
   * Creates a new cell editor with the given parent using the given range.
   *
   * @param parent the parent control
   * @param range the range of the spinner, may be null
   * @param style the editing style
   */
  public SpinnerCellEditor(Composite parent, RangeContent range, int style) {
    super(parent, style);
    // Has to run after super(), because the CellEditor constructor is what creates the Spinner
    // through createControl.
    postConstruct(range);
  }

  /*
   * (non-Javadoc)
   *
   * @see org.eclipse.jface.viewers.CellEditor#createControl(org.eclipse.swt.
   * widgets.Composite)
   */
  @Override
  protected Spinner createControl(Composite parent) {
    final Spinner spinner = new Spinner(parent, SWT.NONE);
    spinner.addKeyListener(new KeyAdapter() {
      /*
       * (non-Javadoc)
       *
       * @see org.eclipse.swt.events.KeyAdapter#keyReleased(org.eclipse.swt.
       * events.KeyEvent)
       */
      @Override
      public void keyReleased(KeyEvent e) {
        // Forwards key releases so the base editor's key handling, such as Escape to cancel, still
        // runs.
        keyReleaseOccured(e);
      }
    });
    return spinner;
  }

  /*
   * (non-Javadoc)
   *
   * @see org.eclipse.jface.viewers.CellEditor#doGetValue()
   */
  @Override
  protected Object doGetValue() {
    // The result is a Float when the spinner has digits and an Integer otherwise, so callers see
    // different boxed types depending on the range.
    Spinner spinner = getControl();
    int selection = spinner.getSelection();
    int digits = spinner.getDigits();
    if (digits > 0) {
      return RangeContent.toFloat(selection, digits);
    }
    return selection;
  }

  /*
   * (non-Javadoc)
   *
   * @see org.eclipse.jface.viewers.CellEditor#doSetFocus()
   */
  @Override
  protected void doSetFocus() {
    getControl().setFocus();
  }

  /*
   * (non-Javadoc)
   *
   * @see org.eclipse.jface.viewers.CellEditor#doSetValue(java.lang.Object)
   */
  @Override
  protected void doSetValue(Object value) {
    // A null value leaves the current selection unchanged.
    if (value == null) {
      return;
    }
    Spinner control = getControl();
    // Any non-Number value throws ClassCastException.
    Number number = (Number)value;
    int selection;
    int digits = control.getDigits();
    if (digits > 0) {
      // Scales into spinner units, e.g. 1.25 with 2 digits gives 125. toInt throws
      // IllegalArgumentException when the result does not fit in an int.
      selection = RangeContent.toInt(number.floatValue(), digits);
    } else {
      selection = number.intValue();
    }
    control.setSelection(selection);
  }

  /*
   * (non-Javadoc)
   *
   * @see org.eclipse.jface.viewers.CellEditor#getControl()
   */
  @Override
  public Spinner getControl() {
    return (Spinner)super.getControl();
  }

  /**
   * With a null range, the Spinner keeps its own defaults.
   */
  private void postConstruct(RangeContent range) {
    Spinner spinner = getControl();
    if (range != null) {
      spinner.setDigits(range.getDigits());
      spinner.setMinimum(range.getMinimum());
      spinner.setMaximum(range.getMaximum());
      spinner.setIncrement(range.getIncrement());
    }
  }
}
