/*
 * Shows the stored dashboard entries of type "1" whose deposit is still marked chosen, as a list
 * the user can reorder by dragging and shorten by tapping a row. onCreateView builds the view and
 * starts reloadListView, which queries the database on a worker thread and then, on the UI thread,
 * installs a new adapter wrapped by a new drag-and-drop manager. Tapping a row opens a
 * confirmation dialog whose yes button removes the entry from the database and the list. onStop
 * writes the list back in its on-screen order, and onDestroyView releases the drag manager and the
 * wrapped adapters.
 */
package com.ellevio.mobilebankansar.fragment;

import android.app.Dialog;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.DashboardSettingsAdapter;
import com.ellevio.mobilebankansar.callback.RecyclerOnItemClickListener;
import com.ellevio.mobilebankansar.callback.ReloadListener;
import com.ellevio.mobilebankansar.model.DashboardSetting;
import com.ellevio.mobilebankansar.model.Deposit;
import com.ellevio.mobilebankansar.utils.Utils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DashboardSettingsDepositFragment extends BaseFragment implements ReloadListener {

    private AnsarTextView title;
    private RecyclerView listView;
    /**
     * Replaced on every load on the UI thread; onDestroyView releases it and sets it to null.
     */
    private RecyclerViewDragDropManager mRecyclerViewDragDropManager;
    /**
     * The adapter currently on screen. Item clicks and onStop read its list, and it stays null
     * until the first load has posted its result, in which case onStop writes nothing.
     */
    private DashboardSettingsAdapter dashboardSettingsAdapter;
    /**
     * Number of entries in the current list, set by each load and by each confirmed delete.
     */
    private int size = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboad_listview, container, false);
        title = (AnsarTextView) view.findViewById(R.id.title);
        title.setText(getString(R.string.dashboard_setting_deposit));
        listView = (RecyclerView) view.findViewById(R.id.listview);
        // This manager is configured but not attached here: the UI-thread step of the load
        // releases it and attaches a newly built one. Dragging can start on long press after 200
        // ms or on touch-and-move.
        mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        mRecyclerViewDragDropManager.setInitiateOnMove(true);
        mRecyclerViewDragDropManager.setDraggingItemShadowDrawable(
                (NinePatchDrawable) ContextCompat.getDrawable(getContext(), R.drawable.material_shadow_z1));

        mRecyclerViewDragDropManager.setInitiateOnLongPress(true);
        mRecyclerViewDragDropManager.setLongPressTimeout(200);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The list has no adapter until the background load posts its result.
        reloadListView();
        return view;
    }

    private void reloadListView() {

        // Each call starts its own thread for the queries; only the adapter swap runs on the UI
        // thread, so when two reloads overlap, the swap posted last is the one left on screen.
        new Thread(new Runnable() {
            @Override
            public void run() {

                ArrayList<DashboardSetting> newDeposits = new ArrayList<>();
                RuntimeExceptionDao<Deposit, Integer> depositDao;
                depositDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDepositDataDao();
                List<Deposit> oldDeposits;
                // Deposits the user has chosen; dashboard entries are matched to them by number
                // below.
                oldDeposits = depositDao.queryForEq("choosen", true);


                RuntimeExceptionDao<DashboardSetting, Integer> dashboardDao;
                dashboardDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDashboardSettingDataDao();

                final QueryBuilder<DashboardSetting, Integer> builder = dashboardDao.queryBuilder();
                List<DashboardSetting> oldDashboards;
                try {
                    // Only entries stored with type "1" belong to this screen; other types are not
                    // read here or touched in onStop.
                    builder.where().eq("type", "1");
                    oldDashboards = dashboardDao.query(builder.prepare());
                    // Keep only the dashboard entries whose deposit is still chosen
                    for (DashboardSetting dashboardSetting : oldDashboards) {
                        for (Deposit deposit : oldDeposits) {
                            if (dashboardSetting.getNumber().equals(deposit.getNumber())) {
                                newDeposits.add(dashboardSetting);
                                // The break adds each entry at most once, even when several chosen
                                // deposits share its number. Order follows the query: stored
                                // entries A, B, C with chosen deposits A and C give the list A, C
                                // and a size of 2.
                                break;
                            }
                        }
                    }
                    size = newDeposits.size();
                    // Built on the worker thread, but only shown once the UI-thread step below
                    // installs it.
                    final DashboardSettingsAdapter newAdapter = new DashboardSettingsAdapter(getActivity(), R.layout.row_settings_dashboard, newDeposits);
                    newAdapter.setRecyclerOnItemClickListener(new RecyclerOnItemClickListener() {
                        @Override
                        public void onItemClick(View view, final int position) {
                            // Reads the installed adapter field rather than newAdapter, so the
                            // position is resolved against the list currently shown.
                            if (dashboardSettingsAdapter != null) {
                                final DashboardSetting dashboardSetting = dashboardSettingsAdapter.getData().get(position);

                                final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
                                dialog.setContentView(R.layout.dialog_delete);
                                dialog.setCancelable(true);

                                if (getActivity() != null && !getActivity().isFinishing()) {
                                    dialog.show();
                                }
                                dialog.getWindow().setLayout(Utils.dp2px(getActivity()), WindowManager.LayoutParams.WRAP_CONTENT);
                                dialog.getWindow().setGravity(Gravity.CENTER);

                                AnsarTextView title = (AnsarTextView) dialog.findViewById(R.id.delete_title);
                                title.setText(getActivity().getString(R.string.delete_deposit_title));

                                AnsarTextView desc = (AnsarTextView) dialog.findViewById(R.id.delete_desc);
                                // The message puts the entry number on its own line between two
                                // fixed lines of text.
                                desc.setText("آیا میخواهید سپرده" + "\n" + dashboardSetting.getNumber() + "\n" + "از پیشخوان حذف گردد؟");

                                AnsarTextView yes = (AnsarTextView) dialog.findViewById(R.id.yes);
                                yes.setTextColor(getResources().getColor(R.color.color8));
                                AnsarTextView no = (AnsarTextView) dialog.findViewById(R.id.no);

                                yes.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        RuntimeExceptionDao<DashboardSetting, Integer> dashboardDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDashboardSettingDataDao();
                                        // The entry leaves both the database and the in-memory
                                        // list, so neither a later reload nor onStop brings it
                                        // back.
                                        dashboardDao.delete(dashboardSetting);
                                        dashboardSettingsAdapter.getData().remove(dashboardSetting);
                                        dashboardSettingsAdapter.notifyDataSetChanged();
                                        // The removed entry was the selected one, so select the first remaining entry
                                        if (dashboardSetting.isSelected() && dashboardSettingsAdapter.getData().size() > 0) {
                                            DashboardSetting firstDashboardSetting = dashboardSettingsAdapter.getData().get(0);
                                            firstDashboardSetting.setSelected(true);
                                            // Selection is stored on each entry, so the new flag
                                            // is written back at once; if the list is now empty,
                                            // no entry is selected.
                                            dashboardDao.update(firstDashboardSetting);
                                            dashboardSettingsAdapter.notifyDataSetChanged();
                                        }
                                        dialog.dismiss();
                                        // Keeps getSize in step with the list after a delete.
                                        size = dashboardSettingsAdapter.getData().size();
                                    }
                                });

                                no.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                            }
                        }
                    });
                    // If the fragment has no activity any more, the new adapter is dropped and the
                    // screen is not updated, although size already holds the new count.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // The previous manager, including the one made in onCreateView, is
                                // released before a new one is built for the new adapter.
                                if (mRecyclerViewDragDropManager != null) {
                                    mRecyclerViewDragDropManager.release();
                                    mRecyclerViewDragDropManager = null;
                                }
                                mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
                                mRecyclerViewDragDropManager.setInitiateOnMove(true);
                                mRecyclerViewDragDropManager.setDraggingItemShadowDrawable(
                                        (NinePatchDrawable) ContextCompat.getDrawable(getContext(), R.drawable.material_shadow_z1));

                                mRecyclerViewDragDropManager.setInitiateOnLongPress(true);
                                mRecyclerViewDragDropManager.setLongPressTimeout(200);
                                dashboardSettingsAdapter = newAdapter;
                                // The adapter is wrapped by the manager before setAdapter, and
                                // attachRecyclerView comes after it so that dragging acts on the
                                // wrapped list.
                                listView.setAdapter(mRecyclerViewDragDropManager.createWrappedAdapter(dashboardSettingsAdapter));

                                mRecyclerViewDragDropManager.attachRecyclerView(listView);

                            }
                        });
                    }


                } catch (java.sql.SQLException e) {
                    e.printStackTrace();
                }
            }
        }).start();


    }


    /**
     * Returns 0 until a load has run, and after that the latest count from a load or a delete.
     */
    public int getSize() {
        return size;
    }

    @Override
    public void onDestroyView() {
        // Releases the drag manager first, then detaches the adapter from the list and releases
        // the whole wrapper chain through WrapperAdapterUtils.
        if (mRecyclerViewDragDropManager != null) {
            mRecyclerViewDragDropManager.release();
            mRecyclerViewDragDropManager = null;
        }
        if (listView != null) {
            RecyclerView.Adapter wrappedAdapter = listView.getAdapter();
            listView.setAdapter(null);
            if (wrappedAdapter != null) {
                WrapperAdapterUtils.releaseAll(wrappedAdapter);
            }
        }
        super.onDestroyView();
    }


    @Override
    public void reload() {
        // ReloadListener callback; runs the same background load as onCreateView and replaces the
        // adapter.
        reloadListView();


    }

    @Override
    public void onStop() {
        super.onStop();
        Utils.log("tag", "deposit setting onStop()");
        // Skipped when no load has installed an adapter yet.
        if (dashboardSettingsAdapter != null && dashboardSettingsAdapter.getData() != null) {

            // Persist the current order by recreating the stored deposit entries
            RuntimeExceptionDao<DashboardSetting, Integer> dashboardDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDashboardSettingDataDao();
            QueryBuilder<DashboardSetting, Integer> queryBuilder = dashboardDao.queryBuilder();
            List<DashboardSetting> oldDashboardSettings;
            try {
                queryBuilder.where().eq("type", "1");
                oldDashboardSettings = dashboardDao.query(queryBuilder.prepare());
                // Every stored type "1" entry is deleted, including those whose deposit is no
                // longer chosen and so were never shown; only the entries in the adapter list are
                // written back.
                dashboardDao.delete(oldDashboardSettings);

                for (DashboardSetting dashboardSetting : dashboardSettingsAdapter.getData()) {
                    // Entries are inserted in list order, which after drag reordering is the
                    // on-screen order. This runs on the UI thread.
                    dashboardDao.create(dashboardSetting);
                }


            } catch (java.sql.SQLException e) {
                // If building the query fails, the error is printed and nothing is deleted or
                // written.
                e.printStackTrace();
            }

        }
    }
}
