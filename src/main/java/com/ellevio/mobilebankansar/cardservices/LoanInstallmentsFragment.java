/*
 * Shows the instalments of one loan from the local database in an expandable list and lets the
 * user set or delete payment reminders, either for one instalment or for every unpaid one at once.
 * Data flows one way: syncInstallments fetches from BankService on a background thread, then
 * loadInstallments rereads the database rows on the UI thread and rebuilds the adapter. Reminder
 * job ids are kept per instalment as a JSON array string, so every set or delete first cancels the
 * stored ids through LoanReminderScheduler before writing new ones. The loan field must be set
 * before loadInstallments or syncInstallments runs, which onCreateView ensures.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.activity.LoanDetailTabActivity;
import com.ellevio.mobilebankansar.adapter.LoanInstallmentAdapter;
import com.ellevio.mobilebankansar.adapter.StringAdapter;
import com.ellevio.mobilebankansar.callback.LoanInstallmentListener;
import com.ellevio.mobilebankansar.callback.PositionListener;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.room.LoanInstallmentRoom;
import com.ellevio.mobilebankansar.model.room.LoanRoom;
import com.ellevio.mobilebankansar.service.LoanReminderScheduler;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.utils.PersianDate;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;
import com.ellevio.mobilebankansar.widget.CircularProgress;
import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as the listener for the row adapter's instalment clicks and for tab position changes of the
 * hosting loan detail screen.
 */
public final class LoanInstallmentsFragment extends MainBaseFragment implements LoanInstallmentListener, PositionListener {

    private CircularProgress progressBar;
    private FloatingActionButton fab;
    private ListView listView;
    private RelativeLayout noDataLayout;
    /**
     * Comes from the hosting LoanDetailTabActivity in onCreateView; its loan number keys every
     * fetch and database query here.
     */
    private LoanRoom loan;
    /**
     * Filled by loadInstallments and later read by the fab dialog to preselect the spinner and to
     * pick which rows the delete button clears.
     */
    private List<LoanInstallmentRoom> installments;

