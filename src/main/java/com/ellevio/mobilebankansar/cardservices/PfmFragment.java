package com.ellevio.mobilebankansar.cardservices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.PfmAdapter;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.model.PFM;
import com.ellevio.mobilebankansar.model.room.DepositRoom;
import com.ellevio.mobilebankansar.model.room.TransactionRoom;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.utils.PersianDate;
import com.ellevio.mobilebankansar.widget.CircularProgress;

import java.util.ArrayList;
import java.util.List;

/**
 * Personal finance: one row per PFM-enabled deposit with its money in and out over the stored
 * statement. A row's chart opens PFMDetailActivity for that deposit.
 */
public final class PfmFragment extends MainBaseFragment {
    private ListView listView;
    private CircularProgress progressBar;
    private View noDataLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_listview, container, false);
        listView = rootView.findViewById(R.id.listview);
        progressBar = rootView.findViewById(R.id.progressbar);
        noDataLayout = rootView.findViewById(R.id.no_data);
        noDataLayout.setVisibility(View.GONE);
        clearActionItems();
        setBackHandler(new BackListener() {
            @Override
            public void doBack() {
                showFragment(new DashboardFragment(), getString(R.string.dashboard));
            }
        });
        load();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Categories changed in the detail screen do not change the totals, but new statement
        // lines fetched meanwhile do.
        if (listView.getAdapter() != null) load();
    }

    private void load() {
        progressBar.setVisibility(View.VISIBLE);
        TaskRunner.runInBackground(new BackgroundTask() {
            @Override
            public void run() {
                final List<PFM> items = new ArrayList<>();
                for (DepositRoom deposit : HamrahBankAnsarApplication.getInstance().getDatabase().depositDao().selectPfmEnableds())
                    items.add(summarize(deposit));
                TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        progressBar.setVisibility(View.GONE);
                        noDataLayout.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                        listView.setAdapter(new PfmAdapter(getActivity(), R.layout.row_pfm, items));
                    }
                });
            }
        });
    }

    /**
     * Sums the stored statement lines of a deposit: amounts starting with "-" are money out, the
     * rest money in. The period starts at the oldest line, or today when there is none.
     */
    private PFM summarize(DepositRoom deposit) {
        long totalIn = 0, totalOut = 0;
        String oldest = null;
        for (TransactionRoom transaction : HamrahBankAnsarApplication.getInstance().getDatabase().transactionDao().selectForPfm(deposit.getNumber())) {
            String digits = AppUtils.extractDigits(transaction.getAmount());
            long amount = digits.isEmpty() ? 0 : Long.parseLong(digits);
            if (transaction.getAmount().startsWith("-")) totalOut += amount;
            else totalIn += amount;
            if (transaction.getDate() != null && (oldest == null || transaction.getDate().compareTo(oldest) < 0))
                oldest = transaction.getDate();
        }
        long fromDate = System.currentTimeMillis();
        if (oldest != null) {
            String[] parts = oldest.split("/");
            if (parts.length == 3) {
                PersianDate date = new PersianDate();
                date.setJalaliDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
                fromDate = date.toCalendar().getTimeInMillis();
            }
        }
        return new PFM(deposit.getNumber(), deposit.getType(), deposit.getGroup(), fromDate, totalIn, totalOut);
    }
}
