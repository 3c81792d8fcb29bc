/*
 * Fetches a list of other apps from the server and shows it in a ListView, with a progress
 * indicator while the request runs. reload makes the blocking request on a worker thread and posts
 * either the result or the error message back to the UI thread. It is called once from
 * onCreateView, after the views it uses have been looked up.
 */
package com.ellevio.mobilebankansar.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.ServerCoordinator;
import com.ellevio.mobilebankansar.adapter.OtherAppsAdapter;
import com.ellevio.mobilebankansar.model.OtherApp;
import com.ellevio.mobilebankansar.other.CustomException;
import com.ellevio.mobilebankansar.utils.Utils;
import com.ellevio.mobilebankansar.widget.CircularProgress;

import java.util.ArrayList;

public class OtherAppsFragment extends BaseFragment {

    private ListView listView;
    private CircularProgress progress;
    private RelativeLayout nodata;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listview, container, false);

        listView = (ListView) view.findViewById(R.id.listview);
        progress = (CircularProgress) view.findViewById(R.id.progressbar);
        // Hidden here, then shown again at once by the reload call below.
        progress.setVisibility(View.GONE);
        nodata = (RelativeLayout) view.findViewById(R.id.no_data);

        reload();
        return view;
    }

    /**
     * Must run after onCreateView has assigned progress, listView and nodata, since it uses them
     * without checks.
     */
    public void reload() {
        progress.setVisibility(View.VISIBLE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Blocks on the server call; failures arrive as CustomException.
                    final ArrayList<OtherApp> results = ServerCoordinator.getInstance(getActivity()).otherApps();
                    // Read once after the request returns, so a detached fragment skips the UI
                    // update.
                    final Activity activity = getActivity();
                    if (null!=activity) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                OtherAppsAdapter otherAppArrayAdapter = new OtherAppsAdapter(getActivity(), R.layout.row_other_app, results);
                                progress.setVisibility(View.GONE);

                                listView.setAdapter(otherAppArrayAdapter);
                                // The no-data view is hidden only on success; on error it keeps
                                // the visibility the layout gives it.
                                nodata.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (final CustomException e) {
                    final Activity activity = getActivity();
                    if (null!=activity){
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // On error the progress indicator is hidden, the server's message
                                // appears as a long toast, and the list is left unchanged.
                                progress.setVisibility(View.GONE);
                                Utils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                            }
                        });
                    }
                }
            }
        }).start();
    }
}