    /**
     * Shows the progress bar, fetches instalments on a background thread and, on success, reloads
     * the list from the database on the UI thread; on ServiceException it hides the progress bar
     * and shows the exception message instead.
     */
    public void syncInstallments() {
        progressBar.setVisibility(View.VISIBLE);
        TaskRunner.runInBackground(new BackgroundTask() {
            @Override
            public void run() {
                // Returns early when the fragment is no longer attached, since the service and the
                // UI posts below both need the activity.
                if (getActivity() == null)
                    return;
                try {
                    BankService.getInstance(getActivity()).fetchLoanInstallments(loan.getLoanNumber());
                    // The fetch stores its result for the loan, so the list is reread from the
                    // database here rather than taken from a return value.
                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            loadInstallments();
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    });
                } catch (final ServiceException ex) {
                    // The progress bar is hidden on both paths so a failed fetch does not leave it
                    // spinning.
                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.INVISIBLE);
                            AppUtils.showMessage(getActivity(), ex.getMessage(), 1);
                        }
                    });
                }
            }
        });
    }

    /**
     * Opens a reminder dialog for one instalment: confirm cancels its old jobs and schedules new
     * daily reminders, delete cancels them and clears the stored fields, and both then save the
     * row and reload the list.
     */
    @Override
    public void onLoanInstallmentSelected(final LoanInstallmentRoom installment) {

        final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_reminder_loan, true);

        final AnsarSpinnerView spinner = (AnsarSpinnerView) dialog.findViewById(R.id.spinnerview);
        spinner.setIcon(R.drawable.date);
        spinner.setText(getString(R.string.reminder_days));

        // Spinner entries are day counts 0 to 5, so the selected index equals the number of days
        // before the pay date.
        List<String> values = new ArrayList<String>();
        values.add("0");
        values.add("1");
        values.add("2");
        values.add("3");
        values.add("4");
        values.add("5");


        final StringAdapter spinnerAdapter = new StringAdapter(getActivity(), R.layout.row_spinner, values);
        spinner.setAdapter(spinnerAdapter);
        // Gson reads an untyped JSON array of numbers as a list of Double, which is why ids are
        // held as Double and turned into int with intValue before cancelling.
        ArrayList<Double> jobIds = new Gson().fromJson(installment.getReminder_job_ids(), ArrayList.class);
        // Restores the earlier choice: choosing d days stores d + 1 job ids, so a stored list of 3
        // ids selects index 2, the entry "2"; lists longer than the spinner leave the default
        // selection.
        if (jobIds != null && jobIds.size() > 0 && jobIds.size() <= spinnerAdapter.getCount())
            spinner.setSelection(jobIds.size() - 1);

        final AnsarButton yesButton = (AnsarButton) dialog.findViewById(R.id.exitYes);
        yesButton.setText(getString(R.string.confirm));
        yesButton.setIcon(R.drawable.confirm);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns at once when the button is disabled so a repeated tap does no further
                // work.
                if (!yesButton.isEnabled())
                    return;
                yesButton.showLoadingKeepText();
                // Spinner items are the strings added above, so parsing them always yields 0 to 5.
                int selectedDay = Integer.parseInt((String) spinner.getSelectedItem());

                // Ids are read again from the row so the jobs cancelled are the ones stored at the
                // moment of the click.
                ArrayList<Double> jobIds = new Gson().fromJson(installment.getReminder_job_ids(), ArrayList.class);
                if (jobIds != null && jobIds.size() > 0) {
                    AppUtils.logDebug(jobIds.toString());
                    for (int i = 0; i < jobIds.size(); i++) {
                        LoanReminderScheduler.getInstance().cancelJob(jobIds.get(i).intValue());
                    }
                }

                // The pay date is both the last reminder time and the end of the range written to
                // reminder_time.
                PersianDate endPayDate = installment.getPayCalendar();
                long reminderStart = endPayDate.getCalendar().getTimeInMillis();
                List<Integer> newJobIds = new ArrayList<>();
                // one reminder per day, from the pay date back by the selected number of days
                for (int i = 0; i <= selectedDay; i++) {
                    long reminderTime = reminderStart - (long) i * 1000 * 60 * 60 * 24;
                    newJobIds.add(LoanReminderScheduler.getInstance().createNewReminder(installment.getId(), reminderTime));
                }


                // Start of the reminder range: for pay time T and 2 selected days this is T minus
                // 172,800,000 ms, the same time as the earliest reminder scheduled above.
                long startDay = endPayDate.getCalendar().getTimeInMillis() - (selectedDay * 1000 * 60 * 60 * 24);

                // One Calendar is reused to build PersianDate values for the start and the end of
                // the range.
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(startDay);
                String startPayDate = new PersianDate(cal).getDateString();
                cal.setTimeInMillis(endPayDate.getCalendar().getTimeInMillis());
                endPayDate = new PersianDate(cal);

                // The readable range text is the start date and the pay date joined by a separator
                // word.
                installment.setReminder_time(startPayDate + " الی " + endPayDate.getDateString());
                // Saving the new ids as JSON lets later dialogs cancel these exact jobs and
                // restore the spinner selection.
                installment.setReminder_job_ids(new Gson().toJson(newJobIds));
                // The row is written before the list reloads so the adapter shows the new reminder
                // range.
                HamrahBankAnsarApplication.getInstance().getDatabase().loanInstallmentDao().update(installment);
                AppUtils.showMessageRes(getActivity(), R.string.loan_reminder_set2, 0);
                AppUtils.dismissDialog(getActivity());
                loadInstallments();
            }
        });

        // The second dialog button deletes reminders, and is shown only when the instalment
        // already has stored job ids.
        AnsarButton noButton = (AnsarButton) dialog.findViewById(R.id.exitNo);
        noButton.setText(getString(R.string.delete));
        noButton.setBackground(R.attr.background_rect11);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Double> jobIds = new Gson().fromJson(installment.getReminder_job_ids(), ArrayList.class);
                if (jobIds != null && jobIds.size() > 0) {
                    AppUtils.logDebug(jobIds.toString());

                    for (int i = 0; i < jobIds.size(); i++) {
                        LoanReminderScheduler.getInstance().cancelJob(jobIds.get(i).intValue());
                    }
                }
                // Empty strings mark "no reminder"; the visibility check below and the fab dialog
                // both treat an empty id string this way.
                installment.setReminder_time("");
                installment.setReminder_job_ids("");
                AppUtils.showMessageRes(getActivity(), R.string.loan_reminder_deleted, 0);
                HamrahBankAnsarApplication.getInstance().getDatabase().loanInstallmentDao().update(installment);
                AppUtils.dismissDialog(getActivity());
                loadInstallments();
            }
        });

        // Hides delete when nothing is stored, so it appears only for instalments that already
        // have reminders.
        if (installment.getReminder_job_ids() == null || installment.getReminder_job_ids().length() == 0)
            noButton.setVisibility(View.GONE);
    }

    /**
     * Reads the instalments for the loan from the database on the calling thread and puts them in
     * a new adapter; any exception is logged and shown as a generic runtime error message rather
     * than thrown.
     */
    public void loadInstallments() {
        try {
            installments = HamrahBankAnsarApplication.getInstance().getDatabase().loanInstallmentDao().selectByLoanNumber(loan.getLoanNumber());
            // With no rows only the empty view is shown and the old adapter and fab visibility are
            // left as they are.
            if (installments.size() > 0) {
                noDataLayout.setVisibility(View.GONE);
                LoanInstallmentAdapter adapter = new LoanInstallmentAdapter(getActivity(), R.layout.row_loan_installment, installments, this);

                // Wraps the row adapter so tapping the toggle view of a row slides its expandable
                // part open, with the arrow view marking its state.
                SlideExpandableListAdapter slideAdapter = new SlideExpandableListAdapter(adapter, R.id.toggle, R.id.expandable, R.id.arrow);
                listView.setAdapter(slideAdapter);

                // The fab for bulk reminders appears only when the loan is active and at least one
                // instalment exists.
                if (loan.getStatus() == LoanRoom.Status.ACTIVE)
                    fab.show();
            } else {
                noDataLayout.setVisibility(View.VISIBLE);
            }

        } catch (Exception ex) {
            // Catches everything so a database or adapter failure shows a message instead of
            // ending the screen.
            AppUtils.logException(ex);
            AppUtils.showMessageRes(getActivity(), R.string.error_runtime, 1);
        }

    }

    /**
     * Called when the hosting tab changes; only position 0 starts a fresh fetch.
     */
    @Override
    public void onPosition(int position) {
        if (position == 0)
            syncInstallments();
    }

    /**
     * Binds the views, wires the empty view and fab, then takes the loan from the host activity
     * and shows the stored instalments without fetching.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_listview_fab, container, false);

        listView = (ListView) v.findViewById(R.id.listview);
        progressBar = (CircularProgress) v.findViewById(R.id.progressbar);
        // Starts hidden so the progress bar appears only while syncInstallments runs.
        progressBar.setVisibility(View.GONE);

        noDataLayout = (RelativeLayout) v.findViewById(R.id.no_data);

        // Tapping the empty view retries the fetch.
        noDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncInstallments();
            }
        });
        fab = (FloatingActionButton) v.findViewById(R.id.fab);
        // Kept hidden until loadInstallments finds instalments on an active loan.
        fab.hide();
        fab.setImageResource(R.drawable.timeout);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Bulk reminder dialog: confirm sets reminders for every instalment whose pay
                // status is NOT_PAID_BEFORE_MATURITY, and delete clears reminders on every listed
                // instalment.
                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_reminder_loan, true);

                final AnsarSpinnerView spinner = (AnsarSpinnerView) dialog.findViewById(R.id.spinnerview);
                spinner.setIcon(R.drawable.date);
                spinner.setText(getString(R.string.reminder_days));

                List<String> values = new ArrayList<String>();
                values.add("0");
                values.add("1");
                values.add("2");
                values.add("3");
                values.add("4");
                values.add("5");

                StringAdapter spinnerAdapter = new StringAdapter(getActivity(), R.layout.row_spinner, values);
                spinner.setAdapter(spinnerAdapter);

                final AnsarButton yesButton = (AnsarButton) dialog.findViewById(R.id.exitYes);
                yesButton.setText(getString(R.string.confirm));
                yesButton.setIcon(R.drawable.confirm);

                yesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!yesButton.isEnabled())
                            return;
                        yesButton.showLoadingKeepText();
                        // The spinner value is read on the UI thread and handed to the background
                        // task as a final string.
                        final String selectedItem = (String) spinner.getSelectedItem();


                        // Network fetch, scheduling and database writes all run off the UI thread,
                        // and each UI change is posted back through runOnUiThread.
                        TaskRunner.runInBackground(new BackgroundTask() {
                            @Override
                            public void run() {
                                int selectedDay = Integer.parseInt(selectedItem);
                                try {
                                    // Installments are fetched again and reread from the database
                                    // before scheduling, so the loop works on the fresh rows and
                                    // not the field list. If fetching throws ServiceException, the
                                    // loop is skipped and the error is shown instead.
                                    BankService.getInstance(getActivity()).fetchLoanInstallments(loan.getLoanNumber());
                                    List<LoanInstallmentRoom> installments = HamrahBankAnsarApplication.getInstance().getDatabase().loanInstallmentDao().selectByLoanNumber(loan.getLoanNumber());
                                    for (LoanInstallmentRoom installment : installments) {
                                        // Only instalments with this pay status get reminders;
                                        // other rows keep whatever reminders they already had.
                                        if (installment.getPay_status() == LoanInstallmentRoom.Status.NOT_PAID_BEFORE_MATURITY) {
                                            PersianDate endPayDate = installment.getPayCalendar();
                                            long reminderStart = endPayDate.getCalendar().getTimeInMillis();

                                            // Each matching instalment's earlier jobs are
                                            // cancelled first so reminders are replaced rather
                                            // than added to.
                                            ArrayList<Double> jobIds = new Gson().fromJson(installment.getReminder_job_ids(), ArrayList.class);
                                            if (jobIds != null && jobIds.size() > 0) {
                                                AppUtils.logDebug(jobIds.toString());
                                                for (int i = 0; i < jobIds.size(); i++) {
                                                    LoanReminderScheduler.getInstance().cancelJob(jobIds.get(i).intValue());
                                                }
                                            }

                                            List<Integer> newJobIds = new ArrayList<>();
                                            // one reminder per day, from the pay date back by the selected number of days
                                            for (int i = 0; i <= selectedDay; i++) {
                                                long reminderTime = reminderStart - (long) i * 1000 * 60 * 60 * 24;
                                                newJobIds.add(LoanReminderScheduler.getInstance().createNewReminder(installment.getId(), reminderTime));
                                            }

                                            long startDay = endPayDate.getCalendar().getTimeInMillis() - (selectedDay * 1000 * 60 * 60 * 24);

                                            Calendar cal = Calendar.getInstance();
                                            cal.setTimeInMillis(startDay);
                                            String startPayDate = new PersianDate(cal).getDateString();
                                            cal.setTimeInMillis(endPayDate.getCalendar().getTimeInMillis());
                                            endPayDate = new PersianDate(cal);

                                            installment.setReminder_time(startPayDate + " الی " + endPayDate.getDateString());
                                            installment.setReminder_job_ids(new Gson().toJson(newJobIds));
                                            // Each row is saved inside the loop, so rows handled
                                            // before a later error keep their new reminders.
                                            HamrahBankAnsarApplication.getInstance().getDatabase().loanInstallmentDao().update(installment);
                                        }
                                    }
                                } catch (final ServiceException ex) {
                                    AppUtils.logException(ex);
                                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            yesButton.showIcon();
                                            AppUtils.showMessage(getActivity(), ex.getMessage(), 1);
                                        }
                                    });
                                    // Returns so the success message and dialog dismissal below
                                    // run only when no ServiceException was thrown.
                                    return;
                                }

                                // The list is reloaded after dismissing so the rows show the
                                // reminder ranges just written.
                                TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                    @Override
                                    public void run() {
                                        AppUtils.dismissDialog(getActivity());
                                        yesButton.showIcon();
                                        loadInstallments();
                                        AppUtils.showMessageRes(getActivity(), R.string.loan_reminder_set, 0);
                                    }
                                });
                            }
                        });
                    }
                });

                final AnsarButton noButton = (AnsarButton) dialog.findViewById(R.id.exitNo);
                noButton.setText(getString(R.string.delete));
                noButton.setBackground(R.attr.background_rect11);
                noButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        noButton.showLoadingKeepText();
                        TaskRunner.runInBackground(new BackgroundTask() {
                            @Override
                            public void run() {
                                // Works on the installments field from the last loadInstallments,
                                // clearing every row whatever its pay status.
                                for (LoanInstallmentRoom installment : installments) {
                                    ArrayList<Double> jobIds = new Gson().fromJson(installment.getReminder_job_ids(), ArrayList.class);
                                    if (jobIds != null && jobIds.size() > 0) {
                                        AppUtils.logDebug(jobIds.toString());
                                        for (int i = 0; i < jobIds.size(); i++) {
                                            LoanReminderScheduler.getInstance().cancelJob(jobIds.get(i).intValue());
                                        }
                                    }
                                    installment.setReminder_time("");
                                    installment.setReminder_job_ids("");
                                    HamrahBankAnsarApplication.getInstance().getDatabase().loanInstallmentDao().update(installment);
                                }
                                TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                    @Override
                                    public void run() {
                                        AppUtils.showMessageRes(getActivity(), R.string.loan_reminder_deleted, 0);
                                        AppUtils.dismissDialog(getActivity());
                                        loadInstallments();
                                    }
                                });
                            }
                        });
                    }
                });
                // Delete starts hidden and is shown only if at least one listed instalment has
                // stored job ids.
                noButton.setVisibility(View.GONE);
                for (LoanInstallmentRoom installment : installments) {
                    if (installment.getReminder_job_ids() != null && installment.getReminder_job_ids().length() > 0) {
                        ArrayList<Double> jobIds = new Gson().fromJson(installment.getReminder_job_ids(), ArrayList.class);
                        // Preselects the day count of the first instalment with reminders, using
                        // the same d + 1 ids to index d rule as the single-instalment dialog.
                        if (jobIds != null && jobIds.size() > 0 && jobIds.size() <= spinnerAdapter.getCount())
                            spinner.setSelection(jobIds.size() - 1);
                        noButton.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }
        });

        // Must run before loadInstallments, which needs the loan number; it assumes the host
        // activity is a LoanDetailTabActivity.
        loan = ((LoanDetailTabActivity) getActivity()).getLoan();
        loadInstallments();
        return v;
    }
}
