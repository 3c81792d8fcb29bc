/*
 * Shows one deposit on the dashboard: its type, number and balance, plus a line chart of the
 * remaining balance after each of its ten newest stored transactions, and opens the deposit detail
 * screen when the info row is tapped. onCreateView reads the deposit and a fetch flag from the
 * arguments, then a worker thread checks the local Transaction table. If that table has no rows
 * for this deposit, or fetch is true, get() asks ServerCoordinator for balance and statement
 * before calling fill(); otherwise fill() draws straight from the database. Worker threads hand
 * their view changes back through runOnUiThread, and each first checks getActivity() so a detached
 * fragment skips the UI work.
 */
package com.ellevio.mobilebankansar.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.ServerCoordinator;
import com.ellevio.mobilebankansar.activity.DepositDetailTabActivity;
import com.ellevio.mobilebankansar.model.Deposit;
import com.ellevio.mobilebankansar.model.Transaction;
import com.ellevio.mobilebankansar.other.CustomException;
import com.ellevio.mobilebankansar.utils.Utils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.CircularProgress;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DashboardDepositFragment extends BaseFragment {

    private View mViewHome;
    private LineChart lineChart;
    private AnsarTextView number;
    private AnsarTextView amount;
    private AnsarTextView type;
    private AnsarTextView desc;
    /**
     * Set from the "deposit" argument in onCreateView and read by get(), fill() and the click
     * handler, which all call its getters without a null check.
     */
    private Deposit deposit;
    private LinearLayout linearLayout;
    /**
     * Made visible by get() while the server calls run and set to GONE by fill() once the chart
     * data is ready.
     */
    private CircularProgress progress;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mViewHome = inflater.inflate(R.layout.cell_dashboard_deposit, container, false);
        lineChart = (LineChart) mViewHome.findViewById(R.id.chart1);
        number = (AnsarTextView) mViewHome.findViewById(R.id.deposit_number_tv);
        amount = (AnsarTextView) mViewHome.findViewById(R.id.deposit_amount_tv);
        desc = (AnsarTextView) mViewHome.findViewById(R.id.amount);
        type = (AnsarTextView) mViewHome.findViewById(R.id.type);
        linearLayout = (LinearLayout) mViewHome.findViewById(R.id.lin);
        progress = (CircularProgress) mViewHome.findViewById(R.id.progressbar);
        number.setTextColor(getResources().getColor(android.R.color.white));
        amount.setTextColor(getResources().getColor(android.R.color.white));
        desc.setTextColor(getResources().getColor(R.color.color10));
        type.setTextColor(getResources().getColor(R.color.color10));
        lineChart.getLegend().setEnabled(false);
        lineChart.setDrawGridBackground(false);

        lineChart.setDescription("");  // Hide the description

        XAxis xAxis = lineChart.getXAxis();

        xAxis.setTypeface(HamrahBankAnsarApplication.getInstance().getTypeface());
        xAxis.setTextColor(getResources().getColor(R.color.color1));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Each point gets a date string as its label; turning labels by -90 degrees stands them
        // upright, and setLabelsToSkip(0) below forces all of them to be drawn.
        xAxis.setLabelRotationAngle(-90f);
        xAxis.setTextSize(10f);
        xAxis.setDrawGridLines(false);
        // A transparent axis line hides the x axis itself while its labels stay visible.
        xAxis.setAxisLineColor(getResources().getColor(android.R.color.transparent));
        xAxis.setLabelsToSkip(0);

		/* ############### LEFT AXIS ############## */
        // Only the left axis is used, so the right one is disabled
        lineChart.getAxisRight().setEnabled(false);

        // get the left YAxis which you can then format
        YAxis yAxis = lineChart.getAxisLeft();
        yAxis.setTypeface(HamrahBankAnsarApplication.getInstance().getTypeface());
        yAxis.setTextColor(getResources().getColor(android.R.color.white));
        yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        yAxis.setGridColor(getResources().getColor(R.color.color23));
        yAxis.setGridLineWidth(1f);
        yAxis.setTextSize(10f);
        // The zero line is made transparent so only the grid lines set above show across the
        // chart.
        yAxis.setZeroLineColor(getResources().getColor(android.R.color.transparent));

        // When an Entry has no string data, the float is passed through BigDecimal.toPlainString
        // so a value such as 1.5E7 prints as 15000000 instead of in exponent form.
        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                // The tapped point carries its remaining balance as the string it was parsed from.
                String value = e.getData() != null ? (String) e.getData() : new java.math.BigDecimal(e.getVal()).toPlainString();
                // The plain number string goes through Utils.amountFormater and gets the rial
                // label appended before it is toasted.
                String amount = Utils.amountFormater(value) + " " + getString(R.string.rial);
                Utils.showToast(getActivity(), amount, Toast.LENGTH_SHORT);
            }

            @Override
            public void onNothingSelected() {

            }
        });


        // getArguments() must hold a Parcelable under "deposit"; a missing "fetch" key reads as
        // false.
        deposit = getArguments().getParcelable("deposit");
        final boolean fetch = getArguments().getBoolean("fetch");
        Utils.log("tag", "fetch = " + fetch);

        // The lookup runs off the UI thread and uses the same query as fill(): this deposit's
        // rows, newest date first, at most ten. Its only job is to choose between fill() and
        // get().
        new Thread(new Runnable() {
            @Override
            public void run() {
                RuntimeExceptionDao<Transaction, Integer> TransactionDataDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getTransactionDataDao();
                QueryBuilder<Transaction, Integer> queryBuilder = TransactionDataDao.queryBuilder();
                try {
                    Where<Transaction, Integer> where = queryBuilder.where();
                    where.eq("depositNumber", deposit.getNumber());
                    queryBuilder.orderBy("date", false);
                    queryBuilder.limit(10L);
                    final List<Transaction> oldTransaction = TransactionDataDao.query(queryBuilder.prepare());

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Decision: no stored rows means get(); rows present and fetch
                                // false means fill(); rows present and fetch true means get(). For
                                // example, 4 stored rows with fetch false draw from the database
                                // without any server call.
                                if (oldTransaction.size() == 0) {
                                    get();
                                } else {
                                    if (fetch == false)
                                        fill();
                                    else
                                        get();
                                }
                            }
                        });
                    }
                } catch (SQLException e) {
                    // On a query failure neither fill() nor get() runs, so the views keep whatever
                    // state the layout gave them.
                    e.printStackTrace();
                }
            }
        }).start();


        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DepositDetailTabActivity.class);
                // The cast picks the Parcelable overload of putExtra, so the detail activity
                // receives the deposit as a Parcelable under "deposit".
                intent.putExtra("deposit", (Parcelable) deposit);
                intent.putExtra("subtitle", getString(R.string.deposit_detail));
                startActivity(intent);
            }
        });
        return mViewHome;
    }

    /**
     * Must be called on the UI thread, since it toggles views before starting its worker thread.
     * fill() runs also when a server call throws CustomException, so the stored data is shown.
     */
    private void get() {
        // The chart and the info row are hidden while loading; fill() makes both visible again and
        // hides the progress view.
        progress.setVisibility(View.VISIBLE);
        lineChart.setVisibility(View.INVISIBLE);
        linearLayout.setVisibility(View.INVISIBLE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // If the fragment is already detached, nothing runs, and the progress view stays
                // showing with the chart hidden.
                if (getActivity() != null) {
                    try {
                        // The balance call runs before the statement call. If the balance call
                        // throws, the statement call is skipped and fill() still draws whatever is
                        // stored.
                        ServerCoordinator.getInstance(getActivity()).getDepositBalance(deposit);
                        ServerCoordinator.getInstance(getActivity()).getDepositStatement(deposit, null, null);
                        fill();
                    } catch (final CustomException e) {
                        e.printStackTrace();
                        fill();
                        // The activity is captured once, so the toast Runnable uses the same
                        // reference that was null-checked. An exception with a null message shows
                        // no toast.
                        final android.app.Activity activity = getActivity();
                        if (activity != null && e.getMessage() != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utils.showToast(activity, e.getMessage(), Toast.LENGTH_SHORT);
                                }
                            });
                        }
                    }
                }
            }
        }).start();
    }


    /**
     * Runs its own query on a worker thread, builds the chart data there, and posts only the view
     * updates and setData to the UI thread. get() and the startup check both end here.
     */
    private void fill() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Entry> yVals = new ArrayList<Entry>();
                ArrayList<String> xVals = new ArrayList<String>();
                ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
                try {
                    RuntimeExceptionDao<Transaction, Integer> TransactionDataDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getTransactionDataDao();
                    QueryBuilder<Transaction, Integer> queryBuilder = TransactionDataDao.queryBuilder();
                    Where<Transaction, Integer> where = queryBuilder.where();
                    where.eq("depositNumber", deposit.getNumber());
                    queryBuilder.orderBy("date", false);
                    queryBuilder.limit(10L);
                    List<Transaction> oldTransaction = TransactionDataDao.query(queryBuilder.prepare());
                    // The query returns newest first; reversing it puts the oldest of the ten at x
                    // index 0, so the line reads left to right in time.
                    Collections.reverse(oldTransaction);
                    int count = 10;
                    // count is min(rows, 10). With 3 stored rows, count is 3 and the chart has
                    // three points and three labels.
                    count = Math.min(oldTransaction.size(), count);
                    for (int i = 0; i < count; i++) {
                        // If a balance fails to parse, f stays 0 and raw stays null. The point is
                        // still plotted at 0, and tapping it toasts "0" through the BigDecimal
                        // fallback.
                        float f = 0;
                        String raw = null;
                        try {
                            String balance = oldTransaction.get(i).getRemainderBalance();
                            // The same cleaned string is kept as the Entry's data, so the toast
                            // shows the exact digits and not the float. A float cannot hold every
                            // large balance: 123456789 becomes 123456792.
                            f = Float.parseFloat(Utils.clear(balance));
                            raw = Utils.clear(balance);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The third argument is the Entry's data object, which is read back in
                        // onValueSelected.
                        yVals.add(new Entry(f, i, raw));
                    }

                    // Labels use the same index order as the points, so label i is the date of the
                    // transaction plotted at x index i.
                    for (int i = 0; i < count; i++)
                        xVals.add(oldTransaction.get(i).getDate());

                } catch (SQLException e) {
                    // After a query failure the lists are still empty, so the chart gets an empty
                    // data set while the deposit fields below are still filled in.
                    e.printStackTrace();
                }

                if (getActivity() != null) {
                    // create a dataset
                    LineDataSet set1 = new LineDataSet(yVals, "DataSet 1");
                    set1.setColor(Color.WHITE);
                    set1.setCircleColor(getResources().getColor(R.color.color17));
                    set1.setFillColor(getResources().getColor(R.color.color17));
                    set1.setLineWidth(2f);
                    set1.setCircleRadius(5f);
                    set1.setDrawCircleHole(false);
                    // Values are not drawn on the points; tapping a point shows its amount as a
                    // toast.
                    set1.setDrawValues(false);
                    set1.setDrawFilled(false);

                    // create a data object with the datasets
                    dataSets.add(set1);
                    // This LineData constructor takes the x labels separately from the entries,
                    // which carry only integer x indexes.
                    final LineData data = new LineData(xVals, dataSets);

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Hiding the progress view and showing the chart and info row undoes
                            // the loading state set by get().
                            progress.setVisibility(View.GONE);
                            type.setText(deposit.getType());
                            number.setText(deposit.getNumber());
                            amount.setText(deposit.getBalance());
                            linearLayout.setVisibility(View.VISIBLE);
                            lineChart.setVisibility(View.VISIBLE);
                            // set data
                            lineChart.setData(data);
                            // Points are revealed along the x axis over 2000 milliseconds each
                            // time data is set.
                            lineChart.animateX(2000);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * An empty override, so this fragment adds no menu items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
