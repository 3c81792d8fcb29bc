/*
 * Shows the details of one deposit taken from the hosting DepositDetailTabActivity and refreshes
 * its two balances from the server on request. onCreateView reads the deposit from the activity,
 * fills every text view, and makes the account number and the shaba value copy themselves to the
 * clipboard when tapped. reload depends on the views and the deposit field that onCreateView sets,
 * so it must only be called after the view exists. It fetches on a background thread and posts the
 * result or the error message back to the UI thread.
 */
package com.ellevio.mobilebankansar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.ServerCoordinator;
import com.ellevio.mobilebankansar.activity.DepositDetailTabActivity;
import com.ellevio.mobilebankansar.model.Deposit;
import com.ellevio.mobilebankansar.other.CustomException;
import com.ellevio.mobilebankansar.utils.Utils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.CircularProgress;

public class DepositDetailFragment extends BaseFragment {

    private AnsarTextView accountNo;
    private AnsarTextView name;
    private AnsarTextView balanceReal;
    private AnsarTextView balanceCache;
    private AnsarTextView depositType;
    private AnsarTextView depositCurrency;
    private AnsarTextView depositBranch;
    private AnsarTextView depositDate;
    private AnsarTextView shaba;
    /**
     * Shared with reload, which passes this same object to the server call and then re-displays
     * its balances, so new values appear only if they end up in this object.
     */
    private Deposit deposit;
    private CircularProgress progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_deposit_detail, container, false);
        balanceReal = (AnsarTextView) rootView.findViewById(R.id.balanceReal);
        balanceCache = (AnsarTextView) rootView.findViewById(R.id.balanceCache);
        accountNo = (AnsarTextView) rootView.findViewById(R.id.accountNo);
        name = (AnsarTextView) rootView.findViewById(R.id.accountName);
        depositType = (AnsarTextView) rootView.findViewById(R.id.depositType);
        depositCurrency = (AnsarTextView) rootView.findViewById(R.id.depositCurrency);
        depositBranch = (AnsarTextView) rootView.findViewById(R.id.depositBranch);
        depositDate = (AnsarTextView) rootView.findViewById(R.id.depositDate);
        shaba = (AnsarTextView) rootView.findViewById(R.id.shaba);
        progress = (CircularProgress) rootView.findViewById(R.id.progressbar);
        // Hidden at start; reload shows it only while its request is running.
        progress.setVisibility(View.GONE);
        // The cast requires the host to be a DepositDetailTabActivity; any other host throws
        // ClassCastException here.
        deposit = ((DepositDetailTabActivity)getActivity()).getDeposit();
        String customer_name = "";
        // A null or empty owner falls back to the unknown string resource, so the name field is
        // never left blank.
        if(deposit.getOwner()!=null && deposit.getOwner().length()>0)
            customer_name = deposit.getOwner();
        else
            customer_name = getString(R.string.unknown);
        name.setText(customer_name);
        name.setTextColor(getResources().getColor(android.R.color.black));
        balanceReal.setText(deposit.getBalance());
        balanceReal.setTextColor(getResources().getColor(android.R.color.black));
        ((AnsarTextView)rootView.findViewById(R.id.balanceRial)).setTextColor(getResources().getColor(android.R.color.black));
        // Unlike balanceReal, the available balance gets a currency suffix appended; reload
        // repeats the same format so both paths look alike.
        balanceCache.setText(deposit.getAvailableBalance()+" ریال");
        balanceCache.setTextColor(getResources().getColor(android.R.color.black));
        accountNo.setText(deposit.getNumber());
        accountNo.setTextColor(getResources().getColor(android.R.color.black));
        depositType.setText(deposit.getType());
        depositType.setTextColor(getResources().getColor(android.R.color.black));
        depositCurrency.setText(deposit.getCurrency());
        depositCurrency.setTextColor(getResources().getColor(android.R.color.black));
        depositBranch.setText(deposit.getOpenningBranch());
        depositBranch.setTextColor(getResources().getColor(android.R.color.black));
        depositDate.setText(deposit.getOpenningDate());
        depositDate.setTextColor(getResources().getColor(android.R.color.black));
        // The shaba value is derived from the account number by Utils.getShaba rather than read
        // from the deposit.
        shaba.setText(Utils.getShaba(deposit.getNumber()));
        shaba.setTextColor(getResources().getColor(android.R.color.black));
        accountNo.setOnClickListener(new AnsarTextView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies whatever text the view currently shows, which is the number set above.
                String s = accountNo.getText().toString();
                Utils.copyToClipboard(s);
                Utils.showToast(getActivity(), R.string.copied,0);
            }
        });
        shaba.setOnClickListener(new AnsarTextView.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = shaba.getText().toString();
                Utils.copyToClipboard(s);
                Utils.showToast(getActivity(),R.string.copied,0);
            }
        });
        return rootView;
    }

    public void reload(){
        // Made visible on the UI thread before the worker starts; both the success and the error
        // path hide it again.
        progress.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocking server call, kept off the main thread; a CustomException skips the
                    // UI update and goes to the catch below.
                    ServerCoordinator.getInstance(getActivity()).getDepositBalance(deposit);
                    // The fragment may have been detached while the call ran; getActivity is then
                    // null and the views are not touched.
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.setVisibility(View.GONE);
                                // Posted through runOnUiThread because views may only be changed
                                // on the UI thread.
                                balanceReal.setText(deposit.getBalance());
                                balanceCache.setText(deposit.getAvailableBalance()+" ریال");
                                Utils.showToast(getActivity(), R.string.currency_updated, 0);
                            }
                        });
                } catch (final CustomException e) {
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.setVisibility(View.GONE);
                                Utils.showToast(getActivity(), e.getMessage(), 1);
                            }
                        });
                }
            }
        }).start();
    }
}
