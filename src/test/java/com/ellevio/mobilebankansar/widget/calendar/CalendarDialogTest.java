package com.ellevio.mobilebankansar.widget.calendar;

import com.ellevio.mobilebankansar.AppProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.utils.PersianDate;
import com.ellevio.mobilebankansar.widget.calendar.wheel.WheelView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalendarDialogTest {

    @Rule
    public final AppProcess process = new AppProcess();

    private PersianDate picked;

    @Test
    public void esfandHasThirtyDaysOnlyInALeapYear() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PersianDate start = new PersianDate();
        start.setDate(1403, 12, 30);
        CalendarDialog dialog = new CalendarDialog(activity, start, new CalendarDialog.CalendarDialogListener() {
            @Override
            public void onDateSelected(Dialog d, PersianDate date) {
                picked = date;
            }

            @Override
            public void onCancel(Dialog d) {
            }
        }, "date");
        dialog.show();
        WheelView year = (WheelView) dialog.findViewById(R.id.year);
        WheelView day = (WheelView) dialog.findViewById(R.id.day);
        assertEquals(29, day.getCurrentItem());

        // 1402 is not leap: day 30 of Esfand moves to the 29th.
        year.setCurrentItem(year.getCurrentItem() - 1);
        assertEquals(28, day.getCurrentItem());
        dialog.findViewById(R.id.select).performClick();
        assertNotNull(picked);
        assertEquals(1402, picked.getYear());
        assertEquals(12, picked.getMonth());
        assertEquals(29, picked.getDay());

        // The month wheel is cyclic: before Farvardin comes Esfand.
        WheelView month = (WheelView) dialog.findViewById(R.id.month);
        month.setCurrentItem(0);
        month.setCurrentItem(-1);
        assertEquals(11, month.getCurrentItem());
    }
}
