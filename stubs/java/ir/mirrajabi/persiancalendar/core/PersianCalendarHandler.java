// Stand-in for PersianCalendarView's PersianCalendarHandler (ir.mirrajabi.persiancalendar, not on
// Maven Central): today's Persian date, the local events added by the app, the highlight settings
// and the day-click listener of one calendar view.
package ir.mirrajabi.persiancalendar.core;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ir.mirrajabi.persiancalendar.core.interfaces.OnDayClickedListener;
import ir.mirrajabi.persiancalendar.core.models.CalendarEvent;
import ir.mirrajabi.persiancalendar.core.models.PersianDate;

public class PersianCalendarHandler {

    private final List<CalendarEvent> localEvents = new ArrayList<>();
    private boolean highlightOfficialEvents = true;
    private boolean highlightLocalEvents = true;
    private int colorEventUnderline = 0xFF4CAF50;
    private OnDayClickedListener onDayClickedListener;

    public PersianDate getToday() {
        return PersianDate.fromCivil(Calendar.getInstance());
    }

    public void addLocalEvent(CalendarEvent event) {
        localEvents.add(event);
    }

    /** The local events added so far, the live list itself. */
    public List<CalendarEvent> getLocalEvents() {
        return localEvents;
    }

    /** The events added for that day, in the order they were added. */
    public List<CalendarEvent> getAllEventsForDay(PersianDate day) {
        List<CalendarEvent> result = new ArrayList<>();
        for (CalendarEvent event : localEvents) {
            if (event.getDate().equals(day)) {
                result.add(event);
            }
        }
        return result;
    }

    public void setHighlightOfficialEvents(boolean highlight) {
        highlightOfficialEvents = highlight;
    }

    public void setHighlightLocalEvents(boolean highlight) {
        highlightLocalEvents = highlight;
    }

    public boolean isHighlightOfficialEvents() {
        return highlightOfficialEvents;
    }

    public boolean isHighlightLocalEvents() {
        return highlightLocalEvents;
    }

    public void setColorEventUnderline(int color) {
        colorEventUnderline = color;
    }

    public int getColorEventUnderline() {
        return colorEventUnderline;
    }

    public void setOnDayClickedListener(OnDayClickedListener listener) {
        onDayClickedListener = listener;
    }

    public OnDayClickedListener getOnDayClickedListener() {
        return onDayClickedListener;
    }
}
