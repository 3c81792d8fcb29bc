/*
 * Collects a mobile number, a card with its PIN, CVV2 and expiry date, and one of a fixed set of
 * top-up amounts, then submits a mobile charge purchase through ServerCoordinator. The pay button
 * checks the number and card fields in a fixed order and opens a confirmation dialog. Confirming
 * runs the server call on a background thread and posts either a receipt dialog or an error toast
 * back to the UI thread. The receipt's share and back actions then call saveCard, which may offer
 * to add the card to a pipe-separated SAVED_CARDS list in shared preferences. A contacts button
 * opens a phone-number picker, and onActivityResult puts the chosen number into the mobile field
 * in the local 09 form.
 */
package com.ellevio.mobilebankansar.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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

/**
 * The view fields are assigned in onCreateView, and the nested listeners, saveCard and
 * onActivityResult all read them, so those methods can only run after the view has been created.
 */
public class CardServiceChargeTopUpFragment extends BaseFragment {

    private AnsarEditTextView mobile, pin, cvv2, expdate;
    private AnsarCardFavoriteEditTextView fromCard;
    private AnsarSpinnerView amount;
    private AnsarButton button, contacts;
    // Mobile number prefixes that cannot be topped up here
    private String[] invalidNumbers = {"0932", "0931", "0934", "092"};


