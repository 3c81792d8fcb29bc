/*
 * Shows a Persian calendar of loan-installment and cheque due dates and their reminder days, with
 * a type spinner choosing between them. Picking a type clears the calendar's local events and
 * starts either the loan path (loadActiveLoans, then loadLoanReminders for each active loan) or
 * the cheque path (loadChequeReminders). Each path runs its bank requests and database reads in a
 * BackgroundTask. It then switches to the UI thread to add events, fill the month and year lists,
 * jump to today and show the calendar. Every event title starts with the tag MobileBankDate and a
 * bar, and the day-click handler lists only events carrying that tag. The calendar handler and
 * lastYear are shared by both paths and keep their state across type switches.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.SpinnerBeanAdapter;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.ChequeReminderBean;
import com.ellevio.mobilebankansar.model.SpinnerBean;
import com.ellevio.mobilebankansar.model.room.ChequeBookRoom;
import com.ellevio.mobilebankansar.model.room.ChequePageRoom;
import com.ellevio.mobilebankansar.model.room.LoanInstallmentRoom;
import com.ellevio.mobilebankansar.model.room.LoanRoom;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.utils.PersianDate;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.CircularProgress;
import com.ellevio.mobilebankansar.widget.calendar.CalendarDialog;
import com.ellevio.mobilebankansar.widget.dynamicPass.AnsarButtonDynamicPass;

import ir.mirrajabi.persiancalendar.PersianCalendarView;
import ir.mirrajabi.persiancalendar.core.interfaces.OnDayClickedListener;
import ir.mirrajabi.persiancalendar.core.interfaces.OnMonthChangedListener;
import ir.mirrajabi.persiancalendar.core.models.CalendarEvent;

import java.util.ArrayList;
import java.util.List;

public class ReminderFragment extends MainBaseFragment {

    private AnsarSpinnerView typeSpinner;
    private AnsarButtonDynamicPass submitButton;
    private PersianCalendarView calendarView;
    private CircularProgress progressBar;
    private AnsarTextView monthText;
    private AnsarTextView yearText;
    private RelativeLayout calendarTitleLayout;
    /**
     * Created in onCreateView; shown at the start of each load and dismissed when that load's
     * UI-thread step finishes or fails.
     */
    Dialog progressDialog;
    private AnsarSpinnerView monthSpinner;
    private AnsarSpinnerView yearSpinner;
    final List<SpinnerBean> typeItems = new ArrayList<>();
    /**
     * Replaced by the database rows of whichever loan number was loaded last.
     */
    List<LoanInstallmentRoom> loanInstallments = new ArrayList<>();
    List<LoanInstallmentRoom> installmentBuffer = new ArrayList<>();
    /**
     * Event handler of calendarView, assigned in onCreateView; it stays null until then. Both load
     * paths add local events to it, and the type spinner clears them before each switch.
     */
    private ir.mirrajabi.persiancalendar.core.PersianCalendarHandler calendarEvents = null;
    /**
     * Set to true by loadActiveLoans and to false by loadChequeReminders.
     */
    private boolean loanMode = true;

    final List<SpinnerBean> monthItems = new ArrayList<>();
    final List<SpinnerBean> yearItems = new ArrayList<>();

    /**
     * lastYear is the largest due-date year seen so far and only grows, across loans, cheques and
     * type switches; populateSpinnerItems uses it as the end of the year range. selectedYear and
     * selectedMonth come from today in updateSelectedDate or from a date picked in the calendar
     * dialog.
     */
    private int lastYear, selectedYear;
    private int selectedMonth;
    /**
     * Initial date handed to CalendarDialog; overwritten with each picked date, so the dialog
     * reopens on the last pick.
     */
    final PersianDate selectedDate = new PersianDate();
    /**
     * Every call here goes through calendarEvents, so this must run after onCreateView assigns it.
     * It also hides the calendar until a load completes.
     */
    private void setupCalendarListeners() {
        calendarEvents.setHighlightOfficialEvents(true);
        calendarEvents.setHighlightLocalEvents(false);
        calendarView.update();
        calendarEvents.setOnDayClickedListener(new OnDayClickedListener() {
            @Override
            public void onClick(ir.mirrajabi.persiancalendar.core.models.PersianDate date) {
                // A day with no events at all gives no message.
                List<CalendarEvent> items = calendarEvents.getAllEventsForDay(date);
                if (items.size() == 0) {
                    return;
                }
                String desc = "";
                // Only events tagged by this app are listed
                for (CalendarEvent event : items) {
                    // split takes a regex, so the bar is escaped; "MobileBankDate|text" gives
                    // ["MobileBankDate", "text"] and the text joins the message, while titles
                    // without the tag, such as official events, are skipped.
                    final String[] splitList = event.getTitle().split("\\|");
                    if (splitList.length >= 2 && splitList[0].equals("MobileBankDate")) {
                        desc += splitList[1] + "\n";
                    }

                }
                // Stays empty when the day holds only untagged events, and then no message is
                // shown.
                if (!desc.equals("")) {
                    String date_desc = "تاریخ : ";
                    // Numbers are not zero-padded, so a clicked day renders as, for example,
                    // 1402/7/5.
                    date_desc += date.getYear() + "/" + date.getMonth() + "/" + date.getDayOfMonth() + "\n";
                    AppUtils.showTitledMessage(getActivity(), "توضیحات", date_desc + desc, Toast.LENGTH_LONG);
                }
            }
        });

        calendarView.setVisibility(View.GONE);
        calendarTitleLayout.setVisibility(View.GONE);

        calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onChanged(ir.mirrajabi.persiancalendar.core.models.PersianDate date) {
                // Converts the library date to the app's PersianDate only to get the month name
                // for the header.
                final PersianDate newDate = new PersianDate();
                newDate.setDate(date.getYear(), date.getMonth(), date.getDayOfMonth());
                yearText.setText(String.valueOf(date.getYear()));
                monthText.setText(newDate.getMonthName());
            }
        });
    }

    /**
     * Requests the loan's installments from the bank service, then reads that loan's installments
     * from the local database. Only installments with status NOT_PAID_BEFORE_MATURITY get a
     * highlighted due-date event, plus reminder-day events via addLoanReminders when reminder_time
     * holds a range. A ServiceException from the request skips all events, dismisses the dialog
     * and shows its message. loadActiveLoans calls this once per active loan, so several of these
     * tasks can run at once, all adding to the same handler.
     */
    private void loadLoanReminders(final String loan_number) {
        progressDialog.show();
        calendarView.setVisibility(View.GONE);
        calendarTitleLayout.setVisibility(View.GONE);
        typeItems.clear();
        installmentBuffer.clear();
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public void run() {
                try {
                    BankService.getService(getActivity()).requestLoanInstallments(loan_number);
                    loanInstallments = HamrahBankAnsarApplication.getInstance().getDatabase().loanInstallmentDao().selectByLoanNumber(loan_number);

                    for (LoanInstallmentRoom ir : loanInstallments) {
                        if (ir.getPay_status() == LoanInstallmentRoom.Status.NOT_PAID_BEFORE_MATURITY) {
                            final PersianDate date = ir.getPayCalendar();
                            calendarEvents.addLocalEvent(new CalendarEvent(new ir.mirrajabi.persiancalendar.core.models.PersianDate(date.getYear(), date.getMonth(), date.getDay()), "MobileBankDate|" + "سر رسید قسط برای تسهیلات به شماره : " + loan_number, true));
                            AppUtils.logDebug("last year = " + lastYear);
                            // Keeps the maximum year; with due dates in 1402 and 1404, lastYear
                            // ends at 1404 (if not already higher).
                            if (date.getYear() > lastYear) {
                                lastYear = date.getYear();
                            }
                            AppUtils.logDebug("last year = " + lastYear);
                            if (ir.getReminder_time() != null && !ir.getReminder_time().equals("")) {
                                // Spaces are removed before splitting on الی, so "1402/07/01 الی
                                // 1402/07/05" gives ["1402/07/01", "1402/07/05"], the y/m/d form
                                // parseDate expects; fewer than two parts adds no reminders.
                                final String[] times = ir.getReminder_time().replace(" ", "").split("الی");
                                if (times.length >= 2) {
                                    final String firstTime = times[0];
                                    final String lastTime = times[1];

                                    AppUtils.logDebug("firstTime = " + firstTime + " lastTime = " + lastTime);
                                    // Only the element count of the JSON array is used, as the
                                    // number of reminder days; a null parse counts as 0, which
                                    // adds no reminder days.
                                    final ArrayList<Integer> job_ids = new Gson().fromJson(ir.getReminder_job_ids(), ArrayList.class);
                                    AppUtils.logDebug("job_id size = " + (job_ids == null ? 0 : job_ids.size()));
                                    addLoanReminders(firstTime, lastTime, job_ids == null ? 0 : job_ids.size(), loan_number);
                                }
                            }
                        }
                    }
                    // Views can only be touched on the UI thread, so showing the calendar and
                    // dismissing the dialog happen there after all events are added.
                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            populateSpinnerItems();
                            updateSelectedDate();
                            calendarView.setVisibility(View.VISIBLE);
                            calendarTitleLayout.setVisibility(View.VISIBLE);
                            calendarView.update();
                            progressDialog.dismiss();
                        }
                    });
                } catch (final ServiceException exception) {
                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.logException(exception);
                            progressDialog.dismiss();
                            AppUtils.showMessage(getActivity(), exception.getMessage(), Toast.LENGTH_SHORT);
                        }
                    });
                }
            }
        });
    }

    /**
     * Adds one event per day starting at firstTime, for at most job_ids days, and stops before
     * reaching lastTime. A day is counted even when it gets no event because it is already past.
     * For example, with 1402/7/1 to 1402/7/5 and 10 ids, days 1 to 4 get events and the loop
     * breaks on day 5. With 3 ids, only days 1 to 3 get events.
     */
    private void addLoanReminders(final String firstTime, final String lastTime, int job_ids, String loan_number) {
        final PersianDate fd = parseDate(firstTime);
        final PersianDate ld = parseDate(lastTime);
        // A separate object from fd, because nextDay is advanced in the loop.
        final PersianDate nextDay = parseDate(firstTime);
        if (fd == null || ld == null) {
            return;
        }

        for (int i = 0; i < job_ids; i++) {
            // Compared in milliseconds; the end day itself never gets an event.
            if (nextDay.getCalendar().getTimeInMillis() == ld.getCalendar().getTimeInMillis()) {
                break;
            }
            // The day gets an event only when isFirstDateAfter does not report today's formatted
            // date as after it.
            if (!AppUtils.isFirstDateAfter(new PersianDate().getFormattedDate(), nextDay.getFormattedDate())) {
                calendarEvents.addLocalEvent(new CalendarEvent(new ir.mirrajabi.persiancalendar.core.models.PersianDate(nextDay.getYear(), nextDay.getMonth(), nextDay.getDay()),
                        "MobileBankDate|"
                                + "یادآور قسط برای تسهیلات به شماره : " + loan_number, false));
                // Sets the handler's underline colour to green1 each time a reminder event is
                // added.
                calendarEvents.setColorEventUnderline(getResources().getColor(R.color.green1));
            }
            AppUtils.logDebug("nextDay = " + fd.getFormattedDate());
            nextDay.advanceOneDay();
        }
    }

    /**
     * Parses "y/m/d" into a new PersianDate, e.g. "1402/7/15" gives year 1402, month 7, day 15. A
     * null string, fewer than three parts or a non-numeric part is logged, and the method returns
     * null for callers to check.
     */
    private PersianDate parseDate(String date) {
        try {
            String arr[] = date.split("/");
            int y = Integer.parseInt(arr[0]);
            int m = Integer.parseInt(arr[1]);
            int d = Integer.parseInt(arr[2]);

            PersianDate pd = new PersianDate();
            pd.setDate(y, m, d);
            return pd;
        } catch (Exception ex) {
            AppUtils.logException(ex);
            return null;
        }
    }

    /**
     * The two entries are loans then cheques; the listener goes by position, with 0 loading loans
     * and any other position loading cheques.
     */
    private void setupTypeSpinner() {
        final List<SpinnerBean> items = new ArrayList<>();
        items.add(new SpinnerBean("تسهیلات", "loan"));
        items.add(new SpinnerBean("چک", "cheque"));
        SpinnerBeanAdapter adapter = new SpinnerBeanAdapter(getActivity(), R.layout.row_spinner, items);
        typeSpinner.setAdapter(adapter);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The calendar stays hidden while the new type loads, and the load path shows it
                // again.
                calendarView.setVisibility(View.GONE);
                calendarTitleLayout.setVisibility(View.GONE);
                // Drops the events of the type shown before, so loan and cheque events neither
                // mix nor repeat.
                calendarEvents.getLocalEvents().clear();
                if (i == 0) {
                    loadActiveLoans();
                } else
                    loadChequeReminders();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
    /**
     * Works like addLoanReminders, but lastTime only has to parse and does not stop the loop. It
     * adds events for job_ids consecutive days from firstTime, skipping days that isFirstDateAfter
     * puts before today. For example, 3 ids from 1402/7/1 cover 7/1, 7/2 and 7/3.
     */
    private void addChequeReminders(final String firstTime, final String lastTime, int job_ids, String chequeNumber) {
        final PersianDate fd = parseDate(firstTime);
        final PersianDate ld = parseDate(lastTime);
        final PersianDate nextDay = parseDate(firstTime);
        if (fd == null || ld == null || nextDay == null) {
            return;
        }

        for (int i = 0; i < job_ids; i++) {
            if (!AppUtils.isFirstDateAfter(new PersianDate().getFormattedDate(), nextDay.getFormattedDate())) {
                calendarEvents.addLocalEvent(new CalendarEvent(new ir.mirrajabi.persiancalendar.core.models.PersianDate(nextDay.getYear(), nextDay.getMonth(), nextDay.getDay()),
                        "MobileBankDate|"
                                + "یادآور برگه چک به شماره : " + chequeNumber, false));
            }
            AppUtils.logDebug("nextDay = " + fd.getFormattedDate());
            nextDay.advanceOneDay();
        }
    }

    /**
     * Reads the chosen loans from the database in the background. On the UI thread it calls
     * loadLoanReminders for each loan with status ACTIVE, and each call shows the dialog again and
     * starts its own task. An empty list shows the no-loan message; the second runnable still
     * runs, but its loop does nothing.
     */
    private void loadActiveLoans() {
        progressDialog.show();
        loanMode = true;
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public void run() {
                final List<LoanRoom> loanList = HamrahBankAnsarApplication.getInstance().getDatabase().loanDao().selectChosen();
                if (loanList.size() == 0) {
                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            AppUtils.showMessageRes(getActivity(), R.string.error_no_loan_for_reminder, Toast.LENGTH_LONG);
                        }
                    });
                }
                TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        for (LoanRoom lr : loanList) {
                            if (lr.getStatus() != LoanRoom.Status.ACTIVE) {
                                continue;
                            }
                            loadLoanReminders(lr.getLoanNumber());
                        }
                    }
                });
            }
        });
    }
    /**
     * Builds "y/m/d" from the handler's today and resets selectedYear and selectedMonth to it; if
     * today is 1402/7/15, the string is "1402/7/15".
     */
    private void updateSelectedDate() {
        String dateString = "";
        dateString += calendarEvents.getToday().getYear() + "/";
        dateString += calendarEvents.getToday().getMonth() + "/";
        dateString += calendarEvents.getToday().getDayOfMonth();
        selectedMonth = calendarEvents.getToday().getMonth();
        selectedYear = calendarEvents.getToday().getYear();
        showDate(dateString);
    }

    /**
     * Jumps to day 1 of the selected month; selectedYear 1403 and selectedMonth 2 give "1403/2/1".
     */
    private void showCurrentMonthStart() {
        String dateString = "";
        dateString += selectedYear + "/";
        dateString += selectedMonth + "/";
        dateString += "1";
        showDate(dateString);
    }

    /**
     * Parses a "y/m/d" string, sets the year and month-name header and moves the calendar there.
     * Any parse failure is logged and leaves the views unchanged.
     */
    private void showDate(String date) {
        try {
            String arr[] = date.split("/");
            int y = Integer.parseInt(arr[0]);
            int m = Integer.parseInt(arr[1]);
            int d = Integer.parseInt(arr[2]);
            final PersianDate pd = new PersianDate();
            pd.setDate(y, m, d);

            yearText.setText(String.valueOf(y));
            monthText.setText(pd.getMonthName());
            calendarView.goToDate(new ir.mirrajabi.persiancalendar.core.models.PersianDate(y, m, d));

        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
    }
    /**
     * For each chosen cheque book, requests its status from the bank, then reads that book's pages
     * from the database and keeps pages whose status is USED. Books with kept pages become
     * ChequeReminderBean entries. An exception anywhere in this loop shows its message and returns
     * before any event is added. Events are added on the UI thread.
     */
    private void loadChequeReminders() {
        progressDialog.show();
        loanMode = false;
        calendarView.setVisibility(View.GONE);
        calendarTitleLayout.setVisibility(View.GONE);
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public void run() {

                final List<ChequeReminderBean> reminders = new ArrayList<>();
                try {
                    final List<ChequeBookRoom> chequeBooks = HamrahBankAnsarApplication.getInstance().getDatabase().chequeBookDao().selectChosen();
                    // With no chosen books, the no-cheque-book message is shown here, and the
                    // final runnable still runs with an empty list.
                    if (chequeBooks.size() > 0) {
                        for (final ChequeBookRoom chequeBook : chequeBooks) {
                            BankService.getService(getActivity()).requestChequeStatus(chequeBook.getDeposite_number(), chequeBook.getNumber());
                            final List<ChequePageRoom> cheques = HamrahBankAnsarApplication.getInstance().getDatabase().chequePageDao().selectByBookSerial(chequeBook.getNumber());
                            final List<ChequePageRoom> unusedCheques = new ArrayList<>();
                            for (final ChequePageRoom cp : cheques) {
                                if (cp.getStatus() == ChequePageRoom.Status.USED) {
                                    unusedCheques.add(cp);
                                }
                            }
                            if (unusedCheques.size() > 0) {
                                final ChequeReminderBean reminder = new ChequeReminderBean();
                                reminder.setChequeBook(chequeBook);
                                reminder.setCheques(unusedCheques);
                                reminders.add(reminder);
                            }
                        }
                    } else {
                        TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                AppUtils.showMessageRes(getActivity(), R.string.error_no_cheque_book_for_reminder, Toast.LENGTH_LONG);
                            }
                        });
                    }
                } catch (final Exception ex) {
                    AppUtils.logException(ex);
                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            AppUtils.showMessage(getActivity(), ex.getMessage(), Toast.LENGTH_LONG);
                        }
                    });
                    return;
                }
                // Runs after every path above except a failed request. With nothing collected it shows the
                // no-unused-cheque message, even after the no-cheque-book message.
                TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        if (reminders.size() > 0) {
                            for (final ChequeReminderBean rem : reminders) {
                                for (final ChequePageRoom cq : rem.getCheques()) {
                                    // A page without job ids is skipped entirely, including its
                                    // due-date event.
                                    if (cq.getReminder_job_ids() == null || cq.getReminder_job_ids().length() <= 0) {
                                        continue;
                                    }
                                    // reminder_cheque_time holds the due date; it becomes a
                                    // highlighted event and also raises lastYear.
                                    final PersianDate date = parseDate(cq.getReminder_cheque_time());
                                    calendarEvents.addLocalEvent(new CalendarEvent(new ir.mirrajabi.persiancalendar.core.models.PersianDate(date.getYear(), date.getMonth(), date.getDay()), "MobileBankDate|" + "سررسید برگه چک به شماره : " + cq.getNumber(), true));
                                    AppUtils.logDebug("last year = " + lastYear);
                                    if (date.getYear() > lastYear) {
                                        lastYear = date.getYear();
                                    }
                                    AppUtils.logDebug("last year = " + lastYear);
                                    if (cq.getReminder_time() == null || cq.getReminder_time().equals("")) {
                                        continue;
                                    }
                                    // Same "start الی end" split as the loan path; the number of
                                    // days comes from the job id array's size.
                                    final String[] times = cq.getReminder_time().replace(" ", "").split("الی");
                                    if (times.length >= 2) {
                                        final String firstTime = times[0];
                                        final String lastTime = times[1];

                                        AppUtils.logDebug("firstTime = " + firstTime + " lastTime = " + lastTime);
                                        final ArrayList<Integer> job_ids = new Gson().fromJson(cq.getReminder_job_ids(), ArrayList.class);
                                        AppUtils.logDebug("job_id size = " + job_ids.size());
                                        addChequeReminders(firstTime, lastTime, job_ids.size(), cq.getNumber());
                                    }
                                }
                            }
                            // The calendar is shown only when at least one book had pages kept,
                            // even if every page was skipped above.
                            populateSpinnerItems();
                            updateSelectedDate();
                            calendarView.setVisibility(View.VISIBLE);
                            calendarTitleLayout.setVisibility(View.VISIBLE);
                            calendarView.update();
                            progressDialog.dismiss();
                        } else {
                            AppUtils.showMessage(getActivity(), getString(R.string.error_no_unused_cheque), Toast.LENGTH_LONG);

                        }
                    }
                });
            }
        });
    }

    /**
     * Month values are the numbers 1 to 12 as strings, in Persian calendar order. The years run
     * from calendarEvents.getToday().getYear() up to lastYear inclusive. The range is empty when lastYear is
     * smaller.
     */
    private void populateSpinnerItems() {
        monthItems.add(new SpinnerBean("فروردین", "1"));
        monthItems.add(new SpinnerBean("اردیبهشت", "2"));
        monthItems.add(new SpinnerBean("خرداد", "3"));
        monthItems.add(new SpinnerBean("تیر", "4"));
        monthItems.add(new SpinnerBean("مرداد", "5"));
        monthItems.add(new SpinnerBean("شهریور", "6"));
        monthItems.add(new SpinnerBean("مهر", "7"));
        monthItems.add(new SpinnerBean("آبان", "8"));
        monthItems.add(new SpinnerBean("آذر", "9"));
        monthItems.add(new SpinnerBean("دی", "10"));
        monthItems.add(new SpinnerBean("بهمن", "11"));
        monthItems.add(new SpinnerBean("اسفند", "12"));

        // For a current year of 1402 and a lastYear of 1404, the years added are 1402, 1403 and
        // 1404.
        for (int i = calendarEvents.getToday().getYear(); i <= lastYear; i++) {
            yearItems.add(new SpinnerBean(String.valueOf(i), String.valueOf(i)));
        }
    }

    /**
     * Binds the views and takes the calendar handler before the setup calls that use it. It hides
     * the calendar until a type is loaded and makes the month and year headers open a date-picker
     * dialog.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rminder_facility_cheque, container, false);
        typeSpinner = (AnsarSpinnerView) view.findViewById(R.id.selector_spinner);
        submitButton = (AnsarButtonDynamicPass) view.findViewById(R.id.button);
        calendarView = (PersianCalendarView) view.findViewById(R.id.persian_calendar);
        // Must come before setupTypeSpinner and setupCalendarListeners, since both reach
        // calendarEvents.
        calendarEvents = calendarView.getCalendar();
        progressBar = (CircularProgress) view.findViewById(R.id.progressbar);
        monthText = (AnsarTextView) view.findViewById(R.id.calendar_month);
        yearText = (AnsarTextView) view.findViewById(R.id.calendar_year);
        calendarTitleLayout = (RelativeLayout) view.findViewById(R.id.calendar_title_layout);
        monthSpinner = (AnsarSpinnerView) view.findViewById(R.id.month_selector_spinner);
        yearSpinner = (AnsarSpinnerView) view.findViewById(R.id.year_selector_spinner);
        progressDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_sync_contacts, false);

        typeSpinner.setIcon(R.drawable.card_detail);
        typeSpinner.setText(getString(R.string.reminder));
        monthSpinner.init();
        yearSpinner.init();
        calendarView.setVisibility(View.GONE);
        calendarTitleLayout.setVisibility(View.GONE);
        setupTypeSpinner();
        setupCalendarListeners();
        // Opens CalendarDialog at selectedDate; a picked date updates the selected year and month
        // and moves the calendar to the first day of that month.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final CalendarDialog dialog = new CalendarDialog(getActivity(), selectedDate, new CalendarDialog.CalendarDialogListener() {
                    @Override
                    public void onCancel(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onDateSelected(Dialog dialog, PersianDate date) {
                        dialog.dismiss();
                        selectedDate.setDate(date.getYear(), date.getMonth(), date.getDay());
                        selectedMonth = date.getMonth();
                        selectedYear = date.getYear();
                        showCurrentMonthStart();
                    }
                }, getString(R.string.select_date));

                // No dialog is shown when the fragment has no activity or the activity is
                // finishing.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                dialog.show();
            }
        };
        monthText.setOnClickListener(listener);
        yearText.setOnClickListener(listener);
        setBackHandler(null);
        clearActionItems();
        return view;
    }



}
