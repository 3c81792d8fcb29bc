/*
 * Builds a form for buying a mobile top-up PIN with a bank card. The user enters the card number,
 * PIN, CVV2 and expiry date, then picks an operator and an amount. The operator choice refills the
 * amount spinner with that operator's amounts. Pressing pay validates the fields and opens a
 * confirmation dialog, whose confirm button sends the purchase to ServerCoordinator on a
 * background thread. The result comes back on the UI thread as a receipt dialog that can be
 * shared, or as a toast on failure.
 */
package com.ellevio.mobilebankansar.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.ServerCoordinator;
import com.ellevio.mobilebankansar.activity.CardServicesTabActivity;
import com.ellevio.mobilebankansar.adapter.StringAdapter;
import com.ellevio.mobilebankansar.other.CustomException;
import com.ellevio.mobilebankansar.utils.CalendarTool;
import com.ellevio.mobilebankansar.utils.PersianReshape;
import com.ellevio.mobilebankansar.utils.Utils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarCardFavoriteEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.ArrayList;
import java.util.List;

public class CardServicesChargePinFragment extends BaseFragment {
    /**
     * Card number as entered, with grouping spaces. Its getValue() length is checked on click, and
     * the spaces are stripped only when the request is sent.
     */
    private AnsarCardFavoriteEditTextView fromCard;
    private AnsarSpinnerView amount;
    private AnsarSpinnerView type;
    private AnsarButton button;
    private AnsarEditTextView pin;
    private AnsarEditTextView cvv2;
    private AnsarEditTextView expdate;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Each widget is looked up once here and kept in a field, because the click listeners read
        // these fields later, long after this method returns.
        View view = inflater.inflate(R.layout.fragment_card_service_charge_pin, container, false);
        fromCard = (AnsarCardFavoriteEditTextView) view.findViewById(R.id.card_edittext);
        pin = (AnsarEditTextView) view.findViewById(R.id.pin);
        cvv2 = (AnsarEditTextView) view.findViewById(R.id.cvv2);
        expdate = (AnsarEditTextView) view.findViewById(R.id.expdate);
        amount = (AnsarSpinnerView) view.findViewById(R.id.amount_spinner);
        type = (AnsarSpinnerView) view.findViewById(R.id.type_spinner);
        button = (AnsarButton) view.findViewById(R.id.button);

        fromCard.setIcon(R.drawable.card_detail);
        fromCard.setText(getString(R.string.from_card));
        fromCard.enableCardCheck();

        pin.setIcon(R.drawable.pin);
        pin.setHint(getString(R.string.pin));
        pin.setPassword();
        // Numeric password input, so the keyboard shows digits and the typed PIN is masked.
        pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        cvv2.setIcon(R.drawable.cvv2);
        cvv2.setHint(getString(R.string.cvv2));
        cvv2.setPassword();
        cvv2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        cvv2.setInfo(getString(R.string.cvv2_info));
        cvv2.removeHintTypeface();
        // A cap of 4 characters together with the minimum of 3 checked on click allows a CVV2 of
        // only 3 or 4 characters.
        cvv2.setMax(4);

        expdate.setIcon(R.drawable.expdate);
        expdate.setHint(getString(R.string.expdate));
        expdate.setInputType(InputType.TYPE_CLASS_NUMBER);
        expdate.setInfo(getString(R.string.expdate_info));
        // Whatever separators this field shows, only its digits are sent to the server.
        expdate.setExpDate();

        amount.setIcon(R.drawable.amount2);
        amount.setText(getString(R.string.charge_amount));
        amount.setNumber();

        type.setIcon(R.drawable.sim);
        type.setText(getString(R.string.charge_type));

        button.setIcon(R.drawable.card);
        button.setText(getString(R.string.pay));

        // This list is the same as case 0 of the operator listener below, so the amounts fit the
        // operator preselected at position 0 even before that listener runs.
        final List<String> list = new ArrayList<>();
        list.add("20,000");
        list.add("50,000");
        list.add("100,000");
        list.add("200,000");
        StringAdapter adapter = new StringAdapter(getActivity(), R.layout.row_spinner, list);
        amount.setAdapter(adapter);
        amount.setSelection(0);

        // In each pair, first is the label shown in the type spinner and second is the operator
        // code sent to the server. The order here must match the positions handled by the switch
        // below.
        final List<Pair<String, String>> operatorList = new ArrayList<>();
        operatorList.add(new Pair<>("همراه اول", "TCI"));
        operatorList.add(new Pair<>("ایرانسل", "IRANCELL"));
        operatorList.add(new Pair<>("رایتل", "RIGHTEL"));

