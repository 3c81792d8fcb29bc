package com.ellevio.mobilebankansar.cardservices;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.DepositArrayAdapter;
import com.ellevio.mobilebankansar.adapter.InstitutionAdapter;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.InstitutionBean;
import com.ellevio.mobilebankansar.model.room.DepositRoom;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;

import java.util.List;

/**
 * Institutional payment (drawer 21): pays one of the institutions the bank lists, under a payment
 * id, from one of the chosen deposits; the receipt can be shared.
 */
public final class InstitutionalFragment extends MainBaseFragment {
    private AnsarSpinnerView institutionSpinner, depositSpinner;
    private AnsarEditTextView payIdEdit, amountEdit;
    private AnsarButton payButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_institutional, container, false);
        institutionSpinner = view.findViewById(R.id.institution_spinner);
        depositSpinner = view.findViewById(R.id.deposit_spinner);
        payIdEdit = view.findViewById(R.id.pay_id);
        amountEdit = view.findViewById(R.id.amount);
        payButton = view.findViewById(R.id.button);
        institutionSpinner.setIcon(R.drawable.deposit_detail_owner);
        institutionSpinner.setText(getString(R.string.institutional));
        depositSpinner.setIcon(R.drawable.deposit_detail_number);
        depositSpinner.setText(getString(R.string.from_deposit));
        List<DepositRoom> deposits = HamrahBankAnsarApplication.getInstance().getDatabase().depositDao().selectChosen();
        depositSpinner.setAdapter(new DepositArrayAdapter(getActivity(), R.layout.row_spinner, deposits, null));
        payIdEdit.setIcon(R.drawable.deposit_detail_shaba);
        payIdEdit.setHint(getString(R.string.payid));
        payIdEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        amountEdit.setIcon(R.drawable.amount);
        amountEdit.setHint(getString(R.string.amount));
        amountEdit.enableAmountInput();
        amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        amountEdit.setHumanReadable(true);
        payButton.setIcon(R.drawable.confirm);
        payButton.setText(getString(R.string.confirm));
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
        clearActionItems();
        setBackHandler(new BackListener() {
            @Override
            public void doBack() {
                showFragment(new DashboardFragment(), getString(R.string.dashboard));
            }
        });
        loadInstitutions();
        return view;
    }

    private void loadInstitutions() {
        TaskRunner.runInBackground(new BackgroundTask() {
            @Override
            public void run() {
                try {
                    final List<InstitutionBean> institutions = BankService.getInstance(getActivity()).getInstitutions();
                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) return;
                            institutionSpinner.setAdapter(new InstitutionAdapter(getActivity(), R.layout.row_spinner, institutions));
                        }
                    });
                } catch (final ServiceException e) {
                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showMessage(getActivity(), e.getMessage(), 1);
                        }
                    });
                }
            }
        });
    }

    private void pay() {
        if (!payButton.isEnabled()) return;
        final InstitutionBean institution = (InstitutionBean) institutionSpinner.getSelectedItem();
        final DepositRoom deposit = (DepositRoom) depositSpinner.getSelectedItem();
        final String payId = AppUtils.extractDigits(payIdEdit.getText());
        final String amount = AppUtils.extractDigits(amountEdit.getText());
        if (payId.length() == 0) {
            payIdEdit.setError(getString(R.string.error_payId));
            return;
        }
        if (amount.length() == 0) {
            amountEdit.setError(getString(R.string.error_empty));
            return;
        }
        if (institution == null || deposit == null) {
            AppUtils.showMessageRes(getActivity(), R.string.error_deposit_not_selected, 1);
            return;
        }
        payButton.showLoadingKeepText();
        TaskRunner.runInBackground(new BackgroundTask() {
            @Override
            public void run() {
                try {
                    final Pair result = BankService.getInstance(getActivity()).payInstitution(deposit.getNumber(), institution.getId(), payId, amount);
                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            payButton.showIcon();
                            Dialog report = AppUtils.createDialog(getActivity(), R.layout.dialog_report3, true);
                            AppUtils.setupShareDialog(getActivity(), report, (List) result.second);
                            payIdEdit.setText("");
                            amountEdit.setText("");
                        }
                    });
                } catch (final ServiceException e) {
                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            payButton.showIcon();
                            AppUtils.showMessage(getActivity(), e.getMessage(), 1);
                        }
                    });
                }
            }
        });
    }
}
