/*
 * Lists every stored cheque book, newest issue date first, with a checkbox per row, and lets the
 * user flip each book's choosen flag, which is written straight to the database. After each flip
 * it calls reloadOthers, which forwards to the ReloadListener the parent ChequesTabFragment
 * supplies, so the tab of chosen books can be refreshed. Loading runs on a worker thread, and the
 * adapter gets this fragment as its ReloadListener so it can ask for this list to be rebuilt.
 */
package com.ellevio.mobilebankansar.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.ChequeStackAdapter;
import com.ellevio.mobilebankansar.callback.ReloadListener;
import com.ellevio.mobilebankansar.callback.ReloadOthersListener;
import com.ellevio.mobilebankansar.model.ChequeBookList;
import com.ellevio.mobilebankansar.utils.Utils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class ChequesSelectionFragment extends BaseFragment implements ReloadListener, ReloadOthersListener {

    private ListView listView;
    /**
     * Set by the parent; while it is null a toggle refreshes nothing beyond this row.
     */
    private ReloadListener reloadListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listview, container,
                false);

        listView = (ListView) view.findViewById(R.id.listview);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The click handler runs on the UI thread, so the DAO update below runs
                // synchronously there.
                final RuntimeExceptionDao<ChequeBookList, Integer> chequeDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getChequeBookListDataDao();
                final ChequeBookList chequeBookList = (ChequeBookList) listView.getAdapter().getItem(position);
                // The tapped row's checkbox is changed directly so it reflects the new state
                // without rebuilding the adapter.
                final CheckBox cb = (CheckBox) view.findViewById(R.id.checkBox);
                // Flips the flag: a book stored with choosen = true is saved as false and its box
                // unchecked, and the reverse.
                if (chequeBookList.isChoosen()) {
                    chequeBookList.setChoosen(false);
                    cb.setChecked(false);
                } else {
                    chequeBookList.setChoosen(true);
                    cb.setChecked(true);
                }
                // RuntimeExceptionDao rethrows SQL errors as unchecked exceptions, and none is
                // caught here, so a failed update propagates out of the click handler.
                chequeDao.update(chequeBookList);
                // Called after the update so the other list reads the saved value.
                reloadOthers();
            }
        });

        view.findViewById(R.id.no_data).setVisibility(View.GONE);
        view.findViewById(R.id.progressbar).setVisibility(View.GONE);

        // Filled once at creation; later refreshes come through reload.
        reloadListView();

        return view;
    }

    private void reloadListView() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The activity is looked up on the worker, which exits if the fragment is already
                // detached.
                final Activity activity = getActivity();
                if (activity == null) return;
                final RuntimeExceptionDao<ChequeBookList, Integer> chequeDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getChequeBookListDataDao();
                QueryBuilder<ChequeBookList, Integer> queryBuilder = chequeDao.queryBuilder();
                // Unlike ChequesFragment there is no where clause, so every book is listed
                // whatever its flag.
                queryBuilder.orderBy("issue_date", false);
                try {

                    final List<ChequeBookList> oldCheques = chequeDao.query(queryBuilder.prepare());

                    final ChequeStackAdapter chequeStackAdapter = new ChequeStackAdapter(activity, R.layout.row_cheque_selection, oldCheques);
                    // Lets the adapter trigger reload on this fragment.
                    chequeStackAdapter.setReloadListener(ChequesSelectionFragment.this);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listView.setAdapter(chequeStackAdapter);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.showToast(activity, R.string.error_runtime, Toast.LENGTH_LONG);
                        }
                    });
                }
            }
        }).start();
    }

    public void setReloadListener(ReloadListener reloadListener) {
        this.reloadListener = reloadListener;
    }

    @Override
    public void reload() {
        reloadListView();
    }

    @Override
    public void reloadOthers() {
        // Null check keeps toggles working when no parent listener was set.
        if (reloadListener != null) reloadListener.reload();
    }

}
