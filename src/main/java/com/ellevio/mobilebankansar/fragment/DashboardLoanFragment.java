/*
 * Shows one loan as a dashboard card with a ring chart of paid versus unpaid installments, and
 * lets the user pay toward it from the one deposit marked as selected in the stored dashboard
 * settings. onCreateView binds and styles the views, reads the Loan from the fragment arguments,
 * and then either draws it at once through fill or first refreshes it through get. get calls the
 * server on a worker thread and then hands off to fill, which posts all view updates to the UI
 * thread. The Loan field is shared by the chart listener, the payment flow and the detail screen,
 * and the server calls update it in place. Paying goes through three dialogs in order: an amount
 * dialog prefilled with installment plus penalty, a confirmation dialog that sends payLoan on a
 * worker thread, and a receipt dialog that can share the result as text.
 */
package com.ellevio.mobilebankansar.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.ellevio.mobilebankansar.Constants;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.ServerCoordinator;
import com.ellevio.mobilebankansar.activity.LoanDetailTabActivity;
import com.ellevio.mobilebankansar.model.DashboardSetting;
import com.ellevio.mobilebankansar.model.Deposit;
import com.ellevio.mobilebankansar.model.Loan;
import com.ellevio.mobilebankansar.other.CustomException;
import com.ellevio.mobilebankansar.utils.CalendarTool;
import com.ellevio.mobilebankansar.utils.PersianReshape;
import com.ellevio.mobilebankansar.utils.Utils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.CircularProgress;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * One loan card. Each instance works on the single Loan passed in its arguments.
 */
public class DashboardLoanFragment extends BaseFragment {
    /**
     * Root of the inflated card layout. onCreateView returns it to the host.
     */
    private View mViewHome;
    private PieChart mChart;
    /**
     * Each value view pairs with a caption view whose name ends in _tv. The captions get one text
     * color and the values another in onCreateView. type shows the loan type and number, and
     * tapping it opens the detail screen.
     */
    private AnsarTextView type, remaining, total_loan, left_loan, paid_loan, remaining_tv, total_loan_tv, left_loan_tv, paid_loan_tv, start_tv, start, end_tv, end, pay;
    /**
     * Spinner shown while get is fetching. At the same time it hides the card body held in
     * background.
     */
    private CircularProgress progress;
    private RelativeLayout pay_rel;
    private RelativeLayout background;
    /**
     * Set from the "loan" argument in onCreateView. getLoanDetail fills it in place, so fill, the
     * chart listener, the payment dialogs and the detail intent all read this one object.
     */
    private Loan loan;

