/*
 * Lists recent transactions for the deposit held by the host DepositDetailTabActivity, reading
 * them from the local transaction table and refreshing that table from the bank service on demand.
 * onCreateView shows cached rows through loadTransactions. Tapping the empty view calls
 * refreshTransactions, which fetches on a background task and reloads on the UI thread. Selecting
 * a row opens a detail dialog with a share action. requestPdfExport passes through
 * PdfPermissionHelper to exportPdf, whose dialog lists the rows and writes them to a PDF;
 * getTransactions supplies those rows.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.activity.DepositDetailTabActivity;
import com.ellevio.mobilebankansar.adapter.StringListAdapter;
import com.ellevio.mobilebankansar.adapter.TransactionRoomAdapter;
import com.ellevio.mobilebankansar.callback.IndexSelectedListener;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.model.room.DepositRoom;
import com.ellevio.mobilebankansar.model.room.TransactionRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.utils.PersianDate;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.CircularProgress;
import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment passes itself to each TransactionRoomAdapter, so row selections come back through
 * onIndexSelected.
 */
public final class TransactionListFragment extends MainBaseFragment implements IndexSelectedListener {
    private DepositRoom deposit;
    private CircularProgress progressBar;
    private ListView transactionList;
    private RelativeLayout emptyView;
    /**
     * Replaced on every loadTransactions call; getTransactions reads its items.
     */
    private TransactionRoomAdapter transactionAdapter;

