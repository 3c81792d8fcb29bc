/*
 * Shows the loans of one status that have been marked as chosen, read from the local Room
 * database, in a plain ListView. Each load runs the query on a background task and hands a new
 * adapter to the UI thread. Loads are started by onResume, setStatus and onRetry, so the list
 * follows status changes and chosen flags that other tabs set. Tapping a row opens the loan detail
 * screen with that loan as a Parcelable extra, and the scroll direction is reported to an optional
 * navigation listener.
 */
package com.ellevio.mobilebankansar.cardservices;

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
import com.ellevio.mobilebankansar.callback.RetryListener;
import com.ellevio.mobilebankansar.model.room.LoanRoom;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;

import java.util.List;

public final class LoanListFragment extends MainBaseFragment implements RetryListener {

    private List<LoanRoom> loans;

    private ListView listView;

    public int position = 0;

    private com.ellevio.mobilebankansar.callback.NavigationListener listener;

    /**
     * Status name passed to the database query; it starts as the ACTIVE constant's name, and only
     * setStatus changes it.
     */
    private String status = LoanRoom.Status.ACTIVE.name();

    private void loadLoans() {
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public void run() {
                // Only loans flagged as chosen for the current status are returned here, so the
                // list shows what the selection tab has checked rather than every stored loan.
                loans = HamrahBankAnsarApplication.getInstance().getDatabase().loanDao().selectChosenByStatus(status);
                AppUtils.logDebug("loan size = " + loans.size() + " status = " + status);
                final android.app.Activity activity = getActivity();
                // The fragment may have been detached by the time the query finishes; with no
                // activity there is no context for the adapter and no UI thread to post to, so the
                // result is dropped.
                if (activity == null) {
                    return;
                }
                final LoanAdapter adapter = new LoanAdapter(activity, R.layout.row_loan, loans);
                TaskRunner.runOnActivity(activity, new Runnable() {
                    @Override
                    public void run() {
                        // The adapter is built off the UI thread but attached here, because views
                        // may only be changed on the main thread.
                        listView.setAdapter(adapter);

                    }
                });
            }
        });
    }

    public void setScrollListener(com.ellevio.mobilebankansar.callback.NavigationListener listener) {
        this.listener = listener;
    }

    public void setStatus(String status) {
        this.status = status;
        loadLoans();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_listview, container, false /* attachToRoot */);

        listView = (ListView) rootView.findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item comes from the current adapter, so a click always maps to the list most
                // recently set by loadLoans.
                LoanRoom loan = (LoanRoom) listView.getAdapter().getItem(i);
                Intent intent = new Intent(getActivity(), LoanDetailTabActivity.class);
                intent.putExtra("loan", (Parcelable) loan);
                intent.putExtra("subtitle", getString(R.string.loan_detail));
                AppUtils.startActivitySafely(getActivity(), intent);
                getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
            }

        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            private int lastFirstVisibleItem = 0;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int state) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int totalVisibleItemCount, int totalItemCount) {

                // Comparing the first visible row with its value from the previous callback gives
                // the direction: a larger index, e.g. 3 then 5, reports onPrevious, and a smaller
                // one reports onNext. Equal values report nothing.
                if (this.lastFirstVisibleItem < firstVisibleItem) {
                    if (listener != null)
                        listener.onPrevious();
                }
                if (this.lastFirstVisibleItem > firstVisibleItem) {
                    if (listener != null)
                        listener.onNext();
                }
                this.lastFirstVisibleItem = firstVisibleItem;
            }
        });

        // The empty-data view and the progress bar of the shared layout are both hidden, because
        // this fragment shows neither.
        rootView.findViewById(R.id.no_data).setVisibility(View.GONE);
        rootView.findViewById(R.id.progressbar).setVisibility(View.GONE);


        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up chosen flags or new loans that changed while the
        // fragment was in the background.
        loadLoans();
    }

    @Override
    public void onRetry() {
        loadLoans();
    }

}
