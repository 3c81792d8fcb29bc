/*
 * Builds a form for paying a loan from one of the user's chosen deposits: the user enters a loan
 * number and an amount, picks a source deposit, and confirms. onCreateView wires the views and
 * fills the deposit spinner from locally stored deposits flagged as chosen. When there are none,
 * it offers a prompt that leads to the deposits screen. Selecting a deposit shows its available
 * balance, which is fetched from the server first in INTERNET mode. Confirming runs two server
 * steps on background threads: the loan owner's name is fetched and shown in a confirmation
 * dialog, then payLoan is called and a receipt dialog with a share option follows, each result
 * posted back through runOnUiThread only while an activity is attached.
 */
package com.ellevio.mobilebankansar.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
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
import com.ellevio.mobilebankansar.adapter.DepositAdapter;
import com.ellevio.mobilebankansar.model.Deposit;
import com.ellevio.mobilebankansar.other.CustomException;
import com.ellevio.mobilebankansar.utils.CalendarTool;
import com.ellevio.mobilebankansar.utils.PersianReshape;
import com.ellevio.mobilebankansar.utils.Utils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarDepositLoanEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.List;

/**
 * Single-screen loan payment form; all state lives in the four view fields below and in the
 * dialogs created from their listeners.
 */
public class LoanOtherPayFragment extends BaseFragment {

    /**
     * Loan number input; its getValue is read on submit and again when filling the confirmation
     * dialog, and a null value makes the confirm button do nothing.
     */
    private AnsarDepositLoanEditTextView loan_number;
    /**
     * Spinner of Deposit objects; the selected one is the payment source and its number is copied
     * into the confirmation dialog.
     */
    private AnsarSpinnerView fromDeposit;
    /**
     * Amount input; its raw text is copied into the confirmation dialog, and that dialog text, not
     * this field, is what payLoan later receives.
     */
    private AnsarEditTextView amount;
    /**
     * Confirm button; it is disabled while the owner lookup runs, so taps in that window return
     * early through the isEnabled check.
     */
    private AnsarButton button;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view itself.
        View view = inflater.inflate(R.layout.fragment_loan_other_pay, container, false);
        loan_number = (AnsarDepositLoanEditTextView) view.findViewById(R.id.loan_number);
        fromDeposit = (AnsarSpinnerView) view.findViewById(R.id.deposit_spinner);
        amount = (AnsarEditTextView) view.findViewById(R.id.amount);
        button = (AnsarButton) view.findViewById(R.id.button);

        loan_number.setIcon(R.drawable.loan_detail);
        loan_number.setText(getString(R.string.loan_number));


        amount.setIcon(R.drawable.amount);
        amount.setHint(getString(R.string.pay_amount));
        // Configures the amount field for whole numbers shown in readable form, so its text may
        // carry grouping commas that later steps strip.
        amount.setAmount();
        amount.setInputType(InputType.TYPE_CLASS_NUMBER);
        amount.setHumanReadable(true);

        fromDeposit.setIcon(R.drawable.deposite_detail_number);
        fromDeposit.setText(getString(R.string.from_deposit));
        fromDeposit.setNumber();

        // Only deposits stored with the "choosen" column set to true become source options; an
        // empty result leaves the spinner empty and triggers the prompt below.
        RuntimeExceptionDao<Deposit, Integer> depositDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDepositDataDao();
        List<Deposit> oldDeposits = depositDao.queryForEq("choosen", true);