    /**
     * Work must stay in this order: the views are bound before get or fill can touch them, and the
     * chart listener is attached before data arrives. loan is read from the arguments before
     * anything uses it. The click listeners read loan only when tapped, so they can safely be
     * attached after the first draw has been started.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        mViewHome = inflater.inflate(R.layout.cell_dashboard_loan, container, false);
        progress = (CircularProgress) mViewHome.findViewById(R.id.progressbar);
        // Hidden at first. get shows it again when a server refresh is needed.
        progress.setVisibility(View.GONE);
        background = (RelativeLayout) mViewHome.findViewById(R.id.background);
        pay_rel = (RelativeLayout) mViewHome.findViewById(R.id.pay_rel);
        mChart = (PieChart) mViewHome.findViewById(R.id.chart1);
        type = (AnsarTextView) mViewHome.findViewById(R.id.type);
        remaining = (AnsarTextView) mViewHome.findViewById(R.id.remaining);
        remaining_tv = (AnsarTextView) mViewHome.findViewById(R.id.remaining_tv);
        total_loan = (AnsarTextView) mViewHome.findViewById(R.id.total_loans);
        total_loan_tv = (AnsarTextView) mViewHome.findViewById(R.id.total_loans_tv);
        left_loan = (AnsarTextView) mViewHome.findViewById(R.id.left_loans);
        left_loan_tv = (AnsarTextView) mViewHome.findViewById(R.id.left_loans_tv);
        paid_loan = (AnsarTextView) mViewHome.findViewById(R.id.paid_loans);
        paid_loan_tv = (AnsarTextView) mViewHome.findViewById(R.id.paid_loans_tv);
        start_tv = (AnsarTextView) mViewHome.findViewById(R.id.start_date_tv);
        start = (AnsarTextView) mViewHome.findViewById(R.id.start_date);
        end_tv = (AnsarTextView) mViewHome.findViewById(R.id.end_date_tv);
        end = (AnsarTextView) mViewHome.findViewById(R.id.endt_date);
        pay = (AnsarTextView) mViewHome.findViewById(R.id.loan_pay);
        // Caption views share one color. The remaining, total and date values share another. The
        // unpaid and paid counts each get their own color, and the pay label is white.
        type.setTextColor(getResources().getColor(R.color.color1));
        remaining_tv.setTextColor(getResources().getColor(R.color.color14));
        total_loan_tv.setTextColor(getResources().getColor(R.color.color14));
        left_loan_tv.setTextColor(getResources().getColor(R.color.color14));
        paid_loan_tv.setTextColor(getResources().getColor(R.color.color14));
        start_tv.setTextColor(getResources().getColor(R.color.color14));
        end_tv.setTextColor(getResources().getColor(R.color.color14));
        remaining.setTextColor(getResources().getColor(R.color.color16));
        total_loan.setTextColor(getResources().getColor(R.color.color16));
        start.setTextColor(getResources().getColor(R.color.color16));
        end.setTextColor(getResources().getColor(R.color.color16));
        left_loan.setTextColor(getResources().getColor(R.color.color13));
        paid_loan.setTextColor(getResources().getColor(R.color.color8));
        pay.setTextColor(getResources().getColor(android.R.color.white));
        // Zero extra offsets and an empty description make the ring fill the chart view with no
        // text around it.
        mChart.setExtraOffsets(0, 0, 0, 0);
        mChart.setDescription("");
        mChart.setDrawHoleEnabled(true);
        // A 90 percent hole leaves only a thin ring. The hole is transparent so the card
        // background shows through, and the center text is the loan amount set in fill.
        mChart.setHoleColor(getResources().getColor(android.R.color.transparent));
        mChart.setHoleRadius(90f);
        // The legend is turned off, so the data set label given in fill is never drawn.
        mChart.getLegend().setEnabled(false);
        mChart.setCenterTextSize(14f);
        mChart.setCenterTextColor(getResources().getColor(R.color.color16));
        mChart.setCenterTextTypeface(HamrahBankAnsarApplication.getInstance().getTypeface());
        // Tapping a slice shows a toast with a money total rather than the installment count the
        // slice is drawn from. The slice index comes from the x index given to each Entry in fill.
        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(final Entry e, final int dataSetIndex, final Highlight h) {
                String s, pre;
                // x index 0 is the paid slice added first in fill. Any other index, which here can
                // only be 1, is the unpaid slice.
                if (e.getXIndex() == 0) {
                    s = loan.getTotalPaidAmount();
                    pre = "مبلغ کل پرداخت شده:";
                } else {
                    s = loan.getTotalUnpaidAmount();
                    pre = "مبلغ کل پرداخت نشده:";
                }
                // The toast text is the label, a newline, then the amount and the rial string. For
                // example, a paid slice with a total of 5,000,000 shows the paid label above
                // "5,000,000" followed by the rial word.
                s = pre + "\n" + s + " " + getString(R.string.rial);
                Utils.showToast(getActivity(), s, Toast.LENGTH_SHORT);
            }

            @Override
            public void onNothingSelected() {

            }
        });
        // The arguments must hold a "loan" parcelable, or the calls below have nothing to read.
        // "fetch" is false when the arguments do not set it.
        loan = (Loan) getArguments().getParcelable("loan");
        boolean fetch = getArguments().getBoolean("fetch");
        // A loan with no paid count has not been loaded in detail yet, so it is always fetched. A
        // loan that already has counts is fetched only when the caller asks for it with
        // fetch=true. Otherwise it is drawn straight away.
        if (loan.getCountOfPaid() == null || loan.getCountOfPaid().length() == 0) {
            get();
        } else {
            if (!fetch) {
                fill();
            } else {
                get();
            }
        }
        // The pay flow first looks up the source deposit in the local database, and nothing opens
        // unless exactly one deposit is found.
        pay_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RuntimeExceptionDao<DashboardSetting, Integer> dashboardDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDashboardSettingDataDao();
                QueryBuilder<DashboardSetting, Integer> queryBuilder = dashboardDao.queryBuilder();
                Deposit deposit = null;
                try {
                    // Dashboard settings of type "1" that are marked selected. The flow goes on
                    // only when exactly one such row exists. Zero matches or several matches both
                    // leave deposit null.
                    queryBuilder.where().eq("type", "1").and().eq("selected", true);
                    List<DashboardSetting> olddashboards = dashboardDao.query(queryBuilder.prepare());
                    Utils.log("tag", "olddashboardsize = " + olddashboards.size());
                    if (olddashboards.size() == 1) {
                        DashboardSetting dashboardSetting = olddashboards.get(0);
                        String number = dashboardSetting.getNumber();
                        Utils.log("tag", "number = " + number);
                        RuntimeExceptionDao<Deposit, Integer> depositDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDepositDataDao();
                        QueryBuilder<Deposit, Integer> depositqueryBuilder = depositDao.queryBuilder();
                        // The setting stores only the deposit number, so the full Deposit is
                        // looked up by number. Again exactly one match is needed.
                        depositqueryBuilder.where().eq("number", number);
                        List<Deposit> deposits = depositDao.query(depositqueryBuilder.prepare());
                        Utils.log("tag", "deposits size = " + deposits.size());
                        if (deposits.size() == 1)
                            deposit = deposits.get(0);
                    }
                } catch (SQLException e) {
                    // A query failure is only logged. deposit stays null and the user sees the
                    // not-selected toast below.
                    e.printStackTrace();
                }
                // The same toast covers no selected setting, several of them, or no single
                // matching deposit.
                if (deposit == null) {
                    Utils.showToast(getActivity(), R.string.error_deposit_not_selected_dashboard, Toast.LENGTH_LONG);
                } else {
                    {
                        // A final copy is needed because the balance thread and the nested click
                        // listeners capture it.
                        final Deposit fromDepositt = deposit;
                        final Dialog view = new Dialog(getActivity(), R.style.Theme_Dialog);
                        view.setContentView(R.layout.dialog_dashboard_loan_pay);
                        view.setCancelable(true);
                        // The dialog is shown only while the activity is alive. The window setup
                        // below still runs either way.
                        if (getActivity() != null && !getActivity().isFinishing())
                            view.show();
                        view.getWindow().setLayout(Utils.dp2px(getActivity()), WindowManager.LayoutParams.WRAP_CONTENT);
                        view.getWindow().setGravity(Gravity.CENTER);
                        AnsarTextView titleTitle = (AnsarTextView) view.findViewById(R.id.cleardataTitle);
                        titleTitle.setTextColor(getResources().getColor(android.R.color.black));
                        final AnsarButton button = (AnsarButton) view.findViewById(R.id.button);
                        button.setIcon(R.drawable.confirm);
                        button.setText(getString(R.string.pay));
                        final AnsarTextView from = (AnsarTextView) view.findViewById(R.id.from);
                        from.setText(fromDepositt.getNumber());
                        final AnsarTextView balance = (AnsarTextView) view.findViewById(R.id.balance);
                        from.setTextColor(getResources().getColor(android.R.color.black));
                        balance.setTextColor(getResources().getColor(android.R.color.black));

                        // In internet mode the balance is refreshed on a worker thread before it
                        // is shown. The code reads it back from the same Deposit object, so it
                        // relies on getDepositBalance storing the result there. In other modes the
                        // locally stored balance is shown right away.
                        if (Constants.CONNECTION_MODE == Constants.ConnectionMode.INTERNET) {
                            Thread r = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked before the call and again after it, because the
                                    // fragment can detach while the request is running.
                                    if (getActivity() != null) {
                                        try {
                                            ServerCoordinator.getInstance(getActivity()).getDepositBalance(fromDepositt);
                                            if (getActivity() != null) {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override public void run() {
                                                        String txt = fromDepositt.getAvailableBalance();
                                                        txt += " ریال";
                                                        balance.setText(txt);
                                                    }
                                                });
                                            }
                                        } catch (CustomException r) {
                                            //NOTHING
                                        }
                                    }
                                }
                            });
                            r.start();
                        } else {
                            String txt = fromDepositt.getAvailableBalance();
                            txt += " ریال";
                            balance.setText(txt);
                        }
                        AnsarTextView piece = (AnsarTextView) view.findViewById(R.id.depositCurrency);
                        // The installment amount and the penalty are shown as the loan holds them,
                        // each followed by the rial word.
                        piece.setText(loan.getPiece() + " ریال");
                        piece.setTextColor(getResources().getColor(android.R.color.black));
                        AnsarTextView penalty = (AnsarTextView) view.findViewById(R.id.penalty);
                        penalty.setText(loan.getPenalty() + " ریال");
                        penalty.setTextColor(getResources().getColor(android.R.color.black));
                        final AnsarEditTextView amount_ = (AnsarEditTextView) view.findViewById(R.id.amount);
                        amount_.setIcon(R.drawable.amount);
                        amount_.setHint(getString(R.string.pay_amount));
                        amount_.setAmount();
                        amount_.setInputType(InputType.TYPE_CLASS_NUMBER);
                        amount_.setHumanReadable(true);
                        // Prefills the amount with installment plus penalty. The cast to long
                        // makes the sum use long arithmetic, so two large int values do not wrap
                        // around. For example, 1500000 and 20000 give "1520000". If either value
                        // fails to parse, the field is left empty and the user must type an
                        // amount.
                        try {
                            String spiece = Utils.clear(loan.getPiece());
                            int ipeice = Integer.parseInt(spiece);
                            String spenalty = Utils.clear(loan.getPenalty());
                            int ipenalty = Integer.parseInt(spenalty);
                            amount_.setText("" + ((long) ipeice + ipenalty));
                        } catch (Exception e) {
                            //NOTHING
                        }
                        // Pressing the button closes this dialog and opens the confirmation
                        // dialog. The money is sent only from that second dialog.
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The isEnabled check together with disable() turns away repeat
                                // taps until the confirmation dialog gives the button back.
                                if (button.isEnabled()) {
                                    // Only an empty field is stopped here. The number input type
                                    // set above limits what can be typed.
                                    if (amount_.getText().length() <= 0) {
                                        amount_.setError(getString(R.string.error_empty));
                                    } else {
                                        button.disable();
                                        view.dismiss();
                                        // From here on, the name view means the confirmation
                                        // dialog, not the pay dialog dismissed just above.
                                        final Dialog view = new Dialog(getActivity(), R.style.Theme_Dialog);
                                        view.setContentView(R.layout.dialog_confirm);
                                        // Not cancelable, so the dialog can close only through the
                                        // cancel or confirm buttons, or through the success path.
                                        view.setCancelable(false);
                                        if (getActivity() != null && !getActivity().isFinishing())
                                            view.show();
                                        view.getWindow().setLayout(Utils.dp2px(getActivity()), WindowManager.LayoutParams.WRAP_CONTENT);
                                        view.getWindow().setGravity(Gravity.CENTER);
                                        final AnsarTextView fromTextView = (AnsarTextView) view.findViewById(R.id.fromTextView);
                                        final AnsarTextView toTextView = (AnsarTextView) view.findViewById(R.id.toTextView);
                                        final AnsarTextView amounttv = (AnsarTextView) view.findViewById(R.id.amount);
                                        // These three views are also the source of the payLoan
                                        // arguments and of the receipt and share text, so the
                                        // values the user confirms are the values sent.
                                        fromTextView.setText(fromDepositt.getNumber());
                                        toTextView.setText(loan.getLoanNumber());
                                        amounttv.setText(amount_.getText() + " " + getString(R.string.rial));
                                        final AnsarButton returnButton = (AnsarButton) view.findViewById(R.id.returnButton);
                                        returnButton.setText(getString(R.string.cancel));
                                        returnButton.setBackground(R.drawable.background_rect11);
                                        // Cancel closes the confirmation and re-enables the pay
                                        // button. The pay dialog stays dismissed.
                                        returnButton.setOnClickListener(new View.OnClickListener() {
                                            @Override public void onClick(View v) {
                                                view.dismiss();
                                                button.enable();
                                            }
                                        });
                                        final AnsarButton refresh = (AnsarButton) view.findViewById(R.id.submitButton);
                                        refresh.setText(getString(R.string.confirm));
                                        refresh.setIcon(R.drawable.confirm);
                                        refresh.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // refresh is disabled while the request is running,
                                                // so repeat taps are ignored. Both the success path
                                                // and the error path enable it again. The pay button
                                                // is enabled as soon as the request starts.
                                                if (refresh.isEnabled()) {
                                                    button.enable();
                                                    refresh.disable();
                                                    Thread t = new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                // The request uses the source deposit number, the
                                                                // loan number and the confirmed amount text with its
                                                                // commas removed.
                                                                final String[] result = ServerCoordinator.getInstance(getActivity()).payLoan(fromTextView.getText().toString(), toTextView.getText().toString(), amounttv.getText().toString().replaceAll(",", ""));
                                                                // If the fragment has detached by the time the reply
                                                                // arrives, the result is dropped and no dialog or
                                                                // toast appears.
                                                                if (getActivity() != null)
                                                                    getActivity().runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            refresh.enable();
                                                                            returnButton.setEnabled(true);
                                                                            Utils.showToast(getActivity(), R.string.success_transaction, Toast.LENGTH_SHORT);
                                                                            // On success the confirmation dialog is replaced by
                                                                            // a receipt dialog. The name view again means the
                                                                            // newest dialog inside this block.
                                                                            view.dismiss();
                                                                            final Dialog view = new Dialog(getActivity(), R.style.Theme_Dialog);
                                                                            view.setContentView(R.layout.dialog_report2);
                                                                            view.setCancelable(true);
                                                                            if (getActivity() != null && !getActivity().isFinishing())
                                                                                view.show();
                                                                            view.getWindow().setLayout(Utils.dp2px(getActivity()), WindowManager.LayoutParams.WRAP_CONTENT);
                                                                            view.getWindow().setGravity(Gravity.CENTER);
                                                                            AnsarTextView bodyTextView = (AnsarTextView) view.findViewById(R.id.transaction_desc);
                                                                            AnsarTextView date = (AnsarTextView) view.findViewById(R.id.date_tv);
                                                                            AnsarTextView amount = (AnsarTextView) view.findViewById(R.id.amount_tv);
                                                                            // The receipt time is the device's current time when
                                                                            // the receipt is drawn, not a time taken from the
                                                                            // reply.
                                                                            date.setText(new CalendarTool().getIranianDateTime());
                                                                            // All non-digits are removed before formatting,
                                                                            // which drops the commas, the space and the rial
                                                                            // word. For example, "1,520,000" followed by the
                                                                            // rial word becomes "1520000", and amountFormater
                                                                            // then formats that.
                                                                            amount.setText(Utils.amountFormater(amounttv.getText().toString().replaceAll(",", "").replaceAll("[^\\d]", "")) + " ریال");
                                                                            AnsarButton share = (AnsarButton) view.findViewById(R.id.share);
                                                                            share.setIcon(R.drawable.share);
                                                                            share.setText(getString(R.string.share));
                                                                            share.setBackground(R.drawable.background_rect9);
                                                                            String s = getString(R.string.success_transaction);
                                                                            // payLoan's result must hold at least four elements.
                                                                            // Index 3 is read here, and indexes 2 and 3 are read
                                                                            // when sharing.
                                                                            s += String.format("\n شماره پیگیری: %s", result[3]);
                                                                            bodyTextView.setText(s);
                                                                            // The listener returns true for every key, so it
                                                                            // consumes all keys while the receipt is open. Back
                                                                            // closes the receipt.
                                                                            view.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                                                                @Override
                                                                                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                                                                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                                                        view.dismiss();
                                                                                    }
                                                                                    return true;
                                                                                }
                                                                            });
                                                                            share.setOnClickListener(new View.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(View v) {
                                                                                    // Each label taken from resources goes through
                                                                                    // PersianReshape before it is joined to the values.
                                                                                    // Then come the source deposit, the loan number, the
                                                                                    // digits-only amount, the success line, result[3],
                                                                                    // result[2] and the current date and time.
                                                                                    String shareMessage = PersianReshape.reshape(getString(R.string.report_loan_other));
                                                                                    shareMessage += "\n" + PersianReshape.reshape(getString(R.string.report_deposite_number)) + "\n" + fromTextView.getText().toString();
                                                                                    shareMessage += "\n" + PersianReshape.reshape(getString(R.string.report_to)) + toTextView.getText().toString();
                                                                                    shareMessage += "\n" + PersianReshape.reshape(getString(R.string.report_amount)) + Utils.amountFormater(amounttv.getText().toString().replaceAll(",", "").replaceAll("[^\\d]", ""));
                                                                                    shareMessage += "\n" + getString(R.string.success_transaction);
                                                                                    shareMessage += "\n" + String.format(" شماره پیگیری: %s", result[3]);
                                                                                    shareMessage += "\n" + String.format(" عنوان مستند: %s", result[2]);
                                                                                    shareMessage += "\n" + new CalendarTool().getIranianDateTime();
                                                                                    // Passes the built text to Utils.shareTextUrl with
                                                                                    // the report string as title, then closes the
                                                                                    // receipt.
                                                                                    Utils.shareTextUrl(getActivity(), getString(R.string.report), shareMessage);
                                                                                    view.dismiss();
                                                                                }
                                                                            });
                                                                            // Clears the amount field of the dismissed pay
                                                                            // dialog after a successful payment.
                                                                            amount_.setText("");
                                                                        }
                                                                    });
                                                            } catch (final CustomException e) {
                                                                if (getActivity() != null)
                                                                    getActivity().runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            refresh.enable();
                                                                            returnButton.setEnabled(true);
                                                                            Utils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                                                        }
                                                                    });
                                                            }
                                                        }
                                                    });
                                                    t.start();
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });

        // Tapping the title opens the detail screen with the current Loan object and a subtitle.
        // It reflects whatever get has filled in so far.
        type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(getActivity(), LoanDetailTabActivity.class);
                intent.putExtra("loan", (Parcelable) loan);
                intent.putExtra("subtitle", getString(R.string.loan_detail));
                startActivity(intent);
            }
        });

        return mViewHome;
    }

    /**
     * Shows the spinner, fetches the loan on a worker thread, and then always calls fill. On
     * failure, fill draws whatever fields the loan already holds, after a toast with the error.
     */
    private void get() {
        progress.setVisibility(View.VISIBLE);
        background.setVisibility(View.INVISIBLE);
        Thread r = new Thread(new Runnable() {
            @Override
            public void run() {
                // If the fragment has already detached when the thread starts, nothing is fetched,
                // fill is not called and the spinner stays visible.
                if (getActivity() != null) {
                    try {
                        // getLoanDetail fills the shared loan in place. That is why fill can read
                        // the fresh values from the field without a return value.
                        ServerCoordinator.getInstance(getActivity()).getLoanDetail(loan);
                    } catch (final CustomException e) {
                        e.printStackTrace();
                        if (getActivity() != null)
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() != null)
                                        Utils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                }
                            });
                    }
                    // Runs after both outcomes. fill moves itself onto the UI thread, so calling
                    // it from this worker thread works.
                    fill();
                }
            }
        });
        r.start();
    }

    /**
     * Posts all view updates to the UI thread. It does nothing if the fragment has no activity,
     * which also covers the call made from get's worker thread after a detach.
     */
    private void fill() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Swaps the spinner back to the card body that get hid.
                    progress.setVisibility(View.INVISIBLE);
                    background.setVisibility(View.VISIBLE);
                    // The title is the loan type and loan number joined by a space.
                    String types = loan.getType() + " " + loan.getLoanNumber();
                    type.setText(types);
                    remaining.setText(loan.getTotalUnpaidAmount());
                    total_loan.setText(loan.getPayNumber());
                    left_loan.setText(loan.getCountOfUnpaid());
                    paid_loan.setText(loan.getCountOfPaid());
                    mChart.setCenterText(loan.getAmount());
                    start.setText(loan.getBeginDate());
                    end.setText(loan.getEndDate());
                    // Both counts start at 0 and are parsed in order. If the paid count fails to
                    // parse, both stay 0 and the ring is empty. If only the unpaid count fails,
                    // paid keeps its value and unpaid stays 0.
                    float paid = 0, unpaid = 0;
                    try {
                        paid = Float.parseFloat(loan.getCountOfPaid());
                        unpaid = Float.parseFloat(loan.getCountOfUnpaid());
                    } catch (Exception e) {
                        //NOTHING
                    }
                    // The first color goes to the paid slice and the second to the unpaid slice,
                    // matching the order of the entries below.
                    ArrayList<Integer> colors = new ArrayList<>();
                    colors.add(Color.rgb(29, 186, 167));
                    colors.add(Color.rgb(254, 201, 1));
                    ArrayList<Entry> yVals1 = new ArrayList<>();
                    // The x indexes 0 and 1 are what the slice listener in onCreateView tests. For
                    // example, 12 paid and 24 unpaid installments draw slices of one third and two
                    // thirds.
                    yVals1.add(new Entry(paid, 0));
                    yVals1.add(new Entry(unpaid, 1));
                    // One empty x label per entry, so the slices carry no text. The two lists must
                    // stay the same length.
                    ArrayList<String> xVals = new ArrayList<>();
                    xVals.add("");
                    xVals.add("");
                    PieDataSet dataSet = new PieDataSet(yVals1, "Election Results");
                    dataSet.setColors(colors);
                    // Values are hidden both on the data set and on the whole data, so the slices
                    // carry no numbers. Totals appear only in the tap toast.
                    dataSet.setDrawValues(false);
                    PieData data = new PieData(xVals, dataSet);
                    data.setDrawValues(false);
                    mChart.setData(data);
                    // invalidate redraws with the new data, and animateX plays the ring in over
                    // 2000 milliseconds.
                    mChart.invalidate();
                    mChart.animateX(2000);
                }
            });
        }
    }
}
