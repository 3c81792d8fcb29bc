/*
 * Lists the user's loans from the local database, without those whose status is FREE or
 * SETTLEMENT_READY and keeping only loans marked "choosen". The query runs on a worker thread and
 * the adapter is attached on the UI thread. It is re-run on every onResume and whenever reload is
 * called through ReloadListener. Tapping a row opens LoanDetailTabActivity with the loan, and
 * scrolling up or down hides or shows a floating button through an optional FabListener.
 */
package com.ellevio.mobilebankansar.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.activity.LoanDetailTabActivity;
import com.ellevio.mobilebankansar.adapter.LoanAdapter;
import com.ellevio.mobilebankansar.callback.FabListener;
import com.ellevio.mobilebankansar.callback.ReloadListener;
import com.ellevio.mobilebankansar.model.Loan;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

/**
 * page of Loans
 */
public class LoansFragment extends BaseFragment implements ReloadListener {

    private ListView listView;
    /**
     * Optional and set from outside; the scroll listener checks for null before each use.
     */
    private FabListener fabListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_listview, container, false);

        listView = (ListView) view.findViewById(R.id.listview);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Loan loan = (Loan) listView.getAdapter().getItem(position);
                Intent intent = new Intent(getActivity(), LoanDetailTabActivity.class);
                // The loan is passed as a Parcelable extra under "loan", so Loan must implement
                // Parcelable or this cast throws.
                intent.putExtra("loan", (Parcelable) loan);
                intent.putExtra("subtitle", getString(R.string.loan_detail));
                startActivity(intent);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            // Kept inside the anonymous listener so it tracks the previous first visible row.
            // Moving from 3 to 5 hides the button, 5 to 4 shows it, and an unchanged index does
            // nothing.
            private int mLastFirstVisibleItem = 0;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mLastFirstVisibleItem < firstVisibleItem) {
                    if (fabListener != null)
                        fabListener.hide();
                }
                if (mLastFirstVisibleItem > firstVisibleItem) {
                    if (fabListener != null)
                        fabListener.show();
                }
                mLastFirstVisibleItem = firstVisibleItem;
            }
        });

        // The empty-state and progress views are hidden right away and are not shown again here,
        // even when the query returns no loans.
        view.findViewById(R.id.no_data).setVisibility(View.GONE);

        view.findViewById(R.id.progressbar).setVisibility(View.GONE);

        return view;
    }

    public void setFabListener(FabListener fabListener) {
        this.fabListener = fabListener;
    }

    private void reloadListView() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RuntimeExceptionDao<Loan, Integer> loanDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getLoanDataDao();
                final QueryBuilder<Loan, Integer> queryBuilder = loanDao.queryBuilder();
                // Sorted ascending by status, then by type within each status.
                queryBuilder.orderBy("status", true);
                queryBuilder.orderBy("type", true);


                try {
                    queryBuilder.where().ne("status", "FREE").and().ne("status", "SETTLEMENT_READY").and().ne("status", "SETTLEMENT_READY").and().eq("choosen", true);
                    List<Loan> oldLoans = loanDao.query(queryBuilder.prepare());
                    // The adapter is built on the worker thread with getActivity(), but it is
                    // attached only if the activity still exists when the query finishes.
                    final LoanAdapter loanAdapter = new LoanAdapter(getActivity(), R.layout.row_loan, oldLoans);

                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listView.setAdapter(loanAdapter);
                            }
                        });
                } catch (SQLException e) {
                    // On a query error the stack trace is printed and the list keeps its previous
                    // adapter.
                    e.printStackTrace();
                }

            }
        }).start();
    }

    @Override
    public void reload() {
        reloadListView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-querying on every resume picks up loans chosen or changed while another screen was in
        // front.
        reloadListView();
    }
}
