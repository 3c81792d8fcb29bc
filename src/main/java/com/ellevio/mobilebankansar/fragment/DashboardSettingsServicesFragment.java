/*
 * Shows the dashboard settings stored with type "4" as a tappable list and saves each tap straight
 * to the database. reloadListView queries through the ORMLite DAO on a new thread, builds the
 * adapter there, then posts back to the UI thread to attach it and size the list. The click
 * listener shares the dashboardSettingsAdapter field with that thread and does nothing until the
 * thread has set it.
 */
package com.ellevio.mobilebankansar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.DashboardSettingsServicesAdapter;
import com.ellevio.mobilebankansar.model.DashboardSetting;
import com.ellevio.mobilebankansar.utils.Utils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class DashboardSettingsServicesFragment extends BaseFragment {

    private ListView listView;

    private AnsarTextView title;

    private DashboardSettingsServicesAdapter dashboardSettingsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dashboad_listview2, container, false);

        title = (AnsarTextView) rootView.findViewById(R.id.title);
        title.setText(getString(R.string.dashboard_setting_service));

        listView = (ListView) rootView.findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap that arrives before the background load has assigned the adapter field is
                // ignored.
                if (dashboardSettingsAdapter != null) {
                    DashboardSetting dashboardSetting = (DashboardSetting) listView.getAdapter()
                            .getItem(position);
                    // Flipping the flag on the adapter's own item and then calling
                    // notifyDataSetChanged redraws that row. The same object is then written back
                    // by the DAO, so the stored row matches the screen after each tap.
                    dashboardSetting.setSelected(!dashboardSetting.isSelected());

                    dashboardSettingsAdapter.notifyDataSetChanged();

                    RuntimeExceptionDao<DashboardSetting, Integer> dashboardDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDashboardSettingDataDao();

                    dashboardDao.update(dashboardSetting);

                }
            }
        });

        reloadListView();

        return rootView;
    }

    private void reloadListView() {
        // The query runs on a new thread so the database read stays off the UI thread; only
        // attaching the adapter and measuring are posted back.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                RuntimeExceptionDao<DashboardSetting, Integer> dashboardDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDashboardSettingDataDao();

                QueryBuilder<DashboardSetting, Integer> queryBuilder = dashboardDao.queryBuilder();
                try {
                    // Service entries are stored with type "4"
                    queryBuilder.where().eq("type", "4");


                    List<DashboardSetting> oldDashboards = dashboardDao.query(queryBuilder.prepare());

                    dashboardSettingsAdapter = new DashboardSettingsServicesAdapter(getActivity(),
                            R.layout.row_settings_dashboard_selection, oldDashboards);

                    // If the fragment is no longer attached, getActivity returns null and the
                    // loaded list is never shown.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread((new Runnable() {
                            @Override
                            public void run() {
                                listView.setAdapter(dashboardSettingsAdapter);

                                // The total height is measured from the rows, so it must come
                                // after setAdapter.
                                Utils.setTotalHeightofListView(listView, Utils.getTotalHeightofListView(listView));
                            }
                        }));
                    }
                } catch (SQLException e) {
                    // A failed query only prints the stack trace, so the list stays empty.
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }
}
