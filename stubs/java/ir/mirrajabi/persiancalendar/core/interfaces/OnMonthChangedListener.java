// Stand-in for PersianCalendarView's month-change listener (ir.mirrajabi.persiancalendar).
package ir.mirrajabi.persiancalendar.core.interfaces;

import ir.mirrajabi.persiancalendar.core.models.PersianDate;

public interface OnMonthChangedListener {
    void onChanged(PersianDate date);
}
