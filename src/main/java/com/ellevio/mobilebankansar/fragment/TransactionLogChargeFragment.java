/*
 * Lists the locally stored transaction log rows whose type column is "4", opens a detail dialog
 * with a share action when a row is tapped, and can wipe all such rows after a confirmation
 * dialog. Loading runs through reloadListView, which queries the ORMLite transaction-log DAO on a
 * worker thread and posts the new adapter to the UI thread. It is called from onCreateView, reload
 * and a confirmed clear. The adapter field is the shared state: reloadListView and fill overwrite
 * it, and getTransactionLogs serves its data or falls back to a direct query. listView only exists
 * after onCreateView, so fill and the UI step of a reload depend on that order.
 */
package com.ellevio.mobilebankansar.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.TransactionLogAdapter;
import com.ellevio.mobilebankansar.callback.ReloadListener;
import com.ellevio.mobilebankansar.model.TransactionLog;
import com.ellevio.mobilebankansar.utils.Utils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class TransactionLogChargeFragment extends BaseFragment implements ReloadListener {
    /**
     * Set in onCreateView and null until then; fill and the posted UI runnable dereference it
     * directly.
     */
    private ListView listView;
    /**
     * Overwritten by each reload (on the worker thread) and each fill; a null adapter or empty
     * data makes getTransactionLogs query the database instead.
     */
    private TransactionLogAdapter transactionLogAdapter;

    public TransactionLogChargeFragment() {

    }

    /*
    * on create view is used for creating ui layout for fragment
    * @param {LayoutInflater} inflater
    * @param {ViewGroup} container
    * @param {Bundle} saveInstanceState used for restoring old state of fragment
    * @return {View} view
    * */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false since the fragment framework attaches the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_listview, container, false);
        listView = (ListView) view.findViewById(R.id.listview);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The tapped row is taken from the list's current adapter, so it reflects the most
                // recent reload or fill.
                final TransactionLog transactionLog = (TransactionLog) listView.getAdapter().getItem(position);

                final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
                dialog.setContentView(R.layout.dialog_report2);
                dialog.setCancelable(true);
                // Showing is skipped when the activity is gone or finishing, because a window
                // cannot be shown for it.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    dialog.show();
                }
                // Width is taken from Utils.dp2px and height wraps the content, set after the
                // dialog is shown.
                dialog.getWindow().setLayout(Utils.dp2px(getActivity()), WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setGravity(Gravity.CENTER);

                final AnsarTextView desc = (AnsarTextView) dialog.findViewById(R.id.transaction_desc);
                desc.setText(transactionLog.getDescription());
                desc.setTextColor(getResources().getColor(android.R.color.black));

                // The date string must contain a newline: text before it goes to the date field
                // and text after it to the time field. A date without one makes index 1 throw
                // ArrayIndexOutOfBoundsException.
                final String datetime = transactionLog.getDate();
                AnsarTextView date = (AnsarTextView) dialog.findViewById(R.id.date_tv);
                date.setText(datetime.split("\n")[0]);
                date.setTextColor(getResources().getColor(android.R.color.black));

                AnsarTextView temp = (AnsarTextView) dialog.findViewById(R.id.amount);
                // The amount label and its value field are repurposed here to display the time
                // part.
                temp.setText("ساعت:");

                AnsarTextView time = (AnsarTextView) dialog.findViewById(R.id.amount_tv);
                time.setText(datetime.split("\n")[1]);
                time.setTextColor(getResources().getColor(android.R.color.black));

                AnsarButton share = (AnsarButton) dialog.findViewById(R.id.share);
                share.setText(getString(R.string.share));
                share.setIcon(R.drawable.share);
                share.setBackground(R.drawable.background_rect9);

                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The message joins the description and the whole stored date, e.g.
                        // description "D" with date "X\nY" becomes "D\nX\nY".
                        String shareMessage = transactionLog.getDescription() + "\n" + transactionLog.getDate();
                        Utils.shareTextUrl(getActivity(), getString(R.string.report), shareMessage);
                        dialog.dismiss();
                    }
                });
            }
        });

        // Empty-state and progress views are both hidden, so nothing is shown while rows load or
        // when none match.
        view.findViewById(R.id.no_data).setVisibility(View.GONE);
        view.findViewById(R.id.progressbar).setVisibility(View.GONE);

        //Load list view from local database
        reloadListView();
        // Returned immediately; rows appear once the worker thread posts the adapter back.
        return view;
    }

    /*
    * Load list view from local database
    * */
    private void reloadListView() {
        //Run new thread for loading list view for preventing of ApplicationNotResponding exception
        Thread thread = new Thread(new Runnable() {
            // Executed on a worker thread because the database query blocks.
            public void run() {

                // Ordering by id with ascending false lists the highest ids first.
                QueryBuilder<TransactionLog, Integer> queryBuilder;
                //Prepare sql query
                //Order by id in descending order
                queryBuilder = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getTransactionLogDataDao().queryBuilder().orderBy("id", false);
                RuntimeExceptionDao<TransactionLog, Integer> transactionLogDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getTransactionLogDataDao();

                List<TransactionLog> transactionLog;
                // If the query throws SQLException, the trace is printed and the thread returns,
                // leaving the list as it was.
                try {
                    //Filter result for get charge transactions
                    queryBuilder.where().eq("type", "4");
                    transactionLog = transactionLogDao.query(queryBuilder.prepare());
                } catch (SQLException e) {
                    e.printStackTrace();
                    return;
                }

                //Fill list view
                final Activity activity = getActivity();
                // A detached fragment has no activity, so the loaded rows are discarded in that
                // case.
                if (activity != null) {
                    // The adapter is created here on the worker thread; only attaching it to
                    // listView is posted to the UI thread, where view changes must happen.
                    transactionLogAdapter = new TransactionLogAdapter(activity, R.layout.row_transactionlog, transactionLog);

                    // run UI update on the UI-thread
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            //Initialize adapter
                            listView.setAdapter(transactionLogAdapter);

                            //Set focus on list view
                            listView.requestFocus();
                        }
                    });
                }
            }
        });

        //Start thread
        thread.start();
    }

    /*
    * This method is used for reloading list view
    * */
    public void reload() {
        // Lets a holder of the ReloadListener trigger a fresh asynchronous database read.
        reloadListView();
    }

    /*
    * This method is used for deleting all transaction log in this tab
    * */
    public void clear() {
        // The delete confirmation is built with the same create, guarded show, size and center
        // sequence as the detail dialog.
        final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
        dialog.setContentView(R.layout.dialog_delete);
        dialog.setCancelable(true);
        if (getActivity() != null && !getActivity().isFinishing()) {
            dialog.show();
        }
        dialog.getWindow().setLayout(Utils.dp2px(getActivity()), WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);

        AnsarTextView title = (AnsarTextView) dialog.findViewById(R.id.delete_title);
        title.setText(getActivity().getString(R.string.delete_log_title));

        AnsarTextView desc = (AnsarTextView) dialog.findViewById(R.id.delete_desc);
        desc.setText(getString(R.string.transacation_log_clear_charge));

        AnsarTextView yes = (AnsarTextView) dialog.findViewById(R.id.yes);
        yes.setTextColor(getResources().getColor(R.color.color8));

        AnsarTextView no = (AnsarTextView) dialog.findViewById(R.id.no);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every row of type "4" is deleted synchronously on the UI thread during the
                // click, then reloadListView reloads the emptied set.
                try {
                    DeleteBuilder<TransactionLog, Integer> queryBuilder = HamrahBankAnsarApplication.getInstance()
                            .getDatabaseHelper().getTransactionLogDataDao().deleteBuilder();

                    queryBuilder.where().eq("type", "4");
                    queryBuilder.delete();
                    reloadListView();
                } catch (SQLException e) {
                }
                // The dialog is dismissed in every case; if SQLException was swallowed, no reload
                // happens and stale rows remain visible.
                dialog.dismiss();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling just closes the dialog and leaves the database unchanged.
                dialog.dismiss();
            }
        });
    }

    /*
    * This method is used for filling list view
    * @param {List<TransactionLog>} list
    * */
    public void fill(final List<TransactionLog> list) {

        // The given list becomes the adapter at once on the calling thread, which must be the UI
        // thread, after onCreateView.
        transactionLogAdapter = new TransactionLogAdapter(getActivity(), R.layout.row_transactionlog, list);
        listView.setAdapter(transactionLogAdapter);
        listView.requestFocus();
    }

    /*
    * This method is used for getting transaction log list
    * @return {List<TransactionLog>}
    * */
    public List<TransactionLog> getTransactionLogs() {
        // Cached adapter data is returned when non-empty; otherwise the rows are fetched
        // synchronously on the calling thread, with the same type filter and id order as
        // reloadListView.
        if (transactionLogAdapter == null || transactionLogAdapter.getData() == null || transactionLogAdapter.getData().size() == 0) {
            QueryBuilder<TransactionLog, Integer> queryBuilder;
            //Order by id in descending order
            queryBuilder = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getTransactionLogDataDao().queryBuilder().orderBy("id", false);
            RuntimeExceptionDao<TransactionLog, Integer> transactionLogDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getTransactionLogDataDao();

            try {
                queryBuilder.where().eq("type", "4");
                // The queried rows are returned but not cached, so repeated calls keep hitting the
                // database until a reload or fill sets the adapter.
                return transactionLogDao.query(queryBuilder.prepare());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // Reached when the adapter holds data, or after the fallback query failed with
        // SQLException.
        return transactionLogAdapter.getData();
    }
}
