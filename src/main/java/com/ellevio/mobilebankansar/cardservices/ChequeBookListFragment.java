/*
 * Shows the cheque books the local database marks as chosen and opens a detail screen for the one
 * tapped. onCreateView builds the list and its click handler. loadChequeBooks is called from
 * onResume and onRetry; it queries the database on a background task and hands a new adapter to
 * the UI thread, so the list reflects selections made elsewhere whenever the fragment comes back
 * into view.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.activity.ChequeDetailTabActivity;
import com.ellevio.mobilebankansar.adapter.ChequeBookSelectionAdapter;
import com.ellevio.mobilebankansar.callback.RetryListener;
import com.ellevio.mobilebankansar.model.room.ChequeBookRoom;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;

import java.io.Serializable;
import java.util.List;

public final class ChequeBookListFragment extends MainBaseFragment implements RetryListener {
    private ListView listView;

    private void loadChequeBooks() {
        TaskRunner.execute(new BackgroundTask() {

            @Override
            public void run() {
                // selectChosen and the adapter construction run on the TaskRunner background task;
                // only setAdapter is posted to the UI thread, because views may be touched only
                // there.
                List<ChequeBookRoom> books = HamrahBankAnsarApplication.getInstance().getDatabase().chequeBookDao().selectChosen();

                final ChequeBookSelectionAdapter adapter = new ChequeBookSelectionAdapter(getActivity(), R.layout.row_cheque, books);
                TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        listView.setAdapter(adapter);
                    }
                });
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listview, container, false);
        listView = (ListView) view.findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChequeBookRoom chequeBook = (ChequeBookRoom) listView.getAdapter().getItem(position);
                Intent intent = new Intent(getActivity(), ChequeDetailTabActivity.class);
                // The book travels as a Serializable extra under the key "chequebooklist", and the
                // subtitle travels as a separate string extra.
                intent.putExtra("chequebooklist", (Serializable) chequeBook);
                intent.putExtra("subtitle", getString(R.string.cheque_detail));
                AppUtils.startActivitySafely(getActivity(), intent);
                getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });
        View noData = view.findViewById(R.id.no_data);
        // The shared layout's no-data and progress views are hidden here and never shown again, so
        // an empty result simply gives an empty list.
        noData.setVisibility(View.GONE);
        View progress = view.findViewById(R.id.progressbar);
        progress.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onResume() {
        // Reloading on every resume picks up changes to the chosen flags made while another screen
        // was on top.
        super.onResume();
        loadChequeBooks();
    }

    @Override
    public void onRetry() {
        loadChequeBooks();
    }
}
