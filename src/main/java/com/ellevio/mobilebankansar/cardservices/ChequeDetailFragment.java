/*
 * Shows the details of one cheque book taken from the host ChequeDetailTabActivity, and can
 * refresh them from the bank. refreshCheques calls fetchCheques in the background with a rising
 * offset. After each attempt it compares the cheque books in the local database with the stored
 * CHEQUE total count, and stops when the count is reached or failures run out. It then calls
 * showChequeInfo, which looks the book up by number and, if found, rewrites the nine text views on
 * the UI thread. onCreateView fills the same views from the activity's copy first, so data is
 * visible before any refresh.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.activity.ChequeDetailTabActivity;
import com.ellevio.mobilebankansar.callback.RetryListener;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.room.ChequeBookRoom;
import com.ellevio.mobilebankansar.model.room.DataTotalCountRoom;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.CircularProgress;

import java.util.List;

public final class ChequeDetailFragment extends MainBaseFragment {
    private AnsarTextView realBalanceView;
    private AnsarTextView cacheBalanceView;
    private AnsarTextView accountNoView;
    private AnsarTextView accountNameView;
    private AnsarTextView depositTypeView;
    private AnsarTextView depositCurrencyView;
    private AnsarTextView depositBranchView;
    private AnsarTextView depositDateView;
    private AnsarTextView shabaView;
    private ChequeBookRoom chequeBook;
    private CircularProgress progressBar;
    private RetryListener listener;

    public void refreshCheques() {
        // Must be called after onCreateView, since it uses the progress bar found there.
        progressBar.setVisibility(View.VISIBLE);
        //loading cheques in background
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public void run() {

                // If the fragment is detached, the method returns at once and never hides the
                // progress bar.
                if(getActivity() == null) return;

                // -1 means no total is known yet. Since -1 is below any list size, a pass that
                // finds no stored CHEQUE total ends the loop.
                final int[] totalCount = {-1};
                Integer offset = 0;
                // Counts failures across the whole loop and is never reset. The first three
                // failures raise it to 2, 3 and 4; the fourth failure finds it above 3 and gives
                // up.
                int retries = 1;
                boolean finish = false;
                List<ChequeBookRoom> chequesNew = HamrahBankAnsarApplication.getInstance().getDatabase().chequeBookDao().select();
                AppUtils.logDebug("cheque_pagination ---> first offset = " + offset);
                while (true) {
                    try {
                        AppUtils.logDebug("start checks");
                        // The offset advances only after a successful call, so a failed request is
                        // repeated with the same offset.
                        BankService.from(getActivity()).fetchCheques(offset, 10, false);

                        List<DataTotalCountRoom> custodianTotals =
                                HamrahBankAnsarApplication.getInstance().getDatabase().dataTotalCountDao().
                                        selectByStatus(DataTotalCountRoom.DataStatus.CHEQUE.
                                                name());
                        // Only the first CHEQUE total row is used. With no row, totalCount keeps
                        // its previous value.
                        if (custodianTotals.size() > 0) {
                            totalCount[0] = custodianTotals.get(0).getTotalCount();
                        }

                        AppUtils.logDebug("cheque_pagination ---> total count = " + totalCount[0]);


                        offset++;
                    } catch (final ServiceException e) {
                        AppUtils.logException(e);

                        if (retries > 3) {
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.INVISIBLE);
                                    AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                }
                            });

                            // After giving up, the error toast is shown here. The shared final
                            // step below still runs, hiding the bar again and re-reading the book,
                            // but without the "updated" message.
                            break;
                        }

                        retries++;

                    }

                    chequesNew = HamrahBankAnsarApplication.getInstance().getDatabase().chequeBookDao().select();
                    AppUtils.logDebug("cheque_pagination ---> new cheque size = " + chequesNew.size() + " -- status = CHEQUE  " +
                            "-- offset = " + offset);
                    // For example, a total of 25 with 20 stored books goes on to the next offset;
                    // at 25 or more stored books the loop stops with finish set.
                    if (totalCount[0] <= chequesNew.size()) {
                        finish = true;
                        break;
                    }

                }

                // Copied into an effectively final local so the runnable can read it.
                boolean foundFinal = finish;
                TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.INVISIBLE);

                        showChequeInfo();

                        if (foundFinal) {
                            // The success toast appears only when the loop reached the total, not
                            // after giving up on errors.
                            AppUtils.showMessageRes(getActivity(), R.string.cheque_book_pages_updated, Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        });

    }

    public void setListener(RetryListener listener) {
        this.listener = listener;
    }

    public void showChequeInfo() {

        AppUtils.logDebug("reloadchequeinfo 1");
        try {
            // Fetches the current row for this book's number. If none exists, the views keep their
            // current text.
            List<ChequeBookRoom> chequesNew = HamrahBankAnsarApplication.getInstance().getDatabase().chequeBookDao().selectByNumber(chequeBook.getNumber());
            if (chequesNew.size() > 0) {
                AppUtils.logDebug("reloadchequeinfo 2");
                chequeBook = chequesNew.get(0);
                // The lookup runs on the calling thread and only the view updates are posted to
                // the UI thread, so this works both from onCreateView and from the refresh task's
                // UI callback.
                TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.logDebug("reloadchequeinfo 3");
                        realBalanceView.setText(chequeBook.getNumber());
                        cacheBalanceView.setText(chequeBook.getDeposite_number());
                        accountNoView.setText(chequeBook.getPage_count());
                        accountNameView.setText(chequeBook.getIssue_date());
                        depositTypeView.setText(chequeBook.getPass_cheque());
                        depositCurrencyView.setText(chequeBook.getPermanent_blocked());
                        depositBranchView.setText(chequeBook.getReject_cheque());
                        depositDateView.setText(chequeBook.getTemporary_block());
                        shabaView.setText(chequeBook.getUnused());
                    }
                });

            }
        } catch (Exception e) {
            // Any exception from the lookup or the posting shows a generic runtime error instead
            // of propagating.
            AppUtils.showMessageRes(getActivity(), R.string.error_runtime, Toast.LENGTH_LONG);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_cheque_detail, container, false);

        realBalanceView = (AnsarTextView) view.findViewById(R.id.balanceReal);
        cacheBalanceView = (AnsarTextView) view.findViewById(R.id.balanceCache);
        accountNoView = (AnsarTextView) view.findViewById(R.id.accountNo);
        accountNameView = (AnsarTextView) view.findViewById(R.id.accountName);
        depositTypeView = (AnsarTextView) view.findViewById(R.id.depositType);
        depositCurrencyView = (AnsarTextView) view.findViewById(R.id.depositCurrency);
        depositBranchView = (AnsarTextView) view.findViewById(R.id.depositBranch);
        depositDateView = (AnsarTextView) view.findViewById(R.id.depositDate);
        shabaView = (AnsarTextView) view.findViewById(R.id.shaba);
        progressBar = (CircularProgress) view.findViewById(R.id.progressbar);

        progressBar.setVisibility(View.GONE);

        // Requires the host to be a ChequeDetailTabActivity; any other host fails the cast.
        chequeBook = ((ChequeDetailTabActivity) getActivity()).getChequeBook();

        realBalanceView.setText(chequeBook.getNumber());
        realBalanceView.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
        AppUtils.styleAsLink(getContext(), realBalanceView);
        // The book number and, below, the deposit number are styled as links, and tapping either
        // copies its text to the clipboard.
        realBalanceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.copyToClipboard(realBalanceView.getText().toString());
                AppUtils.showMessageRes(getActivity(), R.string.copied, Toast.LENGTH_SHORT);
            }
        });

        cacheBalanceView.setText(chequeBook.getDeposite_number());
        cacheBalanceView.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
        AppUtils.styleAsLink(getContext(), cacheBalanceView);
        cacheBalanceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.copyToClipboard(cacheBalanceView.getText().toString());
                AppUtils.showMessageRes(getActivity(), R.string.copied, Toast.LENGTH_SHORT);
            }
        });

        accountNoView.setText(chequeBook.getPage_count());
        accountNoView.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
        accountNameView.setText(chequeBook.getIssue_date());
        accountNameView.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
        depositTypeView.setText(chequeBook.getPass_cheque());
        depositTypeView.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
        depositCurrencyView.setText(chequeBook.getPermanent_blocked());
        depositCurrencyView.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
        depositBranchView.setText(chequeBook.getReject_cheque());
        depositBranchView.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
        depositDateView.setText(chequeBook.getTemporary_block());
        depositDateView.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
        shabaView.setText(chequeBook.getUnused());
        shabaView.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));


        // Re-reads the stored row right away, so the views show the database copy wherever it
        // differs from the activity's copy.
        showChequeInfo();


        return view;
    }

}