    /**
     * Builds and configures every widget, fills the amount spinner, and wires the contacts and pay
     * buttons; all later behaviour hangs off these listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_service_charge_topup, container, false);

        fromCard = (AnsarCardFavoriteEditTextView) view.findViewById(R.id.card_edittext);

        pin = (AnsarEditTextView) view.findViewById(R.id.pin);
        cvv2 = (AnsarEditTextView) view.findViewById(R.id.cvv2);
        expdate = (AnsarEditTextView) view.findViewById(R.id.expdate);
        amount = (AnsarSpinnerView) view.findViewById(R.id.amount_spinner);
        mobile = (AnsarEditTextView) view.findViewById(R.id.mobile);
        button = (AnsarButton) view.findViewById(R.id.button);
        contacts = (AnsarButton) view.findViewById(R.id.contacts);

        amount.setIcon(R.drawable.amount2);
        amount.setText(getString(R.string.charge_amount));
        amount.setNumber();

        mobile.setIcon(R.drawable.mobile);
        mobile.setHint(getString(R.string.mobile_number));
        // Eleven characters is the full local form, such as 09123456789, which is the only length
        // the pay check accepts; the field is pre-filled with 09 and the cursor is moved to its
        // end so typing continues after the prefix.
        mobile.setMax(11);
        mobile.setInputType(InputType.TYPE_CLASS_NUMBER);
        mobile.setText("09");
        mobile.setSelection(mobile.getText().length());

        fromCard.setIcon(R.drawable.card_detail);
        fromCard.setText(getString(R.string.from_card));
        fromCard.enableCardCheck();
        // The same setType call runs again in saveCard after the saved-card list changes.
        fromCard.setType(3, getActivity());

        pin.setIcon(R.drawable.pin);
        pin.setHint(getString(R.string.pin));
        pin.setPassword();
        // The number class is combined with the password variation so the keypad stays numeric
        // while the entry is masked.
        pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        cvv2.setIcon(R.drawable.cvv2);
        cvv2.setHint(getString(R.string.cvv2));
        cvv2.setPassword();
        cvv2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        cvv2.setInfo(getString(R.string.cvv2_info));
        cvv2.removeHintTypeface();
        // Allows up to four characters, which covers both three- and four-digit security codes.
        cvv2.setMax(4);

        expdate.setIcon(R.drawable.expdate);
        expdate.setHint(getString(R.string.expdate));
        expdate.setInputType(InputType.TYPE_CLASS_NUMBER);
        expdate.setInfo(getString(R.string.expdate_info));
        expdate.setExpDate();

        button.setIcon(R.drawable.card);
        button.setText(getString(R.string.pay));

        contacts.removeIcon();
        contacts.setText(getString(R.string.contacts));
        contacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);

                // The picker is started only if some activity can handle the pick intent, so a
                // device without a contacts app just ignores the tap; MY_PERMISSIONS_REQUEST is
                // reused here as the request code that onActivityResult checks for.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivityForResult(intent, MY_PERMISSIONS_REQUEST);
                }
            }
        });

        // The labels carry grouping commas; the send step later removes every non-digit, so a
        // selected 10,000 is sent as 10000.
        List<String> amountList = new ArrayList<String>();

        amountList.add("10,000");
        amountList.add("20,000");
        amountList.add("50,000");
        amountList.add("100,000");
        amountList.add("200,000");

        StringAdapter amountAdapter = new StringAdapter(getActivity(), R.layout.row_spinner, amountList);
        amount.setAdapter(amountAdapter);
        // Selecting the first entry means an amount is always chosen before the confirmation
        // dialog reads getSelectedItem.
        amount.setSelection(0);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled while a confirmation dialog is open, so repeated taps
                // cannot stack several dialogs.
                if (button.isEnabled()) {
                    final String smobile = mobile.getText();
                    // Checks run in order and stop at the first failure, so only one field shows
                    // an error per tap.
                    if (smobile.length() < 11) {
                        mobile.setError(getString(R.string.error_mobile_num));
                    } else if (smobile.startsWith("09")) {
                        boolean invalid = false;
                        // Any single prefix match marks the number invalid. For example,
                        // 09321234567 matches 0932 and gets error_mobile_num2, while 09121234567
                        // matches none and moves on to the card checks.
                        for (String s : invalidNumbers) {
                            if (smobile.startsWith(s)) {
                                invalid = true;
                                break;
                            }
                        }
                        if (invalid) {
                            mobile.setError(getString(R.string.error_mobile_num2));
                        } else if (fromCard.getValue().length() <= 0) {
                            fromCard.setError(getString(R.string.error_empty));
                        } else if (fromCard.getValue().length() != 19) {
                            fromCard.setError(getString(R.string.error_invalid_card_number));
                        } else if (pin.getText().length() < 5) {
                            pin.setError(getString(R.string.error_password_length));
                        } else {
                            // The pay button stays disabled until the dialog's cancel button or
                            // the confirm tap enables it again.
                            button.disable();
                            final Dialog view = new Dialog(getActivity(), R.style.Theme_Dialog);
                            view.setContentView(R.layout.dialog_confirm);
                            view.setCancelable(false);
                            // The dialog is shown only while the activity is alive, because
                            // showing a dialog on a finishing activity fails; the window is still
                            // sized and filled either way.
                            if (getActivity() != null && !getActivity().isFinishing())
                                view.show();

                            view.getWindow().setLayout(Utils.dp2px(getActivity()), WindowManager.LayoutParams.WRAP_CONTENT);
                            view.getWindow().setGravity(Gravity.CENTER);

                            AnsarTextView fromTextView = (AnsarTextView) view.findViewById(R.id.fromTextView);
                            final AnsarTextView toTextView = (AnsarTextView) view.findViewById(R.id.toTextView);
                            final AnsarTextView amounttv = (AnsarTextView) view.findViewById(R.id.amount);

                            fromTextView.setText(fromCard.getValue());
                            toTextView.setText(smobile);

                            // Shows the chosen amount with the currency label; this text is later
                            // parsed back into the digits that are sent to the server.
                            amounttv.setText((String) amount.getSelectedItem() + " " + getString(R.string.rial));

                            final AnsarButton returnButton = (AnsarButton) view.findViewById(R.id.returnButton);
                            returnButton.setText(getString(R.string.cancel));
                            returnButton.setBackground(R.drawable.background_rect11);
                            // Cancelling closes the dialog and re-enables the pay button so the
                            // user can edit the fields and try again.
                            returnButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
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
                                    // Disabling submit before the thread starts keeps a second tap
                                    // from sending the same charge twice; it is enabled again only
                                    // on the error path.
                                    if (submit.isEnabled()) {
                                        button.enable();
                                        submit.disable();
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Spaces are removed from the card number, and the
                                                // stripped value is what the receipt, the share text
                                                // and saveCard use.
                                                final String pan = fromCard.getValue().replaceAll(" ", "");
                                                try {
                                                    // This is a blocking network call, which is why it
                                                    // runs on a worker thread. The mobile number and
                                                    // amount are read back from the dialog's text views
                                                    // rather than the form, and the session token comes
                                                    // from shared preferences, defaulting to empty. A
                                                    // CustomException skips the success branch entirely.
                                                    final String result = ServerCoordinator.getInstance(getActivity()).cardServiceChargeMobile(pan, pin.getText(), cvv2.getText().replaceAll("[^\\d]", ""), expdate.getText().replaceAll("[^\\d]", ""), toTextView.getText().toString(), amounttv.getText().toString().replaceAll("[^\\d]", ""), ServerCoordinator.getInstance(getActivity()).getSharedPreferences().getString("CARD_SERVICE_TOKEN", ""));
                                                    // The fragment may have been detached while the
                                                    // request ran, so the UI update is posted only if an
                                                    // activity is still present.
                                                    if (getActivity() != null)
                                                        getActivity().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // Closes the confirmation dialog and asks the
                                                                // hosting activity, cast to CardServicesTabActivity,
                                                                // to reload its logs before the receipt appears.
                                                                view.dismiss();
                                                                ((CardServicesTabActivity) getActivity()).reloadLogs();
                                                                // This local Dialog hides the confirmation dialog in
                                                                // this scope, so the listeners below act on the
                                                                // receipt.
                                                                final Dialog view = new Dialog(getActivity(), R.style.Theme_Dialog);
                                                                view.setContentView(R.layout.dialog_report2);
                                                                view.setCancelable(true);
                                                                if (getActivity() != null && !getActivity().isFinishing())
                                                                    view.show();

                                                                view.getWindow().setLayout(Utils.dp2px(getActivity()), WindowManager.LayoutParams.WRAP_CONTENT);
                                                                view.getWindow().setGravity(Gravity.CENTER);


                                                                final AnsarTextView bodyTextView = (AnsarTextView) view.findViewById(R.id.transaction_desc);
                                                                final AnsarTextView date = (AnsarTextView) view.findViewById(R.id.date_tv);
                                                                AnsarTextView amount = (AnsarTextView) view.findViewById(R.id.amount_tv);
                                                                date.setText(new CalendarTool().getIranianDateTime());
                                                                // Formats the digits recovered from the confirmation
                                                                // text, so the receipt shows the same amount that
                                                                // was sent.
                                                                amount.setText(Utils.amountFormater(amounttv.getText().toString().replaceAll("[^\\d]", "")) + " ریال");

                                                                AnsarButton share = (AnsarButton) view.findViewById(R.id.share);
                                                                share.setText(getString(R.string.share));
                                                                share.setIcon(R.drawable.share);
                                                                share.setBackground(R.drawable.background_rect9);

                                                                String body = getString(R.string.success_transaction);
                                                                // The server's result string is appended to the
                                                                // success message as the receipt's tracking value.
                                                                body += String.format("\n شماره پیگیری: %s", result);

                                                                bodyTextView.setText(body);

                                                                // The key listener returns true for every key, so
                                                                // the dialog consumes all keys. Back closes the
                                                                // receipt and calls saveCard with the stripped card
                                                                // number, the same follow-up as sharing.
                                                                view.setOnKeyListener(new Dialog.OnKeyListener() {
                                                                    @Override
                                                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                                                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                                            view.dismiss();
                                                                            saveCard(pan);
                                                                        }
                                                                        return true;
                                                                    }
                                                                });

                                                                share.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        // The localized labels go through PersianReshape
                                                                        // before they are joined into the shared text. The
                                                                        // message lists the card formatted by
                                                                        // Utils.cardFormater, the amount text, the result
                                                                        // value and the current date and time.
                                                                        String shareMessage = PersianReshape.reshape(getString(R.string.report_charge));
                                                                        shareMessage += "\n" + PersianReshape.reshape(getString(R.string.report_card_pan)) + "\n" + Utils.cardFormater(pan);
                                                                        shareMessage += "\n" + PersianReshape.reshape(getString(R.string.report_amount)) + "\n" + amounttv.getText().toString();
                                                                        shareMessage += "\n" + getString(R.string.success_transaction);
                                                                        shareMessage += "\n" + String.format(" شماره پیگیری: %s", result);
                                                                        shareMessage += "\n" + new CalendarTool().getIranianDateTime();
                                                                        Utils.shareTextUrl(getActivity(), getString(R.string.report), shareMessage);
                                                                        view.dismiss();
                                                                        saveCard(pan);
                                                                    }
                                                                });

                                                                // The form is cleared once the receipt is built, so
                                                                // the next purchase starts empty; the mobile field
                                                                // is left blank here rather than reset to 09.
                                                                mobile.setText("");
                                                                fromCard.setText("");
                                                                pin.setText("");
                                                                cvv2.setText("");
                                                                expdate.setText("");
                                                            }
                                                        });
                                                } catch (final CustomException e) {
                                                    // On a server error the message is shown as a toast
                                                    // and submit is enabled again. The confirmation
                                                    // dialog stays open, so the user can retry without
                                                    // entering the details again.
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
                    } else {
                        // Reached when an 11-character number does not start with 09.
                        mobile.setError(getString(R.string.error_mobile_num));
                    }
                }
            }
        });
        return view;
    }

    /**
     * The request code that the contact picker is started with and that onActivityResult matches.
     */
    private static final int MY_PERMISSIONS_REQUEST = 1000;

