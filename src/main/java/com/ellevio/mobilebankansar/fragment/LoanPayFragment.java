/*
 * Runs the loan repayment screen: it shows the loan taken from the host activity, fills the amount
 * field with installment plus penalty, and lets the user choose a source deposit from the locally
 * stored chosen deposits. Picking a deposit shows its withdrawable balance, fetched from the
 * server first when in internet mode. Pressing the button opens a confirmation dialog; confirming
 * calls payLoan on a background thread, and on success a report dialog with a share action is
 * shown. The main button, the dialog's confirm button and the cancel button pass enabled state
 * among themselves so that one payment request is in flight at a time.
 */
package com.ellevio.mobilebankansar.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ellevio.mobilebankansar.Constants;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.ServerCoordinator;
import com.ellevio.mobilebankansar.activity.LoanDetailTabActivity;
import com.ellevio.mobilebankansar.adapter.DepositAdapter;
import com.ellevio.mobilebankansar.model.Deposit;
import com.ellevio.mobilebankansar.model.Loan;
import com.ellevio.mobilebankansar.other.CustomException;
import com.ellevio.mobilebankansar.utils.CalendarTool;
import com.ellevio.mobilebankansar.utils.PersianReshape;
import com.ellevio.mobilebankansar.utils.Utils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.List;

/**
 * Loan pay page
 */
