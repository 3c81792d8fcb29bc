/*
 * Builds a screen for paying a card donation to one of four fixed charities. The user picks a
 * charity and a stored card, then types the amount, PIN, CVV2 and expiry date. onCreateView reads
 * the cards flagged "choosen" from the local ORMLite card table and, when there are none, offers a
 * dialog that opens the cards tab. The pay button checks the inputs and shows a confirmation
 * dialog; confirming sends ServerCoordinator.charityCard on a new thread. A successful reply shows
 * a shareable receipt, clears the secret fields and saves the card; a CustomException shows its
 * message and re-enables the confirm button.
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

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.ServerCoordinator;
import com.ellevio.mobilebankansar.adapter.CardAdapter;
import com.ellevio.mobilebankansar.adapter.CharityAdapter;
import com.ellevio.mobilebankansar.model.Card;
import com.ellevio.mobilebankansar.model.CharityInfoBean;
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
 * Fragment that keeps its input widgets as fields. The nested listeners read these fields at click
 * time and at send time, so the widget text is the only form state.
 */
public class CharityCardFragment extends BaseFragment {
    private AnsarSpinnerView charity_spinner;
    private AnsarSpinnerView fromCard;
    private AnsarEditTextView amount;
    private AnsarButton button;
    /**
     * cvv2 and expdate are filled from the chosen card when it is selected, and emptied after a
     * successful payment.
     */
    private AnsarEditTextView cvv2;
    private AnsarEditTextView expdate;
    private AnsarEditTextView pin;