    /**
     * Shows a yes/no prompt that offers to store the card number in shared preferences. The new
     * list is worked out before any tap, and it is written only if the user picks yes.
     */
    private void saveCard(final String card_number) {
        Dialog view = new Dialog(getActivity(), R.style.Theme_Dialog);
        view.setContentView(R.layout.dialog_delete);
        view.setCancelable(true);
        if (!getActivity().isFinishing())
            view.show();

        view.getWindow().setLayout(Utils.dp2px(getActivity()), WindowManager.LayoutParams.WRAP_CONTENT);
        view.getWindow().setGravity(Gravity.CENTER);

        AnsarTextView title = (AnsarTextView) view.findViewById(R.id.delete_title);
        title.setText(getString(R.string.save_card));

        AnsarTextView desc = (AnsarTextView) view.findViewById(R.id.delete_desc);
        desc.setText(getString(R.string.save_card_desc));

        AnsarTextView yes = (AnsarTextView) view.findViewById(R.id.yes);
        yes.setTextColor(getResources().getColor(R.color.color8));

        AnsarTextView no = (AnsarTextView) view.findViewById(R.id.no);

        final SharedPreferences sharedPreferences = ServerCoordinator.getInstance(getActivity()).getSharedPreferences();
        // SAVED_CARDS holds card numbers separated by the pipe character, or a single number with
        // no separator, or is empty.
        String saved_cards = sharedPreferences.getString("SAVED_CARDS", "");

        boolean found = false;

        // Builds the list that a yes tap would store. If it is empty, the card becomes the only
        // entry. If it holds several entries, they are split on the escaped pipe and each one is
        // compared in full. A single entry is compared with equals. For example, A plus card B
        // becomes A|B, while A|B plus B is found and left unchanged.
        if (saved_cards.length() > 0) {
            if (saved_cards.contains("|")) {
                String[] cardss = saved_cards.split("\\|");
                for (int i = 0; i < cardss.length; i++) {
                    if (cardss[i].equals(card_number)) {
                        found = true;
                        break;
                    }
                }
            } else if (saved_cards.equals(card_number))
                found = true;

            if (!found)
                saved_cards += ("|" + card_number);

        } else
            saved_cards = card_number;

        // If the card is already stored, the dialog is closed right after being shown, so the user
        // is not asked again.
        if (found)
            view.dismiss();

        // Final copies are made so the click listeners below can capture the computed list and the
        // dialog.
        final String saved_cardss = saved_cards;
        final Dialog view1 = view;

        // Writes the whole list back in one apply call and repeats the card field's setType call.
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
                sharedPreferencesEditor.putString("SAVED_CARDS", saved_cardss);
                sharedPreferencesEditor.apply();
                fromCard.setType(3, getActivity());
                view1.dismiss();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view1.dismiss();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only on a successful result from the contact picker that carries a data URI; a
        // cancelled pick leaves the mobile field as it was.
        if (requestCode == MY_PERMISSIONS_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri contactUri = data.getData();
            String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};

            // The query asks only for the phone number column of the picked contact.
            Cursor cursor = getActivity().getContentResolver()
                    .query(contactUri, projection, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                int numberIndex = cursor.getColumnIndex(
                        ContactsContract.CommonDataKinds.Phone.NUMBER);
                // Removes every non-digit, so a number such as +98 912 345 6789 becomes
                // 989123456789.
                String number = cursor.getString(numberIndex).replaceAll("[^\\d]", "");

                if (number.startsWith("09") || number.startsWith("989")) {
                    // Convert the international form (98 9...) to the local 09... form
                    if (number.startsWith("989")) {
                        // Replaces the leading 989 with 09, so 989123456789 becomes 09123456789,
                        // which has the required 11 digits.
                        number = number.substring(3);
                        number = "09" + number;
                    }
                    // Any result that is not exactly 11 digits shows the mobile number error and
                    // resets the field to the 09 prefix.
                    if (number.length() == 11)
                        mobile.setText(number);
                    else {
                        Utils.showToast(getActivity(), R.string.error_mobile_num, Toast.LENGTH_SHORT);
                        mobile.setText("09");
                    }
                } else {
                    Utils.showToast(getActivity(), R.string.error_mobile_num, Toast.LENGTH_SHORT);
                    mobile.setText("09");
                }
            }
            // The cursor is closed whether or not it had a row; a null cursor leaves the mobile
            // field unchanged.
            if (cursor != null)
                cursor.close();
        }
    }
}
