/*
 * Lists the DashboardSetting rows whose type column is "2" in a drag-and-drop RecyclerView and
 * lets the user delete one through a confirm dialog. reloadListView queries and builds the adapter
 * on a worker thread. On the UI thread it then replaces the drag manager, wraps the adapter and
 * attaches it to the list; reload() from ReloadListener runs the same path again. size follows the
 * list length after each load and each delete, and getSize returns it. The drag manager is
 * released in onDestroyView and before each rebuild.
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

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.DashboardSettingsAdapter;
import com.ellevio.mobilebankansar.callback.RecyclerOnItemClickListener;
import com.ellevio.mobilebankansar.callback.ReloadListener;
import com.ellevio.mobilebankansar.model.DashboardSetting;
import com.ellevio.mobilebankansar.utils.Utils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class DashboardSettingsCardFragment extends BaseFragment implements ReloadListener {
    private AnsarTextView title;
    private RecyclerView listView;
    private DashboardSettingsAdapter dashboardSettingsAdapter;
    private RecyclerViewDragDropManager mRecyclerViewDragDropManager;
    /**
     * Row count after the last load or the last delete; it stays 0 until the first query finishes.
     */
    private int size = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // set main view
        View view = inflater.inflate(R.layout.fragment_dashboad_listview, container, false);
        //set title
        title = (AnsarTextView) view.findViewById(R.id.title);
        title.setText(getString(R.string.dashboard_setting_card));
        listView = (RecyclerView) view.findViewById(R.id.listview);
        // drag & drop manager
        mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        mRecyclerViewDragDropManager.setInitiateOnMove(true);
        mRecyclerViewDragDropManager.setDraggingItemShadowDrawable(
                (NinePatchDrawable) ContextCompat.getDrawable(getContext(), R.drawable.material_shadow_z1));
        mRecyclerViewDragDropManager.setInitiateOnLongPress(true);
        // A drag starts after a 200 ms long press, and setInitiateOnMove lets movement start one
        // as well.
        mRecyclerViewDragDropManager.setLongPressTimeout(200);
        //set listview
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        reloadListView();
        return view;
    }

    private void reloadListView() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RuntimeExceptionDao<DashboardSetting, Integer> DashboardDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDashboardSettingDataDao();
                QueryBuilder<DashboardSetting, Integer> queryBuilder = DashboardDao.queryBuilder();
                try {
                    Where<DashboardSetting, Integer> where = queryBuilder.where();
                    where.eq("type", "2");

                    final List<DashboardSetting> oldDashboards = DashboardDao.query(queryBuilder.prepare());
                    // size is updated on the worker thread before the adapter is installed on the
                    // UI thread.
                    size = oldDashboards.size();
                    final DashboardSettingsAdapter newAdapter = new DashboardSettingsAdapter(getActivity(), R.layout.row_settings_dashboard, oldDashboards);
                    newAdapter.setRecyclerOnItemClickListener(new RecyclerOnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // The handler reads the dashboardSettingsAdapter field, which the UI
                            // step sets to this same adapter, so positions index into the list
                            // shown on screen.
                            if (dashboardSettingsAdapter != null) {
                                final DashboardSetting dashboardSetting = dashboardSettingsAdapter.getData().get(position);
                                final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
                                dialog.setContentView(R.layout.dialog_delete);
                                dialog.setCancelable(true);
                                // The dialog is shown only while the activity is alive; the window
                                // and view setup below runs in either case.
                                if (getActivity() != null && !getActivity().isFinishing())
                                    dialog.show();
                                // Utils.dp2px gives the dialog width, and the height wraps its
                                // content.
                                dialog.getWindow().setLayout(Utils.dp2px(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
                                dialog.getWindow().setGravity(Gravity.CENTER);
                                AnsarTextView title = (AnsarTextView) dialog.findViewById(R.id.delete_title);
                                title.setText(getActivity().getString(R.string.delete_card_title));
                                AnsarTextView desc = (AnsarTextView) dialog.findViewById(R.id.delete_desc);
                                // The message is fixed Unicode text with the setting's number
                                // placed on its own line between two newlines.
                                desc.setText("\u0622\u06cc\u0627 \u0645\u06cc\u062e\u0648\u0627\u0647\u06cc\u062f \u06a9\u0627\u0631\u062a \n" + dashboardSetting.getNumber() + "\n\u0627\u0632 \u067e\u06cc\u0634\u062e\u0648\u0627\u0646 \u062d\u0630\u0641 \u06af\u0631\u062f\u062f\u061f");
                                final AnsarTextView yes = (AnsarTextView) dialog.findViewById(R.id.yes);
                                yes.setTextColor(getResources().getColor(R.color.color8));
                                AnsarTextView no = (AnsarTextView) dialog.findViewById(R.id.no);
                                yes.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The row is deleted from the database first, then from
                                        // the adapter's list, and the list is refreshed before the
                                        // dialog closes.
                                        RuntimeExceptionDao<DashboardSetting, Integer> DashboardDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDashboardSettingDataDao();
                                        DashboardDao.delete(dashboardSetting);
                                        dashboardSettingsAdapter.getData().remove(dashboardSetting);
                                        dashboardSettingsAdapter.notifyDataSetChanged();
                                        dialog.dismiss();
                                        // Deleting the selected row passes the selection to the
                                        // first remaining row and saves it. For example, deleting
                                        // A from A (selected), B, C leaves B selected; deleting
                                        // the last row leaves nothing selected.
                                        if (dashboardSetting.isSelected()) {
                                            if (dashboardSettingsAdapter.getData().size() > 0) {
                                                DashboardSetting dashboardSetting2 = dashboardSettingsAdapter.getData().get(0);
                                                dashboardSetting2.setSelected(true);
                                                DashboardDao.update(dashboardSetting2);
                                                dashboardSettingsAdapter.notifyDataSetChanged();
                                            }
                                        }
                                        // size is updated here too, so getSize matches the list
                                        // after a delete without a reload.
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

                    // If the fragment is detached, the adapter is built but never installed, and
                    // the drag manager is left as it was.
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The earlier manager is released before a new one is made, so
                                // repeated reloads do not leave an old manager attached to
                                // listView.
                                if (mRecyclerViewDragDropManager != null) {
                                    mRecyclerViewDragDropManager.release();
                                    mRecyclerViewDragDropManager = null;
                                }
                                mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
                                mRecyclerViewDragDropManager.setInitiateOnMove(true);
                                mRecyclerViewDragDropManager.setDraggingItemShadowDrawable((NinePatchDrawable) ContextCompat.getDrawable(getContext(), R.drawable.material_shadow_z1));
                                mRecyclerViewDragDropManager.setInitiateOnLongPress(true);
                                mRecyclerViewDragDropManager.setLongPressTimeout(200);
                                dashboardSettingsAdapter = newAdapter;
                                // The drag manager wraps the adapter. The wrapped one must be set
                                // on listView, and attachRecyclerView comes after setAdapter.
                                RecyclerView.Adapter mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(dashboardSettingsAdapter);
                                listView.setAdapter(mWrappedAdapter);
                                mRecyclerViewDragDropManager.attachRecyclerView(listView);
                            }
                        });
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public int getSize() {
        return size;
    }

    @Override
    public void onDestroyView() {
        // The manager is released when the view is destroyed. Setting the field to null makes the
        // check in the next rebuild skip a second release.
        if (mRecyclerViewDragDropManager != null) {
            mRecyclerViewDragDropManager.release();
            mRecyclerViewDragDropManager = null;
        }
        super.onDestroyView();
    }


    @Override
    public void reload() {
        reloadListView();
    }
}
