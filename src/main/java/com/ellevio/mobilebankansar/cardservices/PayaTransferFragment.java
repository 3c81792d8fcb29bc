package com.ellevio.mobilebankansar.cardservices;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.DepositArrayAdapter;
import com.ellevio.mobilebankansar.adapter.RtgsAndAchReasonAdapter;
import com.ellevio.mobilebankansar.callback.Refreshable;
import com.ellevio.mobilebankansar.callback.SmsCodeListener;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.RtgsAndAchReasonBean;
import com.ellevio.mobilebankansar.model.SMSCodeTransactionType;
import com.ellevio.mobilebankansar.model.SMSCodeType;
import com.ellevio.mobilebankansar.model.room.DepositRoom;
import com.ellevio.mobilebankansar.model.room.PayaRoom;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.utils.PersianDate;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarShabaFavoriteEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The PAYA tab of SmsTransferFragment: a transfer from a chosen deposit to another bank's IBAN,
 * confirmed with an SMS security ticket. Each order sent is kept in the paya table, which the
 * PAYA list (PayaFragment) shows.
 */
public final class PayaTransferFragment extends MainBaseFragment implements Refreshable {

    private AnsarSpinnerView depositSpinner;
    private AnsarShabaFavoriteEditTextView shabaEdit;
    private AnsarEditTextView nameEdit;
    private AnsarEditTextView familyEdit;
    private AnsarEditTextView payIdEdit;
    private AnsarEditTextView amountEdit;
    private AnsarSpinnerView reasonSpinner;
    private AnsarButton confirmButton;
    private AnsarEditTextView ticketInput;
    private SmsCodeListener listener;

    public void setListener(SmsCodeListener listener) {
        this.listener = listener;
    }

    /**
     * Fills the open ticket dialog with a code the SMS receiver read.
     */
    public void setTicketText(String ticket) {
        if (ticketInput != null)
            ticketInput.setText(ticket);
    }

    public void setReasons(ArrayList<RtgsAndAchReasonBean> reasons) {
        reasonSpinner.setAdapter(new RtgsAndAchReasonAdapter(getActivity(), R.layout.row_spinner, reasons));
        reasonSpinner.setSelection(0);
    }

