/*
 * Lists the cached deposits of one status and asks the host for more rows when the user scrolls to
 * the end. loadDeposits reads the rows and the stored total on a background task, then installs a
 * new adapter on the UI thread. The loadedCount and totalCount from that read control scroll
 * paging. The host calls setStatus to switch or reload and confirmSelection to write one chosen
 * flag to every loaded row. Changes confirmed inside the adapter come back through onConfirm and
 * are passed up as a retry.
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
import com.ellevio.mobilebankansar.adapter.DepositRecyclerAdapter;
import com.ellevio.mobilebankansar.callback.ConfirmListener;
import com.ellevio.mobilebankansar.callback.DismissListener;
import com.ellevio.mobilebankansar.callback.NavigationListener;
import com.ellevio.mobilebankansar.callback.RetryListener;
import com.ellevio.mobilebankansar.model.DepositStatus;
import com.ellevio.mobilebankansar.model.room.DataTotalCountRoom;
import com.ellevio.mobilebankansar.model.room.DepositRoom;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public final class DepositsSelectionFragment extends MainBaseFragment implements ConfirmListener
{
    private RecyclerView recyclerView;
    /**
     * Replaced on each load, from the background task.
     */
    List<DepositRoom> deposits = new ArrayList<>();
    /**
     * Value written to every row by the next confirmSelection; it starts false and flips after
     * each call.
     */
    private boolean chosen = false;
    private String status = DepositStatus.OPEN.name();
    /**
     * Filter spinner position, kept here so the host's dialog reopens on the same row.
     */
    int selectedIndex = 0;
    LinearLayoutManager layoutManager;
    private RetryListener retryListener;
    private NavigationListener navigationListener;
    private ConfirmListener confirmListener;
    private DismissListener dismissListener;
    /**
     * Rows cached for the status at the last load, and the stored total; paging continues only
     * while the total is larger.
     */
    private int loadedCount;
    private int totalCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        recyclerView = rootView.findViewById(R.id.listview);
        layoutManager = new LinearLayoutManager(getContext());

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                // ask for the next page once the end of the loaded list is reached
                if ((!HamrahBankAnsarApplication.getInstance().isInForeground())
                        && (totalCount > loadedCount)) {
                    // The last item is on screen when the first visible position plus the visible
                    // count reaches the item count, for example position 6 with 4 visible in a
                    // list of 10. Lists under 10 items never page, and the host's busy flag stops
                    // a second request while one is running.
                    if (((visibleItemCount + pastVisiblesItems) >= totalItemCount) && pastVisiblesItems >= 0 && totalItemCount >= 10) {
                        notifyDismiss();
                    }
                }
            }
        });
        View noData = rootView.findViewById(R.id.no_data);
        noData.setVisibility(View.GONE);
        View loading = rootView.findViewById(R.id.progressbar);
        loading.setVisibility(View.GONE);
        loadDeposits(status);
        return rootView;
    }


    private void notifyDismiss(){
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    private void loadDeposits(final String status) {
        TaskRunner.execute(new BackgroundTask() {
            public void run() {
                deposits = HamrahBankAnsarApplication.getInstance().getDatabase().depositDao().selectByStatus(status);
                final List<DataTotalCountRoom> totalCountRows = HamrahBankAnsarApplication.getInstance().getDatabase().dataTotalCountDao().selectByStatus(status);
                loadedCount = deposits.size();
                // Without a total row, totalCount keeps its value from an earlier load.
                if (totalCountRows.size() > 0) {
                    totalCount = totalCountRows.get(0).getTotalCount();
                }
                AppUtils.logTagged("deposit_pagination", "DepositsSelectionFragment", "reloadListView for status  = " + status + " deposit number = " + deposits.size());
                // The adapter gets this fragment as its ConfirmListener, so row confirmations
                // reach onConfirm.
                final DepositRecyclerAdapter adapter = new DepositRecyclerAdapter(getActivity(),
                        R.layout.row_deposit_selection, deposits, DepositsSelectionFragment.this);
                TaskRunner.runOnUiThread(getActivity(), new Runnable() {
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
     * Writes the same chosen value to every loaded row and then flips it, so the first call clears
     * all rows and the next one marks all of them. The rows are written before the reload starts,
     * so the new list shows them, and the host is then told to refresh its other tabs.
     */
    public void confirmSelection() {
        for (DepositRoom deposit : deposits) {
            deposit.setChoosen(chosen);
            HamrahBankAnsarApplication.getInstance().getDatabase().depositDao().update(deposit);
        }
        loadDeposits(status);
        if (confirmListener != null) {
            confirmListener.onConfirm();
        }
        chosen = !chosen;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public void setRetryListener(RetryListener retryListener) {
            this.retryListener = retryListener;
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
            this.confirmListener = confirmListener;
    }

    public void setDismissListener(DismissListener dismissListener) {
            this.dismissListener = dismissListener;
    }

    public void setNavigationListener(NavigationListener navigationListener) {
             this.navigationListener = navigationListener;
    }

    /**
     * Stores the status and reloads the list; the host calls this on every refresh, even when the
     * status has not changed.
     */
    public void setStatus(String status) {
        this.status = status;
        loadDeposits(status);
    }

    @Override
    public void onConfirm() {
        if (retryListener != null) {
            retryListener.onRetry();
        }
    }
}
