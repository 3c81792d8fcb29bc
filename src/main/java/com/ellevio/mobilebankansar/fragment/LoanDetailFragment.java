/*
 * Shows one loan's details, taken from the hosting LoanDetailTabActivity, in a fixed set of text
 * views, and refreshes them from the server on request. onCreateView inflates the layout, binds
 * each view and fills it from the loan and the stored customer name. reload fetches on a
 * background thread, then posts to the UI thread to rewrite the same views, hand the loan back to
 * the activity and call its reloadOther. reload uses the views and loan bound in onCreateView, so
 * it must only be called after that has run.
 */
package com.ellevio.mobilebankansar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.ServerCoordinator;
import com.ellevio.mobilebankansar.activity.LoanDetailTabActivity;
import com.ellevio.mobilebankansar.model.Loan;
import com.ellevio.mobilebankansar.other.CustomException;
import com.ellevio.mobilebankansar.utils.Utils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.CircularProgress;

public class LoanDetailFragment extends BaseFragment {

    /**
     * The loan on screen, taken from the activity in onCreateView; reload passes this same object
     * to getLoanDetail and then reads it again, so the refreshed values are read back from this
     * instance.
     */
    private Loan loan;
    /**
     * Field names do not match what they show: balanceReal shows the type, balanceCache the loan
     * number, name the status, depositType the amount, shaba the pay number and accountNo the
     * customer name.
     */
    private AnsarTextView balanceReal, balanceCache, name, accountNo,
            depositType, depositCurrency, depositBranch,
            depositDate, shaba,paid,unpaid,paidamount,unpaidamount,penalty;
    private CircularProgress progress;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_loan_detail, container, false);
        balanceReal = (AnsarTextView) rootView.findViewById(R.id.balanceReal);
        balanceCache = (AnsarTextView) rootView.findViewById(R.id.balanceCache);
        accountNo = (AnsarTextView) rootView.findViewById(R.id.accountNo);
        name = (AnsarTextView) rootView.findViewById(R.id.accountName);
        depositType = (AnsarTextView) rootView.findViewById(R.id.depositType);
        depositCurrency = (AnsarTextView) rootView.findViewById(R.id.depositCurrency);
        depositBranch = (AnsarTextView) rootView.findViewById(R.id.depositBranch);
        depositDate = (AnsarTextView) rootView.findViewById(R.id.depositDate);
        shaba = (AnsarTextView) rootView.findViewById(R.id.shaba);
        paid=(AnsarTextView) rootView.findViewById(R.id.paid);
        unpaid=(AnsarTextView) rootView.findViewById(R.id.unpaid);
        paidamount=(AnsarTextView) rootView.findViewById(R.id.paidAmount);
        unpaidamount=(AnsarTextView) rootView.findViewById(R.id.unpaidAmount);
        penalty=(AnsarTextView) rootView.findViewById(R.id.penalty);
        progress = (CircularProgress) rootView.findViewById(R.id.progressbar);
        // The spinner stays hidden until reload shows it.
        progress.setVisibility(View.GONE);

        // The cast requires the host to be a LoanDetailTabActivity; any other host throws
        // ClassCastException here.
        loan = ((LoanDetailTabActivity) getActivity()).getLoan();

        // Falls back to an empty string when no customer name has been stored, so the field is
        // blank rather than failing.
        String customer_name = ServerCoordinator.getInstance(getActivity()).getSharedPreferences().getString("CUSTOMER_NAME", "");
        accountNo.setText(customer_name);
        accountNo.setTextColor(getResources().getColor(android.R.color.black));

        balanceReal.setText(loan.getType());
        balanceReal.setTextColor(getResources().getColor(android.R.color.black));

        balanceCache.setText(loan.getLoanNumber());
        balanceCache.setTextColor(getResources().getColor(android.R.color.black));

        name.setText(loan.getStatus());
        name.setTextColor(getResources().getColor(android.R.color.black));

        // Amounts are shown by string concatenation with the rial label, so an amount of 5000
        // appears as "5000 ریال".
        depositType.setText(loan.getAmount() + " ریال");
        depositType.setTextColor(getResources().getColor(android.R.color.black));

        depositCurrency.setText(loan.getPiece() + " ریال");
        depositCurrency.setTextColor(getResources().getColor(android.R.color.black));

        depositBranch.setText(loan.getBeginDate());
        depositBranch.setTextColor(getResources().getColor(android.R.color.black));

        depositDate.setText(loan.getEndDate());
        depositDate.setTextColor(getResources().getColor(android.R.color.black));

        shaba.setText(loan.getPayNumber());
        shaba.setTextColor(getResources().getColor(android.R.color.black));

        paid.setText(loan.getCountOfPaid());
        paid.setTextColor(getResources().getColor(android.R.color.black));

        unpaid.setText(loan.getCountOfUnpaid());
        unpaid.setTextColor(getResources().getColor(android.R.color.black));

        paidamount.setText(loan.getTotalPaidAmount()+" ریال");
        paidamount.setTextColor(getResources().getColor(android.R.color.black));

        unpaidamount.setText(loan.getTotalUnpaidAmount()+" ریال");
        unpaidamount.setTextColor(getResources().getColor(android.R.color.black));

        penalty.setText(loan.getPenalty()+" ریال");
        penalty.setTextColor(getResources().getColor(android.R.color.black));

        return rootView;
    }

    public void reload() {
        // The spinner is shown before the thread starts and hidden again on both the success and
        // the CustomException path.
        progress.setVisibility(View.VISIBLE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocking server call, kept off the UI thread; afterwards the loan fields are
                    // read again to show the refreshed data.
                    ServerCoordinator.getInstance(getActivity()).getLoanDetail(loan);

                    // The fragment may have been detached while the call ran, so nothing is posted
                    // without an activity.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again because the fragment can detach between posting
                                // this runnable and its running.
                                if (getActivity() == null) {
                                    return;
                                }

                                // Only the text is rewritten here; the black text colour set in
                                // onCreateView is still in place.
                                progress.setVisibility(View.GONE);

                                balanceReal.setText(loan.getType());

                                balanceCache.setText(loan.getLoanNumber());

                                name.setText(loan.getStatus());

                                depositType.setText(loan.getAmount() + " ریال");

                                depositCurrency.setText(loan.getPiece() + " ریال");

                                depositBranch.setText(loan.getBeginDate());

                                depositDate.setText(loan.getEndDate());

                                shaba.setText(loan.getPayNumber());

                                paid.setText(loan.getCountOfPaid());

                                unpaid.setText(loan.getCountOfUnpaid());

                                paidamount.setText(loan.getTotalPaidAmount()+" ریال");

                                unpaidamount.setText(loan.getTotalUnpaidAmount()+" ریال");

                                penalty.setText(loan.getPenalty()+" ریال");

                                // After the views are updated the user is told, the loan is given
                                // back to the activity, and the activity's reloadOther is called.
                                Utils.showToast(getActivity(), R.string.loan_updated, Toast.LENGTH_SHORT);
                                ((LoanDetailTabActivity) getActivity()).setLoan(loan);
                                ((LoanDetailTabActivity) getActivity()).reloadOther();
                            }
                        });
                    }

                } catch (final CustomException e) {
                    // A failed fetch leaves the previous values on screen and only shows the
                    // exception's message.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Same detach check as on the success path, since the activity may
                                // be gone before this runs.
                                if (getActivity() == null) {
                                    return;
                                }
                                progress.setVisibility(View.GONE);
                                // A long toast is used so the server's error text stays readable.
                                Utils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                            }
                        });
                    }
                }
            }
        }).start();
    }
}
