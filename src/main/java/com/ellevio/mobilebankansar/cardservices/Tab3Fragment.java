package com.ellevio.mobilebankansar.cardservices;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.DepositArrayAdapter;
import com.ellevio.mobilebankansar.model.room.DepositRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;

import java.util.List;

/**
 * The loans tab for paying another loan: a loan number, one of the chosen deposits and an amount,
 * confirmed in a dialog and paid through the bank; the receipt can be shared.
 */
public final class Tab3Fragment extends MainBaseFragment {
    private AnsarEditTextView loanNumberEdit, amountEdit;
    private AnsarSpinnerView depositSpinner;
    private AnsarButton payButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loan_other_pay, container, false);
        loanNumberEdit = view.findViewById(R.id.loan_number);
        depositSpinner = view.findViewById(R.id.deposit_spinner);
        amountEdit = view.findViewById(R.id.amount);
        payButton = view.findViewById(R.id.button);
        loanNumberEdit.setIcon(R.drawable.loan_detail);
        loanNumberEdit.setHint(getString(R.string.loan_number));
        depositSpinner.setIcon(R.drawable.deposit_detail_number);
        depositSpinner.setText(getString(R.string.from_deposit));
        amountEdit.setIcon(R.drawable.amount);
        amountEdit.setHint(getString(R.string.pay_amount));
        amountEdit.enableAmountInput();
        amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        amountEdit.setHumanReadable(true);
        payButton.setIcon(R.drawable.confirm);
        payButton.setText(getString(R.string.confirm));
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        refresh();
        return view;
    }

    /**
     * Offers the chosen deposits again; does nothing before the view exists.
     */
    public void refresh() {
        if (depositSpinner == null) return;
        List<DepositRoom> deposits = HamrahBankAnsarApplication.getInstance().getDatabase().depositDao().selectChosen();
        depositSpinner.setAdapter(new DepositArrayAdapter(getActivity(), R.layout.row_spinner, deposits, null));
    }

    private void confirm() {
        if (!payButton.isEnabled()) return;
        final DepositRoom deposit = (DepositRoom) depositSpinner.getSelectedItem();
        final String amount = AppUtils.extractDigits(amountEdit.getText());
        if (loanNumberEdit.getText().trim().length() == 0) {
            loanNumberEdit.setError(getString(R.string.error_empty));
            return;
        }
        if (amount.length() == 0) {
            amountEdit.setError(getString(R.string.error_empty));
            return;
        }
        if (deposit == null) {
            AppUtils.showMessageRes(getActivity(), R.string.error_deposit_not_selected, 1);
            return;
        }
        final String loanNumber = loanNumberEdit.getText().trim();
        BillPayFragment.showConfirmDialog(this, null, deposit.getNumber(), loanNumber, AppUtils.formatWithThousandsSeparator(amount) + " " + getString(R.string.rial),
                () -> BankService.getInstance(getActivity()).payLoan(deposit.getNumber(), loanNumber, amount),
                () -> amountEdit.setText(""));
    }
}