    /**
     * Must run after onCreateView, which sets deposit and the views used here.
     */
    public void refreshTransactions() {
        progressBar.setVisibility(View.VISIBLE);
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public void run() {
                try {
                    // The return value is ignored. The list is reloaded from the local table
                    // afterwards, so new rows appear only if this call writes them there.
                    BankService.from(getActivity()).fetchTransactions(deposit.getNumber(), null, null, false);
                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            // Zero rows after the refresh shows the error message with flag 1;
                            // otherwise the success message is shown with flag 0.
                            if (loadTransactions() == 0)
                                AppUtils.showMessageRes(getActivity(), R.string.error_last_ten_updated , 1);
                            else
                                AppUtils.showMessageRes(getActivity(), R.string.last_ten_updated , 0);
                        }
                    });
                } catch (final ServiceException exception) {
                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            AppUtils.showMessage(getActivity(), exception.getMessage(), 1);
                        }
                    });
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listview, container, false);
        transactionList = (ListView) view.findViewById(R.id.listview);
        // The starting state is list hidden and empty view shown; loadTransactions then swaps them
        // according to the row count.
        transactionList.setVisibility(View.GONE);
        progressBar = (CircularProgress) view.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        emptyView = (RelativeLayout) view.findViewById(R.id.no_data);
        emptyView.setVisibility(View.VISIBLE);
        // The empty view doubles as the refresh trigger, and it is only visible while there are no
        // rows.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshTransactions();
            }
        });
        // Must be assigned before loadTransactions, which queries by the deposit's number.
        deposit = ((DepositDetailTabActivity) getActivity()).getDeposit();
        loadTransactions();

        return view;

    }

    /**
     * Rebuilds both adapters on every call, wrapping the row adapter in SlideExpandableListAdapter with the toggle,
     * expandable and arrow ids. Returns the row count so callers can tell an empty result.
     */
    private int loadTransactions() {
        List<TransactionRoom> transactions = HamrahBankAnsarApplication.getInstance().getDatabase().transactionDao().selectForLast10(deposit.getNumber());
        transactionAdapter = new TransactionRoomAdapter(getActivity(), R.layout.row_deposit_transaction, transactions, this);
        SlideExpandableListAdapter adapter = new SlideExpandableListAdapter(transactionAdapter,R.id.toggle,R.id.expandable,R.id.arrow);
        transactionList.setAdapter(adapter);

        // Exactly one of the list and the empty view is visible after each load.
        if (transactions.size() > 0) {
            transactionList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            transactionList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        return transactions.size();
    }

    @Override
    public void onIndexSelected(int index) {
        // The index is resolved through the list's current adapter, the SlideExpandableListAdapter wrapper, not through
        // transactionAdapter. A null item ends the handler without opening a dialog.
        final TransactionRoom transaction = (TransactionRoom) transactionList.getAdapter().getItem(index);
        if (transaction == null)
            return;

        // The detail dialog shows description, date, time, amount and remainder balance.
        Dialog dialog = AppUtils.createDialog(getActivity() , R.layout.dialog_report , true);
        ((AnsarTextView) dialog.findViewById(R.id.transaction_desc)).setText(transaction.getDescription());
        ((AnsarTextView) dialog.findViewById(R.id.date_tv)).setText(transaction.getDate());
        ((AnsarTextView) dialog.findViewById(R.id.time_tv)).setText(transaction.getTime());
        ((AnsarTextView) dialog.findViewById(R.id.amount_tv)).setText(AppUtils.formatAmountSuffixSign(transaction.getAmount()) + " " + "ریال");
        ((AnsarTextView) dialog.findViewById(R.id.remainder_tv)).setText(AppUtils.formatAmountSuffixSign(transaction.getRemainderBalance()) + " " + "ریال");

        AnsarButton shareButton = (AnsarButton) dialog.findViewById(R.id.share);
        shareButton.setText(getString(R.string.share));
        shareButton.setIcon(R.drawable.share);
        shareButton.setBackground(R.attr.background_rect9);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared text holds description, date, time, amount and the current date and
                // time at the moment of sharing. The remainder balance shown in the dialog is left
                // out.
                String text = transaction.getDescription();
                text += "\n" + "تاریخ" +":" + transaction.getDate();
                text += "\n" + "ساعت" +":" + transaction.getTime();
                text += "\n" + "مبلغ" + ": " + AppUtils.formatAmountSuffixSign(transaction.getAmount()) + " ریال";

                text += "\n" + (new PersianDate()).getCurrentDateTime();

                AppUtils.shareText(getActivity(), "گزارش", text);
                AppUtils.dismissDialog(getActivity());
                // After sharing, the dialog is dismissed and the host activity finishes, closing
                // the whole deposit detail screen.
                getActivity().finish();
            }
        });
    }

    /**
     * Below KitKat only a message is shown and no permission is requested.
     */
    public void requestPdfExport() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            AppUtils.showMessageRes(getActivity(), R.string.error_android_version, 1);
        else
            PdfPermissionHelper.requestStoragePermission(this);
    }

    // Shows the transactions in a dialog whose button exports the list to a PDF file
    public void exportPdf() {
        // Checked again because PdfPermissionHelper can call this method directly after a grant.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return;

        Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_pdf, true);
        AnsarButton exportButton = (AnsarButton) dialog.findViewById(R.id.share);
        exportButton.setText(getString(R.string.create_pdf));
        exportButton.setIcon(R.drawable.ic_export);
        exportButton.setBackground(R.attr.background_rect9);

        // In this layout the id transaction_desc refers to the ListView whose contents become the
        // PDF.
        final ListView listView = (ListView) dialog.findViewById(R.id.transaction_desc);

        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs only when the button is pressed, by which time the adapter set at the end
                // of this method has filled listView.
                AppUtils.exportListToPdfFile(getActivity(), "transaction", listView);
                AppUtils.dismissDialog(getActivity());
            }
        });

        List<TransactionRoom>transactions = getTransactions();
        List<String>list = new ArrayList<>();
        for( TransactionRoom item : transactions) {
            // Each entry has four labelled lines: amount with currency suffix, description, date
            // and time.
            String value = "مبلغ: " + AppUtils.formatAmountSuffixSign(item.getAmount()) + " ریال \n";
            value += "توضیحات: " + item.getDescription() + "\n";
            value += "تاریخ: " + item.getDate() + "\n";
            value += "ساعت: " + item.getTime();
            list.add(value);
        }

        // The dialog is created before emptiness is known, so an empty list dismisses it and shows
        // a message without setting an adapter.
        if (list.size() == 0) {
            AppUtils.showMessageRes(getActivity(), R.string.error_no_pdf_log, 0);
            AppUtils.dismissDialog(getActivity());
            return;

        }

        listView.setAdapter(new StringListAdapter(getActivity(), R.layout.row_transactionlog_pdf, list));
    }

    /**
     * Uses the adapter's items when there are any. If the adapter is missing, has a null list or
     * is empty, the local table is queried by account number instead.
     */
    public List<TransactionRoom> getTransactions() {
        if (transactionAdapter == null || transactionAdapter.getItems() == null ||
                transactionAdapter.getItems().size() == 0 ){
           return HamrahBankAnsarApplication.getInstance().getDatabase().transactionDao().selectForLast10(deposit.getNumber());

        }else {
            return transactionAdapter.getItems();
        }
        
    }
    /**
     * Called by PdfPermissionHelper when the permission is denied but a rationale may still be
     * shown.
     */
    public void showPermissionNeeded() {
        AppUtils.showMessageRes(getActivity(), R.string.permission_needed, 1);
    }

    /**
     * Called by PdfPermissionHelper when the permission is denied and no rationale should be
     * shown.
     */
    public void openAppSettings() {
        AppUtils.showPermissionDeniedDialog(getActivity());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes every result on; the helper acts only on its own request code.
        PdfPermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }
}
