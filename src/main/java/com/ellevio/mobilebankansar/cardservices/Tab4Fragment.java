package com.ellevio.mobilebankansar.cardservices;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.activity.LoanDetailTabActivity;
import com.ellevio.mobilebankansar.adapter.LoanAdapter;
import com.ellevio.mobilebankansar.model.room.LoanRoom;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The loans tab for the other loans: stored loans that are not among the selected ones. A tap
 * opens the loan's details.
 */
public final class Tab4Fragment extends MainBaseFragment {
    private ListView listView;
    private View noDataLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_listview, container, false);
        listView = rootView.findViewById(R.id.listview);
        noDataLayout = rootView.findViewById(R.id.no_data);
        rootView.findViewById(R.id.progressbar).setVisibility(View.GONE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                LoanRoom loan = (LoanRoom) adapterView.getItemAtPosition(i);
                Intent intent = new Intent(getActivity(), LoanDetailTabActivity.class);
                intent.putExtra("loan", (Parcelable) loan);
                intent.putExtra("subtitle", getString(R.string.loan_detail));
                startActivity(intent);
            }
        });
        refresh();
        return rootView;
    }

    /**
     * Reloads the list from the database; does nothing before the view exists.
     */
    public void refresh() {
        if (listView == null) return;
        TaskRunner.runInBackground(new BackgroundTask() {
            @Override
            public void run() {
                final List<LoanRoom> loans = new ArrayList<>();
                for (LoanRoom loan : HamrahBankAnsarApplication.getInstance().getDatabase().loanDao().select())
                    if (!loan.isChoosen()) loans.add(loan);
                TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        listView.setAdapter(new LoanAdapter(getActivity(), R.layout.row_loan, loans));
                        noDataLayout.setVisibility(loans.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        });
    }
}