public class LoanPayFragment extends BaseFragment {
    private AnsarSpinnerView fromDeposit;
    /**
     * The field names do not match their content: reload puts the customer name in accountNo, the
     * loan number in balanceCache, the installment in depositCurrency and the penalty in penalty.
     */
    private AnsarTextView accountNo, depositCurrency, penalty, balanceCache;
    private AnsarEditTextView amount;
    private AnsarButton button;
    /**
     * Set only by reload from the host activity; the confirmation dialog reads its loan number as
     * the payment destination, so reload must run before the button can be used.
     */
    private Loan loan;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_loan_pay, container, false);
        balanceCache = (AnsarTextView) view.findViewById(R.id.balanceCache);
        accountNo = (AnsarTextView) view.findViewById(R.id.accountNo);
        depositCurrency = (AnsarTextView) view.findViewById(R.id.depositCurrency);
        penalty = (AnsarTextView) view.findViewById(R.id.penalty);
        fromDeposit = (AnsarSpinnerView) view.findViewById(R.id.deposit_spinner);
        amount = (AnsarEditTextView) view.findViewById(R.id.amount);
        button = (AnsarButton) view.findViewById(R.id.button);


        amount.setIcon(R.drawable.amount);
        amount.setHint(getString(R.string.pay_amount));
        amount.setAmount();
        amount.setInputType(InputType.TYPE_CLASS_NUMBER);
        amount.setHumanReadable(true);


        accountNo.setTextColor(getResources().getColor(android.R.color.black));
        balanceCache.setTextColor(getResources().getColor(android.R.color.black));
        depositCurrency.setTextColor(getResources().getColor(android.R.color.black));
        penalty.setTextColor(getResources().getColor(android.R.color.black));


        // Must run after the views above are bound, because reload writes into accountNo,
        // balanceCache, depositCurrency, penalty and amount.
        reload();


        fromDeposit.setIcon(R.drawable.deposite_detail_number);
        fromDeposit.setText(getString(R.string.from_deposit));
        fromDeposit.setNumber();

        RuntimeExceptionDao<Deposit, Integer> depositDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDepositDataDao();
        // Only deposits flagged "choosen" in the local database can be a payment source; the same
        // list feeds the spinner below.
        List<Deposit> oldDeposits = depositDao.queryForEq("choosen", true);
        // With no chosen deposit, a dialog asks the user to pick deposits; "yes" opens the
        // deposits tab screen, "no" just closes it. The spinner is still built below over the
        // empty list.
        if (oldDeposits.size() == 0 && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Dialog view = new Dialog(getActivity(), R.style.Theme_Dialog);
                    view.setContentView(R.layout.dialog_delete);
                    view.setCancelable(true);
                    if (getActivity() != null && !getActivity().isFinishing())
                        view.show();
                    // The window is sized after show() so the layout applies to the visible
                    // dialog; the width comes from Utils.dp2px and the height wraps the content.
                    view.getWindow().setLayout(Utils.dp2px(getActivity()), WindowManager.LayoutParams.WRAP_CONTENT);
                    view.getWindow().setGravity(Gravity.CENTER);


                    final AnsarTextView title = (AnsarTextView) view.findViewById(R.id.delete_title);
                    title.setText(getString(R.string.no_deposit_title));

                    final AnsarTextView desc = (AnsarTextView) view.findViewById(R.id.delete_desc);
                    desc.setText(getString(R.string.deposit_select));

                    final AnsarTextView yes = (AnsarTextView) view.findViewById(R.id.yes);
                    yes.setTextColor(getResources().getColor(R.color.color8));
                    final AnsarTextView no = (AnsarTextView) view.findViewById(R.id.no);
                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            view.dismiss();
                            DepositsTabFragment depositsTabFragment = new DepositsTabFragment();
                            Bundle arg = new Bundle();
                            // The deposits tab screen receives position 2 as its start tab and is
                            // opened through fragmentTransaction from BaseFragment.
                            arg.putInt("position", 2);
                            depositsTabFragment.setArguments(arg);
                            fragmentTransaction(depositsTabFragment, getString(R.string.deposits));
                        }
                    });

                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            view.dismiss();
                        }
                    });

                }
            });
        }


        // The adapter wraps the possibly empty list; selecting index 0 only when it has items
        // avoids an invalid selection on an empty spinner.
        final DepositAdapter depositAdapter = new DepositAdapter(getActivity(), R.layout.row_spinner, oldDeposits, null);
        fromDeposit.setAdapter(depositAdapter);
        if (depositAdapter.getCount() > 0) {
            fromDeposit.setSelection(0);
        }
        // Every selection updates the spinner's info line with the deposit's withdrawable balance
        // in rials.
        fromDeposit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Object o = parent.getItemAtPosition(position);
                if (o instanceof Deposit) {
                    final Deposit deposit = (Deposit) o;
                    // In internet mode the balance is refreshed from the server on a worker
                    // thread, and the label is built from deposit.getAvailableBalance() only after
                    // that call returns, on the UI thread. A CustomException is swallowed, which
                    // leaves the previous label in place. In other modes the stored balance is
                    // shown at once.
                    if (Constants.CONNECTION_MODE == Constants.ConnectionMode.INTERNET) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // getActivity() is checked before and after the network call
                                // because the fragment can be detached while the request runs.
                                if (getActivity() != null)
                                    try {
                                        ServerCoordinator.getInstance(getActivity()).getDepositBalance(deposit);
                                        if (getActivity() != null)
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    String txt = "موجودی قابل برداشت: ";
                                                    txt += deposit.getAvailableBalance();
                                                    txt += " ریال";
                                                    fromDeposit.setInfo(txt);
                                                }
                                            });


                                    } catch (CustomException ignored) {
                                    }
                            }
                        }).start();

                    } else {

                        String txt = "موجودی قابل برداشت: ";
                        txt += deposit.getAvailableBalance();
                        txt += " ریال";
                        fromDeposit.setInfo(txt);

                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        button.setIcon(R.drawable.confirm);
        button.setText(getString(R.string.confirm_destination));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isEnabled check ignores taps while a confirmation is pending. disable()
                // below holds the button off until one of three paths turns it back on: a missing
                // deposit, cancel, or confirm.
                if (button.isEnabled()) {

                    // An empty amount only shows an error on the field; no dialog is opened and
                    // the button stays enabled.
                    if (amount.getText().length() <= 0) {

                        amount.setError(getString(R.string.error_empty));

                    } else {

                        button.disable();

                        final Dialog view = new Dialog(getActivity(), R.style.Theme_Dialog);
                        view.setContentView(R.layout.dialog_confirm);
                        // The dialog cannot be dismissed by touching outside or pressing back, so
                        // it closes only through cancel, confirm, or the missing-deposit path,
                        // each of which re-enables the main button.
                        view.setCancelable(false);
                        if (getActivity() != null && !getActivity().isFinishing())
                            view.show();
                        view.getWindow().setLayout(Utils.dp2px(getActivity()), WindowManager.LayoutParams.WRAP_CONTENT);
                        view.getWindow().setGravity(Gravity.CENTER);


                        final AnsarTextView fromTextView = (AnsarTextView) view.findViewById(R.id.fromTextView);
                        final AnsarTextView toTextView = (AnsarTextView) view.findViewById(R.id.toTextView);
                        final AnsarTextView amounttv = (AnsarTextView) view.findViewById(R.id.amount);

                        // getSelectedItem() is null when the spinner has no deposits. In that case
                        // the dialog already shown is closed, the button is re-enabled and a toast
                        // asks for a deposit.
                        Deposit deposit = (Deposit) fromDeposit.getSelectedItem();
                        if (deposit == null) {
                            view.dismiss();
                            button.enable();
                            Utils.showToast(getActivity(), R.string.deposit_select, Toast.LENGTH_SHORT);
                            return;
                        }

                        fromTextView.setText(deposit.getNumber());
                        toTextView.setText(loan.getLoanNumber());
                        // The amount shown keeps the field's grouping commas plus the rial label,
                        // for example "520,000 " followed by the rial string; later steps strip
                        // this text back to digits.
                        amounttv.setText(amount.getText() + " " + getString(R.string.rial));


                        final AnsarButton returnButton = (AnsarButton) view.findViewById(R.id.returnButton);
                        returnButton.setText(getString(R.string.cancel));
                        returnButton.setBackground(R.drawable.background_rect11);
                        returnButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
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
                                // The refresh flag blocks repeated confirms. The main button is
                                // re-enabled here because the confirmation dialog stays on top
                                // until the request finishes.
                                if (refresh.isEnabled()) {
                                    button.enable();
                                    refresh.disable();


                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // The source, destination and amount are read back
                                                // from the confirmation dialog's text views, not
                                                // from the spinner or the input field; commas are
                                                // removed from the amount before sending.
                                                final String[] result = ServerCoordinator.getInstance(getActivity()).
                                                        payLoan(fromTextView.getText().toString(), toTextView.getText().toString(), amounttv.getText().toString().replaceAll(",", ""));
                                                if (getActivity() != null)
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {

                                                            // Closes the confirmation dialog, then builds a new
                                                            // report dialog. The local name view now refers to
                                                            // that report dialog, not the confirmation one.
                                                            view.dismiss();
                                                            Utils.showToast(getActivity(), R.string.success_transaction, Toast.LENGTH_SHORT);


                                                            final Dialog view = new Dialog(getActivity(), R.style.Theme_Dialog);
                                                            view.setContentView(R.layout.dialog_report2);
                                                            view.setCancelable(true);
                                                            if (getActivity() != null && !getActivity().isFinishing())
                                                                view.show();
                                                            view.getWindow().setLayout(Utils.dp2px(getActivity()), WindowManager.LayoutParams.WRAP_CONTENT);
                                                            view.getWindow().setGravity(Gravity.CENTER);


                                                            final AnsarTextView bodyTextView = (AnsarTextView) view.findViewById(R.id.transaction_desc);
                                                            final AnsarTextView date = (AnsarTextView) view.findViewById(R.id.date_tv);
                                                            final AnsarTextView amount = (AnsarTextView) view.findViewById(R.id.amount_tv);
                                                            date.setText(new CalendarTool().getIranianDateTime());
                                                            // Both replaceAll calls reduce the confirmation text
                                                            // to digits before formatting again. For example,
                                                            // "520,000" plus the rial label becomes "520000",
                                                            // which is then passed to amountFormater.
                                                            amount.setText(Utils.amountFormater(amounttv.getText().toString().replaceAll(",", "").replaceAll("[^\\d]", "")) + " ریال");

                                                            final AnsarButton share = (AnsarButton) view.findViewById(R.id.share);
                                                            share.setIcon(R.drawable.share);
                                                            share.setText(getString(R.string.share));
                                                            share.setBackground(R.drawable.background_rect9);

                                                            String s = getString(R.string.success_transaction);
                                                            // The on-screen report shows result[2] as the
                                                            // tracking number, while the share text below uses
                                                            // result[3] and result[2]. The server result must
                                                            // therefore have at least four elements, or this
                                                            // runnable throws.
                                                            s += String.format("\n شماره پیگیری: %s", result[2]);
                                                            bodyTextView.setText(s);

                                                            // Returning true consumes every key event; back
                                                            // closes the report, and any other key is swallowed.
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


                                                                    // The Persian labels pass through PersianReshape
                                                                    // before sharing; the success text and the formatted
                                                                    // date are appended as they are.
                                                                    String shareMessage = PersianReshape.reshape(getString(R.string.report_loan_other));
                                                                    shareMessage += "\n" + PersianReshape.reshape(getString(R.string.report_deposite_number)) + "\n" + fromTextView.getText().toString();
                                                                    shareMessage += "\n" + PersianReshape.reshape(getString(R.string.report_to)) + toTextView.getText().toString();
                                                                    shareMessage += "\n" + PersianReshape.reshape(getString(R.string.report_amount)) + Utils.amountFormater(amounttv.getText().toString().replaceAll(",", "").replaceAll("[^\\d]", ""));
                                                                    shareMessage += "\n" + getString(R.string.success_transaction);
                                                                    shareMessage += "\n" + String.format(" شماره پیگیری: %s", result[3]);
                                                                    shareMessage += "\n" + String.format(" عنوان مستند: %s", result[2]);
                                                                    shareMessage += "\n" + new CalendarTool().getIranianDateTime();
                                                                    Utils.shareTextUrl(getActivity(), getString(R.string.report), shareMessage);
                                                                    view.dismiss();

                                                                }
                                                            });
                                                            // Qualified with LoanPayFragment.this because a
                                                            // local variable named amount shadows the field.
                                                            // This clears the input after a successful payment.
                                                            LoanPayFragment.this.amount.setText("");

                                                        }
                                                    });
                                            } catch (final CustomException e) {
                                                // On failure the confirmation dialog stays open with
                                                // its cancel and confirm buttons enabled and the
                                                // server message shown in a long toast, so the user
                                                // can retry or cancel.
                                                if (getActivity() != null)
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {

                                                            returnButton.setEnabled(true);

                                                            Utils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);

                                                            refresh.enable();

                                                        }
                                                    });
                                            }
                                        }
                                    }).start();


                                }
                            }
                        });


                    }

                }
            }
        });
        return view;
    }

    /**
     * Must be called while hosted by LoanDetailTabActivity, since the cast fails under any other
     * activity. The customer name comes from shared preferences and defaults to an empty string
     * when missing.
     */
    public void reload() {
        loan = ((LoanDetailTabActivity) getActivity()).getLoan();
        SharedPreferences pref = ServerCoordinator.getInstance(getActivity()).getSharedPreferences();
        final String customer_name = pref.getString("CUSTOMER_NAME", "");


        accountNo.setText(customer_name);
        balanceCache.setText(loan.getLoanNumber());

        // Installment and penalty are shown as stored, with the rial suffix appended.
        depositCurrency.setText(loan.getPiece() + " ریال");
        penalty.setText(loan.getPenalty() + " ریال");

        // Prefills the amount with installment plus penalty after Utils.clear. For example, 500000
        // and 20000 give 520000, and the field then shows amountFormater("520000"). If either
        // value does not parse as a long, the catch leaves the field as it was.
        try {
            String spiece = Utils.clear(loan.getPiece());
            long ipeice = Long.parseLong(spiece);
            String spenalty = Utils.clear(loan.getPenalty());
            long ipenalty = Long.parseLong(spenalty);
            amount.setText(ipeice + ipenalty + "");
            amount.setText(Utils.amountFormater(ipeice + ipenalty + ""));
        } catch (Exception e) {

        }


    }

}