        // getActivity is checked because the prompt needs an activity for the dialog, resources
        // and navigation.
        if (oldDeposits.size() == 0 && getActivity() != null) {
            // onCreateView already runs on the UI thread, so posting here queues the prompt to
            // appear after the current work finishes.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Dialog view1 = new Dialog(getActivity(), R.style.Theme_Dialog);
                    view1.setContentView(R.layout.dialog_delete);
                    view1.setCancelable(true);
                    // The dialog is shown only if the activity is not finishing; the window sizing
                    // below runs either way.
                    if (getActivity() != null && !getActivity().isFinishing())
                        view1.show();
                    // Width comes from Utils.dp2px for this activity and height wraps the content;
                    // this is set after show so it applies to the created window.
                    view1.getWindow().setLayout(Utils.dp2px(getActivity()), WindowManager.LayoutParams.WRAP_CONTENT);
                    view1.getWindow().setGravity(Gravity.CENTER);

                    AnsarTextView title = (AnsarTextView) view1.findViewById(R.id.delete_title);
                    title.setText(getString(R.string.no_deposit_title));
                    AnsarTextView desc = (AnsarTextView) view1.findViewById(R.id.delete_desc);
                    desc.setText(getString(R.string.deposit_select));

                    AnsarTextView yes = (AnsarTextView) view1.findViewById(R.id.yes);
                    // Highlights the accept choice with color8 so it stands apart from the decline
                    // choice.
                    yes.setTextColor(getResources().getColor(R.color.color8));
                    AnsarTextView no = (AnsarTextView) view1.findViewById(R.id.no);

                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            view1.dismiss();
                            // Accepting opens DepositsTabFragment with the argument "position" set
                            // to 2, through BaseFragment's fragmentTransaction titled with the
                            // deposits string.
                            DepositsTabFragment depositsTabFragment = new DepositsTabFragment();
                            Bundle bundle = new Bundle();
                            bundle.putInt("position", 2);
                            depositsTabFragment.setArguments(bundle);
                            fragmentTransaction(depositsTabFragment, getString(R.string.deposits));

                        }
                    });

                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Declining only closes the prompt; the form stays with an empty
                            // spinner, which the confirmation step later catches.
                            view1.dismiss();

                        }
                    });


                }
            });
        }
        DepositAdapter depositAdapter;
        // The adapter shares the queried list; the last constructor argument is passed as null.
        depositAdapter = new DepositAdapter(getActivity(), R.layout.row_spinner, oldDeposits, null);
        fromDeposit.setAdapter(depositAdapter);
        // Starts on the first deposit when any exist, so a source is preselected without user
        // action.
        if (depositAdapter.getCount() > 0)
            fromDeposit.setSelection(0);
        fromDeposit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Object o = parent.getItemAtPosition(position);
                // Only Deposit items are handled; any other object leaves the balance label
                // unchanged.
                if (o instanceof Deposit) {
                    final Deposit deposit = (Deposit) o;
                    // In INTERNET mode the balance is requested on a background thread, and the
                    // label is built only after that call returns. If the call throws
                    // CustomException, the label is cleared. In other modes the label
                    // is built at once from the stored deposit.
                    if (Constants.CONNECTION_MODE == Constants.ConnectionMode.INTERNET) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The thread may outlive the fragment, so the activity is checked
                                // before using it as the server context.
                                if (getActivity() != null)
                                    try {
                                        // The return value is not used; the label below reads
                                        // getAvailableBalance from the same deposit object after
                                        // this call completes.
                                        ServerCoordinator.getInstance(getActivity()).getDepositBalance(deposit);
                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The label is a fixed prefix, the available balance
                                                    // and a fixed currency suffix, set as the spinner's
                                                    // info text.
                                                    String txt = "\u0645\u0648\u062c\u0648\u062f\u06cc \u0642\u0627\u0628\u0644 \u0628\u0631\u062f\u0627\u0634\u062a: ";
                                                    txt = txt + deposit.getAvailableBalance();
                                                    txt = txt + " \u0631\u06cc\u0627\u0644";
                                                    fromDeposit.setInfo(txt);

                                                }
                                            });
                                        }

                                    } catch (CustomException e) {
                                        // On failure the label is cleared so a balance from a
                                        // previously selected deposit is not left showing.
                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    fromDeposit.setInfo("");
                                                }
                                            });
                                        }
                                    }
                            }
                        }).start();
                    } else {
                        // Same label text as the INTERNET branch, built synchronously from the
                        // balance already held by the deposit.
                        String txt = "\u0645\u0648\u062c\u0648\u062f\u06cc \u0642\u0627\u0628\u0644 \u0628\u0631\u062f\u0627\u0634\u062a: ";
                        txt = txt + deposit.getAvailableBalance();
                        txt = txt + " \u0631\u06cc\u0627\u0644";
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
                // Returns silently while a lookup is in flight or when no loan number is
                // available.
                if (!button.isEnabled() || loan_number.getValue() == null)
                    return;
                // Only emptiness is checked here; the text length counts any character, and
                // further validation is left to the server.
                if (amount.getText().length() <= 0) {
                    amount.setError(getString(R.string.error_empty));
                    return;
                }

                // Disabled before the thread starts; it is enabled again on both outcomes, after a
                // successful lookup or after a CustomException.
                button.disable();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Dashes become dots, e.g. "123-45-6" becomes "123.45.6"; the same
                        // conversion is applied for the dialog, so the lookup and the payment use
                        // the same form.
                        final String toloan = loan_number.getValue().replaceAll("-", ".");
                        try {

                            // Returns the owner's name for the dotted loan number; it is shown in
                            // the dialog so the user can check the payee before paying.
                            final String result = ServerCoordinator.getInstance(getActivity()).getLoanOwner(toloan);
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Re-enabled as soon as the lookup succeeds, before the
                                        // confirmation dialog is built.
                                        button.enable();
                                        final Dialog view = new Dialog(getActivity(), R.style.Theme_Dialog);
                                        view.setContentView(R.layout.dialog_confirm_with_name);
                                        // Not cancelable, so the back key does not close it; only
                                        // the cancel button, the payment success or the
                                        // missing-deposit check close it.
                                        view.setCancelable(false);
                                        if (getActivity() != null && !getActivity().isFinishing())
                                            view.show();
                                        view.getWindow().setLayout(Utils.dp2px(getActivity()), WindowManager.LayoutParams.WRAP_CONTENT);
                                        view.getWindow().setGravity(Gravity.CENTER);

                                        // These views are final because the payment thread later
                                        // reads the source, loan number and amount back from their
                                        // text.
                                        final AnsarTextView fromTextView = (AnsarTextView) view.findViewById(R.id.fromTextView);
                                        final AnsarTextView toTextView = (AnsarTextView) view.findViewById(R.id.toTextView);
                                        AnsarTextView nameTextView = (AnsarTextView) view.findViewById(R.id.toNameTextView);
                                        final AnsarTextView amounttv = (AnsarTextView) view.findViewById(R.id.amount);

                                        // When no chosen deposits exist, the spinner is empty and
                                        // nothing is selected, so the dialog is closed.
                                        final Deposit deposit = (Deposit) fromDeposit.getSelectedItem();
                                        if (deposit == null) {
                                            view.dismiss();
                                            // The toast reuses the deposit_select message to ask
                                            // the user to pick a source deposit.
                                            Utils.showToast(getActivity(), R.string.deposit_select, Toast.LENGTH_SHORT);
                                            return;
                                        }
                                        // The owner name is passed through PersianReshape before
                                        // display.
                                        nameTextView.setText(PersianReshape.reshape(result));
                                        fromTextView.setText(deposit.getNumber());
                                        toTextView.setText(loan_number.getValue().replaceAll("-", "."));
                                        // The dialog amount is the input text followed by a space
                                        // and the rial string, e.g. "1,500,000" plus that suffix.
                                        amounttv.setText(amount.getText() + " " + getString(R.string.rial));
                                        final AnsarButton returnButton = (AnsarButton) view.findViewById(R.id.returnButton);
                                        returnButton.setText(getString(R.string.cancel));
                                        returnButton.setBackground(R.drawable.background_rect11);
                                        // Cancelling only closes the dialog; no payment call is
                                        // made.
                                        returnButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                view.dismiss();
                                            }
                                        });
                                        final AnsarButton refresh = (AnsarButton) view.findViewById(R.id.submitButton);
                                        refresh.setText(getString(R.string.confirm));
                                        refresh.setIcon(R.drawable.confirm);

                                        refresh.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The enabled check together with disable keeps a
                                                // second tap from starting another payment while one
                                                // is in flight.
                                                if (refresh.isEnabled()) {
                                                    refresh.disable();

                                                    new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {

                                                            try {

                                                                // Sends the source deposit number, the dotted loan
                                                                // number and the dialog amount text with commas
                                                                // removed, e.g. "1,500,000" becomes "1500000" with
                                                                // the rest of the text kept; the call returns a
                                                                // String array used by the receipt.
                                                                final String[] result = ServerCoordinator.getInstance(getActivity()).payLoan(fromTextView.getText().toString(), toTextView.getText().toString(), amounttv.getText().toString().replaceAll(",", ""));
                                                                if (getActivity() != null) {
                                                                    getActivity().runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {

                                                                            // On success the confirmation dialog closes, a toast
                                                                            // confirms, and a separate cancelable receipt dialog
                                                                            // replaces it.
                                                                            view.dismiss();
                                                                            Utils.showToast(getActivity(), R.string.success_transaction, Toast.LENGTH_SHORT);
                                                                            final Dialog view1 = new Dialog(getActivity(), R.style.Theme_Dialog);
                                                                            view1.setContentView(R.layout.dialog_report2);
                                                                            view1.setCancelable(true);
                                                                            if (getActivity() != null && !getActivity().isFinishing())
                                                                                view1.show();
                                                                            view1.getWindow().setLayout(Utils.dp2px(getActivity()), WindowManager.LayoutParams.WRAP_CONTENT);
                                                                            view1.getWindow().setGravity(Gravity.CENTER);

                                                                            AnsarTextView bodyTextView = (AnsarTextView) view1.findViewById(R.id.transaction_desc);
                                                                            AnsarTextView date = (AnsarTextView) view1.findViewById(R.id.date_tv);
                                                                            AnsarTextView amount = (AnsarTextView) view1.findViewById(R.id.amount_tv);

                                                                            // The receipt date is taken from CalendarTool at the
                                                                            // moment the receipt is built.
                                                                            date.setText(new CalendarTool().getIranianDateTime());

                                                                            // As in the share text, commas and then every
                                                                            // non-digit are removed before formatting.
                                                                            amount.setText(Utils.amountFormater(amounttv.getText().toString().replaceAll(",", "").replaceAll("[^\\d]", "")) + " \u0631\u06cc\u0627\u0644");
                                                                            AnsarButton share = (AnsarButton) view1.findViewById(R.id.share);
                                                                            share.setIcon(R.drawable.share);
                                                                            share.setText(getString(R.string.share));
                                                                            share.setBackground(R.drawable.background_rect9);
                                                                            // The receipt body is the success message, a
                                                                            // newline, a fixed label and result[3].
                                                                            String s = getString(R.string.success_transaction);
                                                                            // The success text reads result[3] and the share
                                                                            // text reads result[2] and result[3], so payLoan's
                                                                            // result must hold at least four entries.
                                                                            s = s + String.format("\n \u0634\u0645\u0627\u0631\u0647 \u067e\u06cc\u06af\u06cc\u0631\u06cc: %s", result[3]);
                                                                            bodyTextView.setText(s);

                                                                            // The listener returns true for every key, so key
                                                                            // events stop here; the back key also closes the
                                                                            // receipt.
                                                                            view1.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                                                                @Override
                                                                                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                                                                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                                                        view1.dismiss();

                                                                                    }

                                                                                    return true;
                                                                                }
                                                                            });
                                                                            // The share text joins the report header, the source
                                                                            // deposit, the loan number, the formatted amount,
                                                                            // the success message, result[3], result[2] and the
                                                                            // date, then hands it to Utils.shareTextUrl and
                                                                            // closes the receipt.
                                                                            share.setOnClickListener(new View.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(View v) {
                                                                                    String shareMessage = PersianReshape.reshape(getString(R.string.report_loan_other));
                                                                                    shareMessage += "\n" + PersianReshape.reshape(getString(R.string.report_deposite_number)) + "\n" + fromTextView.getText().toString();
                                                                                    shareMessage = shareMessage + "\n" + PersianReshape.reshape(getString(R.string.report_to)) + toTextView.getText().toString();
                                                                                    // Same cleanup as the receipt amount: e.g.
                                                                                    // "1,500,000" plus the suffix becomes "1500000"
                                                                                    // before amountFormater formats it.
                                                                                    shareMessage = shareMessage + "\n" + PersianReshape.reshape(getString(R.string.report_amount)) + Utils.amountFormater(amounttv.getText().toString().replaceAll(",", "").replaceAll("[^\\d]", ""));
                                                                                    shareMessage += "\n" + getString(R.string.success_transaction);
                                                                                    shareMessage += "\n" + String.format(" \u0634\u0645\u0627\u0631\u0647 \u067e\u06cc\u06af\u06cc\u0631\u06cc: %s", result[3]);
                                                                                    shareMessage += "\n" + String.format(" عنوان مستند: %s", result[2]);

                                                                                    // The date is read again when sharing, so it can be
                                                                                    // later than the one shown on the receipt.
                                                                                    shareMessage += "\n" + new CalendarTool().getIranianDateTime();
                                                                                    Utils.shareTextUrl(getActivity(), getString(R.string.report), shareMessage);
                                                                                    view1.dismiss();

                                                                                }
                                                                            });
                                                                            // Clears the form after a successful payment; the
                                                                            // qualified name is needed because the local
                                                                            // TextView named amount hides the field here.
                                                                            loan_number.setText("");
                                                                            LoanOtherPayFragment.this.amount.setText("");

                                                                        }
                                                                    });
                                                                }

                                                            } catch (final CustomException e) {

                                                                if (getActivity() != null) {
                                                                    getActivity().runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {

                                                                            // On a failed payment both buttons are enabled again
                                                                            // and the server message is shown, leaving the
                                                                            // confirmation dialog open for another try or for
                                                                            // cancelling.
                                                                            returnButton.setEnabled(true);
                                                                            Utils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                                                            refresh.enable();

                                                                        }
                                                                    });
                                                                }

                                                            }
                                                        }
                                                    }).start();
                                                }
                                            }
                                        });

                                    }
                                });
                            }

                        } catch (final CustomException e) {

                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // On a failed lookup no dialog opens; the button is
                                        // enabled again and the exception message is shown for a
                                        // long toast.
                                        button.enable();
                                        Utils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                    }
                                });
                            }
                        }
                    }
                }).start();

            }
        });
        // The spinner, dialogs and button listeners keep working against this view after it is
        // returned.
        return view;
    }


    /**
     * Has an empty body, so a call leaves the form and spinner as they are.
     */
    public void reload() {

    }
}
