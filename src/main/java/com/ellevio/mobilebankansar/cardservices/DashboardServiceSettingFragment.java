/*
 * Lists the dashboard service rows from the local database in a ListView, where tapping a row
 * toggles its selected flag. onCreateView sets the item click listener before loadServices fills
 * the adapter. Each tap flips the flag, refreshes the list and saves the row with update.
 * loadServices sizes the ListView to its measured content height after the adapter is set.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.RoomArrayAdapter;
import com.ellevio.mobilebankansar.model.room.DashboardSettingRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

public final class DashboardServiceSettingFragment extends MainBaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dashboad_listview2, container, false);
        titleText = rootView.findViewById(R.id.title);
        titleText.setText(getString(R.string.dashboard_setting_service));
        listView = rootView.findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // This guard ignores taps that arrive before loadServices has assigned the
                // adapter.
                if (adapter == null)
                    return;
                DashboardSettingRoom room = (DashboardSettingRoom) listView.getAdapter().getItem(position);
                // The flag is inverted, so an unselected service becomes selected and the reverse.
                // The view refreshes before the database update.
                room.setSelected(!room.isSelected());
                adapter.notifyDataSetChanged();
                HamrahBankAnsarApplication.getInstance().getDatabase().dashboardSettingDao().update(room);
            }
        });
        loadServices();
        return rootView;
    }

    private void loadServices() {
        List<DashboardSettingRoom> list = HamrahBankAnsarApplication.getInstance().getDatabase().dashboardSettingDao().selectServices();
        adapter = new RoomArrayAdapter(getActivity(), R.layout.row_settings_dashboard_selection, list);
        listView.setAdapter(adapter);
        // The height is measured only after the adapter is attached, because the measurement
        // depends on the rows it supplies.
        AppUtils.setListViewHeight(listView, AppUtils.measureListViewHeight(listView));
    }

    private RoomArrayAdapter adapter;
    private ListView listView;
    private AnsarTextView titleText;
}
