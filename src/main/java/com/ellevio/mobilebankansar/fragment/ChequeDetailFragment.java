/*
 * Shows the details of one cheque book, taken from the host ChequeDetailTabActivity, and can
 * refresh them from the server. onCreateView copies nine fields of that cheque book into text
 * views: balanceReal gets the number, balanceCache the deposit number, and so on down to shaba,
 * which gets the unused count. reload runs the server inquiry on a worker thread and then, on the
 * UI thread, hides the progress indicator and calls reloadChequeBookInfo. That method re-reads the
 * book with the same number from the local database and rewrites the same views in the same order.
 * reload and reloadChequeBookInfo need onCreateView to have run first, since they use its views
 * and chequeStack.
 */
package com.ellevio.mobilebankansar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.ServerCoordinator;
import com.ellevio.mobilebankansar.activity.ChequeDetailTabActivity;
import com.ellevio.mobilebankansar.callback.ReloadListener;
import com.ellevio.mobilebankansar.model.ChequeBookList;
import com.ellevio.mobilebankansar.other.CustomException;
import com.ellevio.mobilebankansar.utils.Utils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.CircularProgress;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class ChequeDetailFragment extends BaseFragment {
    /**
     * chequeStack holds the cheque book currently shown. reloadChequeBookInfo replaces it with the
     * database row that has the same number.
     */
    private ChequeBookList chequeStack;
    private ReloadListener reloadListener;
    private CircularProgress progress;

    private AnsarTextView balanceReal;
    private AnsarTextView balanceCache;
    private AnsarTextView accountNo;
    private AnsarTextView name;
    private AnsarTextView depositType;
    private AnsarTextView depositCurrency;
    private AnsarTextView depositBranch;
    private AnsarTextView depositDate;
    private AnsarTextView shaba;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_cheque_detail, container, false);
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

        // The progress indicator stays hidden until reload starts a request.
        progress.setVisibility(View.GONE);

        // The cast requires the host to be a ChequeDetailTabActivity. Any other activity causes a
        // ClassCastException here.
        chequeStack = ((ChequeDetailTabActivity) getActivity()).getChequeStack();

        balanceReal.setText(chequeStack.getNumber());
        // Each value view is set to black text after its value is filled in.
        balanceReal.setTextColor(getResources().getColor(android.R.color.black));
        balanceCache.setText(chequeStack.getDeposite_number());
        balanceCache.setTextColor(getResources().getColor(android.R.color.black));
        accountNo.setText(chequeStack.getPage_count());
        accountNo.setTextColor(getResources().getColor(android.R.color.black));
        name.setText(chequeStack.getIssue_date());
        name.setTextColor(getResources().getColor(android.R.color.black));
        depositType.setText(chequeStack.getPass_cheque());
        depositType.setTextColor(getResources().getColor(android.R.color.black));
        depositCurrency.setText(chequeStack.getPermanent_blocked());
        depositCurrency.setTextColor(getResources().getColor(android.R.color.black));
        depositBranch.setText(chequeStack.getReject_cheque());
        depositBranch.setTextColor(getResources().getColor(android.R.color.black));
        depositDate.setText(chequeStack.getTemporary_block());
        depositDate.setTextColor(getResources().getColor(android.R.color.black));
        shaba.setText(chequeStack.getUnused());
        shaba.setTextColor(getResources().getColor(android.R.color.black));

        return rootView;
    }

    /**
     * Stores the listener given by the caller.
     */
    public void setReloadListener(ReloadListener listener) {
        reloadListener = listener;
    }

    public void reload() {
        // The progress indicator is shown before the thread starts. Both the success and error
        // paths set it to INVISIBLE on the UI thread.
        progress.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    try {
                        // The return value is not used. The refreshed values are read from the
                        // database afterwards by reloadChequeBookInfo.
                        ServerCoordinator.getInstance(getActivity()).inqueryChequeStackList();
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progress.setVisibility(View.INVISIBLE);
                                    reloadChequeBookInfo();
                                    Utils.showToast(getActivity(), R.string.cheque_book_updated, Toast.LENGTH_SHORT);
                                }
                            });
                        }
                    } catch (final CustomException e) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progress.setVisibility(View.INVISIBLE);
                                    // Failures keep the old values on screen and show the
                                    // exception message in a short toast.
                                    Utils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_SHORT);
                                }
                            });
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Looks up the cheque book by number and takes the first match. With no match the views keep
     * their current values.
     */
    public void reloadChequeBookInfo() {
        Utils.log("tag", "reloadchequeinfo 1");
        try {
            RuntimeExceptionDao<ChequeBookList, Integer> chequeDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getChequeBookListDataDao();
            QueryBuilder<ChequeBookList, Integer> queryBuilder = chequeDao.queryBuilder();
            queryBuilder.where().eq("number", chequeStack.getNumber());
            List<ChequeBookList> oldCheques = chequeDao.query(queryBuilder.prepare());
            if (oldCheques.size() > 0) {
                Utils.log("tag", "reloadchequeinfo 2");
                chequeStack = oldCheques.get(0);
                // The view updates are posted to the UI thread, so this method can be called from
                // either thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.log("tag", "reloadchequeinfo 3");
                        balanceReal.setText(chequeStack.getNumber());
                        balanceCache.setText(chequeStack.getDeposite_number());
                        accountNo.setText(chequeStack.getPage_count());
                        name.setText(chequeStack.getIssue_date());
                        depositType.setText(chequeStack.getPass_cheque());
                        depositCurrency.setText(chequeStack.getPermanent_blocked());
                        depositBranch.setText(chequeStack.getReject_cheque());
                        depositDate.setText(chequeStack.getTemporary_block());
                        shaba.setText(chequeStack.getUnused());
                    }
                });
            }
        } catch (Exception e) {
            // Any exception from the query or the update ends here and shows the generic runtime
            // error toast.
            Utils.showToast(getActivity(), R.string.error_runtime, Toast.LENGTH_SHORT);
        }
    }
}
