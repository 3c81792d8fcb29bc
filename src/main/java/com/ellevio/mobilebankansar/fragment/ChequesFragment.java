/*
 * Lists the cheque books marked as chosen, newest issue date first, and opens
 * ChequeDetailTabActivity for a tapped book. The list is read from the local database on a worker
 * thread every time the fragment resumes and whenever reload is called, which ChequesTabFragment
 * does after a server refresh or a selection change. The adapter is built on the worker and only
 * setAdapter is posted back to the UI thread.
 */
package com.ellevio.mobilebankansar.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.activity.ChequeDetailTabActivity;
import com.ellevio.mobilebankansar.adapter.ChequeStackAdapter;
import com.ellevio.mobilebankansar.callback.ReloadListener;
import com.ellevio.mobilebankansar.model.ChequeBookList;
import com.ellevio.mobilebankansar.utils.Utils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.Serializable;
import java.util.List;

public class ChequesFragment extends BaseFragment implements ReloadListener {

    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_listview, container,
                false);

        listView = (ListView) view.findViewById(R.id.listview);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The item comes from the current adapter; casting to Serializable picks the
                // Serializable putExtra overload and fails at runtime if the model does not
                // implement it.
                final ChequeBookList dep = (ChequeBookList) listView.getAdapter().getItem(position);
                final Intent intent = new Intent(getActivity(), ChequeDetailTabActivity.class);
                // The keys "chequebooklist" and "subtitle" must match what the detail activity
                // reads.
                intent.putExtra("chequebooklist", (Serializable) dep);
                intent.putExtra("subtitle", getString(R.string.cheque_detail));

                startActivity(intent);

            }
        });

        // This fragment has no empty-state or progress UI, so an empty query just shows an empty
        // list.
        view.findViewById(R.id.no_data).setVisibility(View.GONE);
        view.findViewById(R.id.progressbar).setVisibility(View.GONE);

        return view;
    }

    private void reloadListView() {
        // The activity is captured once on the calling thread; the worker uses this reference
        // throughout, and nothing is started when the fragment is not attached.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final RuntimeExceptionDao<ChequeBookList, Integer> chequeDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getChequeBookListDataDao();
                QueryBuilder<ChequeBookList, Integer> queryBuilder = chequeDao.queryBuilder();
                // false means descending, so the newest issue date comes first.
                queryBuilder.orderBy("issue_date", false);
                try {

                    // Only books whose choosen column is true, as set by ChequesSelectionFragment,
                    // are listed here.
                    queryBuilder.where().eq("choosen", true);
                    final List<ChequeBookList> oldCheques = chequeDao.query(queryBuilder.prepare());

                    // Building the adapter off the UI thread is fine since it only holds the list;
                    // attaching it to the view must be posted.
                    final ChequeStackAdapter chequeStackListAdapter = new ChequeStackAdapter(activity, R.layout.row_cheque, oldCheques);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listView.setAdapter(chequeStackListAdapter);
                        }
                    });
                } catch (Exception e) {
                    // Failures to prepare or run the query are logged and reported with a generic
                    // toast.
                    e.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.showToast(activity, R.string.error_runtime, Toast.LENGTH_SHORT);
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void reload() {
        reloadListView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume means changes made while another screen was in front show up
        // when the user returns.
        reloadListView();
    }
}
