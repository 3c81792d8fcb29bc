/*
 * Lists the bills saved in the local database and lets the user add, edit, delete and schedule a
 * repeating reminder for each one. loadBills reads the bills on a background thread, then on the
 * UI thread builds a fresh BillFavoriteAdapter whose two callbacks open the edit dialog and the
 * reminder dialog. Every dialog action that changes a bill ends by calling loadBills again, so the
 * list is rebuilt from the database. The reminder dialog and dateClickListener share the dateField
 * and selectedDate fields, and each opening of that dialog reassigns them. onCreateView must run
 * first, because it creates the layoutManager and recyclerView that loadBills fills.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.ellevio.mobilebankansar.widget.calendar.wheel.NumberWheelAdapter;
import com.ellevio.mobilebankansar.widget.calendar.wheel.OnWheelChangedListener;
import com.ellevio.mobilebankansar.widget.calendar.wheel.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Uses showToolbar, setBackHandler and showFragment from BaseFragment to fit into the surrounding
 * navigation.
 */
public class CardServiceBillListFragment extends BaseFragment {

    /**
     * Assigned in onCreateView; each loadBills run replaces its adapter.
     */
    private RecyclerView recyclerView;
    /**
     * Created in onCreateView and attached to the recycler view again on every reload.
     */
    LinearLayoutManager layoutManager;
    /**
     * Opens the add-bill dialog built in onCreateView.
     */
    private FloatingActionButton addButton;

    /**
     * Date view of the reminder dialog opened most recently. dateClickListener writes the picked
     * date into it, and the reminder confirm handler reads it back as year/month/day split on
     * slashes.
     */
    private AnsarEditTextView dateField;

    /**
     * Reminder interval in days, from 30 to 60. It is reset to 30 each time the reminder dialog
     * opens, then replaced by the stored interval when one exists, or by the wheel position.
     */
    private int reminderDays;
    /**
     * Date the calendar dialog opens on. It is recreated for each reminder dialog and updated in
     * place when a date is picked.
     */
    private PersianDate selectedDate;

