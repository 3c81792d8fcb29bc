/*
 * Lists deposits whose group is LEGAL, in either upper or lower case, and that are flagged
 * choosen, sorted by group and then by type. Selecting a row opens DepositDetailTabActivity for
 * that deposit. Each call to onResume or reload() queries the local deposit table on a new thread,
 * then sets a fresh adapter on the UI thread. Scroll direction drives an optional FabListener:
 * scrolling down hides the floating button, scrolling up shows it.
 */
package com.ellevio.mobilebankansar.fragment;

import android.app.Activity;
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
import com.ellevio.mobilebankansar.adapter.DepositAdapter;
import com.ellevio.mobilebankansar.callback.FabListener;
import com.ellevio.mobilebankansar.model.Deposit;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class DepositsLegalFragment extends BaseFragment {

    private ListView listView;
    private FabListener fabListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listview, container, false);
        listView = (ListView) view.findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is read from the adapter that reloadListView last installed.
                Deposit dep = (Deposit) listView.getAdapter().getItem(position);

                Intent intent = new Intent(getActivity(), DepositDetailTabActivity.class);
                // Deposit must be Parcelable for this cast; the detail activity receives it under
                // "deposit".
                intent.putExtra("deposit", (Parcelable) dep);
                intent.putExtra("subtitle", getString(R.string.deposit_detail));
                startActivity(intent);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Holds the first visible position seen by the previous scroll callback of this
            // listener.
            private int mLastFirstVisibleItem = 0;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, moving the first visible row from 2 to 6 hides the button, moving
                // it back to 1 shows it, and no change leaves it alone.
                if (mLastFirstVisibleItem < firstVisibleItem && fabListener != null) {
                    fabListener.hide();
                }
                if (mLastFirstVisibleItem > firstVisibleItem && fabListener != null) {
                    fabListener.show();
                }
                mLastFirstVisibleItem = firstVisibleItem;
            }
        });
        // The empty-state and progress indicators are never shown here; no results just leave the
        // list empty.
        view.findViewById(R.id.no_data).setVisibility(View.GONE);
        view.findViewById(R.id.progressbar).setVisibility(View.GONE);
        return view;
    }

    /**
     * Optional; a null listener turns off the scroll-driven show and hide.
     */
    public void setFabListener(FabListener fabListener) {
        this.fabListener = fabListener;
    }

    private void reloadListView() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Deposit> oldDeposits;
                RuntimeExceptionDao<Deposit, Integer> depositDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDepositDataDao();
                QueryBuilder<Deposit, Integer> queryBuilder = depositDao.queryBuilder();
                try {

                    // Matches the group in both cases and also requires the choosen flag.
                    queryBuilder.where().eq("group", "LEGAL").or().eq("group", "legal")
                            .and().eq("choosen", true);
                    queryBuilder.orderBy("group", true);
                    queryBuilder.orderBy("type", true);


                    PreparedQuery<Deposit> preparedQuery = queryBuilder.prepare();
                    oldDeposits = depositDao.query(preparedQuery);
                } catch (SQLException e) {
                    // A SQLException is only printed, so the previously shown list stays in place.
                    e.printStackTrace();
                    return;
                }
                // The fragment may have been detached during the query; then getActivity() is null
                // and nothing is shown.
                final Activity activity = getActivity();
                if (activity != null) {
                    // Created off the UI thread; the list receives it only through runOnUiThread.
                    final DepositAdapter depositAdapter = new DepositAdapter(activity, R.layout.row_deposit, oldDeposits, null);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listView.setAdapter(depositAdapter);
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * Lets other code trigger the same background refresh that onResume runs.
     */
    public void reload() {
        reloadListView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume shows deposit changes made elsewhere in the app.
        reloadListView();
    }

}
