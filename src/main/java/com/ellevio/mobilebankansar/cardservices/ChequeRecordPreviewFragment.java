package com.ellevio.mobilebankansar.cardservices;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.activity.CardServicesSayyadChequeActivity;
import com.ellevio.mobilebankansar.adapter.SayyadChequeHolderAdapter;
import com.ellevio.mobilebankansar.callback.DeleteListener;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.SayyadCheque;
import com.ellevio.mobilebankansar.model.SayyadChequeDueDate;
import com.ellevio.mobilebankansar.model.SayyadChequeHolder;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Read-only summary of the values from ChequeRecordFragment (card services), with a button that
 * registers the cheque with the card signed in to the Sayyad services.
 */
public final class ChequeRecordPreviewFragment extends BaseFragment {
    private AnsarButton submitButton;
    private String chequeId = "";
    private String amount = "";
    private String date = "";
    private String description = "";
    private String shaba = "";
    List<SayyadChequeHolder> holders = new ArrayList<>();

    private void showReport(List result) {
        Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report_sayyad_cheque, true);
        AppUtils.setupSayyadLogDialog(getActivity(), dialog, result, index -> showFragment(new ChequeMenuFragment(), getString(R.string.card_services_tab22)));
        // Back leaves the report for the cheque menu; every key stays with the dialog.
        dialog.setOnKeyListener((d, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                showFragment(new ChequeMenuFragment(), getString(R.string.card_services_tab22));
                AppUtils.dismissDialog(getActivity());
            }
            return true;
        });
    }

    private void submit(View v) {
        if (!submitButton.isEnabled()) {
            return;
        }
        submitButton.showLoading();
        SayyadChequeDueDate dueDate = new SayyadChequeDueDate();
        dueDate.setDate(date);
        final SayyadCheque cheque = new SayyadCheque();
        // The amount keeps its grouping commas on screen only.
        cheque.setAmount(amount.replaceAll(",", ""));
        cheque.setDescription(description);
        cheque.setDueDate(dueDate);
        cheque.setSayadId(chequeId);
        cheque.setHolders(holders);
        TaskRunner.runInBackground(new BackgroundTask() {
            @Override
            public void run() {
                try {
                    final List result = BankService.getInstance(getActivity()).registerSayyadCheque(cheque, CardServicesSayyadChequeActivity.getCardPin(), shaba);
                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            submitButton.showText();
                            showReport(result);
                        }
                    });
                } catch (final ServiceException e) {
                    AppUtils.logException(e);
                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            submitButton.showText();
                            AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                        }
                    });
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_sayyad_chaque_record_preview, container, false);

        clearActionItems();
        final ChequeRecordPreviewFragment mFragment = this;
        // Back opens a fresh record form.
        setBackHandler(() -> mFragment.showFragment(new ChequeRecordFragment(), getString(R.string.cheque_record)));

        if (getArguments() != null) {
            Bundle b = getArguments();
            chequeId = b.getString("ChequeId");
            amount = b.getString("Amount");
            date = b.getString("Date");
            description = b.getString("Description");
            shaba = b.getString("Shaba");
            holders = b.getParcelableArrayList("List");
        }

        ((AnsarTextView) view.findViewById(R.id.cheque_id)).setText(chequeId);
        ((AnsarTextView) view.findViewById(R.id.amount)).setText(amount + " \u0631\u06cc\u0627\u0644 ");
        ((AnsarTextView) view.findViewById(R.id.date)).setText(date);
        ((AnsarTextView) view.findViewById(R.id.title)).setText(description);
        ((AnsarTextView) view.findViewById(R.id.shaba)).setText(shaba);

        RecyclerView holdersList = view.findViewById(R.id.listview);
        holdersList.setLayoutManager(new LinearLayoutManager(getActivity()));
        holdersList.setAdapter(new SayyadChequeHolderAdapter(getContext(), R.layout.row_sayad_cheque_holder, holders, false, new DeleteListener() {
            @Override
            public void onDelete(int index) {
            }
        }));

        submitButton = view.findViewById(R.id.submit);
        submitButton.setText(getString(R.string.final_submit_cheque));
        submitButton.setBackground(R.attr.background_rect1);
        submitButton.setOnClickListener(v -> mFragment.submit(v));
        return view;
    }
}
