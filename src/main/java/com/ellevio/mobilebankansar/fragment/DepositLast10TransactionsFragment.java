/*
 * Lists up to the ten newest stored transactions of the deposit held by the hosting
 * DepositDetailTabActivity, reading them from the local ORMLite database, and lets the user
 * refresh them from the server or open one in a shareable detail dialog. onCreateView shows the
 * empty placeholder and then fills the list from local data through reloadListView. Tapping the
 * placeholder runs reload, which fetches the statement on a worker thread and then reruns
 * reloadListView on the UI thread, so the list reflects the database after the fetch. Row taps
 * come back from TransactionAdapter through the ClickListener interface as click.
 */
package com.ellevio.mobilebankansar.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.ServerCoordinator;
import com.ellevio.mobilebankansar.activity.DepositDetailTabActivity;
import com.ellevio.mobilebankansar.adapter.TransactionAdapter;
import com.ellevio.mobilebankansar.callback.ClickListener;
import com.ellevio.mobilebankansar.model.Deposit;
import com.ellevio.mobilebankansar.model.Transaction;
import com.ellevio.mobilebankansar.other.CustomException;
import com.ellevio.mobilebankansar.utils.CalendarTool;
import com.ellevio.mobilebankansar.utils.Utils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.CircularProgress;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;

import java.sql.SQLException;
import java.util.List;

public class DepositLast10TransactionsFragment extends BaseFragment implements ClickListener {

    private Deposit deposit;
    private ListView listView;
    private CircularProgress progress;

    /**
     * Visible until a query succeeds; it is hidden even when that query returns zero rows, which
     * leaves an empty list on screen.
     */
    private RelativeLayout no_data;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listview,container,false);
        listView = (ListView) view.findViewById(R.id.listview);
        // The list stays hidden until reloadListView succeeds.
        listView.setVisibility(View.GONE);
        progress = (CircularProgress) view.findViewById(R.id.progressbar);
        progress.setVisibility(View.GONE);
        no_data = (RelativeLayout) view.findViewById(R.id.no_data);
        no_data.setVisibility(View.VISIBLE);
        no_data.setOnClickListener(new RelativeLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
        deposit = ((DepositDetailTabActivity)getActivity()).getDeposit();
        // The first fill uses only what is already in the database; nothing is fetched from the
        // server until reload runs.
        reloadListView();
        return view;
    }
    public void reload(){
        progress.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on the worker thread; a CustomException skips the list refresh and goes
                    // to the catch below.
                    ServerCoordinator.getInstance(getActivity()).getDepositStatement(deposit, null, null);
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.setVisibility(View.GONE);
                                // A size of -1 means the query failed and reloadListView has
                                // already shown its own toast, so neither branch fires; 0 means no
                                // rows are stored for this deposit even after the fetch.
                                int size = reloadListView();
                                if (size == 0)
                                    Utils.showToast(getActivity(), R.string.last_ten_updated_error, 1);
                                else if (size > 0)
                                    Utils.showToast(getActivity(), R.string.last_ten_updated, 0);
                            }
                        });
                } catch (final CustomException e) {
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.setVisibility(View.GONE);
                                Utils.showToast(getActivity(), e.getMessage(), 1);
                            }
                        });
                }
            }
        }).start();
    }

    /**
     * Returns the number of rows shown, or -1 when the query throws SQLException, in which case
     * the list and the placeholder keep their previous state.
     */
    private int reloadListView() {
        int size = -1;
        try {
            QueryBuilder<Transaction, Integer> queryBuilder = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getTransactionDataDao().queryBuilder();
            // The column names are plain strings, so they must match the Transaction columns or
            // the query fails.
            queryBuilder.where().eq("depositNumber", deposit.getNumber());
            // Descending order plus the limit of 10 below keeps the newest ten rows by the date
            // column's own ordering.
            queryBuilder.orderBy("date", false);
            queryBuilder.limit((long) 10);
            RuntimeExceptionDao<Transaction, Integer> transactionDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getTransactionDataDao();
            List<Transaction> oldTransaction = transactionDao.query(queryBuilder.prepare());
            TransactionAdapter transactionAdapter = new TransactionAdapter(getActivity(), R.layout.row_deposit_transaction, oldTransaction.toArray(), this);
            // The wrapper makes rows expand in place using the toggle, expandable and arrow ids,
            // which the row_deposit_transaction layout is expected to contain.
            listView.setAdapter(new SlideExpandableListAdapter(transactionAdapter, R.id.toggle, R.id.expandable, R.id.arrow));
            listView.setVisibility(View.VISIBLE);
            no_data.setVisibility(View.GONE);
            size = oldTransaction.size();
        } catch (SQLException e) {
            Utils.showToast(getActivity(), R.string.error_runtime, 0);
        }
        return size;
    }

    @Override
    public void click(int position) {
        final Transaction dep = (Transaction) listView.getAdapter().getItem(position);

        final Dialog dialog = new Dialog(
                getActivity(), R.style.Theme_Dialog);
        dialog.setContentView(R.layout.dialog_report);
        dialog.setCancelable(true);

        // The dialog is shown only while the activity is alive, but the code below configures its
        // content in either case.
        if(getActivity()!=null && !getActivity().isFinishing()){
            dialog.show();
        }

        // Width comes from Utils.dp2px and height wraps the content.
        dialog.getWindow().setLayout(Utils.dp2px(getActivity()), WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);

        AnsarTextView desc = (AnsarTextView) dialog.findViewById(R.id.transaction_desc);
        desc.setText(dep.getDescription());

        AnsarTextView date = (AnsarTextView) dialog.findViewById(R.id.date_tv);
        date.setText(dep.getDate());

        AnsarTextView time = (AnsarTextView) dialog.findViewById(R.id.time_tv);
        time.setText(dep.getTime());

        AnsarTextView amount = (AnsarTextView) dialog.findViewById(R.id.amount_tv);
        // Amount and remainder get the same currency suffix as the balances in the detail
        // fragment.
        amount.setText(dep.getAmount()+" ریال");

        AnsarTextView remainder = (AnsarTextView) dialog.findViewById(R.id.remainder_tv);
        remainder.setText(dep.getRemainderBalance()+" ریال");

        AnsarButton share = (AnsarButton) dialog.findViewById(R.id.share);
        share.setText(getString(R.string.share));
        share.setIcon(R.drawable.share);
        share.setBackground(R.drawable.background_rect9);
        share.setOnClickListener(new AnsarButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared text puts description, date, amount and remainder on labelled lines
                // without the currency suffix, then appends the current Iranian date and time from
                // CalendarTool.
                String shareMessage = dep.getDescription()+
                        "\nتاریخ:"+
                        dep.getDate()+
                        "\nمبلغ: "+
                        dep.getAmount()+
                        "\nباقیمانده: "+
                        dep.getRemainderBalance();
                shareMessage+="\n"+new CalendarTool().getIranianDateTime();
                Utils.shareTextUrl(getActivity(), "گزارش", shareMessage);
                // After the share is launched, the dialog is dismissed and the host activity is
                // finished, which closes the whole deposit detail screen rather than just this
                // dialog.
                dialog.dismiss();
                getActivity().finish();
            }
        });
    }
}
