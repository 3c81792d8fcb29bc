/*
 * Lists the chosen dashboard deposit from the local database in a RecyclerView and lets the user
 * remove it through a confirmation dialog. onCreateView inflates the layout, sets the title and a
 * vertical LinearLayoutManager, then calls loadChosenDeposits, which needs recyclerView to be
 * assigned first. loadChosenDeposits builds a new adapter whose click listener opens the dialog.
 * Confirming deletes the row from the database and the adapter's list, and may move the selection
 * to the next row. count mirrors the listed rows for getCount, and onRetry reloads everything from
 * the database.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.RoomRecyclerAdapter;
import com.ellevio.mobilebankansar.callback.ItemViewClickListener;
import com.ellevio.mobilebankansar.callback.RetryListener;
import com.ellevio.mobilebankansar.model.room.DashboardSettingRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.ArrayList;
import java.util.List;

public final class DashboardDepositSettingFragment extends MainBaseFragment implements RetryListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dashboad_listview, container, false);
        titleText = rootView.findViewById(R.id.title);
        titleText.setText(getString(R.string.dashboard_setting_deposit));
        recyclerView = rootView.findViewById(R.id.listview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        loadChosenDeposits();
        return rootView;
    }

    private void loadChosenDeposits() {
        ArrayList<DashboardSettingRoom> data = new ArrayList<>();
        List<DashboardSettingRoom> rooms  = HamrahBankAnsarApplication.getInstance().getDatabase().dashboardSettingDao().selectChosenDeposits();
        // Only the first deposit the query returns is listed. Two chosen deposits still give one
        // row and count 1, and none gives count 0.
        if (rooms.size() > 0) data.add(rooms.get(0));
        count = data.size();
        // Each load replaces the previous adapter, and the listener is bound to the new one.
        adapter = new RoomRecyclerAdapter(getActivity(), R.layout.row_settings_dashboard, data);
        recyclerView.setAdapter(adapter);
        adapter.setClickListener(new ItemViewClickListener() {
            @Override
            public void onItemViewClick(final View view, int position) {
                if (adapter == null)
                    return;
                // The row is read by position at tap time and kept final for the yes handler,
                // because the handler later changes the list.
                final DashboardSettingRoom room = adapter.getRooms().get(position);
                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);
                AnsarTextView title =  dialog.findViewById(R.id.delete_title);
                title.setText(getActivity().getString(R.string.delete_deposit_title));
                AnsarTextView desc =  dialog.findViewById(R.id.delete_desc);
                desc.setText("آیا میخواهید سپرده\n" + room.getNumber() + "\nاز پیشخوان حذف گردد؟");
                AnsarTextView yes =  dialog.findViewById(R.id.yes);
                yes.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.green2));
                AnsarTextView no =  dialog.findViewById(R.id.no);
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Deletes from the database before touching the in-memory list, so the two
                        // stay in step once the refresh runs.
                        HamrahBankAnsarApplication.getInstance().getDatabase().dashboardSettingDao().delete(room);
                        adapter.getRooms().remove(room);
                        adapter.notifyDataSetChanged();
                        // If the removed deposit was the selected one and rows remain, the first
                        // remaining row becomes selected and is persisted with update.
                        if (room.isSelected() && adapter.getRooms().size() > 0) {
                            DashboardSettingRoom firstRoom = adapter.getRooms().get(0);
                            firstRoom.setSelected(true);
                            HamrahBankAnsarApplication.getInstance().getDatabase().dashboardSettingDao().update(firstRoom);
                            adapter.notifyDataSetChanged();
                        }
                        // Dismissal comes after the reselection here, so the database writes are
                        // finished before the dialog closes.
                        AppUtils.dismissDialog(getActivity());
                        // Updated last so getCount matches the list after deletion, for example 0
                        // once the single row is removed.
                        count = adapter.getRooms().size();
                    }
                });
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUtils.dismissDialog(getActivity());
                    }
                });
            }
        });
    }

    private RoomRecyclerAdapter adapter;
    private RecyclerView recyclerView;
    private AnsarTextView titleText;

    /**
     * Rebuilds the list from the database and therefore needs onCreateView to have set
     * recyclerView.
     */
    @Override
    public void onRetry() {
        loadChosenDeposits();
    }

    /**
     * Holds the number of deposits currently listed and is 0 before the first load.
     */
    private int count = 0;

    public int getCount() {
        return count;
    }
}
