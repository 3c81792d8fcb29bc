/*
 * Shows a dialog with three wheels for picking a Jalali year, month and day, starting at the date
 * held by the given CalendarTool, and reports the result through DatePickerListner. The year wheel
 * covers NoOfYear years either side of today's year. One shared listener on all three wheels calls
 * updateDays, which rebuilds the day wheel to the length of the chosen month and clamps the day.
 * Set builds a new CalendarTool from the three wheels, while Cancel only notifies the listener;
 * neither button dismisses the dialog itself.
 */
package com.ellevio.mobilebankansar.widget.calendar;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.utils.CalendarTool;
import com.ellevio.mobilebankansar.utils.PersianConvertor;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.calendar.wheel.DateNumericAdapter;
import com.ellevio.mobilebankansar.widget.calendar.wheel.OnWheelChangedListener;
import com.ellevio.mobilebankansar.widget.calendar.wheel.StringArrayAdapter;
import com.ellevio.mobilebankansar.widget.calendar.wheel.WheelView;

public class DatePickerJalaliDialog extends Dialog {
    /**
     * Half-width of the year range: the year wheel spans today's year minus and plus this value,
     * and updateDays uses it to turn a wheel index back into a year.
     */
    private int NoOfYear = 40;
    private Context mContex;
    private AnsarTextView title;
    /**
     * Day labels built by the latest updateDays call, one per day of the selected month.
     */
    String[] daysArray;

    public DatePickerJalaliDialog(final Context context,
                                  CalendarTool calendar, final DatePickerListner dtp,
                                  String titles) {
        super(context);
        mContex = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_date_picker, null);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        title = (AnsarTextView) view.findViewById(R.id.date_picker_title);
        title.setText(titles);

        AnsarTextView btnset = (AnsarTextView) view.findViewById(R.id.select);
        AnsarTextView btncancel = (AnsarTextView) view.findViewById(R.id.deny);
        final WheelView yearWheelView = (WheelView) view.findViewById(R.id.year);
        final WheelView monthWheelView = (WheelView) view.findViewById(R.id.month);
        monthWheelView.setCyclic(true);
        final WheelView dayWheelView = (WheelView) view.findViewById(R.id.day);
        dayWheelView.setCyclic(true);

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Shared by all three wheels, so any change to year, month or day rebuilds the day list
        // for the new combination.
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays(yearWheelView, monthWheelView, dayWheelView);
            }
        };
        dayWheelView.addChangingListener(listener);
        CalendarTool todayCal = new CalendarTool();
        int todayMonth = todayCal.getIranianMonth();
        int curMonth = calendar.getIranianMonth();
        String[] months = {"\u0641\u0631\u0648\u0631\u062f\u064a\u0646",
                "\u0627\u0631\u062f\u064a\u0628\u0647\u0634\u062a", "\u062e\u0631\u062f\u0627\u062f",
                "\u062a\u064a\u0631", "\u0645\u0631\u062f\u0627\u062f", "\u0634\u0647\u0631\u064a\u0648\u0631",
                "\u0645\u0647\u0631", "\u0622\u0628\u0627\u0646", "\u0622\u0630\u0631", "\u062f\u06cc",
                "\u0628\u0647\u0645\u0646", "\u0627\u0633\u0641\u0646\u062f"};
        // The month array is zero-based, so the wheel index is the month minus one; the third
        // argument marks today's month as the item to highlight.
        monthWheelView.setViewAdapter(new StringArrayAdapter(context, months, todayMonth - 1));

        monthWheelView.setCurrentItem(curMonth - 1);
        monthWheelView.addChangingListener(listener);

        int curYear = calendar.getIranianYear();
        int year = todayCal.getIranianYear();
        // With NoOfYear 40 and today's year Y, the adapter spans Y-40 to Y+40, which is 81 items,
        // and the last argument 40 is the index of Y itself.
        yearWheelView.setViewAdapter(new DateNumericAdapter(context,
                year - NoOfYear,
                year + NoOfYear, NoOfYear));

        // Converts the starting year to an index, so year Y+3 gives (Y+3)-(Y-40) = 43; a year
        // outside the range gives an index outside 0..80.
        yearWheelView.setCurrentItem(curYear - (year - NoOfYear));
        yearWheelView.addChangingListener(listener);
        // The day wheel needs an adapter of the right length before its position is set, so
        // updateDays runs first and only then is the calendar's day selected, minus one for the
        // zero-based index.
        updateDays(yearWheelView, monthWheelView, dayWheelView);
        dayWheelView.setCurrentItem(calendar.getIranianDay() - 1);
        btnset.setTextColor(mContex.getResources().getColor(R.color.color8));
        btnset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalendarTool c = new CalendarTool();
                // The year is parsed from the selected item's label text rather than computed from
                // the index, so Integer.valueOf must accept whatever that label holds.
                TextView yearCurrItemTxt =
                        (TextView) yearWheelView.getItemView(yearWheelView.getCurrentItem());
                String yearCurrItemStr = (String) yearCurrItemTxt.getText();

                c.setIranianDate(Integer.valueOf(yearCurrItemStr),
                        (monthWheelView.getCurrentItem()+1),
                        (dayWheelView.getCurrentItem()+1));
                dtp.OnDoneButton(DatePickerJalaliDialog.this, c);

            }
        });
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dtp.OnCancelButton(DatePickerJalaliDialog.this);
            }
        });
    }

    /**
     * Picks the month length from the month index: indexes 0 to 5 give 31, 6 to 10 give 30, and 11
     * gives 30 in a leap year or 29 otherwise, where the year is a new CalendarTool's year minus
     * NoOfYear plus the year index. It then installs a new day adapter, clamps the day and returns
     * a CalendarTool set to the year label, month and day.
     */
    CalendarTool updateDays(WheelView year, WheelView month, WheelView day) {
        CalendarTool calendar = new CalendarTool();
        int maxDays;
        if (month.getCurrentItem() == 11) {

            if (calendar.IsLeap(calendar.getIranianYear() - NoOfYear + year.getCurrentItem())) {
                daysArray = new String[30];
                maxDays = 30;
            } else {
                daysArray = new String[29];
                maxDays = 29;
            }
        } else if (month.getCurrentItem() > 5 && month.getCurrentItem() < 11) {
            daysArray = new String[30];
            maxDays = 30;
        } else {
            daysArray = new String[31];
            maxDays = 31;
        }
        for (int i = 0; i < daysArray.length; i++) {
            daysArray[i] = PersianConvertor.latinNumberToPersian
                    (String.valueOf(i+1));
        }


        TextView yearCurrItemTxt =
                (TextView) year.getItemView(year.getCurrentItem());
        String yearCurrItemStr = (String) yearCurrItemTxt.getText();

        day.setViewAdapter(new StringArrayAdapter(
                mContex, daysArray, calendar.getIranianDay() - 1));
        // Keeps the day in range when the month gets shorter: day 31 (index 30) moved to a 30-day
        // month gives min(30, 31) = 30, which is index 29.
        int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay - 1, true);

        calendar.setIranianDate(Integer.valueOf(yearCurrItemStr), month.getCurrentItem()+1, day.getCurrentItem()+1);

        return calendar;
    }

    /**
     * Callbacks for the two buttons; each receives this dialog so the caller can close it.
     */
    public interface DatePickerListner {
        public abstract void OnDoneButton(Dialog datedialog, CalendarTool c);

        public abstract void OnCancelButton(Dialog datedialog);
    }
}
