// Stand-in for PersianCalendarView's day-click listener (ir.mirrajabi.persiancalendar).
package ir.mirrajabi.persiancalendar.core.interfaces;

import ir.mirrajabi.persiancalendar.core.models.PersianDate;

public interface OnDayClickedListener {
    void onClick(PersianDate date);
}
