package org.eclipse.nebula.widgets.cdatetime;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;

/**
 * Stand-in for Nebula's date and time picker: SWT's {@link DateTime} calendar for the date and a
 * second {@link DateTime} for the time of day.
 */
public class CDateTime extends Composite {
    private final DateTime date;
    private final DateTime time;

    /**
     * @param style
     *            Nebula's style bits; the stand-in always shows a calendar and a time field
     */
    public CDateTime(Composite parent, int style) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(1, false));
        date = new DateTime(this, SWT.CALENDAR);
        time = new DateTime(this, SWT.TIME);
    }

    /**
     * A null selection throws here, because Calendar.setTime needs a date, whereas Nebula's
     * CDateTime takes null to clear the field.
     */
    public void setSelection(Date selection) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(selection);
        date.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        time.setTime(calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
    }

    /**
     * @return the chosen date and time of day, to the second
     */
    public Date getSelection() {
        // This never gives null, because the two DateTime fields always hold a value, whereas
        // Nebula's CDateTime returns null when nothing is selected.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(date.getYear(), date.getMonth(), date.getDay(),
                time.getHours(), time.getMinutes(), time.getSeconds());
        return calendar.getTime();
    }

    /**
     * The listener hears every change of the date or of the time.
     */
    public void addSelectionListener(SelectionListener listener) {
        date.addSelectionListener(listener);
        time.addSelectionListener(listener);
    }
}
