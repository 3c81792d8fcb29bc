/*
 * Shows a deposit's recent transactions for a Jalali date range picked in a header above the list,
 * filtered by direction. Pressing the fetch button checks the range, then asks ServerCoordinator
 * for the statement on a background thread. Back on the UI thread, reloadListView reads up to 50
 * matching rows from the local transaction table into the oldTransaction cache, and loadList
 * builds the adapter from that cache for the chosen segment. Changing the segment only calls
 * loadList, so it re-filters the cache without a new query and does nothing before the first
 * fetch. Tapping a row calls click, which opens a detail dialog with a share action.
 */
package com.ellevio.mobilebankansar.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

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
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.calendar.DatePickerJalaliDialog;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DepositLastTransactionsFragment extends BaseFragment implements ClickListener {
    /**
     * Taken from the hosting DepositDetailTabActivity; its number scopes the local query in
     * reloadListView.
     */
    private Deposit deposit;
    private SegmentedGroup segmentedGroup;
    private AnsarEditTextView from_date, to_date;
    private AnsarButton button;
    /**
     * One calendar shared by both date pickers: it is passed to each dialog and updated on Done,
     * so the last confirmed date carries over to the next picker.
     */
    private CalendarTool jalaliCalendarUtil;
    /**
     * 1 = all, 2 = incoming, 3 = outgoing, matching the cases in loadList; the default 1 agrees
     * with the segment checked in onCreateView.
     */
    private int selected_id = 1;
    private ListView listView;
    /**
     * Null until the first successful reloadListView; loadList returns early while it is null.
     */
    private List<Transaction> oldTransaction;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_deposit_last_transactions, container, false);
        listView = (ListView) view.findViewById(R.id.listview);
        // The filter controls are inflated as a list header, so they scroll with the rows.
        View top = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_deposit_last_transactions_top, listView, false);
        listView.addHeaderView(top);
        // The header is added before any adapter is set; the null adapter lets the header show
        // with no rows until a fetch.
        listView.setAdapter(null);
        // The cast requires the host to be DepositDetailTabActivity, otherwise a
        // ClassCastException is thrown here.
        deposit = ((DepositDetailTabActivity) getActivity()).getDeposit();
        segmentedGroup = (SegmentedGroup) top.findViewById(R.id.radioType);
        from_date = (AnsarEditTextView) top.findViewById(R.id.from_date);
        to_date = (AnsarEditTextView) top.findViewById(R.id.to_date);
        button = (AnsarButton) top.findViewById(R.id.button);
        from_date.setIcon(R.drawable.deposit_detail_date);
        to_date.setIcon(R.drawable.deposit_detail_date);
        button.setIcon(R.drawable.get_info);
        button.setText(getString(R.string.get_info));
        from_date.setHint(getString(R.string.from_date));
        to_date.setHint(getString(R.string.to_date));
        jalaliCalendarUtil = new CalendarTool();
        // Both fields start at today's Jalali date, so the default range covers a single day.
        from_date.setText(jalaliCalendarUtil.getIranianDate());
        to_date.setText(jalaliCalendarUtil.getIranianDate());
        // Typing is disabled, so dates can only come from the picker dialogs.
        from_date.disableEdit();
        to_date.disableEdit();
        segmentedGroup.setTintColor(getResources().getColor(R.color.color21));
        // The segment is checked before its listener is attached, so setup does not trigger
        // loadList.
        segmentedGroup.check(R.id.all);
        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // 1 = all, 2 = incoming, 3 = outgoing
                switch (checkedId) {
                    case R.id.all:
                        selected_id = 1;
                        loadList();
                        break;
                    // Note that out maps to 3 and in maps to 2, following the numbering in
                    // selected_id.
                    case R.id.out:
                        selected_id = 3;
                        loadList();
                        break;
                    case R.id.in:
                        selected_id = 2;
                        loadList();
                        break;
                    default:
                        break;
                }
            }
        });
        // The listeners go on both the wrapper and its inner EditText, so tapping either one opens
        // the picker.
        from_date.setOnClickListener(from_click);
        from_date.getEditText().setOnClickListener(from_click);
        to_date.setOnClickListener(to_click);
        to_date.getEditText().setOnClickListener(to_click);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled while a request is running, so repeated taps are ignored
                // until it is re-enabled.
                if (button.isEnabled())
                    if (Utils.isBigger(from_date.getText(), to_date.getText()))
                        Utils.showToast(getActivity(), R.string.error_bill_date, Toast.LENGTH_SHORT);
                    else {
                        // Disabled before the thread starts; each later path re-enables it on the
                        // UI thread.
                        button.disable();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Both bounds are converted from Jalali with Utils.jalaliToGer
                                    // for the server call. The list shown afterwards is read from
                                    // the local table, not from this call's return value.
                                    ServerCoordinator.getInstance(getActivity()).getDepositStatement(deposit, Utils.jalaliToGer(from_date.getText()), Utils.jalaliToGer(to_date.getText()));
                                    // The fragment may be detached by the time the network call
                                    // returns; in that case no UI work is attempted.
                                    if (getActivity() == null)
                                        return;
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            button.enable();
                                            // A size of -1 means the database error toast was
                                            // already shown, so no second toast appears.
                                            int size = reloadListView();
                                            if (size != -1) {
                                                if (size == 0)
                                                    Utils.showToast(getActivity(), R.string.last_bill_updated_0,
                                                            Toast.LENGTH_SHORT);
                                                else
                                                    Utils.showToast(getActivity(), R.string.last_bill_updated,
                                                            Toast.LENGTH_SHORT);
                                            }
                                        }


                                    });

                                } catch (final CustomException e) {
                                    // A CustomException's message is shown as a long toast.
                                    if (getActivity() == null)
                                        return;
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            button.enable();
                                            Utils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                        }
                                    });
                                }
                                // Runs after both the success path and the CustomException path,
                                // enabling the button once more.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        button.enable();
                                    }
                                });
                            }
                        }).start();
                    }
            }
        });

        return view;
    }

    /**
     * Opens a picker titled for the start date. Done stores the picked day in the shared calendar
     * and writes it to from_date; Cancel only closes the dialog.
     */
    private View.OnClickListener from_click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            DatePickerJalaliDialog dp = new DatePickerJalaliDialog(getActivity(), jalaliCalendarUtil, new DatePickerJalaliDialog.DatePickerListner() {

                @Override
                public void OnDoneButton(Dialog datedialog, CalendarTool c) {
                    datedialog.dismiss();
                    jalaliCalendarUtil.setIranianDate(c.getIranianYear(), c.getIranianMonth(), c.getIranianDay());
                    from_date.setText(c.getIranianDate());
                }

                @Override
                public void OnCancelButton(Dialog datedialog) {
                    datedialog.dismiss();

                }

            }, getString(R.string.from_date));


            // The dialog is shown only while the activity is still alive, so it is never attached
            // to a finishing window.
            if (getActivity() != null && !getActivity().isFinishing())
                dp.show();

        }
    };
    /**
     * Same flow as from_click, but it writes the picked day into to_date.
     */
    private View.OnClickListener to_click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            DatePickerJalaliDialog dp = new DatePickerJalaliDialog(getActivity(), jalaliCalendarUtil, new DatePickerJalaliDialog.DatePickerListner() {

                @Override
                public void OnDoneButton(Dialog datedialog, CalendarTool c) {
                    datedialog.dismiss();
                    jalaliCalendarUtil.setIranianDate(c.getIranianYear(), c.getIranianMonth(), c.getIranianDay());
                    to_date.setText(c.getIranianDate());
                }

                @Override
                public void OnCancelButton(Dialog datedialog) {
                    datedialog.dismiss();

                }

            }, getString(R.string.to_date));
            if (getActivity() != null && !getActivity().isFinishing())
                dp.show();

        }
    };

    /**
     * Rebuilds the adapter from oldTransaction for the current direction. When the cache is null,
     * nothing is done and the currently set adapter stays.
     */
    private void loadList() {
        if (oldTransaction == null) {
            return;
        }
        // Cases 2 and 3 split on a leading minus sign in the amount: "500" counts as incoming and
        // "-500" as outgoing. Any other selected_id leaves the current adapter unchanged.
        switch (selected_id) {
            case 1:
                // The fragment is passed as the ClickListener, so row taps reach click(position).
                TransactionAdapter transactionAdapter = new TransactionAdapter(getActivity(), R.layout.row_deposit_transaction, oldTransaction.toArray(), this);
                // Wrapping in SlideExpandableListAdapter lets R.id.toggle expand R.id.expandable
                // in each row, with R.id.arrow as the indicator.
                listView.setAdapter(new SlideExpandableListAdapter(transactionAdapter, R.id.toggle,
                        R.id.expandable, R.id.arrow));
                break;
            case 2:
                List<Transaction> newTransactions = new ArrayList<>();
                for (Transaction transaction : oldTransaction) {
                    if (!transaction.getAmount().startsWith("-"))
                        newTransactions.add(transaction);
                }
                transactionAdapter = new TransactionAdapter(getActivity(), R.layout.row_deposit_transaction, newTransactions.toArray(), this);
                listView.setAdapter(new SlideExpandableListAdapter(transactionAdapter, R.id.toggle,
                        R.id.expandable, R.id.arrow));
                break;
            case 3:
                newTransactions = new ArrayList<>();
                for (Transaction transaction : oldTransaction) {
                    if (transaction.getAmount().startsWith("-"))
                        newTransactions.add(transaction);
                }
                transactionAdapter = new TransactionAdapter(getActivity(), R.layout.row_deposit_transaction, newTransactions.toArray(), this);
                listView.setAdapter(new SlideExpandableListAdapter(transactionAdapter, R.id.toggle,
                        R.id.expandable, R.id.arrow));
                break;
        }

    }

    // Returns the number of loaded transactions, or -1 on a database error
    private int reloadListView() {
        int size;
        try {
            QueryBuilder<Transaction, Integer> queryBuilder =
                    HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getTransactionDataDao().queryBuilder();

            // The boolean differs for the range start and end when Utils.jalaliToGer2 converts
            // each bound.
            String from = Utils.jalaliToGer2(from_date.getText(), true);
            String to = Utils.jalaliToGer2(to_date.getText(), false);
            // Both bounds go through the same conversion, because ge/le compare them against the
            // stored date column values.
            from = Utils.convertPersianToEnglish(from,getActivity());
            to = Utils.convertPersianToEnglish(to,getActivity());
            queryBuilder.where().eq("depositNumber", deposit.getNumber()).and().ge("date", from).and().le("date", to);

            // Newest first, capped at 50 rows. The direction filter runs afterwards in loadList,
            // so the incoming view shows only the incoming rows among these 50.
            queryBuilder.orderBy("date", false);
            queryBuilder.limit(50L);
            PreparedQuery<Transaction> preparedQuery = queryBuilder.prepare();

            RuntimeExceptionDao<Transaction, Integer> transactionDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getTransactionDataDao();
            // The cache is replaced before loadList, so the current segment is re-applied to the
            // new rows.
            oldTransaction = transactionDao.query(preparedQuery);
            loadList();

            size = oldTransaction.size();
        } catch (SQLException e) {
            // On failure the cache keeps its previous rows.
            Utils.showToast(getActivity(), R.string.error_runtime, Toast.LENGTH_SHORT);
            return -1;

        }

        return size;
    }


    @Override
    public void click(int position) {
        // The item comes from whatever adapter loadList last set on the list.
        final Transaction dep = (Transaction) listView.getAdapter().getItem(position);
        final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
        dialog.setContentView(R.layout.dialog_report);
        dialog.setCancelable(true);
        // Shown only if the activity is alive; the window size and gravity are then set on the
        // dialog.
        if (getActivity() != null && !getActivity().isFinishing())
            dialog.show();
        dialog.getWindow().setLayout(Utils.dp2px(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);

        AnsarTextView desc = (AnsarTextView) dialog.findViewById(R.id.transaction_desc);
        desc.setText(dep.getDescription());
        AnsarTextView date = (AnsarTextView) dialog.findViewById(R.id.date_tv);
        date.setText(dep.getDate());
        AnsarTextView time = (AnsarTextView) dialog.findViewById(R.id.time_tv);
        time.setText(dep.getTime());
        AnsarTextView amount = (AnsarTextView) dialog.findViewById(R.id.amount_tv);
        // The amount and remainder are displayed with the rial unit appended.
        amount.setText(dep.getAmount() + " " + "ریال");
        AnsarTextView remainder = (AnsarTextView) dialog.findViewById(R.id.remainder_tv);
        remainder.setText(dep.getRemainderBalance() + " " + "ریال");
        AnsarButton share = (AnsarButton) dialog.findViewById(R.id.share);
        share.setText(getString(R.string.share));
        share.setIcon(R.drawable.share);
        share.setBackground(R.drawable.background_rect9);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share text is the description, date, amount and remainder, each on its own
                // line.
                String shareMessage =
                        dep.getDescription() +
                                "\n" + "تاریخ:" +
                                dep.getDate() +
                                "\n" + "مبلغ: " +
                                dep.getAmount() +
                                "\n" + "باقیمانده: " +
                                dep.getRemainderBalance();
                CalendarTool calendarTool = new CalendarTool();
                // The current Jalali date and time are appended as the last line.
                shareMessage += "\n" + calendarTool.getIranianDateTime();
                Utils.shareTextUrl(getActivity(), "گزارش", shareMessage);
                dialog.dismiss();
                // After sharing, the dialog is dismissed and the host activity is finished as
                // well.
                getActivity().finish();
            }
        });
    }
}
