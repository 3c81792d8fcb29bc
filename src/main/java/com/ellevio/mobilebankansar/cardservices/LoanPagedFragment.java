/*
 * Shows every stored loan of one status as selectable rows in a RecyclerView, and asks its host
 * for more loans when the user scrolls to the end. loadLoans reads the loans and the server's
 * total count for that status on a background task, records the loaded and total counts, then sets
 * a fresh adapter on the UI thread. The scroll listener compares those two counts to decide when
 * to call the load-more listener. The host wires four listeners: selection changes and load-more
 * requests go out through them, and onConfirm, reached through the adapter that receives this
 * fragment, is forwarded to the reload listener.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.LoanRecyclerAdapter;
import com.ellevio.mobilebankansar.callback.ConfirmListener;
import com.ellevio.mobilebankansar.callback.DismissListener;
import com.ellevio.mobilebankansar.callback.RetryListener;
import com.ellevio.mobilebankansar.model.room.DataTotalCountRoom;
import com.ellevio.mobilebankansar.model.room.LoanRoom;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public final class LoanPagedFragment extends MainBaseFragment implements RetryListener, ConfirmListener {

    private List<LoanRoom> loans = new ArrayList<>();
    private RecyclerView recyclerView;
    private boolean allSelected = false;

    private ConfirmListener selectionListener;

    private DismissListener loadMoreListener;

    private com.ellevio.mobilebankansar.callback.NavigationListener scrollListener;

    private RetryListener reloadListener;

    /**
     * Total number of loans the server reports for the current status, taken from the
     * data-total-count table; it keeps its last value if that table has no row for the status.
     */
    private int totalCount;

    /**
     * Number of loans of the current status already stored locally; more are only requested while
     * this is below totalCount.
     */
    private int loadedCount;

    private String status = LoanRoom.Status.ACTIVE.name();

    /**
     * Position of the current status in the status list; it is package-private so the host's
     * filter dialog can preselect it.
     */
    int statusIndex = 0;

    /**
     * Created in onCreateView before the first load, and read both by the scroll listener and by
     * loadLoans, which reattaches it with each new adapter.
     */
    LinearLayoutManager layoutManager;

    private void requestLoadMore() {
        // The load-more request goes out through the DismissListener callback; with no listener
        // set, scrolling to the end does nothing.
        if (loadMoreListener != null)
            loadMoreListener.onDismiss();
    }

    // Loads the stored loans of the given status and shows them for selection.
    private void loadLoans(final String status) {

        // The loans field is replaced with the query result on the background thread, and the
        // counts set here are what the scroll listener reads.
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public void run() {
                loans = HamrahBankAnsarApplication.getInstance().getDatabase().loanDao().selectByStatus(status);
                List<DataTotalCountRoom> result = HamrahBankAnsarApplication.getInstance().getDatabase().dataTotalCountDao().selectByStatus(status);
                loadedCount = loans.size();
                if (result.size() > 0)
                    totalCount = result.get(0).getTotalCount();

                AppUtils.logTagged("loan_pagination", "LoansSelectionFragment",
                                   "reloadListView for status  = " + status + " loan number = "
                                   + loans.size());
                // The adapter gets this fragment as its ConfirmListener, so confirmations from the
                // rows reach onConfirm.
                final LoanRecyclerAdapter adapter = new LoanRecyclerAdapter(getActivity(), R.layout.row_loan_selection, loans, LoanPagedFragment.this);
                TaskRunner.runOnActivity(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(adapter);
                    }
                });
            }
        });
    }

    /**
     * Each call writes the current allSelected value to every loan's chosen flag and then flips
     * it. Since allSelected starts false, the first call clears all choices and the second chooses
     * all. After the reload, the selection listener is told, so the other tabs can refresh their
     * chosen lists.
     */
    public void toggleSelection() {
        // first select (or deselect) all loans.
        for (LoanRoom loan : loans) {
            loan.setChoosen(allSelected);
            // Each loan is written back at once, so the chosen-loan query of the other list sees
            // the change.
            HamrahBankAnsarApplication.getInstance().getDatabase().loanDao().update(loan);

        }
        // then reload the list
        loadLoans(status);

        if (selectionListener != null)
            selectionListener.onConfirm();

        // Flipped after use, so allSelected holds the value the next call will apply.
        allSelected = !allSelected;
    }

    public void setStatusIndex(int statusIndex) {
        this.statusIndex = statusIndex;
    }

    public void setReloadListener(RetryListener reloadListener) {
        this.reloadListener = reloadListener;
    }

    public void setSelectionListener(ConfirmListener selectionListener) {
        this.selectionListener = selectionListener;
    }


    public void setLoadMoreListener(DismissListener listener) {
        this.loadMoreListener = listener;
    }

    public void setScrollListener(com.ellevio.mobilebankansar.callback.NavigationListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Changing the status reloads at once, so the counts and the adapter are rebuilt for the new
     * status.
     */
    public void setStatus(String status) {
        this.status = status;
        loadLoans(status);
    }

    @Override
    public void onConfirm() {
        // Passes a confirmation from the adapter on to the host as a retry, which refreshes all
        // tabs.
        if (reloadListener != null)
            reloadListener.onRetry();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false /* attachToRoot */);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.listview);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount, totalItemCount, lastVisibleItem;

                // Example: with 10 items, 4 on screen and the last visible one at index 9, 4 + 9
                // >= 10 holds, so if the server reports 25 loans and 10 are stored, more are
                // requested. The foreground flag, which the host sets while a fetch runs, blocks
                // repeat requests during that fetch. Lists with fewer than 10 items never trigger
                // a request.
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // ask for the next page when the end of the list is reached and more loans exist
                if (!HamrahBankAnsarApplication.getInstance().isInForeground() && totalCount > loadedCount && visibleItemCount + lastVisibleItem >= totalItemCount && lastVisibleItem >= 0 && totalItemCount >= 10) {
                    requestLoadMore();
                }
            }
        });
        rootView.findViewById(R.id.no_data).setVisibility(View.GONE);
        rootView.findViewById(R.id.progressbar).setVisibility(View.GONE);

        // The first load happens here, after the layout manager and the scroll listener exist.
        loadLoans(status);


        return rootView;
    }


    @Override
    public void onRetry() {
        loadLoans(status);
    }

}