    /**
     * Inflates the layout, configures each widget and wires three chains of listeners (card
     * selection, the pay button, and the dialogs it opens) before returning the view.
     */
    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_charity_card, container, false);
        charity_spinner = (AnsarSpinnerView) view.findViewById(
                R.id.charity_spinner);
        amount = (AnsarEditTextView) view.findViewById(R.id.amount);
        button = (AnsarButton) view.findViewById(R.id.button);
        fromCard = (AnsarSpinnerView) view.findViewById(R.id.card_spinner);
        pin = (AnsarEditTextView) view.findViewById(R.id.pin);
        cvv2 = (AnsarEditTextView) view.findViewById(R.id.cvv2);
        expdate = (AnsarEditTextView) view.findViewById(R.id.expdate);
        charity_spinner.setIcon(R.drawable.charity);
        charity_spinner.setText(getString(R.string.to_charity));
        fromCard.setIcon(R.drawable.card_detail);
        fromCard.setText(getString(R.string.from_card));
        pin.setIcon(R.drawable.pin);
        pin.setHint(getString(R.string.pin));
        pin.setPassword();
        // Combines the numeric input class with a password variation flag, giving the PIN field a
        // number keyboard and password styling. The same pair is used for the CVV2 below.
        pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        cvv2.setIcon(R.drawable.cvv2);
        cvv2.setHint(getString(R.string.cvv2));
        cvv2.setPassword();
        cvv2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        cvv2.setInfo(getString(R.string.cvv2_info));
        cvv2.removeHintTypeface();
        // Caps the CVV2 at 4 characters. The pay check needs at least 3, so only a CVV2 of 3 or 4
        // characters gets past validation.
        cvv2.setMax(4);
        expdate.setIcon(R.drawable.expdate);
        expdate.setHint(getString(R.string.expdate));
        expdate.setInputType(InputType.TYPE_CLASS_NUMBER);
        expdate.setInfo(getString(R.string.expdate_info));
        expdate.setExpDate();
        // Despite its name, amountList holds the charity choices. Each CharityInfoBean pairs a
        // display name with a number string from "0" to "3". The number is sent as the destination
        // and the name is shown and also sent.
        List<CharityInfoBean> amountList = new ArrayList<>();
        amountList.add(new CharityInfoBean("\u06a9\u0645\u064a\u062a\u0647 \u0627\u0645\u062f\u0627\u062f","0"));
        amountList.add(new CharityInfoBean("\u0628\u0647\u0632\u064a\u0633\u062a\u064a","1"));
        amountList.add(new CharityInfoBean("\u0628\u0627\u0632\u0633\u0627\u0632\u064a \u0639\u062a\u0628\u0627\u062a \u0639\u0627\u0644\u064a\u0627\u062a","2"));
        amountList.add(new CharityInfoBean("\u06a9\u0648\u062f\u06a9\u0627\u0646 \u0633\u0631\u0637\u0627\u0646\u064a-\u0645\u062d\u06a9","3"));
        CharityAdapter charityAdapter =
                new CharityAdapter(getActivity(), R.layout.row_spinner, amountList);
        charity_spinner.setAdapter(charityAdapter);
        // Preselects the first charity. The pay and send steps cast
        // charity_spinner.getSelectedItem() and call methods on it without a null check, so this
        // selection must exist.
        charity_spinner.setSelection(0);
        amount.setIcon(R.drawable.amount);
        amount.setHint(getString(R.string.amount));
        amount.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The send step removes commas from the amount before sending, so the text here may carry
        // grouping separators. The 11-character cap counts them too, so fewer digits fit when
        // separators are shown.
        amount.setMax(11);
        amount.setAmount();
        amount.setHumanReadable(true);
        // The card DAO comes from the application singleton's database helper. The same DAO is
        // fetched again after a successful send to save the card.
        final RuntimeExceptionDao<Card, Integer> cardDao =
                HamrahBankAnsarApplication
                        .getInstance()
                        .getDatabaseHelper()
                        .getCardDataDao();
        // queryForEq returns only the rows whose "choosen" column is true. This list feeds the
        // card spinner, so cards without the flag cannot be used here.
        final List<Card> oldCards = cardDao.queryForEq("choosen", true);
        // With no flagged cards, a prompt is shown, provided the fragment is attached to an
        // activity. onCreateView already runs on the UI thread, where runOnUiThread executes the
        // Runnable at once.
        if (oldCards.size() == 0 && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    final Dialog dialog =
                            new Dialog(getActivity(), R.style.Theme_Dialog);
                    dialog.setContentView(R.layout.dialog_delete);
                    dialog.setCancelable(true);
                    // The dialog is shown only while the activity is alive and not finishing. Its
                    // window is resized after the show call: the width comes from Utils.dp2px and
                    // the height wraps the content.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        dialog.show();
                    }
                    dialog.getWindow().setLayout(
                            Utils.dp2px(getActivity()),
                            WindowManager.LayoutParams.WRAP_CONTENT);
                    dialog.getWindow().setGravity(Gravity.CENTER);
                    AnsarTextView title =
                            (AnsarTextView) dialog.findViewById(R.id.delete_title);
                    title.setText(getString(R.string.no_card_title));
                    AnsarTextView desc =
                            (AnsarTextView) dialog.findViewById(R.id.delete_desc);
                    desc.setText(getString(R.string.card_select));
                    AnsarTextView yes = (AnsarTextView) dialog.findViewById(R.id.yes);
                    // Only the confirming choice is recoloured with color8; the other keeps the
                    // layout's colour.
                    yes.setTextColor(getResources().getColor(R.color.color8));
                    AnsarTextView no = (AnsarTextView) dialog.findViewById(R.id.no);
                    yes.setOnClickListener(new View.OnClickListener() {//if yes is clicked in no card dialog
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Opens CardsTabFragment with the int argument "position" set to 1,
                            // through the base class fragmentTransaction and the cards title
                            // string.
                            CardsTabFragment cardsTabFragment = new CardsTabFragment();
                            final Bundle bundle=new Bundle();
                            bundle.putInt("position",1);
                            cardsTabFragment.setArguments(bundle);
                            fragmentTransaction(cardsTabFragment, getString(R.string.cards));
                        }

                    });
                    // Declining only closes the prompt. The screen stays with an empty card
                    // spinner, and the pay flow then takes the null-card branch.
                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            });
        }
        // The adapter is built from the same list even when it is empty. In that case nothing is
        // selected and fromCard.getSelectedItem() returns null in the pay handler.
        CardAdapter cardAdapter =
                new CardAdapter(getActivity(), R.layout.row_spinner, oldCards);
        fromCard.setAdapter(cardAdapter);
        // Choosing a card fills the CVV2 and expiry fields from the stored card. Its info line
        // shows the card's last recorded available balance between two fixed pieces of text.
        fromCard.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(
                    final AdapterView<?> parent,
                    final View view,
                    final int position,
                    final long id) {
                Object o = parent.getItemAtPosition(position);
                // Only Card items are handled. Any other object from the adapter leaves the fields
                // unchanged.
                if (o instanceof Card) {
                    Card card = (Card) o;
                    cvv2.setText(card.getCvv2());
                    // Uses the stored expiry form. After a successful payment the stored card
                    // carries the expiry typed for that payment, so it comes back here on the next
                    // selection.
                    expdate.setText(card.getDBExpireDate());
                    String txt = "\u0622\u062e\u0631\u06cc\u0646 \u0645\u0648\u062c\u0648\u062f\u06cc \u062b\u0628\u062a \u0634\u062f\u0647: ";
                    txt += card.getAvailableBalance();
                    txt+=" \u0631\u06cc\u0627\u0644";
                    fromCard.setInfo(txt);
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });
        button.setIcon(R.drawable.card);
        button.setText(getString(R.string.pay));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Clicks are ignored while the button is disabled. That lasts from the disable
                // below until the cancel, confirm or no-card path enables it again.
                if (button.isEnabled()) {
                    // Validation stops at the first failing field, in order: CVV2, expiry, PIN,
                    // amount. For example, CVV2 "123" and PIN "1234" pass the CVV2 and expiry
                    // checks but fail at the PIN, since 4 < 5. Only lengths are checked, not
                    // content.
                    if (cvv2.getText().length() < 3) {
                        cvv2.setError(getString(R.string.error_cvv2));
                    } else if (expdate.getText().length() <= 0) {
                        expdate.setError(getString(R.string.error_empty));
                    } else if (pin.getText().length() < 5) {
                        pin.setError(getString(R.string.error_password_length));
                    } else if (amount.getText().length() <= 0) {
                        amount.setError(getString(R.string.error_empty));
                    } else {
                        // Disables the pay button so a second tap cannot open a second
                        // confirmation while this one is pending.
                        button.disable();
                        final Dialog dialog =
                                new Dialog(getActivity(), R.style.Theme_Dialog);
                        dialog.setContentView(R.layout.dialog_confirm);
                        // The dialog is not cancelable, so it only closes through its cancel
                        // button (which re-enables the pay button), a successful reply, or the
                        // no-card branch.
                        dialog.setCancelable(false);
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            dialog.show();
                        }
                        dialog.getWindow().setLayout(
                                Utils.dp2px(getActivity()),
                                WindowManager.LayoutParams.WRAP_CONTENT
                        );
                        dialog.getWindow().setGravity(Gravity.CENTER);
                        AnsarTextView fromTextView =
                                (AnsarTextView) dialog.findViewById(R.id.fromTextView);
                        AnsarTextView toTextView =
                                (AnsarTextView) dialog.findViewById(R.id.toTextView);
                        AnsarTextView confirmamount =
                                (AnsarTextView) dialog.findViewById(R.id.amount);
                        final AnsarButton confirmReturn =
                                (AnsarButton) dialog.findViewById(R.id.returnButton);
                        confirmReturn.setBackground(R.drawable.background_rect11);
                        confirmReturn.setText(getString(R.string.cancel));
                        // The card selected at confirmation time. It is null when the spinner is
                        // empty, which leads to the else branch further down.
                        final Card card = (Card) fromCard.getSelectedItem();
                        if (card != null) {
                            fromTextView.setText(card.getPan());
                            // The charity name is read here only for display. The send thread
                            // reads the spinner again for both the number and the name.
                            String name=((CharityInfoBean) charity_spinner.getSelectedItem()).getName();
                            toTextView.setText(name);
                            // The amount is shown as typed, with any separators, followed by the
                            // rial string.
                            confirmamount.setText(amount.getText() + " " + getString(R.string.rial));
                            confirmReturn.setOnClickListener(new View.OnClickListener() {//if cancel is pressed in the dialog of details of payment
                                @Override
                                public void onClick(final View v) {
                                    dialog.dismiss();
                                    button.enable();
                                }
                            });
                            final AnsarButton confirmSubmit =
                                    (AnsarButton) dialog.findViewById(R.id.submitButton);
                            confirmSubmit.setIcon(R.drawable.confirm);
                            confirmSubmit.setText(getString(R.string.confirm));
                            confirmSubmit.setOnClickListener(new View.OnClickListener() {//if ok is pressed in the dialog of confirmation of transaction
                                @Override
                                public void onClick(final View v) {
                                    // The isEnabled check plus disable() stops a second tap from
                                    // starting a second send thread. The pay button is re-enabled
                                    // at once. The confirm button stays disabled unless the
                                    // failure path enables it again.
                                    if (confirmSubmit.isEnabled()) {
                                        button.enable();
                                        confirmSubmit.disable();
                                        // The request runs on a new thread. Every widget change
                                        // after the reply is posted back with runOnUiThread.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The card is read again at send time. The typed
                                                // CVV2 and expiry date are written onto it so the
                                                // request uses them, and the expiry is saved to the
                                                // database only after a successful reply.
                                                Card selectedCard =
                                                        (Card) fromCard.getSelectedItem();
                                                selectedCard.setCvv2(cvv2.getText());
                                                selectedCard.setExpireDate(expdate
                                                        .getText());
                                                // destination is the bean's number string, "0" to
                                                // "3". The name is sent alongside it and also goes
                                                // into the receipt.
                                                String destination=((CharityInfoBean) charity_spinner.getSelectedItem()).getNumber();
                                                String name=((CharityInfoBean) charity_spinner.getSelectedItem()).getName();
                                                try {
                                                    // The reply is a String array. The success path
                                                    // reads result[2] for the receipt, so a reply needs
                                                    // at least three entries.
                                                    String result[] = ServerCoordinator
                                                            .getInstance(getActivity())
                                                            .charityCard(
                                                                    destination,
                                                                    amount.getText()
                                                                            .replaceAll(",",""),
                                                                    selectedCard,
                                                                    pin.getText(),
                                                                    name);
                                                    // When the fragment is no longer attached, the reply
                                                    // is dropped. No receipt is shown and the card is
                                                    // not saved.
                                                    if (getActivity() != null) {
                                                        getActivity().runOnUiThread(
                                                                new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // Closes the confirmation dialog. The receipt dialog
                                                                        // created next reuses the name dialog, and from here
                                                                        // on that name refers to the receipt.
                                                                        dialog.dismiss();
                                                                        final Dialog dialog =
                                                                                new Dialog(
                                                                                        getActivity(),
                                                                                        R.style.Theme_Dialog);
                                                                        dialog.setContentView(R.layout.dialog_result);
                                                                        dialog.setCancelable(true);
                                                                        if (getActivity() != null && !getActivity().isFinishing()) {
                                                                            dialog.show();
                                                                        }
                                                                        dialog.getWindow().setLayout(Utils.dp2px(getActivity()),
                                                                                WindowManager.LayoutParams.WRAP_CONTENT);
                                                                        dialog.getWindow().setGravity(Gravity.CENTER);
                                                                        final AnsarTextView bodyTextView =
                                                                                (AnsarTextView) dialog.findViewById(R.id.transaction_desc);
                                                                        // The receipt is built line by line: the charity
                                                                        // report heading, the charity name, the PAN label
                                                                        // and the PAN, the amount label with the typed
                                                                        // amount and a fixed suffix, the success text,
                                                                        // result[2] after a fixed label, and the date-time
                                                                        // from CalendarTool.getIranianDateTime.
                                                                        String shareMessage = getString(R.string.report_charity);
                                                                        shareMessage+="\n"+name;
                                                                        shareMessage += "\n" + getString(R.string.report_card_pan) + "\n" + card.getPan();
                                                                        shareMessage += "\n" + getString(R.string.report_amount) + "\n" + amount.getText() + " \u0631\u06cc\u0627\u0644";
                                                                        shareMessage += "\n" + getString(R.string.success_transaction);
                                                                        shareMessage += String.format("\n \u0634\u0645\u0627\u0631\u0647 \u067e\u06cc\u06af\u06cc\u0631\u06cc: %s", result[2]);
                                                                        shareMessage += "\n" + new CalendarTool().getIranianDateTime();
                                                                        final AnsarButton share =
                                                                                (AnsarButton) dialog.findViewById(R.id.share);
                                                                        share.setText(getString(R.string.share));
                                                                        share.setIcon(R.drawable.share);
                                                                        share.setBackground(R.drawable.background_rect9);
                                                                        // The shown text goes through
                                                                        // PersianReshape.reshape. The share button reads it
                                                                        // back from this view, so the shared text is the
                                                                        // reshaped form.
                                                                        bodyTextView.setText(PersianReshape.reshape(shareMessage));
                                                                        // The key listener returns true for every key, so
                                                                        // the dialog consumes all key events. Back closes
                                                                        // it; other keys do nothing.
                                                                        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                                                            @Override
                                                                            public boolean onKey(
                                                                                    final DialogInterface dialog,
                                                                                    final int keyCode,
                                                                                    final KeyEvent event) {
                                                                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                                                    dialog.dismiss();
                                                                                }
                                                                                return true;
                                                                            }
                                                                        });
                                                                        // Sharing closes the receipt and hands its text to
                                                                        // Utils.shareTextUrl with the report title.
                                                                        share.setOnClickListener(new View.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(final View v) {
                                                                                dialog.dismiss();
                                                                                Utils.shareTextUrl(
                                                                                        getActivity(),
                                                                                        getString(R.string.report),
                                                                                        bodyTextView.getText()
                                                                                                .toString());
                                                                            }
                                                                        });
                                                                        // Clears the PIN, CVV2 and expiry after success, so
                                                                        // the next payment needs them again. The amount and
                                                                        // both spinner selections are kept.
                                                                        pin.setText("");
                                                                        cvv2.setText("");
                                                                        expdate.setText("");
                                                                        RuntimeExceptionDao<Card, Integer>
                                                                                cardDao =
                                                                                HamrahBankAnsarApplication
                                                                                        .getInstance()
                                                                                        .getDatabaseHelper()
                                                                                        .getCardDataDao();

                                                                        // This saves the expiry date used for this payment
                                                                        // onto the stored card, so the next selection of
                                                                        // the card refills it. The CVV2 is not kept.
                                                                        selectedCard.setCvv2("");
                                                                        // ORMLite's update matches the row by the card's id
                                                                        // field and writes the expiry set on selectedCard
                                                                        // before the send.
                                                                        cardDao.update(selectedCard);
                                                                    }

                                                                });
                                                    }
                                                } catch (final CustomException e) {
                                                    if (getActivity() != null) {
                                                        getActivity().runOnUiThread(
                                                                new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        Utils.showToast(
                                                                                getActivity(),
                                                                                e.getMessage(),
                                                                                Toast.LENGTH_LONG);
                                                                        // Re-enables the confirm button so the user can
                                                                        // retry with the confirmation dialog still open. Its
                                                                        // cancel button is set enabled as well.
                                                                        confirmSubmit
                                                                                .enable();
                                                                        confirmReturn
                                                                                .setEnabled(true);
                                                                    }

                                                                });
                                                    }

                                                }
                                            }
                                        }).start();
                                    }
                                }
                            });
                        } else {
                            // No card is selected, so the dialog closes at once and the pay button
                            // is re-enabled. Nothing is sent.
                            dialog.dismiss();
                            button.enable();
                        }

                    }
                }
            }
        });
        // Passes null to the base class back-press hook and clears the menu before the view is
        // returned.
        setOnBackPressedListener(null);
        clearMenu();
        return view;
    }
}
