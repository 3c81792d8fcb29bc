package com.ellevio.mobilebankansar.cardservices;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.activity.DepositDetailTabActivity;
import com.ellevio.mobilebankansar.adapter.StringListAdapter;
import com.ellevio.mobilebankansar.adapter.TransactionRoomAdapter;
import com.ellevio.mobilebankansar.callback.IndexSelectedListener;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.room.DepositRoom;
import com.ellevio.mobilebankansar.model.room.TransactionRoom;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.utils.PersianDate;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.CircularProgress;
import com.ellevio.mobilebankansar.widget.calendar.CalendarDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The statement tab of a deposit: its transactions from the bank between two chosen days (the last
 * month at first), exported to a PDF by the tab's export button.
 */
public final class DepositStatementFragment extends MainBaseFragment implements IndexSelectedListener {
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private DepositRoom deposit;
    private AnsarEditTextView fromDate, toDate;
    private AnsarButton button;
    private CircularProgress progressBar;
    private ListView listView;
    private List<TransactionRoom> transactions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_deposit_statement, container, false);
        deposit = ((DepositDetailTabActivity) getActivity()).getDeposit();
        fromDate = view.findViewById(R.id.from_date);
        toDate = view.findViewById(R.id.to_date);
        button = view.findViewById(R.id.button);
        progressBar = view.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        listView = view.findViewById(R.id.listview);
        Calendar monthAgo = Calendar.getInstance();
        monthAgo.add(Calendar.MONTH, -1);
        setupDate(fromDate, getString(R.string.from_date), new PersianDate(monthAgo));
        setupDate(toDate, getString(R.string.to_date), new PersianDate());
        button.setIcon(R.drawable.get_info);
        button.setText(getString(R.string.get_info));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });
        return view;
    }

    private void setupDate(final AnsarEditTextView field, final String title, PersianDate date) {
        field.setIcon(R.drawable.deposit_detail_date);
        field.setHint(title);
        field.setText(date.toDisplayString());
        field.makeReadOnly();
        View.OnClickListener pick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalendarDialog dialog = new CalendarDialog(getActivity(), new PersianDate(), new CalendarDialog.CalendarDialogListener() {
                    @Override
                    public void onCancel(Dialog calendarDialog) {
                        calendarDialog.dismiss();
                    }

                    @Override
                    public void onDateSelected(Dialog calendarDialog, PersianDate selectedDate) {
                        calendarDialog.dismiss();
                        field.setText(selectedDate.toDisplayString());
                    }
                }, title);
                if (getActivity() != null && !getActivity().isFinishing())
                    dialog.show();
            }
        };
        field.setOnClickListener(pick);
        field.getEditText().setOnClickListener(pick);
    }

    /**
     * The tab came into view: the statement of the shown days loads once.
     */
    public void onShown() {
        if (transactions == null && listView != null && button.isEnabled())
            load();
    }

    private void load() {
        if (!button.isEnabled()) return;
        if (AppUtils.isFirstDateAfter(fromDate.getText(), toDate.getText())) {
            AppUtils.showMessageRes(getActivity(), R.string.error_bill_date, 0);
            return;
        }
        final String from = AppUtils.formatDateBoundary(fromDate.getText(), true);
        final String to = AppUtils.formatDateBoundary(toDate.getText(), false);
        button.showLoadingKeepText();
        progressBar.setVisibility(View.VISIBLE);
        TaskRunner.runInBackground(new BackgroundTask() {
            @Override
            public void run() {
                try {
                    final List<TransactionRoom> result = BankService.getInstance(getActivity()).getTransactions(deposit.getNumber(), from, to, true);
                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) return;
                            button.showIcon();
                            progressBar.setVisibility(View.GONE);
                            transactions = result;
                            listView.setAdapter(new TransactionRoomAdapter(getActivity(), R.layout.row_deposit_transaction, result, DepositStatementFragment.this));
                            AppUtils.showMessageRes(getActivity(), result.isEmpty() ? R.string.last_bill_updated_0 : R.string.last_bill_updated, 0);
                        }
                    });
                } catch (final ServiceException e) {
                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) return;
                            button.showIcon();
                            progressBar.setVisibility(View.GONE);
                            AppUtils.showMessage(getActivity(), e.getMessage(), 1);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onIndexSelected(int index) {
        TransactionRoom transaction = transactions.get(index);
        Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report, true);
        ((AnsarTextView) dialog.findViewById(R.id.transaction_desc)).setText(transaction.getDescription());
        ((AnsarTextView) dialog.findViewById(R.id.date_tv)).setText(transaction.getDate());
        ((AnsarTextView) dialog.findViewById(R.id.time_tv)).setText(transaction.getTime());
        ((AnsarTextView) dialog.findViewById(R.id.amount_tv)).setText(AppUtils.formatAmountSuffixSign(transaction.getAmount()) + " ریال");
        ((AnsarTextView) dialog.findViewById(R.id.remainder_tv)).setText(AppUtils.formatAmountSuffixSign(transaction.getRemainderBalance()) + " ریال");
        dialog.findViewById(R.id.share).setVisibility(View.GONE);
    }

    /**
     * Exports the loaded statement to a PDF; before Android 10 that needs the storage permission.
     */
    public void exportStatement() {
        if (transactions == null || transactions.isEmpty()) {
            AppUtils.showMessageRes(getActivity(), R.string.error_no_pdf_log, 0);
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(getActivity(), STORAGE[0]) != PackageManager.PERMISSION_GRANTED)
            requestPermissions(STORAGE, 26);
        else
            exportPdf();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 26) return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            exportPdf();
        else
            AppUtils.showMessageRes(getActivity(), R.string.permission_needed, 1);
    }

    private void exportPdf() {
        Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_pdf, true);
        final ListView rows = dialog.findViewById(R.id.transaction_desc);
        List<String> list = new ArrayList<>();
        for (TransactionRoom item : transactions)
            list.add("مبلغ: " + AppUtils.formatAmountSuffixSign(item.getAmount()) + " ریال \n"
                    + "توضیحات: " + item.getDescription() + "\n"
                    + "تاریخ: " + item.getDate() + "\n"
                    + "ساعت: " + item.getTime());
        rows.setAdapter(new StringListAdapter(getActivity(), R.layout.row_transactionlog_pdf, list));
        AnsarButton exportButton = dialog.findViewById(R.id.share);
        exportButton.setText(getString(R.string.create_pdf));
        exportButton.setIcon(R.drawable.ic_export);
        exportButton.setBackground(R.attr.background_rect9);
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.exportListToPdfFile(getActivity(), "statement", rows);
                AppUtils.dismissDialog(getActivity());
            }
        });
    }
}
