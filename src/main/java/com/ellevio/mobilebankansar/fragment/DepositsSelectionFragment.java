/*
 * Lists every saved deposit, ordered by type, with a checkbox marking whether it is chosen, and
 * writes each toggle straight back to the deposit table. The list is loaded on a background thread
 * and attached on the UI thread, both when the view is created and whenever reload is called.
 * After a toggle it asks its ReloadOthersListener to refresh the sibling lists, while its own
 * reloadOthers forwards to its ReloadListener, so whoever sets these listeners decides what
 * refreshes. Scroll direction is reported to a FabListener to hide or show a floating button.
 */
package com.ellevio.mobilebankansar.fragment;

import android.app.Activity;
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
import com.ellevio.mobilebankansar.adapter.DepositAdapter;
import com.ellevio.mobilebankansar.callback.FabListener;
import com.ellevio.mobilebankansar.callback.ReloadListener;
import com.ellevio.mobilebankansar.callback.ReloadOthersListener;
import com.ellevio.mobilebankansar.model.Deposit;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

/**
 * In this class all deposits are listed, you can choose them to show in the other tabs
 */
public class DepositsSelectionFragment extends BaseFragment implements ReloadListener, ReloadOthersListener {

    private ListView listView;
    /**
     * All three listeners are optional and null-checked before use; without them toggles are still
     * saved, but no other list refreshes and scrolling changes nothing.
     */
    private ReloadListener reloadListener;
    private ReloadOthersListener reloadOthersListener;
    private FabListener fabListener;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listview, container, false);
        listView = (ListView) view.findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Deposit dep = (Deposit) listView.getAdapter().getItem(position);
                RuntimeExceptionDao<Deposit, Integer> depositDao =
                        HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDepositDataDao();

                // Flag and checkbox are flipped together so the row shows the new state at once
                // without rebuilding the adapter, e.g. a chosen deposit becomes unchosen and its
                // box is cleared.
                CheckBox cb = ((CheckBox) view.findViewById(R.id.checkBox));
                if (dep.isChoosen()) {
                    dep.setChoosen(false);
                    cb.setChecked(false);
                } else {
                    dep.setChoosen(true);
                    cb.setChecked(true);
                }

                // Saved before the siblings are told to reload, so their database queries already
                // see the new chosen state.
                depositDao.update(dep);
                if (reloadOthersListener != null)
                    reloadOthersListener.reloadOthers();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int mLastFirstVisibleItem = 0;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Compares the first visible index with the previous one: moving from 3 to 5 means
                // scrolling down and hides the button, 5 back to 3 shows it, an unchanged index
                // does neither.
                if (mLastFirstVisibleItem < firstVisibleItem) {
                    if (fabListener != null)
                        fabListener.hide();
                }
                if (mLastFirstVisibleItem > firstVisibleItem) {
                    if (fabListener != null)
                        fabListener.show();
                }
                mLastFirstVisibleItem = firstVisibleItem;
            }
        });

        // Both placeholders are hidden up front; the list stays empty until the background load
        // attaches an adapter.
        view.findViewById(R.id.no_data).setVisibility(View.GONE);
        view.findViewById(R.id.progressbar).setVisibility(View.GONE);

        reloadListView();

        return view;
    }

    public void setFabListener(FabListener fabListener) {
        this.fabListener = fabListener;
    }

    public void setReloadListener(ReloadListener reloadListener) {
        this.reloadListener = reloadListener;
    }

    public void setReloadOthersListener(ReloadOthersListener reloadOthersListener) {
        this.reloadOthersListener = reloadOthersListener;
    }

    /**
     * fill this list from database
     */
    private void reloadListView() {
        (new Thread(new Runnable() {
            @Override
            public void run() {


                RuntimeExceptionDao<Deposit, Integer> depositDao =
                        HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDepositDataDao();

                QueryBuilder<Deposit, Integer> queryBuilder = depositDao.queryBuilder();
                List<Deposit> oldDeposits;
                try {
                    // Ascending by the type column. If the query throws SQLException, the trace is
                    // printed and the list keeps whatever adapter it had.
                    queryBuilder.orderBy("type", true);
                    oldDeposits = depositDao.query(queryBuilder.prepare());
                } catch (SQLException e) {
                    e.printStackTrace();
                    return;
                }
                // The fragment may be detached by the time the query finishes; getActivity then
                // returns null and the result is dropped.
                final Activity activity = getActivity();
                if (activity != null) {

                    // The adapter can be built on the worker thread, but setAdapter touches the
                    // view and must run on the UI thread.
                    final DepositAdapter depositAdapter = new DepositAdapter(activity, R.layout.row_deposit_selection, oldDeposits, DepositsSelectionFragment.this);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listView.setAdapter(depositAdapter);
                        }
                    });
                }

            }
        })).start();

    }

    @Override
    public void reload() {
        reloadListView();
    }

    @Override
    public void reloadOthers() {
        if (reloadListener != null)
            reloadListener.reload();
    }
}
