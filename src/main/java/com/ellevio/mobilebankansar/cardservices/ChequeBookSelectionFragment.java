/*
 * Lists every stored cheque book with a selection control so the user can mark which books are
 * chosen. loadBooks reads the books and the CHEQUE total-count row on a background task, records
 * how many books were loaded, and attaches a new adapter on the UI thread. The adapter receives
 * this fragment as its ConfirmListener, so a change there reaches onConfirm, which forwards it to
 * the RetryListener set through setListener. Scrolling calls the DismissListener set through
 * setLoadMoreListener to fetch more, and toggleAll sets every book's chosen flag at once.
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
import com.ellevio.mobilebankansar.adapter.ChequeBookRecyclerAdapter;
import com.ellevio.mobilebankansar.callback.ConfirmListener;
import com.ellevio.mobilebankansar.callback.DismissListener;
import com.ellevio.mobilebankansar.callback.RetryListener;
import com.ellevio.mobilebankansar.model.room.ChequeBookRoom;
import com.ellevio.mobilebankansar.model.room.DataTotalCountRoom;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;

import java.util.ArrayList;
import java.util.List;

public final class ChequeBookSelectionFragment extends MainBaseFragment implements RetryListener, ConfirmListener {
    private RecyclerView recyclerView;
    private List<ChequeBookRoom> books = new ArrayList<>();
    LinearLayoutManager layoutManager;
    private RetryListener listener;
    /**
     * This is the value the next toggleAll writes. It starts false, so the first call clears every
     * book, the second selects them all, and so on alternately.
     */
    private boolean allChosen = false;
    /**
     * Holds the count from the CHEQUE row of the data-total-count table. If no such row exists, it
     * keeps its previous value, which is 0 at first.
     */
    private int totalCount;
    private int loadedCount;
    private DismissListener loadMoreListener;

    private void loadBooks() {
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public void run() {
                // Replaces the list that toggleAll iterates over, so toggleAll always acts on the
                // books from the most recent load.
                books = HamrahBankAnsarApplication.getInstance().getDatabase().chequeBookDao().select();
                List<DataTotalCountRoom> dataTotalCountRooms = HamrahBankAnsarApplication.getInstance().getDatabase().dataTotalCountDao().selectByStatus(DataTotalCountRoom.DataStatus.CHEQUE.name());
                loadedCount = books.size();
                if (dataTotalCountRooms.size() > 0) {
                    totalCount = dataTotalCountRooms.get(0).getTotalCount();
                }
                final ChequeBookRecyclerAdapter adapter = new ChequeBookRecyclerAdapter(getActivity(), R.layout.row_cheque_selection, books,ChequeBookSelectionFragment.this);
                TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        // The same LinearLayoutManager created in onCreateView is reattached on
                        // every load, and the scroll listener reads its positions from that
                        // instance.
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(adapter);
                    }
                });
            }
        });
    }

    /**
     * Only delegates: fetching the next page and refreshing this list are left to the registered
     * listener, and nothing happens when none is set.
     */
    private void loadMore(){
        if (loadMoreListener != null){
            loadMoreListener.onDismiss();
        }
    }

    public void toggleAll() {
        for (ChequeBookRoom book : books) {
            book.setChoosen(allChosen);
            // Each book is written back on the calling thread before loadBooks starts its
            // background reread, so the reload sees the new flags.
            HamrahBankAnsarApplication.getInstance().getDatabase().chequeBookDao().update(book);
        }
        loadBooks();
        // Passes the change on to the RetryListener through onConfirm, in addition to this
        // fragment's own reload.
        onConfirm();
        allChosen = !allChosen;
    }

    public void setListener(RetryListener listener) {
        this.listener = listener;
    }

    public void setLoadMoreListener(DismissListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.listview);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The three values as assigned are the adapter's item count, the last visible
                // position and the number of attached child views. loadMore fires only when every
                // part of the condition below holds, including totalCount above loadedCount and a
                // last visible position of at least 10.
                int visibleItemCount = layoutManager.getItemCount();
                int totalItemCount = layoutManager.findLastVisibleItemPosition();
                int firstVisibleItem = layoutManager.getChildCount();
                // Ask for the next page once the end of the list is reached
                if (!HamrahBankAnsarApplication.getInstance().isInForeground() && (totalCount > loadedCount && (visibleItemCount + firstVisibleItem) >= totalItemCount)
                        && (firstVisibleItem >= 0) && totalItemCount >= 10) {
                    loadMore();
                }
            }
        });
        View noData = view.findViewById(R.id.no_data);
        noData.setVisibility(View.GONE);
        View progress = view.findViewById(R.id.progressbar);
        progress.setVisibility(View.GONE);
        // Loading starts here rather than in onResume, so the list is read once per view creation
        // plus once per onRetry call.
        loadBooks();
        return view;
    }

    @Override
    public void onConfirm() {
        if (listener != null) {
            listener.onRetry();
        }
    }

    @Override
    public void onRetry() {
        loadBooks();
    }
}
