/*
 * Shows the user's loans as a checkable list, leaving out two statuses, and saves the loan's
 * chosen flag through the ORMLite loan DAO each time a row is tapped. Loading runs on a worker
 * thread, and a new LoanAdapter is then handed to the ListView on the UI thread. The parent
 * injects three listeners through setters. The fab listener is driven by scroll direction, the
 * reload-others listener is told after each toggle, and the reload listener receives forwarded
 * reloadOthers calls.
 */
package com.ellevio.mobilebankansar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.LoanAdapter;
import com.ellevio.mobilebankansar.callback.FabListener;
import com.ellevio.mobilebankansar.callback.ReloadListener;
import com.ellevio.mobilebankansar.callback.ReloadOthersListener;
import com.ellevio.mobilebankansar.model.Loan;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class LoansSelectionFragment extends BaseFragment implements ReloadListener, ReloadOthersListener {


    private ListView listView;
    /**
     * Set by the parent and possibly left null, so each use below checks for null first.
     */
    private FabListener fabListener;
    private ReloadListener reloadListener;
    private ReloadOthersListener reloadOthersListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_listview, container, false);
        listView = (ListView) view.findViewById(R.id.listview);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The loan is taken from the adapter, so the object whose flag is flipped is the
                // one written back.
                Loan loan = (Loan) listView.getAdapter().getItem(position);
                RuntimeExceptionDao<Loan, Integer> loanDao = HamrahBankAnsarApplication.getInstance()
                        .getDatabaseHelper().getLoanDataDao();
                CheckBox cb = (CheckBox) view.findViewById(R.id.checkBox);
                // The stored flag decides the new value, not the checkbox state; the checkbox is
                // set to match so the row changes without reloading the list.
                if (loan.isChoosen()) {

                    loan.setChoosen(false);
                    cb.setChecked(false);
                } else {
                    loan.setChoosen(true);
                    cb.setChecked(true);
                }
                // Writes the whole Loan row; RuntimeExceptionDao reports SQL failures as unchecked
                // exceptions, and none is caught here.
                loanDao.update(loan);
                // Only the other tabs are asked to refresh, because this row already shows the new
                // state.
                if (reloadOthersListener != null) {
                    reloadOthersListener.reloadOthers();
                }

            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // First visible index from the previous scroll callback, kept per listener instance.
            private int mLastFirstVisibleItem = 0;

            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Moving down, e.g. first visible going from 3 to 5, hides the button; going from
                // 5 to 4 shows it; an unchanged index does neither.
                if (mLastFirstVisibleItem < firstVisibleItem) {
                    if (null != fabListener) {
                        fabListener.hide();
                    }

                }
                if (mLastFirstVisibleItem > firstVisibleItem) {
                    if (null != fabListener) {
                        fabListener.show();
                    }
                }
                mLastFirstVisibleItem = firstVisibleItem;
            }
        });

        view.findViewById(R.id.no_data).setVisibility(View.GONE);
        view.findViewById(R.id.progressbar).setVisibility(View.GONE);


        reloadListView();
        return view;
    }

    public void setReloadListener(ReloadListener r){
        this.reloadListener=r;
    }
    public void setFabListener(FabListener f){
        fabListener=f;
    }
    public void setReloadOthersListener(ReloadOthersListener reloadOthersListener){
        this.reloadOthersListener=reloadOthersListener;
    }


    private void reloadListView(){

        // The query runs off the main thread; only setAdapter is posted back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                RuntimeExceptionDao<Loan,Integer> loanDao = HamrahBankAnsarApplication.getInstance()
                        .getDatabaseHelper().getLoanDataDao();

                QueryBuilder<Loan, Integer> queryBuilder = loanDao.queryBuilder();
                // Sorted by status, then by type, both ascending.
                queryBuilder.orderBy("status", true);
                queryBuilder.orderBy("type",true);

                try {
                    // Leaves out loans whose status is FREE or SETTLEMENT_READY.
                    queryBuilder.where().ne("status", "FREE").and().ne("status", "SETTLEMENT_READY").and().ne("status", "SETTLEMENT_READY");
                    List<Loan> oldLoans = loanDao.query(queryBuilder.prepare());

                    final LoanAdapter loanAdapter = new LoanAdapter(getActivity(),R.layout.row_loan_selection,oldLoans);
                    // Gives the adapter this fragment as its reload listener, so reloads it
                    // triggers re-run this query.
                    loanAdapter.setReloadListener(LoansSelectionFragment.this);

                    // If the fragment has been detached by the time the query ends, the result is
                    // dropped.
                    if (null!=getActivity()){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                listView.setAdapter(loanAdapter);
                            }
                        });
                    }
                } catch (SQLException e) {
                    // On a SQL failure the stack trace is printed and the list keeps its previous
                    // adapter, or none.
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
    public void reloadOthers() {
        if (null!=reloadListener){
            reloadListener.reload();
        }
    }
}
