/*
 * Builds the form for a transfer to a destination IBAN. It binds the input views and fills a
 * source-account spinner from deposits stored locally and marked as chosen. It then wires two
 * buttons. The verify button sends the entered IBAN to the server on a background thread and lists
 * the returned owner details in a dialog. The confirm button checks every field locally, then
 * opens a confirmation dialog; its submit button runs the transfer on a background thread and, on
 * success, shows a report dialog with sharing and clears the form. Each server call runs off the
 * UI thread, posts its outcome back through runOnUiThread and skips UI work once the fragment has
 * no activity.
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

public class TransferSatnaFragment extends BaseFragment {
    /**
     * These view fields are assigned once in onCreateView and are then read by the listeners and
     * background threads created there. They must therefore all be bound before any listener can
     * fire.
     */
    private AnsarSpinnerView fromDeposit;
    private AnsarShabaFavoriteEditTextView shaba;
    private AnsarEditTextView name;
    private AnsarEditTextView family;
    private AnsarEditTextView payid;
    private AnsarEditTextView phone;
    private AnsarEditTextView amount;
    private AnsarButton button, verify;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container, because the fragment returns
        // it and the framework attaches it.
        View view = inflater.inflate(R.layout.fragment_transfer_satna, container, false);
        fromDeposit = (AnsarSpinnerView) view.findViewById(R.id.deposit_spinner);
        shaba = (AnsarShabaFavoriteEditTextView) view.findViewById(R.id.shaba);
        name = (AnsarEditTextView) view.findViewById(R.id.name);
        family = (AnsarEditTextView) view.findViewById(R.id.family);
        payid = (AnsarEditTextView) view.findViewById(R.id.payid);
        phone = (AnsarEditTextView) view.findViewById(R.id.phone);
        amount = (AnsarEditTextView) view.findViewById(R.id.amount);
        button = (AnsarButton) view.findViewById(R.id.button);
        verify = (AnsarButton) view.findViewById(R.id.verify);

        fromDeposit.setIcon(R.drawable.deposite_detail_number);
        fromDeposit.setText(getString(R.string.from_deposit));
        fromDeposit.setNumber();
        shaba.setIcon(R.drawable.deposit_detail_shaba);
        shaba.setText(getString(R.string.dest_shaba));
        name.setIcon(R.drawable.deposit_detail_owner);
        name.setHint(getString(R.string.name));
        family.setIcon(R.drawable.deposit_detail_owner);
        family.setHint(getString(R.string.family));
        phone.setIcon(R.drawable.phone);
        phone.setHint(getString(R.string.mobile_number));
        // The limit of 11 digits matches the phone check in the confirm handler, which rejects
        // anything shorter than 11 characters or anything not starting with "09".
        phone.setMax(11);
        phone.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The field is prefilled with the required "09" prefix and the cursor is placed after it,
        // so the user types only the remaining nine digits.
        phone.setText("09");
        phone.setSelection(phone.getText().length());
        payid.setIcon(R.drawable.shaba_payid);
        payid.setHint(getString(R.string.shaba_payid));
        amount.setIcon(R.drawable.amount);
        amount.setHint(getString(R.string.amount));
        // The confirm handler strips commas and other non-digits before parsing the amount. Any
        // digit grouping shown by these display settings therefore does not reach the numeric
        // checks.
        amount.setAmount();
        amount.setInputType(InputType.TYPE_CLASS_NUMBER);
        amount.setHumanReadable(true);
        button.setIcon(R.drawable.confirm);
        button.setText(getString(R.string.confirm_destination));
        verify.setIcon(R.drawable.confirm);
        verify.setText(getString(R.string.confirm_sheba));

        // Only deposits whose "choosen" column equals true are offered as sources. The query runs
        // synchronously on the calling thread before the view is returned.
        final RuntimeExceptionDao<Deposit, Integer> depositDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDepositDataDao();
        List<Deposit> oldDeposits = depositDao.queryForEq("choosen", true);

        // With no chosen deposits, a prompt is posted to the UI thread. It offers to open the
        // deposits screen so the user can pick one; the spinner below is still built, just empty.
        if (oldDeposits.size() == 0 && getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The generic delete-dialog layout is reused here. Its title, description and
                    // yes/no buttons are filled with the no-deposit text.
                    final Dialog view = new Dialog(getActivity(), R.style.Theme_Dialog);
                    view.setContentView(R.layout.dialog_delete);
                    view.setCancelable(true);
                    // The dialog is shown only while the activity is alive and not finishing.
                    if (getActivity() != null && !getActivity().isFinishing())
                        view.show();
                    view.getWindow().setLayout(Utils.dp2px(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
                    view.getWindow().setGravity(Gravity.CENTER);
                    AnsarTextView title = (AnsarTextView) view.findViewById(R.id.delete_title);
                    title.setText(getString(R.string.no_deposit_title));
                    AnsarTextView desc = (AnsarTextView) view.findViewById(R.id.delete_desc);
                    desc.setText(getString(R.string.deposit_select));
                    final AnsarTextView yes = (AnsarTextView) view.findViewById(R.id.yes);
                    yes.setTextColor(getResources().getColor(R.color.color8));
                    AnsarTextView no = (AnsarTextView) view.findViewById(R.id.no);
                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            view.dismiss();
                            // The yes choice replaces this screen with the deposits tab fragment,
                            // passing "position" = 2 in its arguments.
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
        // The adapter wraps the same list returned by the query, so the spinner shows exactly the
        // chosen deposits.
        DepositAdapter depositAdapter = new DepositAdapter(getActivity(), R.layout.row_spinner, oldDeposits, null);
        fromDeposit.setAdapter(depositAdapter);

        // The first deposit is selected when there is one. An empty list leaves no selection,
        // which the confirm handler detects as a null selected item.
        if (depositAdapter.getCount() > 0)
            fromDeposit.setSelection(0);

        fromDeposit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                // The selection handler only acts when the selected item is a Deposit. It then
                // writes that deposit's withdrawable balance into the spinner's info line.
                Object o = parent.getItemAtPosition(position);
                if (o instanceof Deposit) {
                    final Deposit deposit = (Deposit) o;
                    // In internet mode the balance is refreshed from the server on a background
                    // thread. The call's return value is ignored, and the label then reads the
                    // balance from the same Deposit object.
                    if (Constants.CONNECTION_MODE == Constants.ConnectionMode.INTERNET) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null)
                                    try {
                                        ServerCoordinator.getInstance(getActivity()).getDepositBalance(deposit);
                                        // Activity presence is checked again after the network
                                        // call, since the fragment may have been detached while
                                        // the thread was waiting.
                                        if (getActivity() != null)
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The label is built as a fixed prefix, then the
                                                    // balance string, then the rial suffix.
                                                    String txt = ("موجودی قابل برداشت: ");
                                                    txt += deposit.getAvailableBalance();
                                                    txt += (" ریال");
                                                    fromDeposit.setInfo(txt);
                                                }
                                            });
                                    } catch (CustomException e) {
                                    }
                            }
                        }).start();
                    } else {
                        // In other connection modes no request is made, and the balance already
                        // stored on the deposit is shown.
                        String txt = ("موجودی قابل برداشت: ");
                        txt += deposit.getAvailableBalance();
                        txt += (" ریال");
                        fromDeposit.setInfo(txt);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                return;
            }
        });
        // Confirm runs local validation first, then a balance check, and only then opens the
        // confirmation dialog. The transfer request itself is sent only from that dialog's submit
        // button.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enabled check ignores taps while a confirmation is pending. The button is
                // disabled just before the dialog opens and re-enabled by cancel or submit.
                if (button.isEnabled()) {
                    // The checks run in order and stop at the first failure, so only one field
                    // shows an error per tap. For example, an empty IBAN together with an empty
                    // amount flags only the IBAN field.
                    if (shaba.getValue() == null || shaba.getValue().length() == 0)
                        shaba.setError(getString(R.string.error_empty));
                    else if (amount.getText().length() <= 0)
                        amount.setError(getString(R.string.error_empty));
                    else if (name.getText().length() <= 0)
                        name.setError(getString(R.string.error_empty));
                    else if (family.getText().length() <= 0)
                        family.setError(getString(R.string.error_empty));
                    else {
                        // The phone number must have at least 11 characters and start with "09".
                        // For example, "0912345678" (10 digits) fails the length check, and
                        // "08123456789" fails the prefix check.
                        String smobile = phone.getText();
                        if (smobile.length() < 11)
                            phone.setError(getString(R.string.error_mobile_num));
                        else if (!smobile.startsWith("09"))
                            phone.setError(getString(R.string.error_mobile_num));
                        else {
                            // Commas and then any other non-digit characters are removed before
                            // parsing. For example, "150,000,000" becomes "150000000".
                            String pure_amount = amount.getText().replaceAll(",", "").replaceAll("[^\\d]", "");
                            // If parsing fails, for instance because nothing is left after
                            // stripping, the value stays 0. It then falls below the minimum and
                            // triggers the amount error.
                            long pureamount = 0;
                            try {
                                pureamount = Long.parseLong(pure_amount);
                            } catch (Exception e) {
                            }
                            // The minimum is 1500 × 100000 = 150,000,000. So 149,999,999 is
                            // rejected, while 150,000,000 passes.
                            if (pureamount < (1500 * 100000))
                                amount.setError(getString(R.string.error_satna_paya_amount));
                            else {
                                try {
                                    // A null selection means the spinner has no deposits. The user
                                    // gets a toast and nothing else happens.
                                    Deposit from = (Deposit) fromDeposit.getSelectedItem();
                                    if (from == null) {
                                        Utils.showToast(getActivity(), R.string.deposit_select, Toast.LENGTH_SHORT);
                                        return;
                                    }
                                    // The balance string may carry a fractional part and grouping
                                    // commas. For example, "1,234,567.89" is cut at the dot and
                                    // becomes "1234567" before comparison.
                                    String available = from.getAvailableBalance();
                                    if (available.indexOf(".") > 0)
                                        available = available.substring(0, available.indexOf("."));
                                    available = available.replaceAll(",", "");
                                    String amounts = amount.getText().replaceAll(",", "");
                                    long lavailable = Long.parseLong(available);
                                    long lamount = Long.parseLong(amounts);
                                    // An amount larger than the withdrawable balance is flagged on
                                    // the amount field, and the dialog is not opened.
                                    if (lavailable < lamount) {
                                        amount.setError(getString(R.string.amount_not_available));
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // The confirm button stays disabled while the dialog is open. This
                                // prevents a second dialog from opening on repeated taps.
                                button.disable();
                                final Dialog view = new Dialog(getActivity(), R.style.Theme_Dialog);
                                view.setContentView(R.layout.dialog_confirm_with_name);
                                // The dialog cannot be cancelled by back or outside taps, so only
                                // its return and submit buttons close it or re-enable confirm.
                                view.setCancelable(false);
                                if (getActivity() != null && !getActivity().isFinishing())
                                    view.show();
                                view.getWindow().setLayout(Utils.dp2px(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
                                view.getWindow().setGravity(Gravity.CENTER);
                                AnsarTextView fromTextView = (AnsarTextView) view.findViewById(R.id.fromTextView);
                                AnsarTextView toTextView = (AnsarTextView) view.findViewById(R.id.toTextView);
                                AnsarTextView toNameTextView = (AnsarTextView) view.findViewById(R.id.toNameTextView);
                                AnsarTextView amounttv = (AnsarTextView) view.findViewById(R.id.amount);
                                // The text views filled here are later read back as the transfer
                                // inputs. The request therefore sends exactly what the user saw in
                                // the dialog.
                                fromTextView.setText(((Deposit) fromDeposit.getSelectedItem()).getNumber());
                                toTextView.setText(shaba.getValue());
                                toNameTextView.setText(name.getText());
                                // The displayed amount keeps its commas and gets the currency word
                                // appended. The submit handler strips both again before sending.
                                amounttv.setText(amount.getText() + " " + getString(R.string.rial));
                                final AnsarButton returnButton = (AnsarButton) view.findViewById(R.id.returnButton);
                                returnButton.setBackground(R.drawable.background_rect11);
                                returnButton.setText(getString(R.string.cancel));
                                // Cancel closes the dialog and re-enables confirm, leaving the
                                // form contents unchanged.
                                returnButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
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
                                        // Submit is disabled while its request is running, so
                                        // repeated taps send only one transfer. It is enabled
                                        // again only on failure, because success dismisses the
                                        // dialog.
                                        if (submit.isEnabled()) {
                                            button.enable();
                                            submit.disable();
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        // Source, destination and name come from the
                                                        // dialog's text views, while family, payment id and
                                                        // phone are read from the form fields. The amount is
                                                        // reduced to digits; for example, "200,000,000" plus
                                                        // the currency word becomes "200000000".
                                                        final String[] result = ServerCoordinator.getInstance(getActivity())
                                                                .rtgsAndAchTransfer(fromTextView.getText().toString(),
                                                                        toTextView.getText().toString(),
                                                                        toNameTextView.getText().toString(),
                                                                        family.getText(),
                                                                        payid.getText(),
                                                                        amounttv.getText().toString().replaceAll(",", "").replaceAll("[^\\d]", ""),
                                                                        phone.getText(),
                                                                        true
                                                                );

                                                        // On success the confirmation dialog is dismissed
                                                        // and replaced by a report dialog with the date,
                                                        // amount and tracking number.
                                                        if (getActivity() != null)
                                                            getActivity().runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    Utils.showToast(getActivity(), R.string.success_transaction, Toast.LENGTH_SHORT);
                                                                    view.dismiss();
                                                                    // This local dialog shadows the confirmation dialog
                                                                    // of the same name. Inside the listeners below, view
                                                                    // refers to the report dialog.
                                                                    final Dialog view = new Dialog(getActivity(), R.style.Theme_Dialog);
                                                                    view.setContentView(R.layout.dialog_report2);
                                                                    view.setCancelable(true);
                                                                    if (getActivity() != null && !getActivity().isFinishing())
                                                                        view.show();
                                                                    view.getWindow().setLayout(Utils.dp2px(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
                                                                    view.getWindow().setGravity(Gravity.CENTER);
                                                                    AnsarTextView bodyTextView = (AnsarTextView) view.findViewById(R.id.transaction_desc);
                                                                    AnsarTextView date = (AnsarTextView) view.findViewById(R.id.date_tv);
                                                                    // This local text view shadows the amount field.
                                                                    // That is why the field is cleared later through
                                                                    // TransferSatnaFragment.this.amount.
                                                                    AnsarTextView amount = (AnsarTextView) view.findViewById(R.id.amount_tv);
                                                                    // The report carries the device's current Iranian
                                                                    // calendar date and time, not a time returned by the
                                                                    // server.
                                                                    date.setText(new CalendarTool().getIranianDateTime());
                                                                    amount.setText(amounttv.getText().toString());

                                                                    AnsarButton share = (AnsarButton) view.findViewById(R.id.share);
                                                                    share.setIcon(R.drawable.share);
                                                                    share.setBackground(R.drawable.background_rect9);
                                                                    share.setText(getString(R.string.share));

                                                                    String s = getString(R.string.success_transaction);
                                                                    // The third element of the server result is appended
                                                                    // to the report as the tracking number.
                                                                    s += String.format("\n شماره پیگیری: %s", result[2]);
                                                                    bodyTextView.setText(s);
                                                                    // The key listener returns true for every key, so
                                                                    // all key events are consumed. Back closes the
                                                                    // report, and other keys do nothing.
                                                                    view.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                                                        @Override
                                                                        public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                                                                            if (keyCode == KeyEvent.KEYCODE_BACK)
                                                                                view.dismiss();
                                                                            return true;
                                                                        }
                                                                    });
                                                                    share.setOnClickListener(new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            // The resource labels are passed through
                                                                            // PersianReshape, while the values are appended as
                                                                            // they are. The same tracking number and a fresh
                                                                            // date are included.
                                                                            String shareMessage = PersianReshape.reshape(getString(R.string.report_transfer_satna));
                                                                            shareMessage += "\n" + PersianReshape.reshape(getString(R.string.report_deposite_number)) + "\n" + fromTextView.getText().toString();
                                                                            shareMessage += "\n" + PersianReshape.reshape(getString(R.string.report_to)) + "\n" + toTextView.getText().toString();
                                                                            // The amount is reduced to digits and then
                                                                            // reformatted with Utils.amountFormater, so the
                                                                            // shared text does not depend on how the dialog
                                                                            // showed it.
                                                                            shareMessage += "\n" + PersianReshape.reshape(getString(R.string.report_amount)) + Utils.amountFormater(amounttv.getText().toString().replaceAll(",", "").replaceAll("[^\\d]", ""));
                                                                            shareMessage += "\n" + PersianReshape.reshape(getString(R.string.report_toName)) + toNameTextView.getText().toString();
                                                                            shareMessage += "\n" + PersianReshape.reshape(getString(R.string.report_toPayid)) + payid.getText();
                                                                            shareMessage += "\n" + PersianReshape.reshape(getString(R.string.report_toPhone)) + phone.getText();
                                                                            shareMessage += "\n" + getString(R.string.success_satna);
                                                                            shareMessage += "\n" + String.format("\n شماره پیگیری: %s", result[2]);
                                                                            shareMessage += "\n" + new CalendarTool().getIranianDateTime();
                                                                            Utils.shareTextUrl(getActivity(), getString(R.string.report), shareMessage);
                                                                            // The report dialog closes once the text has been
                                                                            // handed to the share intent.
                                                                            view.dismiss();
                                                                        }
                                                                    });
                                                                    // After success, every input is cleared, including
                                                                    // the phone field. The phone field is emptied rather
                                                                    // than reset to the "09" prefix.
                                                                    shaba.setText("");
                                                                    payid.setText("");
                                                                    name.setText("");
                                                                    family.setText("");
                                                                    phone.setText("");
                                                                    TransferSatnaFragment.this.amount.setText("");
                                                                }
                                                            });
                                                    } catch (CustomException e) {
                                                        // On a server error the message is shown, and both
                                                        // dialog buttons are made usable again. The
                                                        // confirmation dialog stays open so the user can
                                                        // retry or cancel.
                                                        if (getActivity() != null)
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
                                            }).start();
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });
        // Verify checks only that an IBAN is present, then asks the server for the account details
        // behind it.
        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (verify.isEnabled()) {
                    if (shaba.getValue() == null || shaba.getValue().length() == 0)
                        shaba.setError(getString(R.string.error_empty));
                    else {
                        Utils.log("tag", "shaba = " + shaba.getValue());
                        // Verify stays disabled until the details dialog is closed or an error is
                        // reported, which blocks parallel lookups.
                        verify.disable();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (getActivity() != null) {
                                        // The lookup returns a string array. Element 2 is shown as
                                        // the dialog heading, and the elements from index 3 on are
                                        // read as consecutive pairs.
                                        final String[] result = ServerCoordinator.getInstance(getActivity()).getIBAN(shaba.getValue());
                                        if (getActivity() != null)
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    final Dialog view = new Dialog(getActivity(), R.style.Theme_Dialog);
                                                    view.setContentView(R.layout.dialog_confirm_iban);
                                                    view.setCancelable(false);
                                                    if (getActivity() != null && !getActivity().isFinishing())
                                                        view.show();
                                                    view.getWindow().setLayout(Utils.dp2px(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
                                                    view.getWindow().setGravity(Gravity.CENTER);
                                                    AnsarTextView fromTextView = (AnsarTextView) view.findViewById(R.id.fromTextView);
                                                    ListView listView = (ListView) view.findViewById(R.id.listview);
                                                    fromTextView.setText(result[2]);
                                                    ArrayList<IbanInfo> ibanInfos = new ArrayList<IbanInfo>();
                                                    // The loop steps by two from index 3 and builds one
                                                    // IbanInfo per pair. For example, a result of length
                                                    // 7 gives pairs (3,4) and (5,6).
                                                    for (int i = 3; i < result.length; i += 2) {
                                                        ibanInfos.add(new IbanInfo(result[i], result[i + 1]));
                                                    }
                                                    IbanAdapter ibanAdapter = new IbanAdapter(getActivity(), R.layout.row_iban, ibanInfos, listView);
                                                    listView.setAdapter(ibanAdapter);
                                                    final AnsarButton returnButton = (AnsarButton) view.findViewById(R.id.returnButton);
                                                    returnButton.setBackground(R.drawable.background_rect11);
                                                    // This button is labelled confirm but only closes
                                                    // the dialog and re-enables verify; nothing is
                                                    // copied back into the form.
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
                                } catch (CustomException e) {
                                    // On a lookup error the message is shown as a long toast and
                                    // verify is re-enabled so the user can try again.
                                    if (getActivity() != null)
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Utils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                                verify.enable();
                                            }
                                        });
                                }
                            }
                        }).start();
                    }
                }
            }
        });
        return view;
    }
}
