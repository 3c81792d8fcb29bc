/*
 * Builds and runs a screen for a PAYA transfer from one of the user's chosen deposits to a SHEBA
 * account. onCreateView inflates the layout and sets up the widgets. It loads the deposits flagged
 * "choosen" from the local ORMLite DAO into the source spinner, or offers to open the deposits tab
 * when there are none. Selecting a deposit shows its available balance, fetched first from the
 * server in INTERNET mode. The confirm button validates the input and opens a confirmation dialog,
 * whose submit button calls rtgsAndAchTransfer on a background thread and then shows a shareable
 * receipt. The verify button looks up the SHEBA's owner details through getIBAN and lists them in
 * a dialog. Every server call runs on a new Thread and posts its UI work back through
 * runOnUiThread, checking getActivity() for null each time.
 */
package com.ellevio.mobilebankansar.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ellevio.mobilebankansar.Constants;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.ServerCoordinator;
import com.ellevio.mobilebankansar.adapter.DepositAdapter;
import com.ellevio.mobilebankansar.adapter.IbanAdapter;
import com.ellevio.mobilebankansar.model.Deposit;
import com.ellevio.mobilebankansar.model.IbanInfo;
import com.ellevio.mobilebankansar.other.CustomException;
import com.ellevio.mobilebankansar.utils.CalendarTool;
import com.ellevio.mobilebankansar.utils.PersianReshape;
import com.ellevio.mobilebankansar.utils.Utils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarShabaFavoriteEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no state beyond the view references below; all other state lives in the listeners'
 * captured locals and in the dialogs they create.
 */
public class TransferPayaFragment extends BaseFragment {

    /**
     * Each field is bound once in onCreateView. The listeners read these fields later, so they
     * must stay assigned for the life of the view.
     */
    private AnsarTextView info;
    private AnsarSpinnerView fromDeposit;
    private AnsarShabaFavoriteEditTextView shaba;
    private AnsarEditTextView name, payid, amount;
    private AnsarButton button, verify;

