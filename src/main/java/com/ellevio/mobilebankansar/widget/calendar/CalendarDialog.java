package com.ellevio.mobilebankansar.widget.calendar;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.utils.PersianDate;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.calendar.wheel.ArrayWheelAdapter;
import com.ellevio.mobilebankansar.widget.calendar.wheel.NumberWheelAdapter;
import com.ellevio.mobilebankansar.widget.calendar.wheel.NumericWheelAdapter;
import com.ellevio.mobilebankansar.widget.calendar.wheel.OnWheelChangedListener;
import com.ellevio.mobilebankansar.widget.calendar.wheel.WheelView;

/**
 * Jalali date picker with year, month and day wheels, opened on the given date. The day wheel
 * holds as many days as the chosen month has. The listener gets the picked date or the cancel;
 * it closes the dialog itself.
 */
public class CalendarDialog extends Dialog {

    /**
     * The year wheel spans this many years either side of the given date's year.
     */
    private static final int YEARS_AROUND = 40;
    private static final String[] MONTHS = {"\u0641\u0631\u0648\u0631\u062f\u06cc\u0646",
            "\u0627\u0631\u062f\u06cc\u0628\u0647\u0634\u062a", "\u062e\u0631\u062f\u0627\u062f",
            "\u062a\u06cc\u0631", "\u0645\u0631\u062f\u0627\u062f", "\u0634\u0647\u0631\u06cc\u0648\u0631",
            "\u0645\u0647\u0631", "\u0622\u0628\u0627\u0646", "\u0622\u0630\u0631", "\u062f\u06cc",
            "\u0628\u0647\u0645\u0646", "\u0627\u0633\u0641\u0646\u062f"};

    private final WheelView yearWheel, monthWheel, dayWheel;
    private final int firstYear;

    public CalendarDialog(Context context, PersianDate date, final CalendarDialogListener listener, String title) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_date_picker, null);
        setContentView(view);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ((AnsarTextView) view.findViewById(R.id.date_picker_title)).setText(title);
        yearWheel = (WheelView) view.findViewById(R.id.year);
        monthWheel = (WheelView) view.findViewById(R.id.month);
        dayWheel = (WheelView) view.findViewById(R.id.day);

        firstYear = date.getYear() - YEARS_AROUND;
        yearWheel.setViewAdapter(new NumberWheelAdapter(context, firstYear, date.getYear() + YEARS_AROUND, YEARS_AROUND));
        yearWheel.setCurrentItem(YEARS_AROUND);
        monthWheel.setViewAdapter(new ArrayWheelAdapter<String>(context, MONTHS));
        monthWheel.setCyclic(true);
        monthWheel.setCurrentItem(date.getMonth() - 1);
        dayWheel.setCyclic(true);
        updateDays();
        dayWheel.setCurrentItem(date.getDay() - 1);

        OnWheelChangedListener daysUpdater = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays();
            }
        };
        yearWheel.addChangingListener(daysUpdater);
        monthWheel.addChangingListener(daysUpdater);

        view.findViewById(R.id.select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDateSelected(CalendarDialog.this, getSelectedDate());
            }
        });
        view.findViewById(R.id.deny).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel(CalendarDialog.this);
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancel(CalendarDialog.this);
            }
        });
    }

    /**
     * The date the wheels show.
     */
    PersianDate getSelectedDate() {
        PersianDate date = new PersianDate();
        date.setDate(firstYear + yearWheel.getCurrentItem(), monthWheel.getCurrentItem() + 1, dayWheel.getCurrentItem() + 1);
        return date;
    }

    /**
     * Months 1 to 6 have 31 days, 7 to 11 have 30, and Esfand 30 in a leap year, else 29. A day
     * past the month's end moves to its last day.
     */
    private void updateDays() {
        int year = firstYear + yearWheel.getCurrentItem();
        int month = monthWheel.getCurrentItem() + 1;
        int days = month <= 6 ? 31 : month <= 11 ? 30 : new PersianDate().isLeapYear(year) ? 30 : 29;
        int day = dayWheel.getCurrentItem();
        dayWheel.setViewAdapter(new NumericWheelAdapter(getContext(), 1, days));
        dayWheel.setCurrentItem(Math.min(day, days - 1));
    }

    public interface CalendarDialogListener {
        void onDateSelected(Dialog dialog, PersianDate date);

        void onCancel(Dialog dialog);
    }
}
