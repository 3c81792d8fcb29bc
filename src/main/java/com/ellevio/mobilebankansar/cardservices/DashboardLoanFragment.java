/*
 * Shows one loan as a dashboard card: text fields and a two-slice pie chart of paid against unpaid
 * installment counts, taken from the "loan" argument and refreshed from BankService when the
 * cached paid count is missing or the "fetch" argument is set. Tapping the pay area opens a dialog
 * that pays the loan from a deposit. The balance is fetched in the background, the user may switch
 * deposits, and a confirm dialog leads to payLoan and a share report. Tapping the type label opens
 * the loan detail screen. The loan and deposit fields are shared by UI callbacks and background
 * tasks, and deposit identity is compared to drop stale balance results.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.activity.LoanDetailTabActivity;
import com.ellevio.mobilebankansar.adapter.DepositChoiceAdapter;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.room.DashboardSettingRoom;
import com.ellevio.mobilebankansar.model.room.DepositRoom;
import com.ellevio.mobilebankansar.model.room.LoanRoom;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.CircularProgress;

import java.util.ArrayList;
import java.util.List;

public final class DashboardLoanFragment extends MainBaseFragment {

    private PieChart chart;
    /**
     * Read from the "loan" argument in onCreateView. Every later step (display, chart selection,
     * pay dialog, detail screen) reads this same object.
     */
    private LoanRoom loan;
    private RelativeLayout background;
    private RelativeLayout payRel;
    private CircularProgress progressBar;
    private AnsarTextView startDateTv, startDate;
    private AnsarTextView endDateTv, endDate;
    private AnsarTextView totalLoansTv, totalLoans;
    private AnsarTextView leftLoansTv, leftLoans;
    private AnsarTextView paidLoansTv, paidLoans;
    private AnsarTextView remainingTv;
    private AnsarTextView remaining;
    private AnsarTextView type, loanPay;
    private View rootView;
    /**
     * Stays null until the pay area is clicked. After that it keeps its last value, because a
     * click overwrites it only when exactly one deposit matches the dashboard setting, and picking
     * from the choose list also replaces it.
     */
    private DepositRoom deposit;

    /**
     * Runs the DAO query on the calling thread. Here that is the UI thread, from the
     * choose-deposit click.
     */
    private List<DepositRoom> loadChosenDeposits() {
        return HamrahBankAnsarApplication.getInstance().getDatabase().depositDao().selectChosen();
    }

    /**
     * Shows the progress view and hides the card, then loads loan details on a background task
     * after a 200 ms delay. If all three attempts fail, the progress view is hidden and the
     * service message is shown.
     */
    private void fetchLoanData() {
        progressBar.setVisibility(View.VISIBLE);
        background.setVisibility(View.INVISIBLE);
        TaskRunner.executeDelayed(new BackgroundTask() {
            @Override
            public void run() {
                // The detach check runs once before the attempts. If the fragment has already lost
                // its activity, nothing is fetched and the progress view stays visible.
                if (getActivity() == null)
                    return;
                // up to three attempts
                try {
                    // displayLoan only posts work to the UI thread, so a ServiceException here
                    // comes from saveLoan. The retries follow each other at once, with no further
                    // delay.
                    saveLoan();
                    displayLoan();
                } catch (ServiceException e) {
                    AppUtils.logException(e);
                    try {
                        saveLoan();
                        displayLoan();
                    } catch (ServiceException e1) {
                        AppUtils.logException(e1);
                        try {
                            saveLoan();
                            displayLoan();
                        } catch (final ServiceException e2) {
                            AppUtils.logException(e2);
                            // After the third failure only the progress view is hidden. The card
                            // background stays invisible, so the card shows just the error toast.
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.INVISIBLE);
                                    AppUtils.showMessage(getActivity(), e2.getMessage(), Toast.LENGTH_LONG);
                                }
                            });
                        }
                    }
                }
            }
        }, 200);
    }

    /**
     * Makes a service call, so it must run off the UI thread, as fetchLoanData does. It passes the
     * loan field itself, and displayLoan later reads the same object.
     */
    private void saveLoan() throws ServiceException {
        BankService srv = BankService.getInstance(getActivity());
        srv.fetchLoanDetail(loan);
    }

    /**
     * Called directly from onCreateView when cached counts exist, and from the background task
     * after a fetch. Either way the view updates run on the UI thread.
     */
    private void displayLoan() {
        TaskRunner.runOnUiThread(getActivity(), new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.INVISIBLE);
                background.setVisibility(View.VISIBLE);
                // The label joins the loan type and loan number with a space. Tapping this label
                // opens the detail screen.
                String loanTypeAndNumber = loan.getType().toString() + " " + loan.getLoanNumber();
                type.setText(loanTypeAndNumber);
                remaining.setText(loan.getTotalUnpaidAmount());
                totalLoans.setText(loan.getPayNumber());
                leftLoans.setText(loan.getCountOfUnpaid());
                paidLoans.setText(loan.getCountOfPaid());
                // The ring's center shows the loan amount, while the remaining field shows the
                // unpaid total.
                chart.setCenterText(loan.getAmount());
                startDate.setText(loan.getBeginDate());
                endDate.setText(loan.getEndDate());

                // These locals shadow the text view fields of the same names. Parsing is
                // sequential, so if the paid count parses but the unpaid one does not, the paid
                // slice keeps its value and the unpaid slice is 0.
                float paidLoans = 0;
                float leftLoans = 0;
                try {
                    paidLoans = Float.parseFloat(loan.getCountOfPaid());
                    leftLoans = Float.parseFloat(loan.getCountOfUnpaid());
                } catch (Exception ignored) {
                    // non-numeric counts leave the chart values at zero
                }

                // The colors are applied in entry order: the first goes to the paid slice (index
                // 0), the second to the unpaid slice (index 1).
                ArrayList<Integer> colors = new ArrayList<>();
                colors.add(Color.rgb(29, 186, 167));
                colors.add(Color.rgb(254, 201, 1));

                // The second Entry argument is the x index. The selection listener treats index 0
                // as paid and any other as unpaid. For example, counts "12" and "24" give slices
                // of 12 and 24, so the paid part covers one third of the ring.
                ArrayList<Entry> yVals = new ArrayList<>();
                yVals.add(new Entry(paidLoans, 0));
                yVals.add(new Entry(leftLoans, 1));

                // This chart API needs one x value per entry. Empty strings keep the slices
                // unlabeled.
                ArrayList<String> xVals = new ArrayList<>();
                xVals.add("");
                xVals.add("");
                // The data set label is never seen, because the legend is disabled when the chart
                // is configured.
                PieDataSet dataSet = new PieDataSet(yVals, "Election Results");
                dataSet.setColors(colors);
                dataSet.setDrawValues(false);

                // instantiate pie data object now
                PieData data = new PieData(xVals, dataSet);
                data.setDrawValues(false);

                chart.setData(data);

                // invalidate redraws with the new data, and animateX then plays a 2000 ms entry
                // animation.
                chart.invalidate();
                chart.animateX(2000);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cell_dashboard_loan, container, false);
        progressBar = (CircularProgress) rootView.findViewById(R.id.progressbar);
        // Starts hidden; fetchLoanData makes it visible while loading.
        progressBar.setVisibility(View.GONE);
        background = (RelativeLayout) rootView.findViewById(R.id.background);
        payRel = (RelativeLayout) rootView.findViewById(R.id.pay_rel);
        chart = (PieChart) rootView.findViewById(R.id.chart1);
        type = ((AnsarTextView) rootView.findViewById(R.id.type));
        remaining = ((AnsarTextView) rootView.findViewById(R.id.remaining));
        remainingTv = ((AnsarTextView) rootView.findViewById(R.id.remaining_tv));
        totalLoans = ((AnsarTextView) rootView.findViewById(R.id.total_loans));
        totalLoansTv = ((AnsarTextView) rootView.findViewById(R.id.total_loans_tv));
        leftLoans = ((AnsarTextView) rootView.findViewById(R.id.left_loans));
        leftLoansTv = ((AnsarTextView) rootView.findViewById(R.id.left_loans_tv));
        paidLoans = ((AnsarTextView) rootView.findViewById(R.id.paid_loans));
        paidLoansTv = ((AnsarTextView) rootView.findViewById(R.id.paid_loans_tv));
        startDateTv = ((AnsarTextView) rootView.findViewById(R.id.start_date_tv));
        startDate = ((AnsarTextView) rootView.findViewById(R.id.start_date));
        endDateTv = ((AnsarTextView) rootView.findViewById(R.id.end_date_tv));
        endDate = ((AnsarTextView) rootView.findViewById(R.id.endt_date));
        loanPay = (AnsarTextView) rootView.findViewById(R.id.loan_pay);
        // The colors are resolved from theme attributes on each view creation, so the card follows
        // the active theme.
        type.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.blue1));
        remainingTv.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.gray3));
        totalLoansTv.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.gray3));
        leftLoansTv.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.gray3));
        paidLoansTv.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.gray3));
        startDateTv.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.gray3));
        endDateTv.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.gray3));
        remaining.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.gray4));
        totalLoans.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.gray4));
        startDate.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.gray4));
        endDate.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.gray4));
        leftLoans.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.yellow1));
        paidLoans.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.green2));
        loanPay.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.white_text));
        // With extra offsets zeroed, an empty description, a transparent hole of 90 (a percentage
        // of the radius) and no legend, the pie draws as a thin ring around the center text.
        chart.setExtraOffsets(0, 0, 0, 0);
        chart.setDescription("");
        chart.setDrawHoleEnabled(true);
        chart.setHoleColor(getResources().getColor(android.R.color.transparent));

        chart.setHoleRadius(90);
        chart.getLegend().setEnabled(false);
        chart.setCenterTextSize(14);
        chart.setCenterTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.gray4));

        chart.setCenterTextTypeface(AppUtils.getSansTypeface((Context) getActivity()));
        // Tapping a slice shows a toast with a label, a newline, the paid or unpaid total from the
        // loan, and the rial suffix. Index 0 selects the paid total, and any other index the
        // unpaid total.
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

            @Override
            public void onValueSelected(Entry entry, int xIndex, Highlight highlight) {
                String s = "";
                if (entry.getXIndex() == 0) {
                    String totalPaidAmount = loan.getTotalPaidAmount();
                    s += "مبلغ کل پرداخت شده:" + "\n" + totalPaidAmount;
                } else {
                    String totalUnpaidAmount = loan.getTotalUnpaidAmount();
                    s += "مبلغ کل پرداخت نشده:" + "\n" + totalUnpaidAmount;
                }
                s += " " + getString(R.string.rial);
                AppUtils.showMessage(getActivity(), s, Toast.LENGTH_SHORT);
            }

            @Override
            public void onNothingSelected() {

            }
        });
        // The arguments must hold a parcelable "loan". A missing "fetch" flag reads as false.
        loan = getArguments().getParcelable("loan");
        boolean fetch = getArguments().getBoolean("fetch");
        // A null or empty paid count means details were never loaded, so a fetch runs. For
        // example, a count of "" fetches even when fetch is false, while a count of "5" with fetch
        // false displays at once.
        if (loan.getCountOfPaid() == null || loan.getCountOfPaid().length() == 0 || fetch) {
            fetchLoanData();
        } else {
            displayLoan();
        }
        payRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These DAO queries run on the UI thread. Only the first chosen dashboard setting
                // is used, and its number is looked up among deposits.
                List<DashboardSettingRoom> dashboards = HamrahBankAnsarApplication.getInstance().getDatabase().dashboardSettingDao().selectChosenDeposits();
                AppUtils.logDebug("olddashboardsize = " + dashboards.size());
                if (dashboards.size() > 0) {
                    DashboardSettingRoom dashboardSettingRoom = dashboards.get(0);
                    String number = dashboardSettingRoom.getNumber();
                    AppUtils.logDebug("number = " + number);
                    List<DepositRoom> deposits = HamrahBankAnsarApplication.getInstance().getDatabase().depositDao().selectByNumber(number);
                    AppUtils.logDebug("deposits size = " + deposits.size());
                    // When zero or several deposits match, deposit is left as it was. That may be
                    // a deposit picked in an earlier dialog.
                    if (deposits.size() == 1) {
                        deposit = deposits.get(0);
                    }
                }
                // Without any deposit the dialog is not opened, and the user only sees the
                // not-selected error.
                if (deposit == null) {
                    AppUtils.showMessageRes(getActivity(), R.string.error_deposit_not_selected_dashboard, Toast.LENGTH_LONG);
                    return;
                }
                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_dashboard_loan_pay, true);

                AnsarTextView cleardataTitle = dialog.findViewById(R.id.cleardataTitle);
                cleardataTitle.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
                final AnsarButton button = dialog.findViewById(R.id.button);
                button.setIcon(R.drawable.confirm);

                button.setText(getString(R.string.pay));
                AnsarTextView from = dialog.findViewById(R.id.from);
                from.setText(deposit.getNumber());
                final AnsarTextView balance = dialog.findViewById(R.id.balance);
                from.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
                balance.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
                // Snapshot used after the balance fetch to check that the user has not picked
                // another deposit in the meantime.
                final DepositRoom initialDeposit = deposit;
                TaskRunner.executeAsync(new BackgroundTask() {
                    @Override
                    public void run() {
                        try {
                            // If this fetch throws a ServiceException, it is ignored and the
                            // balance field stays blank.
                            BankService.getInstance(getActivity()).fetchBalance(initialDeposit);
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    // Shows the balance only if no other deposit has been picked
                                    // from the choose list since this fetch started.
                                    if (deposit != initialDeposit)
                                        return;
                                    String text = initialDeposit.getAvailableBalance() + " " + "ریال";
                                    balance.setText(text);
                                }
                            });
                        } catch (ServiceException ignored) {
                        }
                    }
                });
                final AnsarTextView to = dialog.findViewById(R.id.depositCurrency);
                // The dialog shows the loan's fixed installment, current installment and penalty,
                // each followed by the rial text.
                String text = loan.getFixedGhest() + " " + "ریال";
                to.setText(text);
                to.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
                final AnsarTextView currentGhest = dialog.findViewById(R.id.current_ghest);
                currentGhest.setText(loan.getCurrentGhest() + " " + "ریال");
                currentGhest.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
                final AnsarTextView penalty = dialog.findViewById(R.id.penalty);
                penalty.setText(loan.getPenalty() + " " + "ریال");
                penalty.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
                final AnsarEditTextView editText = dialog.findViewById(R.id.amount);
                editText.setIcon(R.drawable.amount);
                editText.setHint(getString(R.string.pay_amount));
                // The field takes numbers only and is prefilled with the loan's payable amount.
                // The payment call later strips commas from the amount text.
                editText.enableAmountInput();
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setHumanReadable(true);
                editText.setText(loan.getPayableAmount());
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignores clicks while the button is disabled.
                        if (!button.isEnabled())
                            return;
                        // Only an empty field is rejected here. Any other text goes on to the
                        // confirm dialog.
                        if (editText.getText().length() <= 0) {
                            editText.setError(getString(R.string.error_empty));
                            return;
                        }
                        // The pay button shows its loading state, and AppUtils.dismissDialog is
                        // called before the confirm dialog is created. Cancel and confirm both
                        // restore the icon.
                        button.showLoadingKeepText();
                        AppUtils.dismissDialog(getActivity());
                        final Dialog dialog2 = AppUtils.createDialog(getActivity(), R.layout.dialog_confirm, false);

                        final AnsarTextView fromText = dialog2.findViewById(R.id.fromTextView);
                        final AnsarTextView toText = dialog2.findViewById(R.id.toTextView);
                        final AnsarTextView amount = dialog2.findViewById(R.id.amount);
                        // The confirm dialog shows the current deposit number, the loan number,
                        // and the entered amount with the rial string. The payment call reads
                        // these three views back, so what is shown is what gets sent.
                        fromText.setText(deposit.getNumber());

                        toText.setText(loan.getLoanNumber());
                        amount.setText(editText.getText() + " " + getString(R.string.rial));

                        final AnsarButton returnButton = dialog2.findViewById(R.id.returnButton);
                        returnButton.setText(getString(R.string.cancel));
                        returnButton.setBackground(R.attr.background_rect11);
                        // Cancel dismisses through AppUtils and returns the pay button to its
                        // icon, without calling the service.
                        returnButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppUtils.dismissDialog(getActivity());
                                button.showIcon();
                            }
                        });
                        final AnsarButton submitButton = dialog2.findViewById(R.id.submitButton);
                        submitButton.setText(getString(R.string.confirm));
                        submitButton.setIcon(R.drawable.confirm);
                        submitButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Ignores clicks while the submit button is disabled.
                                if (!submitButton.isEnabled())
                                    return;
                                button.showIcon();
                                submitButton.showLoadingKeepText();
                                TaskRunner.execute(new BackgroundTask() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Runs on a background task. It sends the source
                                            // number, the loan number and the amount text with
                                            // commas removed. Only pair.second is used, as the
                                            // list handed to the share dialog.
                                            Pair pair = BankService.getInstance(getActivity()).payLoan(fromText.getText().toString(), toText.getText().toString(), amount.getText().toString().replaceAll(",", ""));
                                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                                @Override
                                                public void run() {
                                                    submitButton.showIcon();
                                                    returnButton.setEnabled(true);
                                                    Dialog reportDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report3, true);
                                                    AppUtils.setupShareDialog(getActivity(), reportDialog, (List) pair.second);
                                                    // The amount field is cleared only after a
                                                    // successful payment. On failure the entered text
                                                    // remains.
                                                    editText.setText("");
                                                }
                                            });
                                        } catch (final ServiceException e) {
                                            // On failure the submit button is restored and the
                                            // service message shown. The confirm dialog is not
                                            // dismissed here.
                                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                                @Override
                                                public void run() {
                                                    submitButton.showIcon();
                                                    returnButton.setEnabled(true);
                                                    AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
                // Lets the user replace the deposit with one of the chosen deposits loaded from
                // the database.
                final TextView choose = dialog.findViewById(R.id.choose);
                choose.setText(getString(R.string.choose_deposit));
                choose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Dialog d = AppUtils.createDialog(getActivity(), R.layout.dialog_dashboard_choose, true);
                        ListView listView = d.findViewById(R.id.listview);
                        DepositChoiceAdapter adapter = new DepositChoiceAdapter(getActivity(), R.layout.row_spinner2, loadChosenDeposits());
                        listView.setAdapter(adapter);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The deposit field is set before the fetch starts. The captured
                                // picked value lets late results from an earlier pick, or from the
                                // initial fetch, recognize that they are stale and stay off
                                // screen.
                                deposit = (DepositRoom) parent.getItemAtPosition(position);
                                final DepositRoom picked = deposit;
                                from.setText(deposit.getNumber());
                                // The old balance is cleared at once, so the previous deposit's
                                // figure is never shown next to the new number.
                                balance.setText("");
                                TaskRunner.executeAsync(new BackgroundTask() {
                                    @Override
                                    public void run() {
                                        try {
                                            BankService.getInstance(getActivity()).fetchBalance(picked);
                                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Drops the result if another deposit was picked
                                                    // while this fetch ran.
                                                    if (deposit != picked)
                                                        return;
                                                    String text = picked.getAvailableBalance() + " " + "ریال";
                                                    balance.setText(text);
                                                }
                                            });
                                        } catch (final ServiceException e) {
                                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                                @Override
                                                public void run() {
                                                    // An error toast appears only if this deposit is
                                                    // still the selected one.
                                                    if (deposit == picked)
                                                        AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                                }
                                            });
                                        }
                                    }
                                });
                                // Dismisses the choose list through AppUtils right away, without
                                // waiting for the balance fetch.
                                AppUtils.dismissDialog(getActivity());
                            }
                        });
                    }
                });
            }
        });
        // Opens the detail activity with the loan as a parcelable extra and a subtitle string,
        // then applies the enter and exit animations.
        type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LoanDetailTabActivity.class);
                intent.putExtra("loan", (Parcelable) loan);
                intent.putExtra("subtitle", getString(R.string.loan_detail));
                AppUtils.startActivitySafely(getActivity(), intent);
                getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });
        return rootView;
    }
}
