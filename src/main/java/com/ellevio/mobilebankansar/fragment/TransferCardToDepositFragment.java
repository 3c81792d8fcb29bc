/*
 * Builds a screen for moving money from a saved card to a deposit account, with a two-step
 * transfer run against ServerCoordinator. onCreateView binds and configures the widgets. It loads
 * the cards and deposits flagged "choosen" from the local ORMLite database and offers to open the
 * card or deposit tabs when either list is empty. The confirm button checks the inputs and calls
 * cardTransfer on a background thread with its sixth argument true, then shows the returned name
 * in a confirmation dialog. Submitting that dialog calls cardTransfer again with the same data,
 * false and that name, and then shows a report dialog that can be shared.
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
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.ServerCoordinator;
import com.ellevio.mobilebankansar.adapter.CardAdapter;
import com.ellevio.mobilebankansar.adapter.DepositAdapter;
import com.ellevio.mobilebankansar.model.Card;
import com.ellevio.mobilebankansar.model.Deposit;
import com.ellevio.mobilebankansar.other.CustomException;
import com.ellevio.mobilebankansar.utils.CalendarTool;
import com.ellevio.mobilebankansar.utils.PersianReshape;
import com.ellevio.mobilebankansar.utils.Utils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarDepositFavoriteEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.List;

/**
 * The whole screen lives in onCreateView: each listener is an anonymous class that captures the
 * widget fields below and the local lists, so those fields must be bound before any listener can
 * fire.
 */
public class TransferCardToDepositFragment extends BaseFragment {

    /**
     * Spinner over the cards flagged "choosen"; its selected Card is the transfer source and is
     * read again on the worker thread.
     */
    private AnsarSpinnerView fromCard;
    /**
     * Spinner over the deposits flagged "choosen"; it is used as the destination only while the
     * toMe segment is checked.
     */
    private AnsarSpinnerView toDeposit;
    private AnsarEditTextView amount;
    private AnsarButton button;
    /**
     * Free-text destination used while the toOthers segment is checked; its getValue() result has
     * its spaces stripped before it is sent.
     */
    private AnsarDepositFavoriteEditTextView dest_edittext;
    private AnsarEditTextView pin;
    private AnsarEditTextView cvv2;
    private AnsarEditTextView expdate;
    /**
     * Two-way switch between toOthers and toMe; the click handler reads its checked id to decide
     * which destination widget to read.
     */
    private SegmentedGroup segmentedGroup;


