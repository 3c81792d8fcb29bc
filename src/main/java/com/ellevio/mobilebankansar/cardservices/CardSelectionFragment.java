/*
 * Lists all cards as checkable rows so the user can pick which ones are chosen, and signals when
 * more cards need fetching. loadCards reads the cards and the stored total card count on a
 * background task, records how many were loaded, and installs a new CheckableCardAdapter on the
 * main thread. The adapter reports selection changes back through onConfirm, which passes them on
 * to reloadListener. toggleSelectAll writes every card's chosen flag and then notifies
 * selectionListener. Fetching the next page is left to paginationListener, which the scroll
 * listener triggers while loadedCount is below totalCount.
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
import com.ellevio.mobilebankansar.adapter.CheckableCardAdapter;
import com.ellevio.mobilebankansar.callback.ConfirmListener;
import com.ellevio.mobilebankansar.callback.DismissListener;
import com.ellevio.mobilebankansar.callback.NavigationListener;
import com.ellevio.mobilebankansar.callback.RetryListener;
import com.ellevio.mobilebankansar.model.room.CardRoom;
import com.ellevio.mobilebankansar.model.room.DataTotalCountRoom;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

final public class CardSelectionFragment extends MainBaseFragment implements RetryListener, ConfirmListener {


    private RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    /**
     * Replaced by each loadCards. toggleSelectAll works on whatever list the last load produced,
     * so before the first load finishes it has nothing to change.
     */
    private List<CardRoom> cards = new ArrayList<>();
    private ConfirmListener selectionListener;
    private NavigationListener scrollListener;
    private RetryListener reloadListener;
    /**
     * Holds the value the next toggleSelectAll writes. It starts false, so the first call unchecks
     * every card and the second checks them all.
     */
    private boolean selectAllState = false;
    /**
     * loadedCount and totalCount drive pagination. loadedCount is the card count from the last
     * load. totalCount is the first stored total for the CARD status, and it keeps its earlier
     * value (0 at start) when no such row exists.
     */
    private int loadedCount;
    private int totalCount;
    private DismissListener paginationListener;

    private void loadCards() {
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public void run() {
                cards = HamrahBankAnsarApplication.getInstance().getDatabase().cardDao().selectOrderByType();
                List<DataTotalCountRoom> dataStatusRoom = HamrahBankAnsarApplication.getInstance().getDatabase().dataTotalCountDao().selectByStatus(DataTotalCountRoom.DataStatus.CARD.name());
                loadedCount = cards.size();
                if (dataStatusRoom.size() > 0) {
                    totalCount = dataStatusRoom.get(0).getTotalCount();
                }
                AppUtils.logTagged("card_pagination", "CardSelectionFragment", "reloadListView for status " + " = " + DataTotalCountRoom.DataStatus.CARD.name() + " card number = " + cards.size());
                // The fragment is passed as the adapter's ConfirmListener, which routes row
                // changes to onConfirm.
                final CheckableCardAdapter adapter = new CheckableCardAdapter(getActivity(), R.layout.row_deposit_selection, cards, CardSelectionFragment.this);
                TaskRunner.runOnMain(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        // The same layoutManager instance is set again on every load. onScrolled
                        // reads positions from it, so it must be the one attached to recyclerView.
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(adapter);
                    }
                });
            }
        });
    }

    /**
     * The fragment doesn't fetch pages itself; it only asks paginationListener. New cards are
     * shown only after a later loadCards, for example through onRetry.
     */
    private void loadNextPage() {
        if (paginationListener != null) {
            paginationListener.onDismiss();
        }
    }

    public void toggleSelectAll() {
        for (CardRoom room : cards) {
            // Each row is written to the database on the calling thread before the reload is
            // scheduled, so the background load reads the new flags.
            room.setChoosen(selectAllState);
            HamrahBankAnsarApplication.getInstance().getDatabase().cardDao().update(room);
        }
        loadCards();
        // selectionListener is told right after the reload is scheduled, before the new adapter is
        // in place.
        if (selectionListener != null) {
            selectionListener.onConfirm();
        }
        selectAllState = !selectAllState;
    }

    public void setReloadListener(RetryListener reloadListener) {
        this.reloadListener = reloadListener;
    }

    public void setSelectionListener(ConfirmListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setPaginationListener(DismissListener listener) {
        this.paginationListener = listener;
    }

    public void setScrollListener(NavigationListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Selection changes reported by the adapter are forwarded to
     * reloadListener.onRetry.
     */
    @Override
    public void onConfirm() {
        if (reloadListener != null) {
            reloadListener.onRetry();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_recyclerview, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.listview);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                super.onScrollStateChanged(recyclerView, scrollState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int visibleCount = layoutManager.getChildCount();
                // Ask for the next page once the end of the loaded cards is reached
                if (!HamrahBankAnsarApplication.getInstance().isInForeground() && totalCount > loadedCount) {
                    // Example: with 20 items, 8 children and the last visible position 12, 20 - 8
                    // = 12 is not above 12, so the next page is requested. Last visible positions
                    // below 10 never trigger it. loadedCount changes only in loadCards, so this
                    // keeps firing on later scroll events until the cards are reloaded.
                    if (totalItemCount - visibleCount <= lastVisibleItem && visibleCount >= 0 && lastVisibleItem >= 10) {
                        loadNextPage();
                    }
                }
            }
        });

        view.findViewById(R.id.no_data).setVisibility(View.GONE);
        view.findViewById(R.id.progressbar).setVisibility(View.GONE);

        // Cards load here when the view is built, not on each resume.
        loadCards();

        return view;
    }

    /**
     * Here onRetry only reloads the cards from the database.
     */
    @Override
    public void onRetry() {
        loadCards();
    }
}