        ArrayList<String> types = new ArrayList<String>();
        // The spinner labels are copied in operatorList order, so a spinner position is also an
        // index into operatorList.
        for (Pair<String, String> pair : operatorList) {
            types.add(pair.first);
        }
        StringAdapter adapter2 = new StringAdapter(getActivity(), R.layout.row_spinner, types);
        type.setAdapter(adapter2);
        type.setSelection(0);
        // Each operator offers a different set of charge amounts
        type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Replacing the adapter and selecting 0 resets the amount whenever the operator
                // changes. For example, picking position 1 makes "10,000" the selected amount,
                // even if "200,000" was chosen before.
                switch (position) {
                    case 0:
                        List<String> list = new ArrayList<>();
                        list.add("20,000");
                        list.add("50,000");
                        list.add("100,000");
                        list.add("200,000");
                        StringAdapter adapter = new StringAdapter(getActivity(), R.layout.row_spinner, list);
                        amount.setAdapter(adapter);
                        amount.setSelection(0);
                        break;

                    case 1:
                        List<String> list2 = new ArrayList<>();
                        list2.add("10,000");
                        list2.add("20,000");
                        list2.add("50,000");
                        list2.add("100,000");
                        list2.add("200,000");
                        StringAdapter adapter2 = new StringAdapter(getActivity(), R.layout.row_spinner, list2);
                        amount.setAdapter(adapter2);
                        amount.setSelection(0);
                        break;

                    case 2:
                        List<String> list3 = new ArrayList<>();
                        list3.add("20,000");
                        list3.add("50,000");
                        list3.add("100,000");
                        list3.add("200,000");
                        list3.add("500,000");
                        StringAdapter adapter3 = new StringAdapter(getActivity(), R.layout.row_spinner, list3);
                        amount.setAdapter(adapter3);
                        amount.setSelection(0);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled while the confirmation dialog is open, so repeated taps
                // during that time do nothing.
                if (button.isEnabled()) {
                    // Checks run in order, and only the first failing field gets an error. The
                    // later fields are not checked until that one is fixed.
                    if (fromCard.getValue().length() <= 0) {
                        fromCard.setError(getString(R.string.error_empty));
                    } else if (fromCard.getValue().length() != 19) {
                        fromCard.setError(getString(R.string.error_invalid_card_number));
                    } else if (cvv2.getText().length() < 3) {
                        cvv2.setError(getString(R.string.error_cvv2));
                    } else if (expdate.getText().length() <= 0) {
                        expdate.setError(getString(R.string.error_empty));
                    } else if (pin.getText().length() < 5) {
                        pin.setError(getString(R.string.error_password_length));
                    } else {
                        // Stays disabled until the dialog's cancel button is pressed or the
                        // purchase is submitted.
                        button.disable();
                        final Dialog view = new Dialog(getActivity(), R.style.Theme_Dialog);
                        view.setContentView(R.layout.dialog_confirm);
                        // The dialog can't be cancelled, so it closes only through its own buttons
                        // or after a successful purchase.
                        view.setCancelable(false);
                        if (getActivity() != null && !getActivity().isFinishing())
                            view.show();
                        view.getWindow().setLayout(Utils.dp2px(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
                        view.getWindow().setGravity(Gravity.CENTER);
                        AnsarTextView fromTextView = (AnsarTextView) view.findViewById(R.id.fromTextView);
                        final AnsarTextView toTextView = (AnsarTextView) view.findViewById(R.id.toTextView);
                        final AnsarTextView amounttv = (AnsarTextView) view.findViewById(R.id.amount);

                        fromTextView.setText(fromCard.getValue());
                        // Maps the selected label back to its operator code through operatorList.
                        // If no label matches, op stays "" and that empty code is what gets sent.
                        String first = (String) type.getSelectedItem();
                        String op = "";
                        for (Pair<String, String> pair : operatorList) {
                            if (pair.first.equals(first))
                                op = pair.second;
                        }
                        final String operator = op;
                        toTextView.setText(first);
                        // This text, for example "50,000 " followed by the rial label, is later
                        // the source of the amount sent and shown. It is reduced to digits at that
                        // point.
                        amounttv.setText((String) amount.getSelectedItem() + " " + getString(R.string.rial));

                        final AnsarButton returnButton = (AnsarButton) view.findViewById(R.id.returnButton);
                        returnButton.setText(getString(R.string.cancel));
                        returnButton.setBackground(R.drawable.background_rect11);
                        returnButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancelling closes the dialog and makes the main button usable
                                // again. Nothing is sent.
                                view.dismiss();
                                button.enable();
                            }
                        });

                        final AnsarButton submit = (AnsarButton) view.findViewById(R.id.submitButton);
                        submit.setText(getString(R.string.confirm));
                        submit.setIcon(R.drawable.confirm);
                        submit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The guard together with submit.disable() stops a second request
                                // while one is still running. The main button is re-enabled right
                                // away, because the dialog stays modal.
                                if (submit.isEnabled()) {
                                    button.enable();
                                    submit.disable();
                                    Thread t = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Read on the worker thread and captured as final, so
                                            // the share action can use the same card number even
                                            // after the field is cleared on success.
                                            final String pan = fromCard.getValue();
                                            try {
                                                // Runs on a worker thread because it is a blocking
                                                // network call. Spaces are stripped from the card
                                                // number, so "1234 5678 9012 3456" (19 chars) is
                                                // sent as 16 digits. CVV2 and expiry keep only their
                                                // digits, and so does the amount. The token
                                                // falls back to "" when none has been stored.
                                                final String result = ServerCoordinator.getInstance(getActivity()).cardServicechargeMobilePinCard(operator,
                                                        pan.replaceAll(" ", ""), pin.getText(), cvv2.getText().replaceAll("[^\\d]", ""), expdate.getText().replaceAll("[^\\d]", ""), amounttv.getText().toString().replaceAll("[^\\d]", ""), ServerCoordinator.getInstance(getActivity()).getSharedPreferences().getString("CARD_SERVICE_TOKEN", ""));
                                                // If the fragment was detached while the call ran,
                                                // getActivity() is null and all UI work is skipped.
                                                if (getActivity() != null) {
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Success path: the confirmation dialog closes
                                                            // first, so the receipt dialog replaces it.
                                                            view.dismiss();
                                                            ((CardServicesTabActivity) getActivity()).reloadLogs();
                                                            final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
                                                            dialog.setContentView(R.layout.dialog_report2);
                                                            // Unlike the confirmation dialog, the receipt can be
                                                            // dismissed freely.
                                                            dialog.setCancelable(true);
                                                            if (getActivity() != null && !getActivity().isFinishing())
                                                                dialog.show();
                                                            dialog.getWindow().setLayout(Utils.dp2px(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
                                                            dialog.getWindow().setGravity(Gravity.CENTER);
                                                            String body = "";
                                                            AnsarTextView bodyTextView = (AnsarTextView) dialog.findViewById(R.id.transaction_desc);
                                                            final AnsarTextView date = (AnsarTextView) dialog.findViewById(R.id.date_tv);
                                                            final AnsarTextView amount = (AnsarTextView) dialog.findViewById(R.id.amount_tv);
                                                            date.setText(new CalendarTool().getIranianDateTime());
                                                            // The amount is rebuilt from the confirmation text.
                                                            // For example, "50,000 " plus the rial label is
                                                            // reduced to "50000" and then formatted again, as
                                                            // long as the label holds no digits.
                                                            amount.setText(Utils.amountFormater(amounttv.getText().toString().replaceAll("[^\\d]", "")) + " ریال");
                                                            final AnsarButton share = (AnsarButton) dialog.findViewById(R.id.share);
                                                            share.setText(getString(R.string.share));
                                                            share.setIcon(R.drawable.share);
                                                            share.setBackground(R.drawable.background_rect9);

                                                            body += getString(R.string.success_transaction);
                                                            // result, the string returned by the server call, is
                                                            // shown as the tracking number.
                                                            body += String.format("\n شماره پیگیری: %s", result);
                                                            body += String.format("\n کد شارژ: %s", "todo");
                                                            body += String.format("\n راهنما: %s", "todo");
                                                            bodyTextView.setText(body);
                                                            // Returning true consumes every key. Back dismisses
                                                            // the dialog, and all other keys are swallowed.
                                                            dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                                                                @Override
                                                                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                                                                    if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                                                                        dialog.dismiss();
                                                                    }
                                                                    return true;
                                                                }
                                                            });
                                                            share.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    // The share text uses reshaped labels for the
                                                                    // headings, the card formatted by
                                                                    // Utils.cardFormater, the amount line exactly as it
                                                                    // appeared in the confirmation, the tracking number
                                                                    // and the current Iranian date-time.
                                                                    String shareMessage = PersianReshape.reshape(getString(R.string.report_charge));
                                                                    shareMessage += "\n" + PersianReshape.reshape(getString(R.string.report_card_pan)) + "\n" + Utils.cardFormater(pan);
                                                                    shareMessage += "\n" + PersianReshape.reshape(getString(R.string.report_amount)) + "\n" + amounttv.getText().toString();
                                                                    shareMessage += "\n" + getString(R.string.success_transaction);
                                                                    shareMessage += "\n" + String.format(" شماره پیگیری: %s", result);
                                                                    shareMessage += "\n" + String.format(" کد شارژ: %s", "todo");
                                                                    shareMessage += "\n" + String.format(" راهنما: %s", "todo");
                                                                    shareMessage += "\n" + new CalendarTool().getIranianDateTime();
                                                                    Utils.shareTextUrl(getActivity(), getString(R.string.report), shareMessage);
                                                                    // Sharing also closes the receipt dialog.
                                                                    dialog.dismiss();
                                                                }
                                                            });
                                                            // The card number and the secret fields are cleared
                                                            // only after a successful purchase. The operator and
                                                            // amount selections are kept.
                                                            pin.setText("");
                                                            fromCard.setText("");
                                                            cvv2.setText("");
                                                            expdate.setText("");
                                                        }
                                                    });
                                                }

                                            } catch (final CustomException e) {
                                                // Failure path: the confirmation dialog stays open,
                                                // and both of its buttons are re-enabled. The user
                                                // can then retry with the same data or cancel.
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
                                    });
                                    // The request runs off the UI thread. Every UI change after it
                                    // is posted back through runOnUiThread.
                                    t.start();
                                }
                            }
                        });
                    }
                }
            }
        });
        // The inflated view becomes the fragment's UI. The fields assigned above are bound to it.
        return view;
    }
}
