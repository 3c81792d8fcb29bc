package com.ellevio.mobilebankansar.cardservices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.activity.LoanDetailTabActivity;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.room.LoanRoom;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.CircularProgress;

/**
 * The information tab of a loan, taken from the hosting LoanDetailTabActivity; refresh reloads it
 * from the bank and hands the new loan to the other tabs.
 */
public final class LoanInfoFragment extends MainBaseFragment {
    private static final int[] FIELDS = {R.id.accountNo, R.id.loan_type, R.id.loan_number, R.id.loan_status, R.id.loan_amount,
            R.id.fixed_ghest, R.id.begin_date, R.id.end_date, R.id.paid, R.id.unpaid, R.id.paidAmount, R.id.unpaidAmount, R.id.penalty};
    private final AnsarTextView[] views = new AnsarTextView[FIELDS.length];
    private CircularProgress progressBar;
    private LoanRoom loan;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loan_info, container, false);
        for (int i = 0; i < FIELDS.length; i++) {
            views[i] = view.findViewById(FIELDS[i]);
            views[i].setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
        }
        progressBar = view.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        loan = ((LoanDetailTabActivity) getActivity()).getLoan();
        show();
        return view;
    }

    private void show() {
        String[] values = {HamrahBankAnsarApplication.getInstance().getSecurePreferences().getString("CUSTOMER_NAME", ""),
                loan.getType(), loan.getLoanNumber(), loan.getStatus().toString(), rial(loan.getAmount()), rial(loan.getFixedGhest()),
                loan.getBeginDate(), loan.getEndDate(), loan.getCountOfPaid(), loan.getCountOfUnpaid(),
                rial(loan.getTotalPaidAmount()), rial(loan.getTotalUnpaidAmount()), rial(loan.getPenalty())};
        for (int i = 0; i < values.length; i++)
            views[i].setText(values[i]);
    }

    private String rial(String amount) {
        return AppUtils.formatWithThousandsSeparator(amount) + " " + getString(R.string.rial);
    }

    /**
     * Reloads the loan from the bank; the other tabs get the new loan through the activity.
     */
    public void refresh() {
        progressBar.setVisibility(View.VISIBLE);
        TaskRunner.runInBackground(new BackgroundTask() {
            @Override
            public void run() {
                try {
                    BankService.getInstance(getActivity()).fetchLoanDetail(loan);
                    for (LoanRoom stored : HamrahBankAnsarApplication.getInstance().getDatabase().loanDao().select())
                        if (stored.getLoanNumber().equals(loan.getLoanNumber())) loan = stored;
                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) return;
                            progressBar.setVisibility(View.GONE);
                            show();
                            ((LoanDetailTabActivity) getActivity()).setLoan(loan);
                            ((LoanDetailTabActivity) getActivity()).refreshFragments();
                            AppUtils.showMessageRes(getActivity(), R.string.loan_updated, 0);
                        }
                    });
                } catch (final ServiceException e) {
                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) return;
                            progressBar.setVisibility(View.GONE);
                            AppUtils.showMessage(getActivity(), e.getMessage(), 1);
                        }
                    });
                }
            }
        });
    }
}