    /**
     * Inflates the view and wires every listener in one pass. Each action (deposit select,
     * confirm, verify) runs its server call off the UI thread and returns to the UI thread only
     * when the activity is still attached.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transfer_paya, container, false);

        info = (AnsarTextView) view.findViewById(R.id.info);
        // Sets the size explicitly in scaled pixels, so the info line follows the user's
        // font-scale setting.
        info.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        fromDeposit = (AnsarSpinnerView) view.findViewById(R.id.deposit_spinner);
        shaba = (AnsarShabaFavoriteEditTextView) view.findViewById(R.id.shaba);
        name = (AnsarEditTextView) view.findViewById(R.id.name);
        payid = (AnsarEditTextView) view.findViewById(R.id.payid);
        amount = (AnsarEditTextView) view.findViewById(R.id.amount);
        button = (AnsarButton) view.findViewById(R.id.button);
        verify = (AnsarButton) view.findViewById(R.id.verify);

        fromDeposit.setIcon(R.drawable.deposite_detail_number);
        fromDeposit.setText(getString(R.string.from_deposit));
        fromDeposit.setNumber();
        shaba.setIcon(R.drawable.deposit_detail_shaba);
        shaba.setText(getString(R.string.dest_shaba));
        name.setIcon(R.drawable.deposit_detail_owner);
        name.setHint(getString(R.string.shaba_owner));
        payid.setIcon(R.drawable.shaba_payid);
        payid.setHint(getString(R.string.shaba_payid));
        amount.setIcon(R.drawable.amount);
        amount.setHint(getString(R.string.amount));
        // The amount field is set to amount mode and human-readable display, so its text may
        // contain thousands separators. For that reason later code strips commas and non-digits
        // before parsing it.
        amount.setAmount();
        amount.setInputType(InputType.TYPE_CLASS_NUMBER);
        amount.setHumanReadable(true);
        button.setIcon(R.drawable.confirm);
        button.setText(getString(R.string.confirm_destination));
        verify.setIcon(R.drawable.confirm);
        verify.setText(getString(R.string.confirm_sheba));

        RuntimeExceptionDao<Deposit, Integer> depositDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDepositDataDao();
        // Only deposits whose "choosen" column is true are offered as sources; the same list is
        // handed to the spinner adapter below, even when it is empty.
        List<Deposit> oldDeposits = depositDao.queryForEq("choosen", true);

        // With no chosen deposit, a prompt is shown instead of leaving an empty spinner. Its yes
        // button opens the deposits tab.
        if (oldDeposits.size() == 0) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        final Dialog view = new Dialog(getActivity(), R.style.Theme_Dialog);
                        view.setContentView(R.layout.dialog_delete);
                        view.setCancelable(true);

                        // The dialog is shown only while the activity is alive. The window is
                        // still sized afterwards in either case.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            view.show();
                        }

                        view.getWindow().setLayout(Utils.dp2px(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
                        view.getWindow().setGravity(Gravity.CENTER);

                        AnsarTextView title = (AnsarTextView) view.findViewById(R.id.delete_title);
                        title.setText(getString(R.string.no_deposit_title));
                        AnsarTextView desc = (AnsarTextView) view.findViewById(R.id.delete_desc);
                        desc.setText(getString(R.string.deposit_select));
                        AnsarTextView yes = (AnsarTextView) view.findViewById(R.id.yes);
                        yes.setTextColor(getResources().getColor(R.color.color8));
                        AnsarTextView no = (AnsarTextView) view.findViewById(R.id.no);

                        yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                view.dismiss();

                                // Opens DepositsTabFragment with argument "position" = 2, which
                                // that fragment reads to choose its starting tab.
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

                                view.dismiss();
                            }
                        });

                    }
                });
            }
        }

        // Uses the same oldDeposits list as the check above, so an empty list gives an empty
        // spinner and the confirm flow stops at its instanceof check.
        final DepositAdapter depositAdapter = new DepositAdapter(getActivity(), R.layout.row_spinner, oldDeposits, null);
        fromDeposit.setAdapter(depositAdapter);
        // Selects the first deposit only when one exists; calling setSelection(0) on an empty
        // adapter is avoided.
        if (depositAdapter.getCount() > 0)
            fromDeposit.setSelection(0);
        fromDeposit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, final int position, long id) {
                // Checks the item's type before casting, so a non-Deposit item shows no balance.
                Object o = parent.getItemAtPosition(position);
                if (o instanceof Deposit) {
                    final Deposit deposit = (Deposit) o;

                    // In INTERNET mode the balance is fetched off the UI thread before it is
                    // shown. The text is then built from deposit after the call returns. On a
                    // CustomException the info text is cleared and the message is shown.
                    if (Constants.CONNECTION_MODE == Constants.ConnectionMode.INTERNET) {

                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                if (getActivity() != null) {
                                    try {
                                        // Called for its effect on deposit: after it returns,
                                        // getAvailableBalance() is read from the same object to
                                        // build the text.
                                        ServerCoordinator.getInstance(getActivity()).getDepositBalance(deposit);

                                        // getActivity() is checked again after the network call,
                                        // because the fragment may have detached while the call
                                        // was in progress.
                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The text is a Persian withdrawable-balance label,
                                                    // then the raw available-balance string, then the
                                                    // rial unit.
                                                    String txt = "موجودی قابل برداشت: ";
                                                    txt += deposit.getAvailableBalance();
                                                    txt += " ریال";
                                                    fromDeposit.setInfo(txt);
                                                }
                                            });
                                        }

                                    } catch (final CustomException e) {
                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Clearing the info text leaves no stale balance
                                                    // from a previously selected deposit when this fetch
                                                    // fails.
                                                    fromDeposit.setInfo("");
                                                    Utils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }).start();

                    } else {

                        // Outside INTERNET mode, no server call is made and the balance already
                        // stored on the Deposit object is shown directly.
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

        // Validates the form, then opens a non-cancelable confirmation dialog. The transfer itself
        // is sent only from that dialog's submit button.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Ignores taps while the button is disabled, i.e. while a confirmation dialog from
                // an earlier tap is open.
                if (!button.isEnabled())
                    return;
                if (shaba.getValue() == null)
                    return;

                if (shaba.getValue() == null || shaba.getValue().length() == 0) {
                    shaba.setError(getString(R.string.error_empty));
                    return;
                }
                // Checks run in order (SHEBA, amount, name), and each returns at the first empty
                // field, so only one error shows at a time.
                if (amount.getText().length() <= 0) {
                    amount.setError(getString(R.string.error_empty));
                    return;
                }
                if (name.getText().length() <= 0) {
                    name.setError(getString(R.string.error_empty));
                    return;
                }

                // Strips separators and every non-digit, e.g. "1,500,000" becomes "1500000".
                String pure_amount = amount.getText().replaceAll(",", "").replaceAll("[^\\d]", "");
                int pureamount = 0;
                try {
                    // If parsing fails, for an empty string or a value beyond int range,
                    // pureamount stays 0. The range check below then rejects it as too small.
                    pureamount = Integer.parseInt(pure_amount);
                } catch (Exception e) {
                }

                // Accepts amounts from 100,000 to 500,000,000 inclusive. For example, 99,999 is
                // rejected and 100,000 passes.
                if (pureamount < 100000 || pureamount > 500000000) {
                    amount.setError(getString(R.string.error_satna_paya_amount));
                    return;
                }

                if (!(fromDeposit.getSelectedItem() instanceof Deposit))
                    return;

                try {
                    Deposit from = (Deposit) fromDeposit.getSelectedItem();
                    String available = from.getAvailableBalance();
                    // Drops any fractional part of the balance string, then its commas. For
                    // example, "1,250,000.50" becomes "1250000". A dot at index 0 is left in place
                    // because the test is > 0.
                    if (available.indexOf(".") > 0)
                        available = available.substring(0, available.indexOf("."));
                    available = available.replaceAll(",", "");
                    // Here only commas are removed from the amount, unlike the stricter stripping
                    // above.
                    String amounts = amount.getText().replaceAll(",", "");

                    // If anything in this block throws, the
                    // exception is only printed. The flow then goes on to the confirmation dialog
                    // without a balance check.
                    long lavailable = Long.parseLong(available);
                    long lamount = Long.parseLong(amounts);

                    // Blocks the transfer when the requested amount is above the available
                    // balance. For example, an available 1250000 against an amount of 2000000 sets
                    // the error and returns.
                    if (lavailable < lamount) {
                        amount.setError(getString(R.string.amount_not_available));
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Disabled until the confirmation dialog ends. The cancel button re-enables it,
                // and so does a tap on submit.
                button.disable();

                // The dialog cannot be dismissed by back or an outside tap, so the user must
                // choose cancel or submit.
                final Dialog view = new Dialog(getActivity(), R.style.Theme_Dialog);
                view.setContentView(R.layout.dialog_confirm_with_name);
                view.setCancelable(false);

                if (getActivity() != null && !getActivity().isFinishing()) {
                    view.show();
                }

                view.getWindow().setLayout(Utils.dp2px(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
                view.getWindow().setGravity(Gravity.CENTER);

                final AnsarTextView fromTextView = (AnsarTextView) view.findViewById(R.id.fromTextView);
                final AnsarTextView toTextView = (AnsarTextView) view.findViewById(R.id.toTextView);
                final AnsarTextView toNameTextView = (AnsarTextView) view.findViewById(R.id.toNameTextView);
                final AnsarTextView amounttv = (AnsarTextView) view.findViewById(R.id.amount);

                // The dialog's text views are the values later sent to the server and shared, so
                // the transfer uses what the user confirmed here.
                fromTextView.setText(((Deposit) fromDeposit.getSelectedItem()).getNumber());
                toTextView.setText(shaba.getValue());
                toNameTextView.setText(name.getText());
                // The amount keeps its formatting and gets the rial unit appended. For example,
                // "1,500,000" is shown as "1,500,000" followed by the rial string.
                amounttv.setText(amount.getText() + " " + getString(R.string.rial));

                AnsarButton returnButton = (AnsarButton) view.findViewById(R.id.returnButton);
                returnButton.setBackground(R.drawable.background_rect11);
                returnButton.setText(getString(R.string.cancel));
                returnButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Cancelling closes the dialog and makes the confirm button usable again,
                        // without any server call.
                        view.dismiss();
                        button.enable();
                    }
                });

                final AnsarButton submit = (AnsarButton) view.findViewById(R.id.submitButton);
                submit.setIcon(R.drawable.confirm);
                submit.setText(getString(R.string.confirm));
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Guards against repeated taps. submit stays disabled until a failed call
                        // re-enables it.
                        if (!submit.isEnabled())
                            return;
                        // The main button is re-enabled as soon as submission starts, not when it
                        // finishes.
                        button.enable();
                        submit.disable();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // All transfer fields come from the dialog's text views,
                                    // except payid, which is read from the form. The amount is
                                    // rebuilt by stripping every non-digit from "1,500,000
                                    // <rial>", giving "1500000" as long as the rial string has no
                                    // digits. Two fixed empty strings and false fill the remaining
                                    // parameters.
                                    String[] result = ServerCoordinator.getInstance(getActivity()).rtgsAndAchTransfer(fromTextView.getText().toString(),
                                            toTextView.getText().toString(), toNameTextView.getText().toString(), "", payid.getText(),
                                            amounttv.getText().toString().replaceAll(",", "").replaceAll("[^\\d]", ""), "", false);

                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                Utils.showToast(getActivity(), R.string.success_transaction, Toast.LENGTH_SHORT);
                                                view.dismiss();

                                                // Replaces the confirmation dialog, dismissed just
                                                // above, with a receipt dialog. The inner name view
                                                // hides the outer dialog variable inside this block.
                                                final Dialog view = new Dialog(getActivity(), R.style.Theme_Dialog);
                                                view.setContentView(R.layout.dialog_report2);
                                                view.setCancelable(true);

                                                if (getActivity() != null && !getActivity().isFinishing()) {
                                                    view.show();
                                                }

                                                view.getWindow().setLayout(Utils.dp2px(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
                                                view.getWindow().setGravity(Gravity.CENTER);

                                                AnsarTextView bodyTextView = (AnsarTextView) view.findViewById(R.id.transaction_desc);
                                                AnsarTextView date = (AnsarTextView) view.findViewById(R.id.date_tv);
                                                AnsarTextView amount = (AnsarTextView) view.findViewById(R.id.amount_tv);

                                                // The receipt date is the current Iranian date-time
                                                // at display time, not a value returned by the
                                                // server.
                                                date.setText(new CalendarTool().getIranianDateTime());
                                                amount.setText(amounttv.getText().toString());

                                                AnsarButton share = (AnsarButton) view.findViewById(R.id.share);
                                                share.setIcon(R.drawable.share);
                                                share.setBackground(R.drawable.background_rect9);
                                                share.setText(getString(R.string.share));

                                                String s = getString(R.string.success_transaction);
                                                // Appends result[2] from the transfer response under
                                                // the tracking-number label. The share message below
                                                // uses the same element.
                                                s += String.format("\n شماره پیگیری: %s", result[2]);
                                                bodyTextView.setText(s);

                                                // Returns true for every key, so all key events are
                                                // consumed. Only back has an effect, which is to
                                                // close the receipt.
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

                                                        // Each label is passed through PersianReshape before
                                                        // it goes into the plain-text share. The values
                                                        // (account numbers, amount, name, payid) are
                                                        // appended unshaped.
                                                        String shareMessage = PersianReshape.reshape(getString(R.string.report_transfer_paya));
                                                        shareMessage += "\n" + PersianReshape.reshape(getString(R.string.report_deposite_number)) + "\n" + fromTextView.getText().toString();
                                                        shareMessage += "\n" + PersianReshape.reshape(getString(R.string.report_to)) + "\n" + toTextView.getText().toString();
                                                        // The amount is stripped to digits again and then
                                                        // reformatted by Utils.amountFormater, so the rial
                                                        // suffix from the dialog text is left out.
                                                        shareMessage += "\n" + PersianReshape.reshape(getString(R.string.report_amount)) + Utils.amountFormater(amounttv.getText().toString().replaceAll(",", "").replaceAll("[^\\d]", ""));
                                                        shareMessage += "\n" + PersianReshape.reshape(getString(R.string.report_toName)) + toNameTextView.getText().toString();
                                                        // payid is read from the form field when share is
                                                        // tapped. Because the form is cleared right after
                                                        // the receipt opens, this reads the cleared field.
                                                        shareMessage += "\n" + PersianReshape.reshape(getString(R.string.report_toPayid)) + payid.getText();
                                                        shareMessage += "\n" + getString(R.string.success_paya);
                                                        shareMessage += "\n" + String.format("\n شماره پیگیری: %s", result[2]);
                                                        shareMessage += "\n" + new CalendarTool().getIranianDateTime();

                                                        Utils.shareTextUrl(getActivity(), getString(R.string.report), shareMessage);
                                                        view.dismiss();
                                                    }
                                                });

                                                // Clears the form once the receipt is built. The
                                                // outer field has to be named through
                                                // TransferPayaFragment.this because a local named
                                                // amount hides it here.
                                                shaba.setText("");
                                                payid.setText("");
                                                name.setText("");
                                                TransferPayaFragment.this.amount.setText("");
                                            }
                                        });
                                    }

                                } catch (final CustomException e) {
                                    // On failure the confirmation dialog stays open and submit is
                                    // re-enabled, so the user can retry or cancel.
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Utils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                                submit.enable();
                                                returnButton.setEnabled(true);
                                            }
                                        });
                                    }
                                }
                            }
                        }).start();
                    }
                });

            }
        });

        // Looks up the entered SHEBA on the server and shows its owner details. It needs only the
        // SHEBA field.
        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!verify.isEnabled())
                    return;

                // Only an empty SHEBA is rejected here; the server decides whether the value is
                // valid.
                if (shaba.getValue() == null || shaba.getValue().length() == 0) {
                    shaba.setError(getString(R.string.error_empty));
                    return;
                }

                Utils.log("tag", "shaba = " + shaba.getValue());

                // Stays disabled until the details dialog is closed or the lookup fails.
                verify.disable();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (getActivity() != null) {
                                // The SHEBA is read on the background thread, as it was when the
                                // tap was validated.
                                final String[] result = ServerCoordinator.getInstance(getActivity()).getIBAN(shaba.getValue());

                                if (getActivity() != null) {

                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            final Dialog view = new Dialog(getActivity(), R.style.Theme_Dialog);
                                            view.setContentView(R.layout.dialog_confirm_iban);
                                            view.setCancelable(false);

                                            if (getActivity() != null && !getActivity().isFinishing()) {
                                                view.show();
                                            }

                                            view.getWindow().setLayout(Utils.dp2px(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
                                            view.getWindow().setGravity(Gravity.CENTER);

                                            AnsarTextView fromTextView = (AnsarTextView) view.findViewById(R.id.fromTextView);
                                            ListView listView = (ListView) view.findViewById(R.id.listview);

                                            // result[2] is shown in the dialog's header text view.
                                            fromTextView.setText(result[2]);

                                            ArrayList<IbanInfo> ibanInfos = new ArrayList<>();
                                            // Entries from index 3 on are read in pairs, each pair
                                            // becoming one IbanInfo. For example, a 7-element
                                            // result gives two rows: (3,4) and (5,6).
                                            for (int i = 3; i < result.length; i += 2)
                                                ibanInfos.add(new IbanInfo(result[i], result[i + 1]));

                                            // The ListView is passed to the adapter as well as
                                            // having the adapter set on it.
                                            IbanAdapter ibanAdapter = new IbanAdapter(getActivity(), R.layout.row_iban, ibanInfos, listView);
                                            listView.setAdapter(ibanAdapter);

                                            AnsarButton returnButton = (AnsarButton) view.findViewById(R.id.returnButton);
                                            returnButton.setBackground(R.drawable.background_rect11);
                                            // The single button is labelled confirm; it only
                                            // closes the dialog and re-enables verify.
                                            returnButton.setText(getString(R.string.confirm));
                                            returnButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                    view.dismiss();
                                                    verify.enable();
                                                }
                                            });

                                        }
                                    });
                                }
                            }


                        } catch (final CustomException e) {
                            // On failure the message is shown and verify is re-enabled, so the
                            // lookup can be retried.
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                        verify.enable();
                                    }
                                });
                            }
                        }
                    }
                }).start();
            }
        });

        // The view is returned once every listener is attached. The no-deposit prompt may still be
        // queued on the UI thread at this point.
        return view;
    }

}
