/*
 * Builds a mobile top-up screen that charges a phone number from a stored bank card. onCreateView
 * configures the inputs, fills the card spinner from cards whose choosen column is true, and fills
 * the amount spinner from a fixed list. It also wires the contacts button, whose picker result
 * arrives in onActivityResult and is normalised into the mobile field. The pay button checks the
 * inputs in a fixed order and opens a confirmation dialog. Confirming runs
 * ServerCoordinator.chargeMobile on a background thread, then returns to the UI thread to show a
 * receipt, clear the inputs and update the card row.
 */
package com.ellevio.mobilebankansar.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.ServerCoordinator;
import com.ellevio.mobilebankansar.adapter.CardAdapter;
import com.ellevio.mobilebankansar.adapter.StringAdapter;
import com.ellevio.mobilebankansar.model.Card;
import com.ellevio.mobilebankansar.other.CustomException;
import com.ellevio.mobilebankansar.utils.CalendarTool;
import com.ellevio.mobilebankansar.utils.PersianReshape;
import com.ellevio.mobilebankansar.utils.Utils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the input widgets as fields so that the listeners created in onCreateView and the contact
 * handler in onActivityResult work on the same views; all of them are null until onCreateView has
 * run.
 */
public class ChargeTopUpCardFragment extends BaseFragment {
    /**
     * Request code passed to startActivityForResult by the contacts button and matched in
     * onActivityResult; in this class only the contact pick uses it.
     */
    private static final int MY_PERMISSIONS_REQUEST = 1000;
    /**
     * Prefixes that a number beginning with "09" may not start with; the pay handler rejects a
     * match with error_mobile_num2. Because "092" has three characters, it covers every number
     * whose third digit is 2; for example, "09341234567" is caught by "0934".
     */
    private String[] invalidNumbers = {"0932", "0931", "0934", "092"};
    private AnsarButton button;
    private AnsarButton contacts;
    private AnsarSpinnerView amount, fromCard;
    private AnsarEditTextView mobile, pin, cvv2, expdate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_charge_card, container, false);
        fromCard = (AnsarSpinnerView) view.findViewById(R.id.card_spinner);
        pin = (AnsarEditTextView) view.findViewById(R.id.pin);
        cvv2 = (AnsarEditTextView) view.findViewById(R.id.cvv2);
        expdate = (AnsarEditTextView) view.findViewById(R.id.expdate);
        amount = (AnsarSpinnerView) view.findViewById(R.id.amount_spinner);
        mobile = (AnsarEditTextView) view.findViewById(R.id.mobile);
        button = view.findViewById(R.id.button);
        contacts = view.findViewById(R.id.contacts);

        amount.setIcon(R.drawable.amount2);
        amount.setText(getString(R.string.charge_amount));
        amount.setNumber();

        mobile.setIcon(R.drawable.mobile);
        mobile.setHint(getString(R.string.mobile_number));
        // The mobile field is prefilled with "09" and the cursor is moved to its end, so the user
        // types only the remaining nine digits of the 11 that the pay handler requires.
        mobile.setMax(11);
        mobile.setInputType(InputType.TYPE_CLASS_NUMBER);
        mobile.setText("09");
        mobile.setSelection(mobile.getText().length());

        fromCard.setIcon(R.drawable.card_detail);
        fromCard.setText(getString(R.string.from_card));

        pin.setIcon(R.drawable.pin);
        pin.setHint(getString(R.string.pin));
        // The PIN field is masked and numeric; the pay handler needs at least five characters in
        // it.
        pin.setPassword();
        pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

        cvv2.setIcon(R.drawable.cvv2);
        cvv2.setHint(getString(R.string.cvv2));
        cvv2.setPassword();
        cvv2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        cvv2.setInfo(getString(R.string.cvv2_info));
        cvv2.removeHintTypeface();
        // CVV2 accepts up to four characters here, and the pay handler requires at least three.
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

        contacts.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker is filtered to phone entries, so the returned URI points at a phone
                // data row whose NUMBER column onActivityResult reads.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                // resolveActivity returns null when no app can handle the pick; in that case the
                // click does nothing, which avoids an ActivityNotFoundException.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivityForResult(intent, MY_PERMISSIONS_REQUEST);
                }

            }
        });

        // Display values use comma grouping; the commas are stripped before the amount is sent, and
        // all but the digits before the receipt formats it.
        List<String> amountList = new ArrayList<>();
        amountList.add("10,000");
        amountList.add("20,000");
        amountList.add("50,000");
        amountList.add("100,000");
        amountList.add("200,000");
        StringAdapter amountAdapter = new StringAdapter(getActivity(), R.layout.row_spinner, amountList);
        amount.setAdapter(amountAdapter);
        // Index 0 makes "10,000" the default amount.
        amount.setSelection(0);

        RuntimeExceptionDao<Card, Integer> cardDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getCardDataDao();
        // Only cards stored with choosen set to true are offered. This same list backs the card
        // spinner below, so an empty result leaves the spinner empty and the pay handler stops at
        // its card check.
        List<Card> oldCards = cardDao.queryForEq("choosen", true);
        // When no card qualifies, a dialog offers to go to card management. The check needs a
        // non-null activity because the dialog is built from it.
        if (oldCards.size() == 0 && getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Dialog view = new Dialog(getActivity(), R.style.Theme_Dialog);
                    view.setContentView(R.layout.dialog_delete);
                    view.setCancelable(true);
                    // The dialog is shown only while the activity is alive and not finishing, so a
                    // window is not attached to a closing activity.
                    if (getActivity() != null && !getActivity().isFinishing())
                        view.show();//show dialog
                    // The width comes from Utils.dp2px and the height wraps its content; the
                    // dialog is then centred.
                    view.getWindow().setLayout(Utils.dp2px(getActivity()), LayoutParams.WRAP_CONTENT);
                    view.getWindow().setGravity(Gravity.CENTER);

                    AnsarTextView title = (AnsarTextView) view.findViewById(R.id.delete_title);
                    title.setText(getString(R.string.no_card_title));
                    AnsarTextView desc = (AnsarTextView) view.findViewById(R.id.delete_desc);
                    desc.setText(getString(R.string.card_select));
                    AnsarTextView yes = (AnsarTextView) view.findViewById(R.id.yes);
                    yes.setTextColor(getResources().getColor(R.color.color8));
                    AnsarTextView no = (AnsarTextView) view.findViewById(R.id.no);
                    yes.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            view.dismiss();
                            // The yes button opens CardsTabFragment with position 1 in its
                            // arguments and swaps it in through BaseFragment.fragmentTransaction,
                            // using the cards title.
                            CardsTabFragment cardsTabFragment = new CardsTabFragment();
                            Bundle bundle = new Bundle();
                            bundle.putInt("position", 1);
                            cardsTabFragment.setArguments(bundle);
                            fragmentTransaction(cardsTabFragment, getString(R.string.cards));
                        }
                    });
                    no.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            view.dismiss();
                        }
                    });
                }
            });
        // The card adapter shares oldCards with the empty-list check above, so the dialog and an
        // empty spinner always occur together.
        CardAdapter cardAdapter = new CardAdapter(getActivity(), R.layout.row_spinner, oldCards);
        fromCard.setAdapter(cardAdapter);
        fromCard.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Selecting a card copies its stored CVV2 and expiry into the fields, so the user
                // usually types only the PIN. The info line shows the card's last recorded balance
                // between a Persian label and the currency word; a balance of 500000 is shown as
                // that label, then 500000, then the word.
                Object o = parent.getItemAtPosition(position);
                if (o instanceof Card) {
                    Card card = (Card) o;
                    cvv2.setText(card.getCvv2());
                    expdate.setText(card.getDBExpireDate());
                    String txt = "آخرین موجودی ثبت شده: ";
                    txt += card.getAvailableBalance();
                    txt += " ریال";
                    fromCard.setInfo(txt);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This check works with button.disable() below and with the enable() calls in the
                // dialog handlers to control whether a tap starts a new payment.
                if (button.isEnabled()) {
                    final String smobile = mobile.getText();
                    // Each check returns at its first failure, so only one error appears at a
                    // time. For example, the ten-character input "0912345678" stops here, before
                    // the prefix test.
                    if (smobile.length() < 11) {
                        mobile.setError(getString(R.string.error_mobile_num));
                        return;
                    }
                    // An 11-character number must start with "09" and must not match any entry in
                    // invalidNumbers. "08123456789" fails with error_mobile_num, while
                    // "09311234567" fails with error_mobile_num2.
                    if (smobile.startsWith("09")) {
                        boolean invalid = false;
                        for (String s : invalidNumbers)
                            if (smobile.startsWith(s)) {
                                invalid = true;
                                break;
                            }
                        if (invalid) {
                            mobile.setError(getString(R.string.error_mobile_num2));
                            return;
                        }
                    } else {
                        mobile.setError(getString(R.string.error_mobile_num));
                        return;
                    }
                    // CVV2 needs at least three characters, the expiry only has to be non-empty,
                    // and the PIN needs at least five characters.
                    if (cvv2.getText().length() < 3) {
                        cvv2.setError(getString(R.string.error_cvv2));
                        return;
                    }
                    if (expdate.getText().length() <= 0) {
                        expdate.setError(getString(R.string.error_empty));
                        return;
                    }
                    if (pin.getText().length() < 5) {
                        pin.setError(getString(R.string.error_password_length));
                        return;
                    }
                    // The selected item is null when no chosen cards were loaded, which is the
                    // case the start-up dialog warns about.
                    if (fromCard.getSelectedItem() == null) {
                        Utils.showToast(getActivity(), R.string.card_select, Toast.LENGTH_SHORT);
                        return;
                    }
                    // The pay button is disabled while the confirmation dialog is open. The cancel
                    // button re-enables it, and so does the confirm button before the request
                    // runs.
                    button.disable();
                    final Dialog view = new Dialog(getActivity(), R.style.Theme_Dialog);
                    view.setContentView(R.layout.dialog_confirm);
                    // The dialog cannot be cancelled, so it can only be left through its two
                    // buttons, and each of them restores the button state.
                    view.setCancelable(false);
                    if (getActivity() != null && !getActivity().isFinishing())
                        view.show();//show dialog
                    view.getWindow().setLayout(Utils.dp2px(getActivity()), LayoutParams.WRAP_CONTENT);
                    view.getWindow().setGravity(Gravity.CENTER);
                    final AnsarTextView fromTextView = (AnsarTextView) view.findViewById(R.id.fromTextView);
                    final AnsarTextView toTextView = (AnsarTextView) view.findViewById(R.id.toTextView);
                    final AnsarTextView amounttv = (AnsarTextView) view.findViewById(R.id.amount);
                    // The confirmation shows the card PAN, the mobile number and the spinner
                    // string followed by the rial label. The text of amounttv is read again later
                    // to build both the request amount and the receipt amount.
                    fromTextView.setText(((Card) fromCard.getSelectedItem()).getPan());
                    toTextView.setText(smobile);
                    amounttv.setText((String) amount.getSelectedItem() + " " + getString(R.string.rial));

                    final AnsarButton returnButton = (AnsarButton) view.findViewById(R.id.returnButton);
                    returnButton.setText(getString(R.string.cancel));
                    returnButton.setBackground(R.drawable.background_rect11);
                    returnButton.setOnClickListener(new OnClickListener() {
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
                            // The submit button is disabled before the thread starts, so a second
                            // tap does not send a second charge. It is re-enabled only in the
                            // error path.
                            if (submit.isEnabled()) {
                                button.enable();
                                submit.disable();
                                // The network call runs off the UI thread. Both the success and
                                // the error results are posted back with runOnUiThread, and both
                                // are dropped if the fragment has no activity by then.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The CVV2 and expiry currently typed are copied onto the
                                        // selected card object, so edited values are the ones sent
                                        // and later saved.
                                        final Card fromCardd = ((Card) fromCard.getSelectedItem());
                                        fromCardd.setCvv2(cvv2.getText());
                                        fromCardd.setExpireDate(expdate.getText());

                                        try {
                                            // Only the commas are removed from the confirmation
                                            // text. For example, "20,000" followed by the rial
                                            // label becomes "20000" followed by the same label,
                                            // and that string is passed as the amount.
                                            final String[] result = ServerCoordinator.getInstance(getActivity())
                                                    .chargeMobile(true,
                                                            fromCardd,
                                                            pin.getText(),
                                                            null,
                                                            toTextView.getText().toString(),
                                                            amounttv.getText().toString().replaceAll(",", ""));
                                            if (getActivity() != null)
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The confirmation dialog is closed before the
                                                        // receipt dialog replaces it.
                                                        view.dismiss();

                                                        // This local dialog shadows the confirmation dialog,
                                                        // so every later reference to view inside this
                                                        // runnable means the receipt.
                                                        final Dialog view = new Dialog(getActivity(), R.style.Theme_Dialog);
                                                        view.setContentView(R.layout.dialog_report2);
                                                        view.setCancelable(true);
                                                        if (getActivity() != null && !getActivity().isFinishing())
                                                            view.show();//show dialog
                                                        view.getWindow().setLayout(Utils.dp2px(getActivity()), LayoutParams.WRAP_CONTENT);
                                                        view.getWindow().setGravity(Gravity.CENTER);
                                                        AnsarTextView bodyTextView = view.findViewById(R.id.transaction_desc);
                                                        AnsarTextView date = view.findViewById(R.id.date_tv);
                                                        AnsarTextView amount = view.findViewById(R.id.amount_tv);
                                                        date.setText(new CalendarTool().getIranianDateTime());
                                                        // Every non-digit is stripped before formatting.
                                                        // "200,000" plus the rial label becomes "200000",
                                                        // which Utils.amountFormater formats before the
                                                        // Persian rial word is appended.
                                                        amount.setText(Utils.amountFormater(amounttv.getText().toString()
                                                                .replaceAll("[^\\d]", ""))
                                                                + " ریال");
                                                        final AnsarButton share = view.findViewById(R.id.share);
                                                        share.setText(getString(R.string.share));
                                                        share.setIcon(R.drawable.share);
                                                        share.setBackground(R.drawable.background_rect9);
                                                        String s = getString(R.string.success_transaction);
                                                        // The receipt takes result[2] as the tracking
                                                        // number, so chargeMobile has to return at least
                                                        // three elements on success.
                                                        s += String.format("\n شماره پیگیری: %s", result[2]);
                                                        bodyTextView.setText(s);
                                                        // The key listener returns true for every key, so
                                                        // all keys are consumed; only the back key also
                                                        // closes the receipt.
                                                        view.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                                            @Override
                                                            public boolean onKey(DialogInterface arg0, int keyCode,
                                                                    KeyEvent event) {
                                                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                                    view.dismiss();
                                                                }
                                                                return true;
                                                            }
                                                        });
                                                        share.setOnClickListener(new OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                // The shared text is built from newline-separated
                                                                // parts: a reshaped title, a reshaped card label
                                                                // with the PAN, a reshaped amount label with the
                                                                // amount text, the success string, the tracking
                                                                // number and the current Iranian date and time. The
                                                                // success string is not reshaped here.
                                                                String shareMessage = PersianReshape
                                                                        .reshape(getString(R.string.report_charge));
                                                                shareMessage = shareMessage + "\n" + PersianReshape
                                                                        .reshape(getString(R.string.report_card_pan))
                                                                        + "\n" + fromCardd.getPan();
                                                                shareMessage = shareMessage + "\n" + PersianReshape
                                                                        .reshape(getString(R.string.report_amount))
                                                                        + "\n" + amounttv.getText().toString();
                                                                shareMessage = shareMessage + "\n" + getString(R.string.success_transaction);
                                                                shareMessage = shareMessage + "\n" + String.format(" شماره پیگیری: %s", result[2]);
                                                                shareMessage = shareMessage + "\n" + new CalendarTool().getIranianDateTime();
                                                                // The receipt closes once the share has been handed
                                                                // to Utils.shareTextUrl.
                                                                Utils.shareTextUrl(getActivity(), getString(R.string.report), shareMessage);
                                                                view.dismiss();
                                                            }
                                                        });

                                                        // After a successful charge the inputs are cleared.
                                                        // Unlike onCreateView, the mobile field is left
                                                        // empty rather than set to "09".
                                                        mobile.setText("");
                                                        pin.setText("");
                                                        cvv2.setText("");
                                                        expdate.setText("");
                                                        RuntimeExceptionDao<Card, Integer> cardDao = HamrahBankAnsarApplication
                                                                .getInstance().getDatabaseHelper().getCardDataDao();
                                                        // Persists the expiry copied onto the card above;
                                                        // the CVV2 is not kept.
                                                        fromCardd.setCvv2("");
                                                        cardDao.update(fromCardd);
                                                    }
                                                });
                                        } catch (final CustomException e) {
                                            // On a CustomException the server message is shown as
                                            // a toast, and both dialog buttons are enabled again.
                                            // The confirmation stays open so the user can retry or
                                            // cancel.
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
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the contact pick is handled; a cancelled pick or any other
        // request code leaves the mobile field unchanged.
        if (requestCode == MY_PERMISSIONS_REQUEST && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getData() != null) {
                Uri contactUri = data.getData();
                String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};
                // The query asks only for the NUMBER column of the picked phone row, and just the
                // first row is used.
                Cursor cursor = getActivity().getContentResolver().query(contactUri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    String number = cursor.getString(numberIndex);
                    // Non-digits are stripped and the country form is rewritten. "+98 912 345
                    // 6789" becomes "989123456789", then "123456789" after dropping the first
                    // three digits, then "09123456789". That has 11 digits, so it is accepted.
                    number = number.replaceAll("[^\\d]", "");
                    if (number.startsWith("09") || number.startsWith("989")) {
                        if (number.startsWith("989")) {
                            number = number.substring(3);
                            number = "09" + number;
                        }
                        // A normalised number of any other length, or one with another prefix,
                        // shows error_mobile_num and puts "09" back in the field.
                        if (number.length() == 11) {
                            mobile.setText(number);
                        } else {
                            Utils.showToast(getActivity(), R.string.error_mobile_num, Toast.LENGTH_SHORT);
                            mobile.setText("09");
                        }
                    } else {
                        Utils.showToast(getActivity(), R.string.error_mobile_num, Toast.LENGTH_SHORT);
                        mobile.setText("09");
                    }
                }
                // The cursor is closed whether or not a row was found; a null cursor is skipped.
                if (cursor != null)
                    cursor.close();
            }
        }
    }
}
