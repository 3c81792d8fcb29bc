/*
 * Shows one deposit as a card with a line chart of its recent daily balances. onCreateView styles
 * the chart and reads the "deposit" and "fetch" arguments. It then checks the local summary table
 * off the UI thread and calls either fetchSummary, which loads from the server with retries, or
 * renderChart directly. renderChart builds up to ten points from the local database and posts them
 * to the views. It then saves the deposit in a separate task and refreshes the header texts.
 * Tapping a point opens a dialog with that day's summary, and tapping the header opens the deposit
 * detail screen.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.activity.DepositDetailTabActivity;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.model.room.DepositRoom;
import com.ellevio.mobilebankansar.model.room.DepositSummaryRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.utils.PersianDate;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.CircularProgress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class DepositChartFragment extends MainBaseFragment {
    private View rootView;
    private AnsarTextView numberText, amountText, balanceText, typeText;
    private CircularProgress progressBar;
    /**
     * Deposit from the "deposit" argument; its number keys the local summary query and its type,
     * number and balance fill the header texts.
     */
    private DepositRoom deposit;
    private LineChart chart;
    /**
     * Dialog showing the last tapped point's summary, or null; a new tap dismisses it through
     * AppUtils before building another.
     */
    private Dialog summaryDialog;
    /**
     * Header area with the deposit texts; hidden while fetching, shown again by renderChart, and
     * tapping it opens the deposit detail screen.
     */
    private LinearLayout summaryLayout;


    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.cell_dashboard_deposit, container, false);
        chart = rootView.findViewById(R.id.chart1);
        numberText = rootView.findViewById(R.id.deposit_number_tv);
        amountText = rootView.findViewById(R.id.deposit_amount_tv);
        balanceText = rootView.findViewById(R.id.amount);
        typeText = rootView.findViewById(R.id.type);
        summaryLayout = rootView.findViewById(R.id.lin);
        progressBar = rootView.findViewById(R.id.progressbar);

        numberText.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.white));
        amountText.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.white));
        balanceText.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.white));
        typeText.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.white));

        // Only one data set is ever drawn, so the legend is turned off.
        Legend l = chart.getLegend();
        l.setEnabled(false);

        chart.setDrawGridBackground(false);
        chart.setDescription("");
        chart.setHighlightPerTapEnabled(true);
        chart.setExtraLeftOffset(5f);

        XAxis xAxis = chart.getXAxis();
        xAxis.setTypeface(AppUtils.getSansTypeface(getActivity()));
        xAxis.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.white));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Rotates date labels to vertical and, with no labels skipped, prints one under every
        // point even when ten are shown.
        xAxis.setLabelRotationAngle(-90);
        xAxis.setTextSize(10f);
        xAxis.setDrawGridLines(false);
        // A transparent axis line hides the bottom rule while keeping its labels.
        xAxis.setAxisLineColor(getResources().getColor(android.R.color.transparent));
        xAxis.setLabelsToSkip(0);

        // Only the left axis carries value labels.
        chart.getAxisRight().setEnabled(false);

        YAxis yAxis = chart.getAxisLeft();
        yAxis.setTypeface(AppUtils.getSansTypeface(getActivity()));
        yAxis.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.white));
        yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        yAxis.setGridColor(AppUtils.getThemeAttrValue(getContext(), R.attr.red5));
        yAxis.setGridLineWidth(1);
        yAxis.setTextSize(10);
        // A transparent zero line keeps the zero level from standing out among the red grid lines.
        yAxis.setZeroLineColor(getResources().getColor(android.R.color.transparent));
        // Casts each axis value to int before adding separators, dropping fractions: 1234567.8
        // becomes "1234567" first.
        yAxis.setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float v, YAxis yAxis) {
                return AppUtils.formatWithThousandsSeparator("" + (int) v);
            }
        });

        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, int i, Highlight highlight) {
                // renderChart attached a DepositSummaryRoom to each entry with setData, so this
                // cast recovers the tapped day's summary.
                DepositSummaryRoom summary = (DepositSummaryRoom) entry.getData();
                // Closes any earlier summary dialog first, so only one is open at a time.
                if (summaryDialog != null) {
                    AppUtils.dismissDialog(getActivity());
                    summaryDialog = null;
                }

                summaryDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_deposit_summary, true);
                ImageView close = summaryDialog.findViewById(R.id.close);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUtils.dismissDialog(getActivity());
                    }
                });

                AnsarTextView depositNumber = summaryDialog.findViewById(R.id.deposit_number);
                depositNumber.setText(summary.getDeposit_number());
                depositNumber.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));

                AnsarTextView balance = summaryDialog.findViewById(R.id.balance);
                balance.setText(summary.getBalance() + " " + getString(R.string.rial));
                balance.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));

                AnsarTextView variz = summaryDialog.findViewById(R.id.variz_count);
                variz.setText(summary.getVariz_count());
                variz.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));

                AnsarTextView bardasht = summaryDialog.findViewById(R.id.bardasht_count);
                bardasht.setText(summary.getBardasht_count());
                bardasht.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));

                AnsarTextView variz_amount = summaryDialog.findViewById(R.id.variz_amount);
                variz_amount.setText(summary.getVariz_amount() + " " + getString(R.string.rial));
                variz_amount.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));

                AnsarTextView bardasht_amount = summaryDialog.findViewById(R.id.bardasht_amount);
                bardasht_amount.setText(summary.getBardasht_amount() + " " + getString(R.string.rial));
                bardasht_amount.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));

                AnsarTextView date = summaryDialog.findViewById(R.id.date);
                String _date = summary.getDate();
                PersianDate persianDate = new PersianDate();
                // Expects the date to start with year-month-day joined by hyphens, ignoring
                // anything after a T; the three numbers go to PersianDate, and its formatted text
                // is shown, as renderChart does for axis labels.
                String[] ds = _date.split("T")[0].split("-");
                persianDate.setDate(Integer.parseInt(ds[0]), Integer.parseInt(ds[1]), Integer.parseInt(ds[2]));
                date.setText(persianDate.format());
                date.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
            }

            @Override
            public void onNothingSelected() {

            }
        });

        // The "deposit" argument must be present; a missing "fetch" flag reads as false, so cached
        // rows are used when any exist.
        deposit = getArguments().getParcelable("deposit");
        final boolean fetch = getArguments().getBoolean("fetch");
        AppUtils.logDebug("fetch = " + fetch);

        // fetch from the server when nothing is cached or a refresh was requested
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public void run() {
                // The Room query runs off the UI thread; the choice is posted back because
                // fetchSummary changes view visibility.
                final List<DepositSummaryRoom> list = HamrahBankAnsarApplication.getInstance().getDatabase().depositSummaryDao().selectByDepositForDashboard(deposit.getNumber());
                TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        if (((list.size() == 0) || fetch))
                            fetchSummary();
                        else
                            renderChart();
                    }
                });
            }
        });

        summaryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Parcelable cast selects the Parcelable overload of putExtra for the deposit.
                Intent i = new Intent(getActivity(), DepositDetailTabActivity.class);
                i.putExtra("deposit", (Parcelable) deposit);
                i.putExtra("subtitle", getString(R.string.deposit_detail));
                AppUtils.startActivitySafely(getActivity(), i);
                // Applies the custom enter and exit animations to the transition into the detail
                // screen.
                getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });
        return rootView;
    }

    /**
     * Only renderChart hides the spinner and shows the chart again. If all three attempts fail,
     * the chart is still rendered from whatever is cached locally.
     */
    private void fetchSummary() {
        // Must run on the UI thread; hides chart and header until renderChart's posted update
        // shows them again.
        progressBar.setVisibility(View.VISIBLE);
        chart.setVisibility(View.INVISIBLE);
        summaryLayout.setVisibility(View.INVISIBLE);
        // up to two retries, one second apart
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public void run() {
                // Each attempt loads from the server and then renders. An InterruptedException
                // during either one-second wait stops the retries, restores the interrupt flag and
                // returns without calling renderChart.
                try {
                    loadSummaryData();
                    renderChart();
                } catch (ServiceException e) {
                    AppUtils.logException(e);
                    try {
                        Thread.sleep(1000);
                        loadSummaryData();
                        renderChart();
                    } catch (ServiceException e1) {
                        AppUtils.logException(e1);
                        try {
                            Thread.sleep(1000);
                            loadSummaryData();
                            renderChart();
                        } catch (ServiceException e2) {
                            AppUtils.logException(e2);
                            renderChart();
                        } catch (InterruptedException e2) {
                            AppUtils.logException(e2);
                            Thread.currentThread().interrupt();
                        }
                    } catch (InterruptedException e1) {
                        AppUtils.logException(e1);
                        Thread.currentThread().interrupt();
                    }
                }
            }
        });
    }

    private void loadSummaryData() throws ServiceException {
        // summaries for the last nine days
        Date date = new Date();
        // 9 * 24 * 3600000 is 777,600,000 ms, which fits in an int, so the product does not
        // overflow before being subtracted from the long time.
        date.setTime(date.getTime() - 9 * 24 * 3600000);
        AppUtils.logDebug("timeeee = " + date.getTime());
        AppUtils.logDebug("timeeeee = " + AppUtils.formatTimestampIso(date.getTime()));

        // Sends the window from nine days ago to now as ISO timestamps; nothing is returned here,
        // and renderChart afterwards reads only the local database.
        BankService.getService(getActivity()).loadSummaries(deposit, AppUtils.formatTimestampIso(date.getTime()), AppUtils.formatTimestampIso((new Date().getTime())));
    }

    /**
     * Builds the chart data off the UI thread, posts it to the views, then saves the deposit in a
     * separate task. It only schedules work, so it can be called from any thread, including
     * fetchSummary's background task.
     */
    private void renderChart() {
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public void run() {
                ArrayList<Entry> yVals1 = new ArrayList<Entry>();
                final ArrayList<String> xVals = new ArrayList<String>();
                ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();

                final List<DepositSummaryRoom> summaries = HamrahBankAnsarApplication.getInstance().getDatabase().depositSummaryDao().selectByDepositForDashboard(deposit.getNumber());
                // Reverses the query order, then plots the first ten. With 14 rows, the query's
                // zero-based rows 13 down to 4 land at x positions 0 to 9.
                Collections.reverse(summaries);
                int count = Math.min(summaries.size(), 10);
                for (int i = 0; i < count; i++) {
                    // A balance that fails to parse is logged and plotted as 0, so the point stays
                    // and x indices remain contiguous.
                    float balance = 0;
                    try {
                        balance = Float.parseFloat(AppUtils.extractDigits(summaries.get(i).getBalance()));
                    } catch (Exception e) {
                        AppUtils.logException(e);
                    }
                    // x index i pairs with label i in xVals; the attached summary is what the tap
                    // listener reads.
                    Entry entry = new Entry(balance, i);
                    entry.setData(summaries.get(i));
                    yVals1.add(entry);
                }
                // Builds exactly one label per plotted entry, so xVals and yVals1 stay the same
                // length and line up by index.
                for (int i = 0; i < count; i++) {
                    PersianDate persianDate = new PersianDate();
                    String[] ds = summaries.get(i).getDate().split("T")[0].split("-");
                    persianDate.setDate(Integer.parseInt(ds[0]), Integer.parseInt(ds[1]), Integer.parseInt(ds[2]));
                    xVals.add(persianDate.format());
                }

                // White line with yellow dots and no fill or value text on the points.
                LineDataSet set1 = new LineDataSet(yVals1, "DataSet 1");
                set1.setColor(Color.WHITE);
                set1.setCircleColor(AppUtils.getThemeAttrValue(getContext(), R.attr.yellow3));
                set1.setFillColor(AppUtils.getThemeAttrValue(getContext(), R.attr.yellow3));
                set1.setLineWidth(2f);
                set1.setCircleRadius(5f);
                set1.setDrawCircleHole(false);
                set1.setDrawValues(false);
                set1.setDrawFilled(false);
                dataSets.add(set1);

                // LineData pairs the x labels with the data set; it is built here and only handed
                // to the chart on the UI thread.
                final LineData data = new LineData(xVals, dataSets);

                TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        // Undoes fetchSummary's hiding; animateX then draws the line from left to
                        // right over 2000 ms.
                        progressBar.setVisibility(View.GONE);
                        typeText.setText(deposit.getType().toString());
                        numberText.setText(deposit.getNumber());
                        amountText.setText(deposit.getBalance());
                        summaryLayout.setVisibility(View.VISIBLE);
                        chart.setVisibility(View.VISIBLE);
                        chart.setData(data);
                        chart.animateX(2000);
                    }
                });

                // Saves the deposit after the chart is posted, then refreshes the header from it;
                // a ServiceException is only logged, and the texts keep the values just set.
                TaskRunner.execute(new BackgroundTask() {
                    @Override
                    public void run() {
                        try {
                            BankService.getService(getActivity()).saveDeposit(deposit);
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    typeText.setText(deposit.getType().toString());
                                    numberText.setText(deposit.getNumber());
                                    amountText.setText(deposit.getBalance());
                                }
                            });
                        } catch (ServiceException e) {
                            AppUtils.logException(e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Adds no items to the options menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }
}
