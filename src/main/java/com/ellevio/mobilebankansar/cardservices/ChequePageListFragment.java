/*
 * Lists the pages of one cheque book and manages a dated reminder on each page. The book comes
 * from the hosting ChequeDetailTabActivity. loadChequePages reads the book's pages from the local
 * database by book number and shows them as expandable rows; when there are none it shows a
 * no-data panel, and tapping that panel runs refreshFromServer to fetch the book through
 * BankService and reload. The row adapter reports a tapped page through onChequePageSelected,
 * which opens showReminderDialog. Confirming the dialog schedules jobs with
 * ChequeReminderScheduler, stores their ids as JSON on the page and saves it; deleting cancels
 * those jobs and blanks the reminder fields.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.activity.ChequeDetailTabActivity;
import com.ellevio.mobilebankansar.adapter.ChequePageAdapter;
import com.ellevio.mobilebankansar.adapter.StringAdapter;
import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.callback.ChequePageListener;
import com.ellevio.mobilebankansar.callback.RetryListener;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.room.ChequeBookRoom;
import com.ellevio.mobilebankansar.model.room.ChequePageRoom;
import com.ellevio.mobilebankansar.service.ChequeReminderScheduler;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.utils.PersianDate;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;
import com.ellevio.mobilebankansar.widget.CircularProgress;
import com.ellevio.mobilebankansar.widget.calendar.CalendarDialog;
import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class ChequePageListFragment extends MainBaseFragment implements ChequePageListener {
    /**
     * Set in onCreateView. Every method below reads the book's number, so none of them may run
     * before the view is created.
     */
    private ChequeBookRoom chequeBook;
    private List<ChequePageRoom> chequePages;
    private ListView listView;
    private RelativeLayout noDataLayout;
    private FloatingActionButton fab;
    private CircularProgress progressBar;
    private RetryListener listener;

    public void refreshFromServer() {
        // Runs on the UI thread. The progress bar is hidden again on both the success path and the
        // ServiceException path.
        progressBar.setVisibility(View.VISIBLE);
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public void run() {
                // A fragment detached before the task starts has no activity to build the service
                // with or to post results to, so the task stops.
                if (getActivity() == null) {
                    return;
                }
                try {
                    // The page list is reread only after this call returns without a
                    // ServiceException; other exception types are not caught here.
                    BankService.getService(getActivity()).refreshChequeBook(chequeBook.getDeposite_number(), chequeBook.getNumber());
                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            loadChequePages();
                            progressBar.setVisibility(View.INVISIBLE);
                            AppUtils.showMessageRes(getActivity(), R.string.cheque_book_updated, Toast.LENGTH_SHORT);
                        }
                    });
                } catch (ServiceException exception) {
                    final ServiceException finalException = exception;
                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.INVISIBLE);
                            // Shows the service's own message, for longer than the success toast.
                            AppUtils.showMessage(getActivity(), finalException.getMessage(), Toast.LENGTH_LONG);
                        }
                    });
                }
            }
        });
    }


    public void setListener(RetryListener listener) {
        this.listener = listener;
    }

    @Override
    public void onChequePageSelected(ChequePageRoom page) {
        showReminderDialog(page);
    }

    /**
     * Reads on the calling thread, which is the UI thread for every caller here. On an empty
     * result only the no-data panel changes, and the previously attached adapter stays in place.
     */
    public void loadChequePages() {
        try {
            chequePages = HamrahBankAnsarApplication.getInstance().getDatabase().chequePageDao().selectByBookSerial(chequeBook.getNumber());
            if (chequePages.size() > 0) {
                noDataLayout.setVisibility(View.GONE);
                ChequePageAdapter chequePageAdapter = new ChequePageAdapter(getActivity(), R.layout.row_cheque_page, chequePages, this);
                // SlideExpandableListAdapter wraps the row adapter so that tapping the toggle view
                // in a row expands or collapses that row's expandable view; the arrow id is passed
                // to it as well.
                listView.setAdapter(new SlideExpandableListAdapter(chequePageAdapter, R.id.toggle, R.id.expandable, R.id.arrow));
            } else {
                noDataLayout.setVisibility(View.VISIBLE);
            }

        } catch (final Exception exception) {
            // Any failure, including a null book or a null list, is logged and reported with a
            // generic runtime message instead of propagating.
            AppUtils.logException(exception);
            AppUtils.showMessageRes(getActivity(), R.string.error_runtime, Toast.LENGTH_LONG);
        }
    }

    public void showReminderDialog(final ChequePageRoom page) {
        // The shared reminder layout also holds book and page spinners and a progress view; they
        // are hidden because the page is already known here.
        final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_reminder_cheque, true);
        dialog.findViewById(R.id.cheque_book_spinner).setVisibility(View.GONE);
        dialog.findViewById(R.id.cheque_page_spinner).setVisibility(View.GONE);
        dialog.findViewById(R.id.progress).setVisibility(View.GONE);
        final AnsarEditTextView amountView = (AnsarEditTextView) dialog.findViewById(R.id.amount);
        amountView.setIcon(R.drawable.amount);
        amountView.setHint(getString(R.string.amount));
        amountView.enableAmountInput();
        amountView.setInputType(InputType.TYPE_CLASS_NUMBER);
        amountView.setHumanReadable(true);
        final AnsarEditTextView descView = (AnsarEditTextView) dialog.findViewById(R.id.desc);
        descView.setIcon(R.drawable.note);
        descView.setHint(getString(R.string.desc));
        final AnsarEditTextView dateView = (AnsarEditTextView) dialog.findViewById(R.id.date);
        dateView.makeReadOnly();
        dateView.setIcon(R.drawable.date);
        dateView.setHint(getString(R.string.cheque_date));
        // This one object is shared by the calendar callback and the confirm handler, so the date
        // picked last is the one confirm schedules.
        final PersianDate persianDate = new PersianDate();
        try {
            // Expects year/month/day separated by slashes, matching what confirm stores from
            // format. An empty or malformed value throws, is logged, and leaves the field blank
            // with persianDate at its constructor value.
            String[] date = page.getReminder_cheque_time().split("/");
            persianDate.setDate(Integer.parseInt(date[0]), Integer.parseInt(date[1]), Integer.parseInt(date[2]));
            dateView.setText(persianDate.format());
        } catch (Exception exception) {
            AppUtils.logException(exception);
        }
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CalendarDialog calendarDialog = new CalendarDialog(getActivity(), persianDate, new CalendarDialog.CalendarDialogListener() {
                    @Override
                    public void onCancel(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onDateSelected(Dialog dialog, PersianDate date) {
                        dialog.dismiss();
                        persianDate.setDate(date.getYear(), date.getMonth(), date.getDay());
                        dateView.setText(date.format());
                    }
                }, getString(R.string.cheque_date));
                // Skips showing the calendar when the activity is gone or finishing.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    calendarDialog.show();
                }
            }
        };
        dateView.setOnClickListener(listener);
        // The wrapper and its inner EditText both open the calendar.
        dateView.getEditText().setOnClickListener(listener);
        final AnsarSpinnerView spinnerView = (AnsarSpinnerView) dialog.findViewById(R.id.spinnerview);
        spinnerView.setIcon(R.drawable.date);
        spinnerView.setText(getString(R.string.reminder_days));
        // The choices are how many days before the cheque date the reminders start, from 0 (only
        // on the date itself) to 5.
        List<String> daysString = new ArrayList<>();
        daysString.add("0");
        daysString.add("1");
        daysString.add("2");
        daysString.add("3");
        daysString.add("4");
        daysString.add("5");
        StringAdapter adapter = new StringAdapter(getActivity(), R.layout.row_spinner, daysString);
        spinnerView.setAdapter(adapter);
        // Gson reads the stored JSON numbers back as Double values
        ArrayList<Double> job_ids = new Gson().fromJson(page.getReminder_job_ids(), ArrayList.class);
        // A stored empty string parses to null. Choosing d days schedules at most d+1 jobs, so the
        // count minus one restores the earlier choice: for example, 3 ids select position 2, which
        // is "2" days. Jobs whose times had already passed were not saved, so the restored value
        // can be lower than the one chosen.
        if (job_ids != null && job_ids.size() > 0 && job_ids.size() <= adapter.getCount()) {
            spinnerView.setSelection(job_ids.size() - 1);
        }
        String amount = AppUtils.extractDigits(page.getReminder_amount());
        // A stored amount of "0" appears as an empty field, which the confirm check then treats as
        // missing.
        amountView.setText(amount.equals("0") ? "" : amount);
        descView.setText(page.getReminder_desc());
        final AnsarButton exitYes = (AnsarButton) dialog.findViewById(R.id.exitYes);
        exitYes.setText(getString(R.string.confirm));
        exitYes.setIcon(R.drawable.confirm);
        exitYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (amountView.getText().length() == 0) {
                    amountView.setError(getString(R.string.error_empty));
                    return;
                }
                if (descView.getText().length() == 0) {
                    descView.setError(getString(R.string.error_empty));
                    return;
                }
                // Rejects the cheque date whenever isFirstDateAfter reports today's formatted date
                // as later than it.
                if (AppUtils.isFirstDateAfter(new PersianDate().format(), persianDate.format())) {
                    AppUtils.showMessageRes(getActivity(), R.string.error_must_after_today, Toast.LENGTH_LONG);
                    return;
                }
                int days = Integer.parseInt((String) spinnerView.getSelectedItem());
                // Earlier jobs are cancelled before new ones are made, so saving again replaces
                // the page's reminders instead of adding to them.
                ArrayList<Double> job_ids = new Gson().fromJson(page.getReminder_job_ids(), ArrayList.class);
                if (job_ids != null && job_ids.size() > 0) {
                    AppUtils.logDebug(job_ids.toString());
                    for (int i = 0; i < job_ids.size(); i++) {
                        int job_id = (int) job_ids.get(i).doubleValue();
                        ChequeReminderScheduler.getInstance().cancelJob(job_id);
                    }
                }
                List<Integer> job_id_list = new ArrayList<>();
                // One reminder per day before the cheque date, skipping times already passed
                for (int i = 0; i <= days; i++) {
                    // The offset is int arithmetic; at most 5 days gives 432,000,000 ms, which is
                    // within int range. For example, 2 days with a cheque date three days ahead
                    // schedules jobs on the date, one day before and two days before.
                    long time = persianDate.toCalendar().getTimeInMillis() - i * 1000 * 60 * 60 * 24;
                    // Times more than 10 seconds before now get no job, and they are simply absent
                    // from the saved id list.
                    if (time >= new PersianDate().toCalendar().getTimeInMillis() - 10 * 1000) {
                        int job_id = ChequeReminderScheduler.getInstance().createNewReminder(page.getId(), time);
                        AppUtils.logDebug("job_id = " + job_id);
                        job_id_list.add(job_id);
                    }
                }
                page.setReminder_cheque_time(persianDate.format());
                // The displayed range runs from the chosen number of days before the cheque date
                // up to the date itself, even if some of those days got no job.
                long timeMillis = persianDate.toCalendar().getTimeInMillis() - days * 1000 * 60 * 60 * 24;
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(timeMillis);
                String startDate = new PersianDate(calendar).format();
                calendar.setTimeInMillis(persianDate.toCalendar().getTimeInMillis());
                String endDate = new PersianDate(calendar).format();
                page.setReminder_time(startDate + " الی " + endDate);
                // Commas are stripped from the entered amount before it is saved.
                page.setReminder_amount(amountView.getText().replaceAll(",", ""));
                page.setReminder_desc(descView.getText());
                // The ids are saved as a JSON array; reading them back yields Double values, which
                // is why they are cast above.
                page.setReminder_job_ids(new Gson().toJson(job_id_list));
                HamrahBankAnsarApplication.getInstance().getDatabase().chequePageDao().update(page);
                AppUtils.showMessageRes(getActivity(), R.string.cheque_reminder_set, Toast.LENGTH_SHORT);
                // The dialog is closed through AppUtils with the activity rather than through the
                // local dialog reference.
                AppUtils.dismissDialog(getActivity());
                loadChequePages();
            }
        });
        final AnsarButton exitNo = (AnsarButton) dialog.findViewById(R.id.exitNo);
        exitNo.setText(getString(R.string.delete));
        exitNo.setBackground(R.attr.background_rect11);
        exitNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<Double> job_ids = new Gson().fromJson(page.getReminder_job_ids(), ArrayList.class);
                if (job_ids != null && job_ids.size() > 0) {
                    AppUtils.logDebug(job_ids.toString());
                    for (int i = 0; i < job_ids.size(); i++) {
                        int job_id = (int) job_ids.get(i).doubleValue();
                        ChequeReminderScheduler.getInstance().cancelJob(job_id);
                    }
                }
                // Blank strings, not null, mark a page as having no reminder; the check at the end
                // of this method and the Gson read both treat an empty job-id string as no
                // reminder.
                page.setReminder_cheque_time("");
                page.setReminder_time("");
                page.setReminder_amount("");
                page.setReminder_desc("");
                page.setReminder_job_ids("");
                AppUtils.showMessageRes(getActivity(), R.string.cheque_reminder_deleted, Toast.LENGTH_SHORT);
                HamrahBankAnsarApplication.getInstance().getDatabase().chequePageDao().update(page);
                AppUtils.dismissDialog(getActivity());
                loadChequePages();
            }
        });
        // Delete is offered only when the page already has stored job ids.
        if (page.getReminder_job_ids() == null || page.getReminder_job_ids().length() == 0) {
            exitNo.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listview_fab, container, false);
        // The host must be ChequeDetailTabActivity, or this cast fails. Its getChequeBook supplies
        // the book being shown.
        chequeBook = ((ChequeDetailTabActivity) getActivity()).getChequeBook();
        listView = (ListView) view.findViewById(R.id.listview);
        progressBar = (CircularProgress) view.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        noDataLayout = (RelativeLayout) view.findViewById(R.id.no_data);
        noDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshFromServer();
            }
        });
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        // The layout's floating button is hidden, and nothing in this fragment shows it again.
        fab.hide();

        // Pages are read synchronously from the database before the view is returned.
        loadChequePages();

        return view;
    }
}
