package com.ellevio.mobilebankansar.cardservices;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.DepositArrayAdapter;
import com.ellevio.mobilebankansar.callback.Refreshable;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.BillNotification;
import com.ellevio.mobilebankansar.model.BillReminderNotification;
import com.ellevio.mobilebankansar.model.room.DepositRoom;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarBillFavoriteEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

/**
 * The pay-by-bill-id tab of PayBillActivity: pays one bill from a chosen deposit. A "bill" or
 * "bill_reminder" argument prefills the ids.
 */
public final class BillPayFragment extends MainBaseFragment implements Refreshable {

    private AnsarSpinnerView depositSpinner;
    private AnsarBillFavoriteEditTextView billIdField;
    private AnsarEditTextView payIdField;
    private AnsarButton payButton;

    @Override
    public void onRefresh() {
        // The deposits are loaded once per view.
        if (depositSpinner.getSpinner().getAdapter() != null)
            return;
        List<DepositRoom> deposits = HamrahBankAnsarApplication.getInstance().getDatabase().depositDao().selectChosen();
        depositSpinner.setAdapter(new DepositArrayAdapter(getActivity(), R.layout.row_spinner, deposits, null));
        if (deposits.size() > 0)
            depositSpinner.setSelection(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bill_deposit, container, false);
        depositSpinner = v.findViewById(R.id.deposit_spinner);
        billIdField = v.findViewById(R.id.billid);
        payIdField = v.findViewById(R.id.payid);
        payButton = v.findViewById(R.id.button);

        depositSpinner.setIcon(R.drawable.deposit_detail_number);
        depositSpinner.setText(getString(R.string.from_deposit));
        billIdField.setIcon(R.drawable.billid);
        billIdField.setHint(getString(R.string.billid));
        billIdField.setInputType(InputType.TYPE_CLASS_NUMBER);
        billIdField.setMax(13);
        billIdField.setType(4);
        payIdField.setIcon(R.drawable.payid);
        payIdField.setHint(getString(R.string.payid));
        payIdField.setInputType(InputType.TYPE_CLASS_NUMBER);
        payButton.setIcon(R.drawable.confirm);
        payButton.setText(getString(R.string.pay));

        if (getArguments() != null) {
            BillNotification bill = getArguments().getParcelable("bill");
            BillReminderNotification reminder = getArguments().getParcelable("bill_reminder");
            if (bill != null) {
                billIdField.setText(bill.getBillId());
                payIdField.setText(bill.getPayId());
            } else if (reminder != null) {
                billIdField.setText(reminder.getBillId());
            }
        }

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!payButton.isEnabled())
                    return;
                if (depositSpinner.getSelectedItem() == null) {
                    AppUtils.showMessageRes(getActivity(), R.string.deposit_select, Toast.LENGTH_LONG);
                    return;
                }
                if (billIdField.getValue().length() <= 0) {
                    billIdField.setError(getString(R.string.error_bill_empty));
                    return;
                }
                if (billIdField.getValue().length() < 13)
                    billIdField.setText(AppUtils.padWithZerosTo13(billIdField.getValue()));
                if (!AppUtils.isValidBillId(billIdField.getValue())) {
                    billIdField.setError(getString(R.string.error_billId));
                    return;
                }
                if (payIdField.getText().length() < 5 || !AppUtils.isValidBillNumber(billIdField.getValue(), payIdField.getText())) {
                    payIdField.setError(getString(R.string.error_payId));
                    return;
                }
                // The amount is carried by the pay id.
                long amount = AppUtils.parseBillTimestamp(payIdField.getText());
                if (amount == 0) {
                    AppUtils.showMessageRes(getActivity(), R.string.error_input, Toast.LENGTH_LONG);
                    return;
                }
                showConfirmDialog((DepositRoom) depositSpinner.getSelectedItem(), billIdField.getValue(), payIdField.getText(), "" + amount);
            }
        });
        onRefresh();
        return v;
    }

    private void showConfirmDialog(final DepositRoom deposit, final String billId, final String payId, final String amount) {
        payButton.showLoadingKeepText();
        Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_confirm, false);
        ((AnsarTextView) dialog.findViewById(R.id.fromTextView)).setText(deposit.getNumber());
        ((AnsarTextView) dialog.findViewById(R.id.toTextView)).setText(AppUtils.getBillTitle(billId, getContext()) + " " + billId);
        ((AnsarTextView) dialog.findViewById(R.id.amount)).setText(AppUtils.formatWithThousandsSeparator(amount) + " " + getString(R.string.rial));
        ((CheckBox) dialog.findViewById(R.id.checkBox)).setChecked(false);
        ((LinearLayout) dialog.findViewById(R.id.saveCardLayout)).setVisibility(View.GONE);
        final AnsarButton returnButton = dialog.findViewById(R.id.returnButton);
        returnButton.setText(getString(R.string.cancel));
        returnButton.setBackground(R.attr.background_rect11);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.dismissDialog(getActivity());
                payButton.showIcon();
            }
        });
        final AnsarButton submitButton = dialog.findViewById(R.id.submitButton);
        submitButton.setText(getString(R.string.confirm));
        submitButton.setIcon(R.drawable.confirm);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!submitButton.isEnabled())
                    return;
                submitButton.showLoadingKeepText();
                TaskRunner.runInBackground(new BackgroundTask() {
                    @Override
                    public void run() {
                        try {
                            final Pair pair = BankService.getInstance(getActivity()).payBillsByDeposit(new String[]{billId},
                                    new String[]{payId}, deposit.getNumber(),
                                    new String[]{AppUtils.getBillTitle(billId, getContext())}, new String[]{amount});
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.dismissDialog(getActivity());
                                    Dialog report = AppUtils.createDialog(getActivity(), R.layout.dialog_report3, true);
                                    AppUtils.setupShareDialog(getActivity(), report, (List) pair.second);
                                    billIdField.setText("");
                                    payIdField.setText("");
                                    payButton.showIcon();
                                }
                            });
                        } catch (final ServiceException e) {
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                    submitButton.showIcon();
                                    returnButton.setEnabled(true);
                                }
                            });
                        }
                    }
                });
            }
        });
    }
}