    /**
     * Inflates the layout, sets up every widget, fills both spinners from the database and wires
     * the listeners; the returned view is the fragment's root.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_transfer_card_to_deposit,
                container, false);
        fromCard = (AnsarSpinnerView) view.findViewById(R.id.card_spinner);
        toDeposit = (AnsarSpinnerView) view.findViewById(R.id.deposit_dest);
        segmentedGroup = (SegmentedGroup) view.findViewById(R.id.radioType);
        amount = (AnsarEditTextView) view.findViewById(R.id.amount);
        button = (AnsarButton) view.findViewById(R.id.button);
        pin = (AnsarEditTextView) view.findViewById(R.id.pin);
        cvv2 = (AnsarEditTextView) view.findViewById(R.id.cvv2);
        expdate = (AnsarEditTextView) view.findViewById(R.id.expdate);
        dest_edittext = (AnsarDepositFavoriteEditTextView) view.findViewById(R.id.deposit_dest_edittext);

        // The lines below only set icons, labels, hints and input modes; none of them touches the
        // database or the server.
        dest_edittext.setIcon(R.drawable.deposite_detail_number);
        dest_edittext.setText(getString(R.string.dest_deposit));
        fromCard.setIcon(R.drawable.card_detail);
        fromCard.setText(getString(R.string.from_card));
        toDeposit.setIcon(R.drawable.deposite_detail_number);
        toDeposit.setInfo(getString(R.string.dest_deposit));
        amount.setIcon(R.drawable.amount);
        amount.setHint(getString(R.string.amount));
        // The amount field is put into amount mode and human-readable display; the click handler
        // later strips commas from its text, so it is expected to carry thousands separators.
        amount.setAmount();
        amount.setInputType(InputType.TYPE_CLASS_NUMBER);
        amount.setHumanReadable(true);

        pin.setIcon(R.drawable.pin);
        pin.setHint(getString(R.string.pin));
        pin.setPassword();
        // Combining the number class with the password variation gives a numeric keypad with the
        // typed digits masked.
        pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        cvv2.setIcon(R.drawable.cvv2);
        cvv2.setHint(getString(R.string.cvv2));
        cvv2.setPassword();
        cvv2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        cvv2.setInfo(getString(R.string.cvv2_info));
        cvv2.removeHintTypeface();
        // The CVV2 field takes at most 4 characters, while the click handler rejects fewer than 3,
        // so 3 or 4 digits pass.
        cvv2.setMax(4);

        expdate.setIcon(R.drawable.expdate);
        expdate.setHint(getString(R.string.expdate));
        expdate.setInputType(InputType.TYPE_CLASS_NUMBER);
        expdate.setInfo(getString(R.string.expdate_info));
        // The expiry field is put into expiry-date mode; the click handler only checks that it is
        // not empty.
        expdate.setExpDate();

        button.setIcon(R.drawable.confirm);
        button.setText(getString(R.string.confirm_destination));

        segmentedGroup.setTintColor(getResources().getColor(R.color.color21));
        // toOthers starts checked, so the free-text destination is the default way of entering a
        // deposit.
        segmentedGroup.check(R.id.toOthers);
        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each segment shows one destination widget and hides the other with GONE, so it
                // also takes up no space. Ids other than these two change nothing.
                switch (checkedId) {
                    case R.id.toOthers:
                        dest_edittext.setVisibility(View.VISIBLE);
                        toDeposit.setVisibility(View.GONE);
                        break;
                    case R.id.toMe:
                        dest_edittext.setVisibility(View.GONE);
                        toDeposit.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });


        // Deposit spinner data comes from the local database, not from the server.
        RuntimeExceptionDao<Deposit, Integer> depositDao;
        depositDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDepositDataDao();
        // Only rows whose "choosen" column is true are offered. The list is kept as a final local
        // so the adapter and the empty check share it.
        final List<Deposit> oldDeposits = depositDao.queryForEq("choosen", true);
        // With no chosen deposit the user is offered a jump to the deposits tab; the spinner is
        // still given the empty list below.
        if (oldDeposits.size() == 0 && getActivity() != null) {
            // The dialog is built through runOnUiThread, so it is queued to the UI thread rather
            // than built inline.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Dialog view = new Dialog(getActivity(), R.style.Theme_Dialog);
                    view.setContentView(R.layout.dialog_delete);
                    view.setCancelable(true);
                    // show() is skipped while the activity is finishing, but the window layout
                    // below is applied either way.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        view.show();
                    }
                    // Width comes from Utils.dp2px for this activity; the height wraps the content
                    // and the dialog is centred.
                    view.getWindow().setLayout(Utils.dp2px(getActivity()), WindowManager.LayoutParams.WRAP_CONTENT);
                    view.getWindow().setGravity(Gravity.CENTER);

                    AnsarTextView title = (AnsarTextView) view.findViewById(R.id.delete_title);
                    title.setText(getString(R.string.no_deposit_title));
                    AnsarTextView desc = (AnsarTextView) view.findViewById(R.id.delete_desc);
                    desc.setText(getString(R.string.deposit_select));

                    final AnsarTextView yes = (AnsarTextView) view.findViewById(R.id.yes);
                    yes.setTextColor(getResources().getColor(R.color.color8));
                    final AnsarTextView no = (AnsarTextView) view.findViewById(R.id.no);

                    // Yes closes the prompt and swaps in DepositsTabFragment through
                    // fragmentTransaction, using the deposits string as its title.
                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            view.dismiss();
                            DepositsTabFragment depositsTabFragment = new DepositsTabFragment();
                            Bundle bundle = new Bundle();
                            // DepositsTabFragment receives 2 under the "position" key, while the
                            // card prompt below passes 1 to CardsTabFragment.
                            bundle.putInt("position", 2);
                            depositsTabFragment.setArguments(bundle);
                            fragmentTransaction(depositsTabFragment, getString(R.string.deposits));
                        }
                    });
                    // No only closes the prompt and leaves the user on this screen with an empty
                    // deposit spinner.
                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            view.dismiss();
                        }
                    });
                }
            });
        }
        // The final null argument is passed to DepositAdapter as given; the rows are drawn with
        // row_spinner.
        DepositAdapter depositAdapter = new DepositAdapter(getActivity(), R.layout.row_spinner, oldDeposits, null);
        toDeposit.setAdapter(depositAdapter);
        RuntimeExceptionDao<Card, Integer> cardDao;
        cardDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getCardDataDao();
        // Cards are loaded in the same way as deposits: only rows with "choosen" true are loaded.
        final List<Card> oldCards = cardDao.queryForEq("choosen", true);
        // This prompt mirrors the deposit prompt but opens CardsTabFragment. When both lists are
        // empty, both prompts are queued one after the other.
        if (oldCards.size() == 0 && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Dialog view = new Dialog(getActivity(), R.style.Theme_Dialog);
                    view.setContentView(R.layout.dialog_delete);
                    view.setCancelable(true);
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        view.show();
                    }
                    view.getWindow().setLayout(Utils.dp2px(getActivity()), WindowManager.LayoutParams.WRAP_CONTENT);
                    view.getWindow().setGravity(Gravity.CENTER);

                    AnsarTextView title = (AnsarTextView) view.findViewById(R.id.delete_title);
                    title.setText(getString(R.string.no_card_title));
                    AnsarTextView desc = (AnsarTextView) view.findViewById(R.id.delete_desc);
                    desc.setText(getString(R.string.card_select));
                    final AnsarTextView yes = (AnsarTextView) view.findViewById(R.id.yes);
                    yes.setTextColor(getResources().getColor(R.color.color8));
                    final AnsarTextView no = (AnsarTextView) view.findViewById(R.id.no);

                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            view.dismiss();
                            CardsTabFragment cardsTabFragment = new CardsTabFragment();
                            Bundle bundle = new Bundle();
                            // CardsTabFragment receives 1 under the "position" key.
                            bundle.putInt("position", 1);
                            cardsTabFragment.setArguments(bundle);
                            fragmentTransaction(cardsTabFragment, getString(R.string.cards));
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
        // The card spinner shows the same list that was checked for emptiness above.
        CardAdapter cardAdapter = new CardAdapter(getActivity(), R.layout.row_spinner, oldCards);
        fromCard.setAdapter(cardAdapter);

        // Choosing a card fills in its stored CVV2 and expiry date, so a card saved earlier may
        // need only the PIN and amount.
        fromCard.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Object o = parent.getItemAtPosition(position);
                // The instanceof check ignores any item that is not a Card, so such a selection
                // leaves the fields unchanged.
                if (o instanceof Card) {
                    Card card = (Card) o;
                    cvv2.setText(card.getCvv2());
                    // The expiry field takes getDBExpireDate(), the stored form, not the formatted
                    // value.
                    expdate.setText(card.getDBExpireDate());
                    // The info line joins a fixed Persian label, the card's last stored available
                    // balance and a currency word; the balance comes from the database, not from a
                    // fresh query.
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

        // Checks run in a fixed order and stop at the first failure: CVV2, expiry, PIN,
        // destination, source card, source equal to destination, then amount. Only when every
        // check passes does the network call start.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is acted on only while isEnabled() is true; disable() is called before
                // the request starts and enable() after each reply.
                if (button.isEnabled()) {
                    // CVV2 needs at least 3 characters: "12" gets the error and "123" passes.
                    if (cvv2.getText().length() < 3) {
                        cvv2.setError(getString(R.string.error_cvv2));
                    } else if (expdate.getText().length() <= 0) {
                        expdate.setError(getString(R.string.error_empty));
                    } else if (pin.getText().length() < 5) {
                        pin.setError(getString(R.string.error_password_length));
                    } else {
                        String destinations = "";
                        // Destination is read from whichever segment is checked; if neither branch
                        // applies it stays an empty string.
                        if (segmentedGroup.getCheckedRadioButtonId() == R.id.toOthers) {
                            destinations = dest_edittext.getValue();
                        } else if (segmentedGroup.getCheckedRadioButtonId() == R.id.toMe && toDeposit.getSelectedItem() != null) {
                            destinations = ((Deposit) toDeposit.getSelectedItem()).getNumber();
                        }
                        // Spaces are stripped so a grouped number such as "1234 5678" is sent and
                        // compared as "12345678".
                        final String destination = destinations.replace(" ", "");
                        // An empty destination skips every remaining check and goes straight to
                        // the empty-destination toast in the else branch.
                        if (destination != null && destination.length() > 0) {
                            // A null selection means the card list is empty or nothing is chosen,
                            // so the user is told to select a card.
                            if (fromCard.getSelectedItem() == null) {
                                Utils.showToast(getActivity(), getString(R.string.card_select), Toast.LENGTH_LONG);
                            } else if (destination.equalsIgnoreCase(((Card) fromCard.getSelectedItem()).getDBPan())) {
                                Utils.showToast(getActivity(), getString(R.string.error_dest_host), Toast.LENGTH_LONG);
                            } else if (amount.getText().length() <= 0) {
                                amount.setError(getString(R.string.error_empty));
                            } else {
                                // The button is disabled before the thread starts; every path back
                                // through runOnUiThread below calls enable() again.
                                button.disable();
                                // The network request runs off the UI thread. Each result is
                                // passed back through runOnUiThread, and only if the fragment
                                // still has an activity.
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // The spinner's Card object is changed in memory with the
                                        // CVV2 and expiry typed for this transfer, and the same
                                        // object is reused for the second call and the share
                                        // handler.
                                        final Card fromCardd = (Card) fromCard.getSelectedItem();
                                        fromCardd.setCvv2(cvv2.getText());
                                        fromCardd
                                                .setExpireDate(expdate.getText());
                                        final String s_pin2 = pin.getText();
                                        // Commas are removed so "1,250,000" is sent as "1250000".
                                        final String s_amount = amount.getText().replaceAll(",", "");
                                        try {
                                            // First call: the sixth argument is true and the name
                                            // is empty. Its result[2] fills the recipient name
                                            // shown in the confirmation dialog.
                                            final String[] result = ServerCoordinator.getInstance(getActivity()).cardTransfer(
                                                    fromCardd, false, destination, s_amount,
                                                    s_pin2, true, "");
                                            // If the fragment was detached meanwhile, the reply is
                                            // dropped and the button stays disabled.
                                            if (getActivity() != null) {
                                                getActivity()
                                                        .runOnUiThread(
                                                                new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // The main button is re-enabled before the dialog is
                                                                        // built, so the form stays usable whatever the user
                                                                        // decides.
                                                                        button.enable();
                                                                        final Dialog view = new Dialog(
                                                                                getActivity(),
                                                                                R.style.Theme_Dialog);
                                                                        view.setContentView(R.layout.dialog_confirm_with_name);
                                                                        // Not cancelable, so back or an outside tap does not
                                                                        // close it; only the return button or a successful
                                                                        // submit does.
                                                                        view.setCancelable(false);
                                                                        if (getActivity() != null && !getActivity().isFinishing()) {
                                                                            view.show();
                                                                        }
                                                                        view.getWindow()
                                                                                .setLayout(
                                                                                        Utils.dp2px(getActivity()),
                                                                                        WindowManager.LayoutParams.WRAP_CONTENT);
                                                                        view.getWindow().setGravity(
                                                                                Gravity.CENTER);

                                                                        AnsarTextView fromTextView = (AnsarTextView) view
                                                                                .findViewById(R.id.fromTextView);

                                                                        AnsarTextView toTextView = (AnsarTextView) view
                                                                                .findViewById(R.id.toTextView);
                                                                        final AnsarTextView toNameTextView = (AnsarTextView) view
                                                                                .findViewById(R.id.toNameTextView);
                                                                        AnsarTextView amounttv = (AnsarTextView) view
                                                                                .findViewById(R.id.amount);

                                                                        fromTextView.setText(fromCardd.getPan());
                                                                        toTextView.setText(Utils.cardFormater(destination));
                                                                        // Element 2 of the first response is read directly,
                                                                        // so the call is expected to return at least three
                                                                        // elements.
                                                                        toNameTextView.setText(result[2]);
                                                                        // The amount is shown as typed, with its separators,
                                                                        // followed by the rial label.
                                                                        amounttv.setText(amount.getText() + " " + getString(R.string.rial));

                                                                        final AnsarButton returnButton = (AnsarButton) view
                                                                                .findViewById(R.id.returnButton);
                                                                        // The return button only dismisses the confirmation;
                                                                        // no second request is made and the entered form is
                                                                        // kept.
                                                                        returnButton
                                                                                .setBackground(R.drawable.background_rect11);
                                                                        returnButton.setText(getString(R.string.cancel));
                                                                        returnButton
                                                                                .setOnClickListener(new View.OnClickListener() {
                                                                                    @Override
                                                                                    public void onClick(
                                                                                            View v) {
                                                                                        view.dismiss();
                                                                                    }
                                                                                }
                                                                        );
                                                                        final AnsarButton submit = (AnsarButton) view
                                                                                .findViewById(R.id.submitButton);
                                                                        submit.setIcon(R.drawable.confirm);
                                                                        submit.setText(getString(R.string.confirm));
                                                                        // Submit repeats the transfer with the captured
                                                                        // card, destination, amount and PIN, now with false
                                                                        // and the name the first call returned.
                                                                        submit.setOnClickListener(new View.OnClickListener() {

                                                                            @Override
                                                                            public void onClick(View v) {
                                                                                // Submit uses the same isEnabled guard as the main
                                                                                // button; after a failure it is re-enabled so the
                                                                                // user can retry.
                                                                                if (submit.isEnabled()) {
                                                                                    submit.disable();
                                                                                    new Thread(new Runnable() {

                                                                                        @Override
                                                                                        public void run() {
                                                                                            try {
                                                                                                // This result shadows the first one, so every later
                                                                                                // use of result[2] in the success path reads the
                                                                                                // second response.
                                                                                                final String[] result =
                                                                                                        ServerCoordinator.getInstance(getActivity()).cardTransfer(fromCardd, false, destination, s_amount,
                                                                                                                s_pin2, false, toNameTextView.getText().toString());
                                                                                                if (getActivity() != null) {
                                                                                                    getActivity()
                                                                                                            .runOnUiThread(
                                                                                                                    new Runnable() {
                                                                                                                        @Override
                                                                                                                        public void run() {
                                                                                                                            // The toast is shown before the report dialog
                                                                                                                            // replaces the confirmation.
                                                                                                                            Utils.showToast(
                                                                                                                                    getActivity(),
                                                                                                                                    R.string.success_transaction,
                                                                                                                                    Toast.LENGTH_SHORT);
                                                                                                                            // This still refers to the confirmation dialog,
                                                                                                                            // because the local named view declared on the next
                                                                                                                            // line is not yet in scope.
                                                                                                                            view.dismiss();
                                                                                                                            // From here on, view means the report dialog, which
                                                                                                                            // unlike the confirmation can be cancelled.
                                                                                                                            final Dialog view = new Dialog(
                                                                                                                                    getActivity(),
                                                                                                                                    R.style.Theme_Dialog);
                                                                                                                            view.setContentView(R.layout.dialog_report2);
                                                                                                                            view.setCancelable(true);
                                                                                                                            if (getActivity() != null && !getActivity().isFinishing()) {
                                                                                                                                view.show();
                                                                                                                            }
                                                                                                                            view.getWindow().setLayout(Utils.dp2px(getActivity()), WindowManager.LayoutParams.WRAP_CONTENT);
                                                                                                                            view.getWindow().setGravity(Gravity.CENTER);
                                                                                                                            AnsarTextView bodyTextView = (AnsarTextView) view
                                                                                                                                    .findViewById(R.id.transaction_desc);
                                                                                                                            AnsarTextView date = (AnsarTextView) view.findViewById(R.id.date_tv);
                                                                                                                            // This local amount hides the field of the same
                                                                                                                            // name, which is why the form is cleared below
                                                                                                                            // through TransferCardToDepositFragment.this.amount.
                                                                                                                            AnsarTextView amount = (AnsarTextView) view.findViewById(R.id.amount_tv);
                                                                                                                            // The date and time are taken from the device clock
                                                                                                                            // in the Iranian calendar when the dialog is built,
                                                                                                                            // not from the server response.
                                                                                                                            date.setText(new CalendarTool().getIranianDateTime());
                                                                                                                            // The amount is copied from the confirmation
                                                                                                                            // dialog's text, so it keeps the typed separators
                                                                                                                            // and the rial suffix.
                                                                                                                            amount.setText(amounttv.getText().toString());

                                                                                                                            AnsarButton share = (AnsarButton) view
                                                                                                                                    .findViewById(R.id.share);
                                                                                                                            share.setIcon(R.drawable.share);
                                                                                                                            share.setBackground(R.drawable.background_rect9);
                                                                                                                            share.setText(getString(R.string.share));


                                                                                                                            String s = getString(R.string.success_transaction);
                                                                                                                            // Element 2 of the second response is appended on
                                                                                                                            // its own line after a Persian tracking label.
                                                                                                                            s += String.format("\n شماره پیگیری: %s", result[2]);
                                                                                                                            bodyTextView.setText(s);


                                                                                                                            // Back closes the report; returning true for every
                                                                                                                            // key keeps all key events from reaching the default
                                                                                                                            // dialog handling.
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
                                                                                                                                public void onClick(
                                                                                                                                        View v) {
                                                                                                                                    // Labels from resources go through
                                                                                                                                    // PersianReshape.reshape, while the success line and
                                                                                                                                    // the date are added without it.
                                                                                                                                    String shareMessage = PersianReshape.reshape(getString(R.string.report_transfer_card));
                                                                                                                                    // Card number, destination, recipient name and
                                                                                                                                    // amount are captured values from this transfer, so
                                                                                                                                    // clearing the form below does not change the shared
                                                                                                                                    // text.
                                                                                                                                    shareMessage += "\n" + PersianReshape.reshape(getString(R.string.report_card_pan)) + "\n" + fromCardd.getPan();
                                                                                                                                    shareMessage += "\n" + PersianReshape.reshape(getString(R.string.report_to)) + "\n" + Utils.cardFormater(destination);
                                                                                                                                    shareMessage += "\n" + PersianReshape.reshape(getString(R.string.report_toName)) + "\n" + toNameTextView.getText().toString();
                                                                                                                                    shareMessage += "\n" + PersianReshape.reshape(getString(R.string.report_amount)) + "\n" + amounttv.getText().toString();
                                                                                                                                    shareMessage += "\n" + getString(R.string.success_transaction);
                                                                                                                                    // The same response element as in the dialog body is
                                                                                                                                    // repeated under the tracking label.
                                                                                                                                    shareMessage += "\n" + String.format(" شماره پیگیری: %s", result[2]);
                                                                                                                                    shareMessage += "\n" + new CalendarTool().getIranianDateTime();
                                                                                                                                    // The text is handed to Utils.shareTextUrl with the
                                                                                                                                    // report string as its title.
                                                                                                                                    Utils.shareTextUrl(
                                                                                                                                            getActivity(),
                                                                                                                                            getString(R.string.report),
                                                                                                                                            shareMessage);
                                                                                                                                    // The report is dismissed as soon as the share is
                                                                                                                                    // started, before the card is written back.
                                                                                                                                    view.dismiss();

                                                                                                                                    // The card, carrying the expiry date entered for
                                                                                                                                    // this transfer but not its CVV2, is saved only when the
                                                                                                                                    // user shares the report.
                                                                                                                                    RuntimeExceptionDao<Card, Integer> cardDao;
                                                                                                                                    cardDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getCardDataDao();
                                                                                                                                    fromCardd.setCvv2("");
                                                                                                                                    cardDao.update(fromCardd);
                                                                                                                                }
                                                                                                                            });

                                                                                                                            // The form is cleared as soon as the transfer
                                                                                                                            // succeeds, whether or not the report is shared. The
                                                                                                                            // source card selection and the segment choice are
                                                                                                                            // kept.
                                                                                                                            dest_edittext.setText("");
                                                                                                                            pin.setText("");
                                                                                                                            cvv2.setText("");
                                                                                                                            expdate.setText("");
                                                                                                                            // This qualifier is needed to reach the amount
                                                                                                                            // field, because a local amount hides it in this
                                                                                                                            // scope.
                                                                                                                            TransferCardToDepositFragment.this.amount.setText("");
                                                                                                                        }
                                                                                                                    }

                                                                                                            );
                                                                                                }
                                                                                            } catch (final CustomException e) {
                                                                                                // If submit fails, the confirmation dialog stays
                                                                                                // open and shows the server's message, so the user
                                                                                                // can submit again or go back.
                                                                                                if (getActivity() != null) {
                                                                                                    getActivity()
                                                                                                            .runOnUiThread(
                                                                                                                    new Runnable() {
                                                                                                                        @Override
                                                                                                                        public void run() {
                                                                                                                            Utils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                                                                                                            // Submit and return are enabled again, since the
                                                                                                                            // failed attempt leaves them as they were set before
                                                                                                                            // the request.
                                                                                                                            submit.enable();
                                                                                                                            returnButton
                                                                                                                                    .setEnabled(true);
                                                                                                                        }
                                                                                                                    }
                                                                                                            );
                                                                                                }

                                                                                            }
                                                                                        }

                                                                                    }
                                                                                    ).start();
                                                                                }
                                                                            }
                                                                        });
                                                                    }
                                                                }
                                                        );
                                            }
                                        } catch (final CustomException e) {
                                            // A failure of the first call shows no dialog; the
                                            // exception message is shown as a toast and the form
                                            // keeps its input.
                                            if (getActivity() != null) {
                                                getActivity()
                                                        .runOnUiThread(
                                                                new Runnable() {

                                                                    @Override
                                                                    public void run() {
                                                                        // The button is enabled again so the user can
                                                                        // correct the input and retry.
                                                                        button.enable();
                                                                        Utils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                                                    }
                                                                }
                                                        );
                                            }
                                        }


                                    }
                                }).start();
                            }
                        } else {
                            // Reached when the chosen widget gave nothing, or when the text was
                            // only spaces and stripping left it empty.
                            Utils.showToast(getActivity(), getString(R.string.error_empty_destination), Toast.LENGTH_LONG);
                        }
                    }
                }
            }

        });

        // Returned after all listeners are attached; the empty-list prompts may still be waiting
        // to run on the UI thread.
        return view;
    }
}