    /**
     * Loads all saved bills from database and sets a adapter for recycler view
     */
    public void loadBills() {
        // The query runs off the UI thread; only building and binding the adapter are posted back
        // to the activity's UI thread.
        TaskRunner.runInBackground(new BackgroundTask() {
            @Override
            public void run() {
                // The DAO's bill query result is handed to the adapter as it is.
                final List<FavoriteRoom> bills = HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().selectBills();

                TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        // A new adapter is built on every reload, so each callback works on the
                        // FavoriteRoom row of the item that was tapped.
                        BillFavoriteAdapter adapter = new BillFavoriteAdapter(getActivity(), bills, new FavoriteListener() {
                            @Override
                            public void onFavoriteSelected(final FavoriteRoom favoriteRoom) {

                                // The edit dialog reuses the add layout, prefilled from the tapped
                                // row. It keeps the same number-only input and the same 13 and 30
                                // character limits as the add flow.
                                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_edit_bill, true);
                                ((AnsarTextView) dialog.findViewById(R.id.delete_title)).setText(getString(R.string.add_bill_title));
                                final AnsarEditTextView cardNumberField = dialog.findViewById(R.id.card_number);
                                cardNumberField.setIcon(R.drawable.billid);
                                cardNumberField.setHint(getString(R.string.billid));
                                cardNumberField.setInputType(InputType.TYPE_CLASS_NUMBER);
                                cardNumberField.setMax(13);
                                cardNumberField.setText(favoriteRoom.getNumber());
                                final AnsarEditTextView cardNameField = dialog.findViewById(R.id.card_name);
                                cardNameField.setIcon(R.drawable.current_username);
                                cardNameField.setHint(getString(R.string.name));
                                cardNameField.setMax(30);
                                cardNameField.setText(favoriteRoom.getDescription());
                                // In the edit dialog the delete button is visible with the rect7
                                // background, unlike the add dialog, where it is hidden.
                                AnsarButton _delete = dialog.findViewById(R.id.delete);
                                _delete.setBackground(R.attr.background_rect7);
                                _delete.setText(getString(R.string.delete));
                                _delete.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // Gson parses the stored JSON array into a raw ArrayList,
                                        // where numbers come back as Double, so each id is turned
                                        // back into an int with intValue. A null job-id string
                                        // yields null, which the check below skips.
                                        ArrayList<Double> oldJobs = new Gson().fromJson(favoriteRoom.getReminderJobIds(),
                                                ArrayList.class);
                                        if (oldJobs != null && oldJobs.size() > 0) {
                                            AppUtils.logDebug("bill_reminder : old jobs = " + oldJobs.toString());

                                            for (int i = 0; i < oldJobs.size(); i++) {
                                                BillReminderScheduler.getInstance().cancelJob(oldJobs.get(i).intValue());
                                            }
                                        }

                                        // Jobs are cancelled first, while their ids can still be
                                        // read from the row; after that the row is deleted and the
                                        // list reloaded.
                                        HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().delete(favoriteRoom);
                                        loadBills();
                                        AppUtils.dismissDialog(getActivity());
                                    }
                                });
                                AnsarButton confirm = dialog.findViewById(R.id.edit);
                                confirm.setText(getString(R.string.confirm));
                                confirm.setIcon(R.drawable.confirm);
                                confirm.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The name is checked first. An empty name shows the error
                                        // on the name field, and none of the number checks run.
                                        if (cardNameField.getText().length() > 0) {

                                            // A null number text returns without showing any
                                            // error.
                                            if (cardNumberField.getText() == null) return;
                                            if (cardNumberField.getText().length() <= 0) {
                                                cardNumberField.setError(getString(R.string.error_empty));
                                                return;
                                            }
                                            // Numbers shorter than 13 characters are padded and
                                            // written back into the field, so validation and the
                                            // saved value both use the padded text.
                                            if (cardNumberField.getText().length() < 13) {
                                                cardNumberField.setText(AppUtils.padWithZerosTo13(cardNumberField.getText()));
                                            }
                                            if (!AppUtils.isValidBillId(cardNumberField.getText())) {
                                                cardNumberField.setError(getString(R.string.error_billId));
                                                return;
                                            }
                                            // The same row object is changed in place and written
                                            // back, which keeps its id and its reminder fields.
                                            favoriteRoom.setDescription(cardNameField.getText());

                                            favoriteRoom.setNumber(cardNumberField.getText());
                                            HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().update(favoriteRoom);

                                            loadBills();

                                            AppUtils.dismissDialog(getActivity());
                                        } else {
                                            cardNameField.setError(getString(R.string.error_empty));
                                        }
                                    }
                                });

                            }

                            // This callback opens the reminder dialog for the tapped bill; it does
                            // not delete anything itself.
                            @Override
                            public void onFavoriteDeleted(final FavoriteRoom favoriteRoom) {
                                final Dialog reminderDialog = AppUtils.createDialog(getActivity(),
                                        R.layout.dialog_reminder_bill, true);

                                AnsarTextView billId = reminderDialog.findViewById(R.id.bill_number);
                                // Stored in the field so the shared dateClickListener writes into
                                // this dialog's date view.
                                dateField = reminderDialog.findViewById(R.id.date);

                                final AnsarTextView timeSpanTextView = reminderDialog.findViewById(R.id.time_span_text);
                                WheelView timeSpan = reminderDialog.findViewById(R.id.time_span);

                                AnsarButton confirmButton = reminderDialog.findViewById(R.id.confirm);
                                AnsarButton cancelButton = reminderDialog.findViewById(R.id.cancel);

                                billId.setText(favoriteRoom.getNumber());

                                dateField.setIcon(R.drawable.date);
                                dateField.setHint(getString(R.string.date));
                                dateField.setHumanReadable(true);
                                // Read-only, so a date can only be set through the calendar that
                                // dateClickListener opens from either the wrapper or its inner
                                // edit text.
                                dateField.makeReadOnly();
                                dateField.setOnClickListener(dateClickListener);
                                dateField.getEditText().setOnClickListener(dateClickListener);

                                // Reset for each dialog, so the calendar does not start from a
                                // date picked for another bill.
                                selectedDate = new PersianDate();

                                // Wheel items stand for 30 to 60 days
                                timeSpan.setViewAdapter(new NumberWheelAdapter(getContext(), 30, 60, 0));
                                timeSpan.setCurrentItem(0);
                                // Matches wheel item 0 until the wheel listener or a stored
                                // interval below changes it.
                                reminderDays = 30;

                                timeSpan.addChangingListener(new OnWheelChangedListener() {
                                    @Override
                                    public void onChanged(WheelView wheel, int oldValue, int newValue) {
                                        // The wheel index maps to days by adding 30: index 0 gives
                                        // 30 days and index 15 gives 45 days.
                                        reminderDays = newValue + 30;
                                        timeSpanTextView.setText(String.valueOf(reminderDays));
                                        AppUtils.logDebug("bill_reminder : timeSpanDay = " + reminderDays);
                                    }
                                });

                                // The stored date is the next fire date, one interval after
                                // the chosen date. The field shows the chosen date it counts
                                // from, so confirming unchanged keeps the same fire date.
                                if (favoriteRoom.getReminderDate() != null) {
                                    // Example: with a stored interval of 45, the stored fire date
                                    // is moved back 45 × 86,400,000 = 3,888,000,000 ms, which
                                    // gives the date that was originally picked.
                                    PersianDate startDate = new PersianDate();
                                    // Read as year/month/day separated by '/', the same form the
                                    // confirm handler writes with toDateString and parses back.
                                    String[] storedDate = favoriteRoom.getReminderDate().split("/");
                                    startDate.setDate(Integer.parseInt(storedDate[0]),
                                            Integer.parseInt(storedDate[1]), Integer.parseInt(storedDate[2]));
                                    Calendar startCalendar = Calendar.getInstance();
                                    startCalendar.setTimeInMillis(startDate.toCalendar().getTimeInMillis()
                                            - (long) favoriteRoom.getRepeatInterval() * 24 * 60 * 60 * 1000);
                                    dateField.setText(new PersianDate(startCalendar).toDateString());
                                }
                                // An interval of zero means no reminder is stored, and the wheel
                                // stays at 30 days. A stored interval of 50 selects wheel item 20.
                                if (favoriteRoom.getRepeatInterval() != 0) {
                                    reminderDays = favoriteRoom.getRepeatInterval();

                                    timeSpan.setCurrentItem(favoriteRoom.getRepeatInterval() - 30);
                                }

                                confirmButton.setText(getString(R.string.confirm));
                                confirmButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // An empty date field makes Integer.parseInt throw, so the
                                        // catch below logs the error and closes the dialog before
                                        // anything is scheduled.
                                        try {

                                            PersianDate persianDate = new PersianDate();
                                            String[] reminderDate = dateField.getText().split("/");
                                            persianDate.setDate(Integer.parseInt(reminderDate[0]),
                                                    Integer.parseInt(reminderDate[1]), Integer.parseInt(reminderDate[2]));
                                            // Millisecond time of the picked date, the base that
                                            // the interval is added to.
                                            long startTime = persianDate.toCalendar().getTimeInMillis();

                                            AppUtils.logDebug("bill_reminder : reminderDate = " + dateField.getText());
                                            AppUtils.logDebug("bill_reminder : start time = " + startTime);

                                            // Earlier jobs for this bill are cancelled before the
                                            // new one is created, so confirming again replaces the
                                            // reminder instead of adding a second one.
                                            ArrayList<Double> oldJobs = new Gson().fromJson(favoriteRoom.getReminderJobIds(),
                                                    ArrayList.class);
                                            if (oldJobs != null && oldJobs.size() > 0) {
                                                AppUtils.logDebug("bill_reminder : old jobs = " + oldJobs.toString());

                                                for (int i = 0; i < oldJobs.size(); i++) {
                                                    BillReminderScheduler.getInstance().cancelJob(oldJobs.get(i).intValue());
                                                }
                                            }

                                            // Only one job id is created per confirm. It is still
                                            // stored as a JSON array, matching how the id list is
                                            // read back.
                                            List<Integer> jobIds = new ArrayList<>();

                                            AppUtils.logDebug("bill_reminder : timeSpanDay now = " + reminderDays);
                                            // The long cast keeps the product from overflowing
                                            // int: 30 days is 2,592,000,000 ms, already above
                                            // Integer.MAX_VALUE, and 60 days is 5,184,000,000 ms.
                                            long nextReminderDay = ((long) reminderDays * 24 * 60 * 60 * 1000);
                                            AppUtils.logDebug("bill_reminder : next day  = " + nextReminderDay);

                                            // First fire time is the picked date plus the
                                            // interval; with 30 days it falls 2,592,000,000 ms
                                            // after the picked date's time.
                                            long reminderTime = startTime + nextReminderDay;
                                            AppUtils.logDebug("bill_reminder : reminderTime = " + String.valueOf(reminderTime));

                                            // The scheduler gets the bill's row id and the fire
                                            // time, and returns the id that cancelJob later needs.
                                            final int startReminderJobId = BillReminderScheduler.getInstance()
                                                    .createNewReminder(favoriteRoom.getId(), reminderTime);

                                            AppUtils.logDebug("bill_reminder : job_id = " + String.valueOf(startReminderJobId));

                                            jobIds.add(startReminderJobId);

                                            Calendar calendar = Calendar.getInstance();
                                            calendar.setTimeInMillis(reminderTime);
                                            // The computed fire date is stored, not the picked
                                            // date. Reopening the dialog counts back from it to
                                            // show the picked date again.
                                            PersianDate nextReminderDate = new PersianDate(calendar);
                                            String nextReminderDateString = nextReminderDate.toDateString();

                                            AppUtils.logDebug("bill_reminder : nextReminderDate = " + nextReminderDateString);

                                            favoriteRoom.setReminderDate(nextReminderDateString);
                                            favoriteRoom.setReminderJobIds(new Gson().toJson(jobIds));
                                            // The interval is saved next to the fire date, so
                                            // reopening the dialog can subtract it and restore the
                                            // wheel position.
                                            favoriteRoom.setRepeatInterval(reminderDays);
                                            AppUtils.logDebug("bill_reminder : updated favoriteRomm = " + new Gson().toJson(favoriteRoom));
                                            // The new date, job ids and interval are written to
                                            // the database in a single update.
                                            HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().update(favoriteRoom);

                                            AppUtils.showMessageRes(getActivity(), R.string.bill_reminder_set, Toast.LENGTH_SHORT);
                                            loadBills();
                                            reminderDialog.dismiss();

                                        } catch (Exception e) {
                                            // Any failure is only logged, with no message to the
                                            // user, and the dialog is closed.
                                            AppUtils.logException(e);
                                            reminderDialog.dismiss();
                                        }
                                    }
                                });

                                // This button is labelled delete and removes the reminder, not the
                                // bill.
                                cancelButton.setText(getString(R.string.delete));
                                cancelButton.setBackground(R.attr.background_rect7);

                                // Hidden when the row has no stored job ids, so removal is offered
                                // only for bills that have a reminder.
                                ArrayList<Double> oldJobs = new Gson().fromJson(favoriteRoom.getReminderJobIds(),
                                        ArrayList.class);
                                if (oldJobs == null || oldJobs.size() <= 0)
                                    cancelButton.setVisibility(View.GONE);

                                cancelButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // Ids are parsed again at click time from the row object,
                                        // which the confirm handler may have changed in the
                                        // meantime.
                                        ArrayList<Double> oldJobs = new Gson().fromJson(favoriteRoom.getReminderJobIds(),
                                                ArrayList.class);
                                        if (oldJobs != null && oldJobs.size() > 0) {
                                            AppUtils.logDebug("bill_reminder : old jobs = " + oldJobs.toString());

                                            for (int i = 0; i < oldJobs.size(); i++) {
                                                BillReminderScheduler.getInstance().cancelJob(oldJobs.get(i).intValue());
                                            }

                                            // Clearing all three reminder fields puts the row back
                                            // in its no-reminder state: a null date and a zero
                                            // interval, as the dialog checks on opening.
                                            favoriteRoom.setReminderJobIds(null);
                                            favoriteRoom.setReminderDate(null);
                                            favoriteRoom.setRepeatInterval(0);
                                            HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().update(favoriteRoom);
                                        }

                                        // The toast and the reload run even when the row had no
                                        // stored jobs.
                                        AppUtils.showMessageRes(getActivity(), R.string.bill_reminder_deleted, Toast.LENGTH_SHORT);
                                        loadBills();
                                        reminderDialog.dismiss();
                                    }
                                });
                            }
                        });
                        // The layout manager and the new adapter are set on every reload,
                        // replacing the previous adapter.
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }


                });

            }
        });
    }

    /**
     * Shared by every reminder dialog. It opens a CalendarDialog on selectedDate and writes the
     * picked date into the current dateField.
     */
    private View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CalendarDialog dialog = new CalendarDialog(getActivity(), selectedDate,
                    new CalendarDialog.CalendarDialogListener() {
                        @Override
                        public void onCancel(Dialog calendarDialog) {
                            calendarDialog.dismiss();

                        }

                        @Override
                        public void onDateSelected(Dialog calendarDialog, PersianDate selectedDate) {
                            calendarDialog.dismiss();

                            // The parameter hides the field of the same name, so the field is
                            // reached through the outer instance and updated in place rather than
                            // replaced.
                            CardServiceBillListFragment.this.selectedDate.setDate(selectedDate.getYear(), selectedDate.getMonth(), selectedDate.getDay());
                            dateField.setText(selectedDate.toDateString());
                        }
                    }, getString(R.string.date));
            // The calendar is shown only while the activity exists and is not finishing.
            if (getActivity() != null && !getActivity().isFinishing())
                dialog.show();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bill_recycler_list_view, container, false);
        // Created here because loadBills, called at the end of this method, attaches it to the
        // recycler view.
        layoutManager = new LinearLayoutManager(getActivity());

        showToolbar();

        addButton = view.findViewById(R.id.fab);
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Add dialog: the same layout as edit, with empty fields and the delete button
                // hidden.
                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_edit_bill, true);
                ((AnsarTextView) dialog.findViewById(R.id.delete_title)).setText(getString(R.string.add_bill_title));
                final AnsarEditTextView cardNumberField = dialog.findViewById(R.id.card_number);
                cardNumberField.setIcon(R.drawable.billid);
                cardNumberField.setHint(getString(R.string.billid));
                cardNumberField.setInputType(InputType.TYPE_CLASS_NUMBER);
                cardNumberField.setMax(13);
                final AnsarEditTextView cardNameField = dialog.findViewById(R.id.card_name);
                cardNameField.setIcon(R.drawable.current_username);
                cardNameField.setHint(getString(R.string.name));
                cardNameField.setMax(30);
                AnsarButton _delete = dialog.findViewById(R.id.delete);
                _delete.setBackground(R.attr.background_rect11);
                _delete.setText(getString(R.string.cancel));
                _delete.setVisibility(View.GONE);

                AnsarButton confirm = dialog.findViewById(R.id.edit);
                confirm.setText(getString(R.string.confirm));
                confirm.setIcon(R.drawable.confirm);
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cardNameField.getText().length() > 0) {
                            if (cardNumberField.getText() == null) return;
                            if (cardNumberField.getText().length() <= 0) {
                                cardNumberField.setError(getString(R.string.error_empty));
                                return;
                            }
                            if (cardNumberField.getText().length() < 13) {
                                cardNumberField.setText(AppUtils.padWithZerosTo13(cardNumberField.getText()));
                            }
                            if (!AppUtils.isValidBillId(cardNumberField.getText())) {
                                cardNumberField.setError(getString(R.string.error_billId));
                                return;
                            }

                            // The padded number is compared, ignoring case, with the number of
                            // every saved bill, stopping at the first match.
                            boolean hasDuplicate = false;

                            List<FavoriteRoom> savedFavoriteRooms = HamrahBankAnsarApplication.getInstance()
                                    .getDatabase().favoriteDao().selectBills();

                            for (FavoriteRoom savedFavoriteRoom : savedFavoriteRooms) {
                                String savedId = savedFavoriteRoom.getNumber();
                                String enteredId = cardNumberField.getText();

                                if (savedId.equalsIgnoreCase(enteredId)) {
                                    hasDuplicate = true;
                                    break;
                                }
                            }


                            if (hasDuplicate) {
                                cardNumberField.setError(getString(R.string.error_repeated_bill_id));
                                return;
                            }

                            // The new row takes its title from AppUtils.getBillTitle for the bill
                            // number, the entered name as its description and the BILL enum name
                            // as its type.
                            FavoriteRoom favoriteRoom = new FavoriteRoom(cardNumberField.getText(),
                                    AppUtils.getBillTitle(cardNumberField.getText(), getActivity()),
                                    cardNameField.getText(), FavoriteRoom.Type.BILL.name());
                            HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().insert(favoriteRoom);
                            AppUtils.dismissDialog(getActivity());
                            loadBills();

                        } else {
                            cardNameField.setError(getString(R.string.error_empty));
                        }
                    }
                });

            }
        });

        recyclerView = view.findViewById(R.id.listview);
        // Show the add button when scrolling stops and hide it while scrolling
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    addButton.show();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 || dy < 0 && addButton.isShown()) {
                    addButton.hide();
                }
            }
        });

        // The no-data and progress views are hidden before loading, and nothing in this class
        // shows them again.
        view.findViewById(R.id.no_data).setVisibility(View.GONE);
        view.findViewById(R.id.progressbar).setVisibility(View.GONE);
        loadBills();

        // Back opens BillServicesFragment under the bills title.
        setBackHandler(new BackListener() {
            @Override
            public void doBack() {
                showFragment(new BillServicesFragment(), getString(R.string.bills));
            }
        });

        return view;
    }
}
