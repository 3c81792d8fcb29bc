// Stand-in for PersianCalendarView (ir.mirrajabi.persiancalendar, not on Maven Central): draws one
// Persian month as a grid of days (Saturday first, right to left), marks days with events
// (holidays in red when official events are highlighted, others underlined when local events
// are), reports a tapped day to the handler's listener and a shown month to its own listener.
package ir.mirrajabi.persiancalendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.List;

import ir.mirrajabi.persiancalendar.core.PersianCalendarHandler;
import ir.mirrajabi.persiancalendar.core.interfaces.OnMonthChangedListener;
import ir.mirrajabi.persiancalendar.core.models.CalendarEvent;
import ir.mirrajabi.persiancalendar.core.models.PersianDate;

public class PersianCalendarView extends View {

    private final PersianCalendarHandler handler = new PersianCalendarHandler();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnMonthChangedListener onMonthChangedListener;
    private int year;
    private int month;

    public PersianCalendarView(Context context) {
        this(context, null);
    }

    public PersianCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        PersianDate today = handler.getToday();
        year = today.getYear();
        month = today.getMonth();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public PersianCalendarHandler getCalendar() {
        return handler;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        onMonthChangedListener = listener;
    }

    /** Redraws the shown month with the current events and settings. */
    public void update() {
        invalidate();
    }

    /** Shows the month of the date and reports it to the month listener. */
    public void goToDate(PersianDate date) {
        year = date.getYear();
        month = date.getMonth();
        if (onMonthChangedListener != null) {
            onMonthChangedListener.onChanged(new PersianDate(year, month, 1));
        }
        invalidate();
    }

    /** Column (0 = Saturday) of the first day of the shown month. */
    private int firstColumn() {
        Calendar civil = Calendar.getInstance();
        PersianDate first = PersianDate.fromCivil(civil);
        // walk back from today to day 1 of the shown month
        int guard = 0;
        while (!(first.getYear() == year && first.getMonth() == month && first.getDayOfMonth() == 1) && guard++ < 40000) {
            int diff = (first.getYear() - year) * 12 + first.getMonth() - month;
            civil.add(Calendar.DAY_OF_MONTH, diff > 0 || (diff == 0 && first.getDayOfMonth() > 1) ? -1 : 1);
            first = PersianDate.fromCivil(civil);
        }
        return civil.get(Calendar.DAY_OF_WEEK) % 7; // Saturday = 0
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (width == 0) width = (int) (7 * 40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(width, resolveSize(width * 6 / 7, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellW = getWidth() / 7f, cellH = getHeight() / 6f;
        int column = firstColumn();
        int length = PersianDate.monthLength(year, month);
        for (int day = 1; day <= length; day++) {
            int cell = column + day - 1;
            float cx = getWidth() - (cell % 7 + 0.5f) * cellW;
            float cy = (cell / 7 + 0.5f) * cellH;
            List<CalendarEvent> events = handler.getAllEventsForDay(new PersianDate(year, month, day));
            boolean holiday = false;
            for (CalendarEvent event : events) holiday |= event.isHoliday();
            textPaint.setColor(holiday && handler.isHighlightOfficialEvents() ? Color.RED : Color.BLACK);
            canvas.drawText(String.valueOf(day), cx, cy + textPaint.getTextSize() / 3, textPaint);
            if (!events.isEmpty() && handler.isHighlightLocalEvents()) {
                markPaint.setColor(handler.getColorEventUnderline());
                canvas.drawRect(cx - cellW / 4, cy + cellH / 3, cx + cellW / 4, cy + cellH / 3 + 3, markPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        int col = (int) ((getWidth() - event.getX()) / (getWidth() / 7f));
        int row = (int) (event.getY() / (getHeight() / 6f));
        int day = row * 7 + col - firstColumn() + 1;
        if (day >= 1 && day <= PersianDate.monthLength(year, month) && handler.getOnDayClickedListener() != null) {
            performClick();
            handler.getOnDayClickedListener().onClick(new PersianDate(year, month, day));
        }
        return true;
    }
}