    @Override
    public void onRefresh() {
        if (depositSpinner.getSpinner().getAdapter() != null)
            return;
        List<DepositRoom> deposits = HamrahBankAnsarApplication.getInstance().getDatabase().depositDao().selectChosen();
        depositSpinner.setAdapter(new DepositArrayAdapter(getActivity(), R.layout.row_spinner, deposits, null));
        if (deposits.size() > 0)
            depositSpinner.setSelection(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_transfer_satna, container, false);
        depositSpinner = v.findViewById(R.id.deposit_spinner);
        shabaEdit = v.findViewById(R.id.shaba);
        nameEdit = v.findViewById(R.id.name);
        familyEdit = v.findViewById(R.id.family);
        payIdEdit = v.findViewById(R.id.payid);
        amountEdit = v.findViewById(R.id.amount);
        reasonSpinner = v.findViewById(R.id.transaction_reason_spinner);
        confirmButton = v.findViewById(R.id.button);
        // The SATNA form is shared; PAYA asks for no mobile and has no IBAN check.
        v.findViewById(R.id.phone).setVisibility(View.GONE);
        v.findViewById(R.id.verify).setVisibility(View.GONE);

        depositSpinner.setIcon(R.drawable.deposit_detail_number);
        depositSpinner.setText(getString(R.string.from_deposit));
        shabaEdit.setIcon(R.drawable.deposit_detail_shaba);
        shabaEdit.setText(getString(R.string.dest_shaba));
        nameEdit.setIcon(R.drawable.deposit_detail_owner);
        nameEdit.setHint(getString(R.string.name));
        familyEdit.setIcon(R.drawable.deposit_detail_owner);
        familyEdit.setHint(getString(R.string.family));
        payIdEdit.setIcon(R.drawable.shaba_payid);
        payIdEdit.setHint(getString(R.string.shaba_payid));
        payIdEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        amountEdit.setIcon(R.drawable.amount);
        amountEdit.setHint(getString(R.string.amount));
        amountEdit.enableAmountInput();
        amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        amountEdit.setHumanReadable(true);
        reasonSpinner.setText(getString(R.string.transactionReason));
        reasonSpinner.setIcon(R.drawable.shaba_payid);
        confirmButton.setIcon(R.drawable.confirm);
        confirmButton.setText(getString(R.string.confirm_destination));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!confirmButton.isEnabled())
                    return;
                if (shabaEdit.getValue() == null || shabaEdit.getValue().length() == 0) {
                    shabaEdit.setError(getString(R.string.error_empty));
                    return;
                }
                // A transfer inside this bank is not a PAYA transfer.
                if (AppUtils.isSheba(shabaEdit.getValue())) {
                    shabaEdit.setError(getString(R.string.error_sheba_for_ansar));
                    return;
                }
                if (nameEdit.getText().length() == 0) {
                    nameEdit.setError(getString(R.string.error_empty));
                    return;
                }
                if (familyEdit.getText().length() == 0) {
                    familyEdit.setError(getString(R.string.error_empty));
                    return;
                }
                String amount = amountEdit.getText().replaceAll("[^\\d]", "");
                if (amount.length() == 0) {
                    amountEdit.setError(getString(R.string.error_empty));
                    return;
                }
                if (depositSpinner.getSelectedItem() == null) {
                    AppUtils.showMessageRes(getActivity(), R.string.deposit_select, Toast.LENGTH_LONG);
                    return;
                }
                if (reasonSpinner.getSelectedItem() == null)
                    return;
                confirmButton.showLoadingKeepText();
                sendTicket((DepositRoom) depositSpinner.getSelectedItem(), shabaEdit.getValue(), amount);
            }
        });
        onRefresh();
        return v;
    }

    private void sendTicket(final DepositRoom deposit, final String shaba, final String amount) {
        TaskRunner.runInBackground(new BackgroundTask() {
            @Override
            public void run() {
                try {
                    BankService.getService(getActivity()).sendSecurityTicket();
                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showMessageRes(getActivity(), R.string.success_sent_security_ticket, Toast.LENGTH_SHORT);
                            showTicketDialog(deposit, shaba, amount);
                        }
                    });
                } catch (final ServiceException e) {
                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                            confirmButton.showIcon();
                        }
                    });
                }
            }
        });
    }

    private void showTicketDialog(final DepositRoom deposit, final String shaba, final String amount) {
        if (listener != null)
            listener.onSmsCodeRequested(SMSCodeType.SMS_SECURITY_TICKET, SMSCodeTransactionType.PAYA);
        final Dialog dialog = AppUtils.createAndShowDialog(getActivity(), R.layout.dialog_security_ticket, false, false);
        ((AnsarTextView) dialog.findViewById(R.id.cleardataTitle)).setText(getString(R.string.Authentication));
        ((AnsarTextView) dialog.findViewById(R.id.security_desc)).setText(deposit.getNumber() + " \u2190 " + shaba + "\n"
                + AppUtils.formatWithThousandsSeparator(amount) + " " + getString(R.string.rial));
        dialog.findViewById(R.id.progressbar).setVisibility(View.GONE);
        dialog.findViewById(R.id.count_down_text).setVisibility(View.GONE);
        dialog.findViewById(R.id.count_down_label).setVisibility(View.GONE);
        ticketInput = dialog.findViewById(R.id.mobile);
        ticketInput.setHint(getString(R.string.security_ticket));
        ticketInput.setMax(7);
        ticketInput.setIcon(R.drawable.activation);
        ticketInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        final AnsarButton submit = dialog.findViewById(R.id.exitYes);
        submit.setText(getString(R.string.confirm));
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!submit.isEnabled())
                    return;
                String ticket = ticketInput.getText();
                if (ticket.length() < 4 || ticket.length() > 7) {
                    ticketInput.setError(getString(R.string.error_invalid_validation_code));
                    return;
                }
                dialog.dismiss();
                ticketInput = null;
                submitTransfer(deposit, shaba, amount, ticket);
            }
        });
        AnsarButton cancel = dialog.findViewById(R.id.exitNo);
        cancel.setBackground(R.attr.background_rect11);
        cancel.setText(getString(R.string.cancel));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                ticketInput = null;
                confirmButton.showIcon();
            }
        });
    }

    private void submitTransfer(final DepositRoom deposit, final String shaba, final String amount, final String ticket) {
        final RtgsAndAchReasonBean reason = (RtgsAndAchReasonBean) reasonSpinner.getSelectedItem();
        final String name = nameEdit.getText();
        final String family = familyEdit.getText();
        final String payId = payIdEdit.getText();
        TaskRunner.runInBackground(new BackgroundTask() {
            @Override
            public void run() {
                try {
                    final Pair pair = BankService.getService(getActivity()).sendSatnaTransfer(deposit.getNumber(), shaba,
                            name, family, payId, amount, "", false, ticket, reason.getName(), reason.getTitle());
                    PayaRoom order = new PayaRoom();
                    order.referenceId = (String) pair.first;
                    order.uid = (String) pair.first;
                    order.deposit_number = deposit.getNumber();
                    order.src_iban = AppUtils.buildIbanFromAccount(deposit.getNumber());
                    order.dest_iban = shaba;
                    order.iban_owner = name + " " + family;
                    order.amount = amount;
                    order.registerDate = new PersianDate().toDateString();
                    order.issueDate = "";
                    order.description = reason.getTitle();
                    order.status = PayaRoom.Status.REGISTERED.name();
                    HamrahBankAnsarApplication.getInstance().getDatabase().payaDao().insert(order);
                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            Dialog report = AppUtils.createDialog(getActivity(), R.layout.dialog_report3, true);
                            AppUtils.setupShareDialog(getActivity(), report, (List) pair.second);
                            shabaEdit.setSelection("");
                            nameEdit.setText("");
                            familyEdit.setText("");
                            payIdEdit.setText("");
                            amountEdit.setText("");
                            confirmButton.showIcon();
                        }
                    });
                } catch (final ServiceException e) {
                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                            confirmButton.showIcon();
                        }
                    });
                }
            }
        });
    }
}
