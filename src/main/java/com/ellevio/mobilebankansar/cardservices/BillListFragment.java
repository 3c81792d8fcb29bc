/*
 * Shows the saved bills in a list and lets the user add, edit and delete them and set or remove a
 * repeating payment reminder for each. loadBills reads every bill row on a background thread and
 * builds a new adapter on the UI thread. Each dialog action writes the row and then calls
 * loadBills again, so the list always reflects the database after a change. The reminder dialog
 * shares selectedDate, dateField and timeSpanDays with dateClickListener and the wheel listener,
 * so it assigns them before those listeners can fire. Scheduled reminder jobs are kept as a JSON
 * list of ids in the row; the delete, reschedule and remove paths read that list back to cancel
 * the old jobs.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.BillFavoriteAdapter;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.callback.FavoriteListener;
import com.ellevio.mobilebankansar.model.room.FavoriteRoom;
import com.ellevio.mobilebankansar.service.BillReminderScheduler;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.utils.PersianDate;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.calendar.CalendarDialog;
import com.ellevio.mobilebankansar.widget.calendar.CalendarDialog.CalendarDialogListener;
import com.ellevio.mobilebankansar.widget.calendar.wheel.NumberWheelAdapter;
import com.ellevio.mobilebankansar.widget.calendar.wheel.OnWheelChangedListener;
import com.ellevio.mobilebankansar.widget.calendar.wheel.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class BillListFragment extends MainBaseFragment {

    private RecyclerView recyclerView;
    /**
     * Created in onCreateView and attached to the RecyclerView again each time loadBills installs
     * a new adapter.
     */
    LinearLayoutManager layoutManager;
    private FloatingActionButton addButton;

    /**
     * Date the calendar dialog opens on. A new one is made each time a reminder dialog opens, and
     * it is overwritten when a day is picked.
     */
    private PersianDate selectedDate;
    /**
     * Date field of the reminder dialog that is currently open. It is assigned when that dialog is
     * built, and dateClickListener writes the picked date into it.
     */
    private AnsarEditTextView dateField;
    /**
     * Repeat interval in days, equal to the wheel index plus 30. The reminder confirm handler
     * reads it when it schedules the job and stores it in the row.
     */
    private int timeSpanDays;

    /**
     * Queries all bill rows off the UI thread, then on the UI thread builds a fresh adapter whose
     * two callbacks open the edit dialog and the reminder dialog. Every write path in this class
     * ends by calling this method again.
     */
    public void loadBills() {
        TaskRunner.runInBackground(new BackgroundTask() {
            @Override
            public void run() {
                final List<FavoriteRoom> bills = HamrahBankAnsarApplication.getInstance().
                        getDatabase().favoriteDao().selectBills();

                // The adapter and the RecyclerView are touched only on the UI thread.
                // getActivity() is read when this runnable runs, not when the query was started.
                TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        final BillFavoriteAdapter adapter = new BillFavoriteAdapter(getActivity(), bills,
                                new FavoriteListener() {
                                    // Opens the edit dialog, prefilled with the bill's number and
                                    // description. Its two buttons either delete the row or save
                                    // the edited fields into it.
                                    @Override
                                    public void onFavoriteSelected(final FavoriteRoom favorite) {
                                        final Dialog d = AppUtils.createDialog(getActivity(), R.layout.dialog_edit_bill, true);

                                        AnsarTextView textView = d.findViewById(R.id.delete_title);
                                        textView.setText(getString(R.string.add_bill_title));
                                        final AnsarEditTextView numberField = d.findViewById(R.id.card_number);

                                        numberField.setIcon(R.drawable.billid);
                                        numberField.setHint(getString(R.string.billid));
                                        numberField.setInputType(InputType.TYPE_CLASS_NUMBER);
                                        numberField.setMax(13);
                                        numberField.setText(favorite.getNumber());

                                        final AnsarEditTextView nameField = d.findViewById(R.id.card_name);
                                        nameField.setIcon(R.drawable.current_username);
                                        nameField.setHint(getString(R.string.name));
                                        nameField.setMax(30);
                                        nameField.setText(favorite.getDescription());

                                        // In this dialog the delete-slot button is shown and
                                        // really deletes the bill. The add dialog hides it.
                                        AnsarButton btn = (AnsarButton) d.findViewById(R.id.delete);
                                        btn.setBackground(R.attr.background_rect7);
                                        btn.setText(getString(R.string.delete));
                                        btn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Gson parses the stored JSON id list without a type
                                                // token, so each number comes back as a Double and
                                                // is narrowed with intValue(). A null column yields
                                                // null, which the check below allows for.
                                                ArrayList<Double> lastJobIds =
                                                        new Gson().fromJson(favorite.getReminderJobIds(), ArrayList.class);

                                                // The bill's scheduled reminder jobs are cancelled
                                                // before its row is deleted, so no job stays
                                                // scheduled for a bill that is gone.
                                                if (lastJobIds != null && lastJobIds.size() > 0) {
                                                    AppUtils.logDebug("bill_reminder : old jobs = " + lastJobIds.toString());
                                                    for (int i = 0; i < lastJobIds.size(); i++) {
                                                        BillReminderScheduler.getInstance()
                                                                .cancelJob(lastJobIds.get(i).intValue());
                                                    }
                                                }
                                                HamrahBankAnsarApplication.getInstance().getDatabase()
                                                        .favoriteDao().delete(favorite);
                                                loadBills();
                                                AppUtils.dismissDialog(getActivity());
                                            }
                                        });

                                        AnsarButton button = d.findViewById(R.id.edit);
                                        button.setText(getString(R.string.confirm));
                                        button.setIcon(R.drawable.confirm);
                                        button.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Checks run in this order: name present, number
                                                // present, number non-empty, padding, then
                                                // isValidBillId. The first failure marks its field
                                                // and returns without saving.
                                                if (nameField.getText().length() <= 0) {
                                                    nameField.setError(getString(R.string.error_empty));
                                                    return;
                                                }
                                                if (numberField.getText() == null) return;
                                                if (numberField.getText().length() <= 0) {
                                                    numberField.setError(getString(R.string.error_empty));
                                                    return;
                                                }
                                                // A number shorter than 13 characters goes through
                                                // padWithZerosTo13. The result is written back into
                                                // the field, so both the validation and the saved
                                                // value use the padded text.
                                                if (numberField.getText().length() < 13)
                                                    numberField.setText(AppUtils.padWithZerosTo13(numberField.getText()));

                                                if (!AppUtils.isValidBillId(numberField.getText())) {
                                                    numberField.setError(getString(R.string.error_billId));
                                                    return;
                                                }

                                                // Only the description and number change. The
                                                // reminder date, interval and job ids stay as they
                                                // were. Unlike the add dialog, this path makes no
                                                // duplicate-number check.
                                                favorite.setDescription(nameField.getText());
                                                favorite.setNumber(numberField.getText());
                                                HamrahBankAnsarApplication.getInstance().getDatabase()
                                                        .favoriteDao().update(favorite);
                                                loadBills();
                                                AppUtils.dismissDialog(getActivity());
                                            }
                                        });
                                    }

                                    // This callback opens the reminder dialog for the bill. The
                                    // dialog has a start date, a repeat interval from the wheel, a
                                    // confirm button that schedules one job, and a button that
                                    // removes the reminder.
                                    @Override
                                    public void onFavoriteDeleted(final FavoriteRoom favoriteRoom) {

                                        final Dialog d = AppUtils.createDialog(getActivity(), R.layout.dialog_reminder_bill, true);

                                        AnsarTextView billNumber = (AnsarTextView) d.findViewById(R.id.bill_number);
                                        // Kept in a field so dateClickListener can write the
                                        // picked date into this dialog's field.
                                        dateField = (AnsarEditTextView) d.findViewById(R.id.date);
                                        final AnsarTextView timeSpanText = (AnsarTextView) d.findViewById(R.id.time_span_text);
                                        final WheelView timeSpanWheel = (WheelView) d.findViewById(R.id.time_span);
                                        AnsarButton confirm = d.findViewById(R.id.confirm);
                                        AnsarButton cancel = d.findViewById(R.id.cancel);
                                        // init bill number
                                        billNumber.setText(favoriteRoom.getNumber());

                                        //init date field
                                        dateField.setIcon(R.drawable.date);
                                        dateField.setHint(getString(R.string.date));
                                        dateField.setHumanReadable(true);
                                        dateField.makeReadOnly();
                                        dateField.setOnClickListener(dateClickListener);
                                        dateField.getEditText().setOnClickListener(dateClickListener);
                                        // The calendar starts from a new PersianDate each time a
                                        // reminder dialog opens, not from the date the field
                                        // shows.
                                        selectedDate = new PersianDate();

                                        // init wheel
                                        timeSpanWheel.setViewAdapter(new NumberWheelAdapter(getContext(), 30, 60, 0));
                                        // Index 0 stands for 30 days, which matches the default
                                        // below. Confirming without touching the wheel therefore
                                        // schedules with 30.
                                        timeSpanWheel.setCurrentItem(0);
                                        timeSpanDays = 30;
                                        timeSpanWheel.addChangingListener(new OnWheelChangedListener() {
                                            @Override
                                            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                                                // The wheel index is offset by 30: index 0 means 30
                                                // days and index 15 means 45 days. The label and
                                                // timeSpanDays are both updated from the same value.
                                                timeSpanText.setText(String.valueOf(newValue + 30));
                                                // set time span
                                                timeSpanDays = newValue + 30;
                                                AppUtils.logDebug("bill_reminder : timeSpanDay = " + timeSpanDays);
                                            }
                                        });

                                        // update data
                                        // The stored date is the next fire date, one interval
                                        // after the chosen date. The field shows the chosen date
                                        // it counts from, so confirming unchanged keeps the same
                                        // fire date.
                                        if (favoriteRoom.getReminderDate() != null) {
                                            PersianDate startDate = new PersianDate();
                                            // The stored date is split on "/" as year, month and
                                            // day, the same format the confirm handler writes
                                            // back.
                                            String[] storedDate = favoriteRoom.getReminderDate().split("/");
                                            startDate.setDate(Integer.parseInt(storedDate[0]),
                                                    Integer.parseInt(storedDate[1]), Integer.parseInt(storedDate[2]));
                                            Calendar startCalendar = Calendar.getInstance();
                                            // One interval is subtracted in milliseconds. For
                                            // example, 30 days is 30 * 86,400,000 = 2,592,000,000
                                            // ms. The interval is cast to long first, because this
                                            // product is larger than Integer.MAX_VALUE.
                                            startCalendar.setTimeInMillis(startDate.toCalendar().getTimeInMillis()
                                                    - (long) favoriteRoom.getRepeatInterval() * 24 * 60 * 60 * 1000);
                                            dateField.setText(new PersianDate(startCalendar).toDateString());
                                        }
                                        // An interval of 0 means no reminder is set, so the wheel
                                        // keeps its 30-day default. Otherwise the stored interval
                                        // selects index interval - 30; for example, 45 selects
                                        // index 15.
                                        if (favoriteRoom.getRepeatInterval() != 0) {
                                            timeSpanDays = favoriteRoom.getRepeatInterval();
                                            timeSpanWheel.setCurrentItem(favoriteRoom.getRepeatInterval() - 30);
                                        }

                                        // set confirm button text and action
                                        confirm.setText(getString(R.string.confirm));
                                        confirm.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // An empty date blocks scheduling. The field's text
                                                // comes from the calendar dialog or from the stored
                                                // reminder above.
                                                if (dateField.getText() == null || dateField.getText().length() <= 0) {
                                                    dateField.setError(getString(R.string.error_empty));
                                                    return;
                                                }
                                                // init jobs ids
                                                final List<Integer> jobIds = new ArrayList<>();
                                                // jobIds, declared just above, collects only the ids
                                                // created during this attempt. The catch block uses
                                                // it to cancel them if a later step throws.
                                                try {
                                                    // set date to persian date
                                                    PersianDate reminderDate = new PersianDate();

                                                    // Expects year/month/day separated by "/". A
                                                    // malformed date makes the parsing throw, and the
                                                    // catch closes the dialog without saving anything.
                                                    String[] reminderTime = dateField.getText().split("/");

                                                    int reminderYear = Integer.parseInt(reminderTime[0]);
                                                    int reminderMonth = Integer.parseInt(reminderTime[1]);
                                                    int reminderDay = Integer.parseInt(reminderTime[2]);

                                                    reminderDate.setDate(reminderYear, reminderMonth, reminderDay);

                                                    // get calendar
                                                    Calendar rd = reminderDate.toCalendar();
                                                    // startTime is the chosen date in epoch
                                                    // milliseconds, the base from which the first fire
                                                    // time is counted. The old ids are read just below,
                                                    // before the update replaces them in the row.
                                                    long startTime = rd.getTimeInMillis();
                                                    AppUtils.logDebug("bill_reminder : reminderDate = " + dateField.getText());
                                                    AppUtils.logDebug("bill_reminder : start time = " + startTime);


                                                    // delete last jobs
                                                    ArrayList<Double> lastJobIds =
                                                            new Gson().fromJson(favoriteRoom.getReminderJobIds(), ArrayList.class);

                                                    // for first time plus repeat interval
                                                    AppUtils.logDebug("bill_reminder : timeSpanDay now = " + timeSpanDays);
                                                    // The interval in milliseconds is computed in long.
                                                    // For example, 30 days is 2,592,000,000 ms, which is
                                                    // above Integer.MAX_VALUE, so int arithmetic would
                                                    // wrap.
                                                    long nextDay = Long.valueOf(timeSpanDays) * (long) 24 * 60 * 60 * 1000;
                                                    AppUtils.logDebug("bill_reminder : next day  = " + nextDay);
                                                    // The first fire time is the chosen date plus one
                                                    // interval. This handler creates only this single
                                                    // job and records only its id.
                                                    long reminderTime_no_milli = startTime + nextDay;
                                                    AppUtils.logDebug("bill_reminder : reminderTime = " + String.valueOf(reminderTime_no_milli));
                                                    int job_id = BillReminderScheduler.getInstance().
                                                            createNewReminder(favoriteRoom.getId(), reminderTime_no_milli);
                                                    AppUtils.logDebug("bill_reminder : job_id = " + String.valueOf(job_id));
                                                    jobIds.add(job_id);

                                                    // get next date
                                                    Calendar newCal = Calendar.getInstance();
                                                    newCal.setTimeInMillis(reminderTime_no_milli);
                                                    // The fire time is converted back to a Persian date
                                                    // string and stored in the row. This is why
                                                    // reopening the dialog subtracts one interval to
                                                    // show the chosen date.
                                                    String nextDate = new PersianDate(newCal).toDateString();
                                                    AppUtils.logDebug("bill_reminder : nextReminderDate = " + nextDate);

                                                    // set reminder date string
                                                    favoriteRoom.setReminderDate(nextDate);

                                                    // set job ids
                                                    favoriteRoom.setReminderJobIds(new Gson().toJson(jobIds));

                                                    // set repeat interval
                                                    favoriteRoom.setRepeatInterval(timeSpanDays);
                                                    AppUtils.logDebug("bill_reminder : updated favoriteRomm = " + new Gson().toJson(favoriteRoom));

                                                    // update room
                                                    HamrahBankAnsarApplication.getInstance().getDatabase().
                                                            favoriteDao().update(favoriteRoom);
                                                    // The list is cleared once the row holds the new id.
                                                    // If cancelling the old jobs then throws, the catch
                                                    // block leaves the newly saved job scheduled.
                                                    jobIds.clear();

                                                    // Old jobs are cancelled only after the new id list
                                                    // is stored, so a bill only ever has the jobs recorded
                                                    // in its latest id list.
                                                    if (lastJobIds != null && lastJobIds.size() > 0) {
                                                        AppUtils.logDebug("bill_reminder : old jobs = " + lastJobIds.toString());
                                                        for (int i = 0; i < lastJobIds.size(); i++) {
                                                            BillReminderScheduler.getInstance()
                                                                    .cancelJob(lastJobIds.get(i).intValue());
                                                        }
                                                    }
                                                    AppUtils.showMessageRes(getActivity(), R.string.bill_reminder_set, Toast.LENGTH_SHORT);
                                                    loadBills();
                                                    d.dismiss();
                                                } catch (Exception e) {
                                                    // Any failure, including a malformed date, is
                                                    // handled here. The handler logs it, cancels the
                                                    // jobs this attempt created and closes the dialog.
                                                    // If the failure came before the update, the
                                                    // database row is unchanged and loadBills reloads
                                                    // from it.
                                                    AppUtils.logException(e);
                                                    for (int i = 0; i < jobIds.size(); i++) {
                                                        BillReminderScheduler.getInstance().cancelJob(jobIds.get(i));
                                                    }
                                                    loadBills();
                                                    d.dismiss();
                                                }
                                            }
                                        });
                                        // set cancel button text and action
                                        cancel.setText(getString(R.string.delete));
                                        cancel.setBackground(R.attr.background_rect7);
                                        // The remove button is shown only when the row has stored
                                        // job ids, so a bill without a reminder sees only confirm.
                                        ArrayList<Double> lastJobs = new Gson().fromJson(favoriteRoom.getReminderJobIds(), ArrayList.class);
                                        if ((lastJobs == null) || !(lastJobs.size() > 0))
                                            cancel.setVisibility(View.GONE);
                                        cancel.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                ArrayList<Double> lastJobs = new Gson().
                                                        fromJson(favoriteRoom.getReminderJobIds(), ArrayList.class);
                                                // If ids exist, every stored job is cancelled and
                                                // the date, ids and interval are cleared. This
                                                // returns the row to the state that hides this
                                                // button and opens the wheel at 30 next time.
                                                if (lastJobs != null && lastJobs.size() > 0) {

                                                    AppUtils.logDebug("bill_reminder : old jobs = " + lastJobs.toString());
                                                    for (int i = 0; i < lastJobs.size(); i++) {
                                                        BillReminderScheduler.getInstance().cancelJob(lastJobs.get(i).intValue());
                                                    }

                                                    favoriteRoom.setReminderJobIds(null);
                                                    favoriteRoom.setReminderDate(null);
                                                    favoriteRoom.setRepeatInterval(0);
                                                    HamrahBankAnsarApplication.getInstance().getDatabase().
                                                            favoriteDao().update(favoriteRoom);

                                                }

                                                // The removal message is shown even when no ids were
                                                // found and nothing changed.
                                                AppUtils.showMessageRes(getActivity(), R.string.bill_reminder_deleted, Toast.LENGTH_SHORT);
                                                loadBills();
                                                d.dismiss();
                                            }
                                        });

                                    }
                                });
                        // A new adapter is set on every load, so notifyDataSetChanged only redraws
                        // data that was just attached.
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Inflates the list and wires the add button. It also hides the button while the list scrolls,
     * hides the empty and progress views, starts the first load and sends back presses to
     * BillsFragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bill_recycler_list_view, container, false);
        layoutManager = new LinearLayoutManager(getActivity());
        clearActionItems();
        addButton = view.findViewById(R.id.fab);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reuses the edit-dialog layout for a new bill. The delete-slot button is hidden
                // because there is no row to delete yet.
                final Dialog d = AppUtils.createDialog(getActivity(), R.layout.dialog_edit_bill, true);
                AnsarTextView title = d.findViewById(R.id.delete_title);
                title.setText(getString(R.string.add_bill_title));
                final AnsarEditTextView numberField = d.findViewById(R.id.card_number);
                numberField.setIcon(R.drawable.billid);
                numberField.setHint(getString(R.string.billid));
                numberField.setInputType(InputType.TYPE_CLASS_NUMBER);
                numberField.setMax(13);
                final AnsarEditTextView nameField = d.findViewById(R.id.card_name);
                nameField.setIcon(R.drawable.current_username);
                nameField.setHint(getString(R.string.name));
                nameField.setMax(30);
                AnsarButton btn = (AnsarButton) d.findViewById(R.id.delete);
                btn.setBackground(R.attr.background_rect11);
                btn.setText(getString(R.string.cancel));
                btn.setVisibility(View.GONE);
                AnsarButton button = d.findViewById(R.id.edit);
                button.setText(getString(R.string.confirm));
                button.setIcon(R.drawable.confirm);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (nameField.getText().length() <= 0) {
                            nameField.setError(getString(R.string.error_empty));
                            return;
                        }
                        if (numberField.getText() == null) return;
                        if (numberField.getText().length() <= 0) {
                            numberField.setError(getString(R.string.error_empty));
                            return;
                        }

                        if (numberField.getText().length() < 13)
                            numberField.setText(AppUtils.padWithZerosTo13(numberField.getText()));

                        if (!AppUtils.isValidBillId(numberField.getText())) {
                            numberField.setError(getString(R.string.error_billId));
                            return;
                        }
                        // check id duplication
                        List<FavoriteRoom> favoriteRooms = HamrahBankAnsarApplication.getInstance().getDatabase().
                                favoriteDao().selectBills();
                        // The padded number is compared with every stored bill number, ignoring
                        // case, and any match blocks the insert. An empty table lets any valid
                        // number through.
                        for (FavoriteRoom favoriteRoom : favoriteRooms) {
                            if (favoriteRoom.getNumber().equalsIgnoreCase(numberField.getText())) {
                                numberField.setError(getString(R.string.error_repeated_bill_id));
                                return;
                            }
                        }

                        // The new row's title comes from getBillTitle applied to the number, and
                        // its type is BILL.
                        FavoriteRoom room = new FavoriteRoom(numberField.getText(),
                                AppUtils.getBillTitle(numberField.getText(), getActivity()),
                                nameField.getText(), FavoriteRoom.Type.BILL.name());
                        HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().insert(room);
                        // The dialog is closed first. loadBills then runs its own query off the UI
                        // thread and refreshes the list.
                        AppUtils.dismissDialog(getActivity());
                        loadBills();

                    }
                });
            }
        });
        recyclerView = view.findViewById(R.id.listview);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The add button reappears only once scrolling stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    addButton.show();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // && binds tighter than ||, so the button hides on any positive dy, and on
                // negative dy only while it is shown.
                if (dy > 0 || dy < 0 && addButton.isShown())
                    addButton.hide();
            }
        });
        // Both views are hidden at once, so an empty bill list shows no placeholder.
        view.findViewById(R.id.no_data).setVisibility(View.GONE);
        view.findViewById(R.id.progressbar).setVisibility(View.GONE);
        loadBills();

        // A back press shows BillsFragment with the bills title.
        setBackHandler(new BackListener() {
            @Override
            public void doBack() {
                showFragment(new BillsFragment(), getString(R.string.bills));
            }
        });
        return view;
    }


    /**
     * Attached to both the reminder date field and its inner EditText, so a tap on either opens
     * the calendar seeded with selectedDate.
     */
    private View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CalendarDialog calendar = new CalendarDialog(getActivity(),
                    selectedDate, new CalendarDialogListener() {
                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onDateSelected(Dialog dialog, PersianDate selectedDate2) {
                    // The picked day is copied into selectedDate so the next opening starts on it.
                    // Its string form goes into the field that the confirm handler splits on "/".
                    dialog.dismiss();
                    selectedDate.setDate(selectedDate2.getYear(),
                            selectedDate2.getMonth(), selectedDate2.getDay());
                    dateField.setText(selectedDate2.toDateString());
                }
            }, getString(R.string.date));
            // The dialog is shown only while the activity exists and is not finishing, so no
            // dialog is attached to a closing window.
            if (getActivity() != null && !getActivity().isFinishing())
                calendar.show();

        }
    };

}
