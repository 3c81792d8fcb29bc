/*
 * Shows the stored dashboard entries of type "3" whose loan is still marked chosen, as a list the
 * user can reorder by dragging and shorten by tapping a row. reloadListView queries on a worker
 * thread, then installs a new adapter behind a new drag-and-drop manager on the UI thread.
 * onCreateView and reload are the two places that start this load. Tapping a row asks for
 * confirmation, and yes deletes the entry from the database and the list. onStop rewrites the
 * stored type "3" entries from the list so the dragged order is kept.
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
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.DashboardSettingsAdapter;
import com.ellevio.mobilebankansar.callback.RecyclerOnItemClickListener;
import com.ellevio.mobilebankansar.callback.ReloadListener;
import com.ellevio.mobilebankansar.model.DashboardSetting;
import com.ellevio.mobilebankansar.model.Loan;
import com.ellevio.mobilebankansar.utils.Utils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DashboardSettingsLoanFragment extends BaseFragment implements  ReloadListener {

    private AnsarTextView title;
    private RecyclerView listView;
    /**
     * Rebuilt on every load; the one attached to the list is always the one made in the UI-thread
     * step.
     */
    private RecyclerViewDragDropManager mRecyclerViewDragDropManager;
    private DashboardSettingsAdapter dashboardSettingsAdapter;
    /**
     * Count of entries shown, set by each load and each confirmed delete.
     */
    private int size = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboad_listview, container, false);
        title = (AnsarTextView) view.findViewById(R.id.title);
        title.setText(getString(R.string.dashboard_setting_loan));
        listView = (RecyclerView) view.findViewById(R.id.listview);
        // Releases a manager left from an earlier view before making a new one. This one uses the
        // z3 shadow, but the load replaces it with a manager that uses z1, and only that one is
        // attached.
        if (mRecyclerViewDragDropManager != null) {
            mRecyclerViewDragDropManager.release();
        }
        mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        mRecyclerViewDragDropManager.setInitiateOnMove(true);
        mRecyclerViewDragDropManager.setDraggingItemShadowDrawable(
                (NinePatchDrawable) ContextCompat.getDrawable(getContext(), R.drawable.material_shadow_z3));

        mRecyclerViewDragDropManager.setInitiateOnLongPress(true);
        mRecyclerViewDragDropManager.setLongPressTimeout(200);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The list stays empty until the worker thread posts an adapter.
        reloadListView();
        return view;
    }

    private void reloadListView() {

        // A new thread is started on each call; if reloads overlap, the swap posted last stays on
        // screen.
        new Thread(new Runnable() {
            @Override
            public void run() {

                ArrayList<DashboardSetting> newLoans = new ArrayList<>();
                RuntimeExceptionDao<Loan, Integer> loanDao;
                loanDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getLoanDataDao();
                List<Loan> oldLoans;
                // Loans the user has chosen; entries are matched against their loan numbers.
                oldLoans = loanDao.queryForEq("choosen", true);


                RuntimeExceptionDao<DashboardSetting, Integer> dashboardDao;
                dashboardDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDashboardSettingDataDao();

                final QueryBuilder<DashboardSetting, Integer> builder = dashboardDao.queryBuilder();
                List<DashboardSetting> oldDashboards;
                try {
                    // Only type "3" entries belong to this screen.
                    builder.where().eq("type", "3");
                    oldDashboards = dashboardDao.query(builder.prepare());
                    // Keep only the dashboard entries whose loan is still chosen
                    for (DashboardSetting dashboardSetting : oldDashboards) {
                        for (Loan loan : oldLoans) {
                            // Compares the entry number with getLoanNumber, not with a generic
                            // number field.
                            if (dashboardSetting.getNumber().equals(loan.getLoanNumber())) {
                                newLoans.add(dashboardSetting);
                                // The break keeps each entry once even if several chosen loans
                                // share its number; stored entries X, Y with only Y chosen give
                                // the list Y and a size of 1.
                                break;
                            }
                        }
                    }
                    size = newLoans.size();
                    // Built on the worker thread and only shown once the UI-thread step installs
                    // it.
                    final DashboardSettingsAdapter newAdapter = new DashboardSettingsAdapter(getActivity(), R.layout.row_settings_dashboard, newLoans);
                    newAdapter.setRecyclerOnItemClickListener(new RecyclerOnItemClickListener() {
                        @Override
                        public void onItemClick(View view, final int position) {
                            // Resolves the position against the installed adapter field, not
                            // newAdapter.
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
                                title.setText(getActivity().getString(R.string.delete_loan_title));

                                AnsarTextView desc = (AnsarTextView) dialog.findViewById(R.id.delete_desc);
                                // The message shows the entry number on its own line between two
                                // fixed lines of text.
                                desc.setText("آیا میخواهید تسهیلات" + "\n" + dashboardSetting.getNumber() + "\n" + "از پیشخوان حذف گردد؟");

                                AnsarTextView yes = (AnsarTextView) dialog.findViewById(R.id.yes);
                                yes.setTextColor(getResources().getColor(R.color.color8));
                                AnsarTextView no = (AnsarTextView) dialog.findViewById(R.id.no);

                                yes.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        RuntimeExceptionDao<DashboardSetting, Integer> dashboardDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDashboardSettingDataDao();
                                        // Only the entry is removed from the database and the
                                        // list; no other entry's selection flag is changed.
                                        dashboardDao.delete(dashboardSetting);
                                        dashboardSettingsAdapter.getData().remove(dashboardSetting);
                                        dashboardSettingsAdapter.notifyDataSetChanged();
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
                    // Without an activity, the new adapter is dropped, while size already holds
                    // the new count.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Releases the manager from onCreateView or from an earlier load
                                // before building the one that wraps the new adapter.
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
                                // The adapter is wrapped before setAdapter, and attachRecyclerView
                                // follows so dragging works on the wrapped list.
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
     * Returns 0 before the first load has run.
     */
    public int getSize() {
        return size;
    }


    @Override
    public void reload() {
        // ReloadListener callback; repeats the background load and swaps in a new adapter.
        reloadListView();
    }

    @Override
    public void onStop() {
        super.onStop();
        Utils.log("tag", "loan setting onStop()");
        // Skipped until a load has installed an adapter.
        if (dashboardSettingsAdapter != null && dashboardSettingsAdapter.getData() != null) {

            // Persist the current order by recreating the stored loan entries
            RuntimeExceptionDao<DashboardSetting, Integer> dashboardDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDashboardSettingDataDao();
            QueryBuilder<DashboardSetting, Integer> queryBuilder = dashboardDao.queryBuilder();
            List<DashboardSetting> oldDashboardSettings;
            try {
                queryBuilder.where().eq("type", "3");
                oldDashboardSettings = dashboardDao.query(queryBuilder.prepare());
                // Deletes every stored type "3" entry, including those whose loan is no longer
                // chosen; only the entries in the adapter list are written back.
                dashboardDao.delete(oldDashboardSettings);

                for (DashboardSetting dashboardSetting : dashboardSettingsAdapter.getData()) {
                    // Inserting in list order stores the on-screen order, including any drag
                    // reordering.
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
