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
import com.ellevio.mobilebankansar.activity.DepositDetailTabActivity;
import com.ellevio.mobilebankansar.adapter.DepositChoiceAdapter;
import com.ellevio.mobilebankansar.callback.NavigationListener;
import com.ellevio.mobilebankansar.model.DepositStatus;
import com.ellevio.mobilebankansar.model.room.DepositRoom;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Every deposit of the current status. A tap opens the deposit's details; scrolling down hides the
 * host's add button and scrolling up shows it.
 */
public class DepositsAllFragment extends MainBaseFragment {
    private ListView listView;
    private View noDataLayout;
    private String status = DepositStatus.OPEN.name();
    private NavigationListener navigationListener;

    /**
     * Whether this page lists the deposit.
     */
    boolean accepts(DepositRoom deposit) {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listview, container, false);
        listView = view.findViewById(R.id.listview);
        noDataLayout = view.findViewById(R.id.no_data);
        view.findViewById(R.id.progressbar).setVisibility(View.GONE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DepositRoom deposit = (DepositRoom) parent.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), DepositDetailTabActivity.class);
                intent.putExtra("deposit", (Parcelable) deposit);
                intent.putExtra("subtitle", getString(R.string.deposit_detail));
                startActivity(intent);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastFirstVisible;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (navigationListener != null) {
                    if (firstVisibleItem > lastFirstVisible) navigationListener.onPrevious();
                    if (firstVisibleItem < lastFirstVisible) navigationListener.onNext();
                }
                lastFirstVisible = firstVisibleItem;
            }
        });
        loadDeposits();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadDeposits();
    }

    private void loadDeposits() {
        if (listView == null) return;
        final String currentStatus = status;
        TaskRunner.runInBackground(new BackgroundTask() {
            @Override
            public void run() {
                final List<DepositRoom> deposits = new ArrayList<>();
                for (DepositRoom deposit : HamrahBankAnsarApplication.getInstance().getDatabase().depositDao().selectByStatus(currentStatus)) {
                    if (accepts(deposit))
                        deposits.add(deposit);
                }
                TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        listView.setAdapter(new DepositChoiceAdapter(getActivity(), R.layout.row_spinner2, deposits));
                        noDataLayout.setVisibility(deposits.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        });
    }

    public void setNavigationListener(NavigationListener navigationListener) {
        this.navigationListener = navigationListener;
    }

    public void setStatus(String status) {
        this.status = status;
        loadDeposits();
    }
}
