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
import com.ellevio.mobilebankansar.widget.AnsarFavoriteEditText;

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
        // The deposits are loaded once per view (onCreateView loads them when the page is selected before its view exists).
        if (depositSpinner == null || depositSpinner.getSpinner().getAdapter() != null)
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
        billIdField.setType(AnsarFavoriteEditText.TYPE_BILL);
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
                final DepositRoom deposit = (DepositRoom) depositSpinner.getSelectedItem();
                final String billId = billIdField.getValue();
                final String payId = payIdField.getText();
                final String amountText = "" + amount;
                showConfirmDialog(BillPayFragment.this, payButton, deposit.getNumber(), AppUtils.getBillTitle(billId, getContext()) + " " + billId,
                        AppUtils.formatWithThousandsSeparator(amountText) + " " + getString(R.string.rial),
                        () -> BankService.getInstance(getActivity()).payBillsByDeposit(new String[]{billId}, new String[]{payId}, deposit.getNumber(),
                                new String[]{AppUtils.getBillTitle(billId, getContext())}, new String[]{amountText}),
                        () -> {
                            billIdField.setText("");
                            payIdField.setText("");
                        });
            }
        });
        onRefresh();
        return v;
    }

    /** The bank call a confirmed payment makes; the pair's second is the report. */
    interface Payment {
        Pair pay();
    }

    /**
     * The confirm dialog of a payment from a deposit: cancel gives the pay button back; confirm
     * makes the payment in the background, then shows its report, clears the form and gives the
     * button back, or shows the bank's refusal. A null payButton is left as it is.
     */
    static void showConfirmDialog(final MainBaseFragment fragment, final AnsarButton payButton, String from, String to, String amountText,
                                  final Payment payment, final Runnable clearForm) {
        if (payButton != null)
            payButton.showLoadingKeepText();
        Dialog dialog = AppUtils.createDialog(fragment.getActivity(), R.layout.dialog_confirm, false);
        ((AnsarTextView) dialog.findViewById(R.id.fromTextView)).setText(from);
        ((AnsarTextView) dialog.findViewById(R.id.toTextView)).setText(to);
        ((AnsarTextView) dialog.findViewById(R.id.amount)).setText(amountText);
        ((CheckBox) dialog.findViewById(R.id.checkBox)).setChecked(false);
        ((LinearLayout) dialog.findViewById(R.id.saveCardLayout)).setVisibility(View.GONE);
        final AnsarButton returnButton = dialog.findViewById(R.id.returnButton);
        returnButton.setText(fragment.getString(R.string.cancel));
        returnButton.setBackground(R.attr.background_rect11);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.dismissDialog(fragment.getActivity());
                if (payButton != null)
                    payButton.showIcon();
            }
        });
        final AnsarButton submitButton = dialog.findViewById(R.id.submitButton);
        submitButton.setText(fragment.getString(R.string.confirm));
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
                            final Pair pair = payment.pay();
                            TaskRunner.runOnUiThread(fragment.getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.dismissDialog(fragment.getActivity());
                                    Dialog report = AppUtils.createDialog(fragment.getActivity(), R.layout.dialog_report3, true);
                                    AppUtils.setupShareDialog(fragment.getActivity(), report, (List) pair.second);
                                    clearForm.run();
                                    if (payButton != null)
                                        payButton.showIcon();
                                }
                            });
                        } catch (final ServiceException e) {
                            TaskRunner.runOnUiThread(fragment.getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.showMessage(fragment.getActivity(), e.getMessage(), Toast.LENGTH_LONG);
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
