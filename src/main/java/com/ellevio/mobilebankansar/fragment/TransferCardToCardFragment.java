/*
 * Builds the card-to-card transfer form: it fills a source spinner and an own-card destination
 * spinner from stored cards whose choosen column is true, and checks the inputs when the confirm
 * button is tapped. A transfer makes two ServerCoordinator.cardTransfer calls. The first passes
 * true and an empty name, and its result[2] is shown as the holder name in a confirmation dialog
 * that cannot be cancelled. The second passes false and that name, and on success its result[2]
 * appears as the tracking number in a report dialog that can be shared. Each call runs on its own
 * thread and returns to the UI through runOnUiThread, but only while getActivity() is non-null.
 */
package com.ellevio.mobilebankansar.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.ServerCoordinator;
import com.ellevio.mobilebankansar.adapter.CardAdapter;
import com.ellevio.mobilebankansar.model.Card;
import com.ellevio.mobilebankansar.other.CustomException;
import com.ellevio.mobilebankansar.utils.CalendarTool;
import com.ellevio.mobilebankansar.utils.PersianReshape;
import com.ellevio.mobilebankansar.utils.Utils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarCardFavoriteEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.List;

/**
 * Keeps the form's views in fields so that the listeners set up in onCreateView, and the threads
 * those listeners start, can read and reset them after inflation.
 */
public class TransferCardToCardFragment extends BaseFragment {
    /**
     * Two-way switch between R.id.toMe, which uses the toCard spinner, and R.id.toOthers, which
     * uses the free-entry dest_edittext; the checked id decides which one supplies the
     * destination.
     */
    private SegmentedGroup segmentedGroup;
    /**
     * Both spinners share one CardAdapter, so they list the same stored cards.
     */
    private AnsarSpinnerView fromCard, toCard;
    private AnsarEditTextView amount;
    private AnsarEditTextView pin;
    private AnsarEditTextView cvv2;
    private AnsarEditTextView expdate;
    private AnsarButton button;
    /**
     * Destination typed by hand for transfers to other cards; it is shown only while toOthers is
     * checked.
     */
    private AnsarCardFavoriteEditTextView dest_edittext;

    /**
     * Sets up every view and listener in one pass and starts no network work itself; transfers
     * begin only from the confirm button's click listener.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_transfer_card_to_card, container, false);
        fromCard = (AnsarSpinnerView) view.findViewById(R.id.card_spinner);
        toCard = (AnsarSpinnerView) view.findViewById(R.id.card_dest);
        segmentedGroup = (SegmentedGroup) view.findViewById(R.id.radioType);
        amount = (AnsarEditTextView) view.findViewById(R.id.amount);
        button = (AnsarButton) view.findViewById(R.id.button);
        pin = (AnsarEditTextView) view.findViewById(R.id.pin);
        cvv2 = (AnsarEditTextView) view.findViewById(R.id.cvv2);
        expdate = (AnsarEditTextView) view.findViewById(R.id.expdate);
        dest_edittext = (AnsarCardFavoriteEditTextView) view.findViewById(R.id.card_dest_edittext);
        // enableCardCheck is called only on the free-entry destination, because the toMe path
        // takes its number from a stored card instead.
        dest_edittext.setIcon(R.drawable.card_detail);
        dest_edittext.setText(getString(R.string.dest_card));
        dest_edittext.enableCardCheck();
        fromCard.setIcon(R.drawable.card_detail);
        fromCard.setText(getString(R.string.from_card));
        toCard.setIcon(R.drawable.card_detail);
        toCard.setText(getString(R.string.dest_card));
        amount.setIcon(R.drawable.amount);
        amount.setHint(getString(R.string.amount));
        // The amount field is numeric and human-readable, so its text can contain commas; they are
        // stripped again before the value is sent.
        amount.setAmount();
        amount.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
        amount.setHumanReadable(true);

        pin.setIcon(R.drawable.pin);
        pin.setHint(getString(R.string.pin));
        // PIN and CVV2 combine the number class with the password variation, so the digits are
        // masked on screen.
        pin.setPassword();
        pin.setInputType(EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);

        cvv2.setIcon(R.drawable.cvv2);
        cvv2.setHint(getString(R.string.cvv2));
        cvv2.setPassword();
        cvv2.setInputType(EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
        cvv2.setInfo(getString(R.string.cvv2_info));
        // CVV2 is capped at 4 characters, and the button check below requires at least 3, so
        // accepted lengths are 3 or 4.
        cvv2.removeHintTypeface();
        cvv2.setMax(4);

        expdate.setIcon(R.drawable.expdate);
        expdate.setHint(getString(R.string.expdate));
        expdate.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
        expdate.setInfo(getString(R.string.expdate_info));
        // The expiry field is filled automatically from the selected source card and is persisted
        // back to that card after a successful transfer.
        expdate.setExpDate();

        button.setIcon(R.drawable.confirm);
        button.setText(getString(R.string.confirm_destination));
        segmentedGroup.setTintColor(getResources().getColor(R.color.color21));
        // toOthers starts checked. This must match the layout's initial visibility, because the
        // listener below changes visibility only when the selection changes.
        segmentedGroup.check(R.id.toOthers);

        // Switching mode swaps which destination view is visible; the click handler reads the
        // checked id again on each tap rather than relying on visibility.
        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                switch (checkedId) {
                    case R.id.toMe:
                        dest_edittext.setVisibility(View.GONE);
                        toCard.setVisibility(View.VISIBLE);
                        break;
                    case R.id.toOthers:
                        dest_edittext.setVisibility(View.VISIBLE);
                        toCard.setVisibility(View.GONE);
                        break;
                }
            }
        });


        // Cards are read once, when the view is created. Cards added later do not appear until the
        // fragment rebuilds its view.
        final RuntimeExceptionDao<Card, Integer> cardDataDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getCardDataDao();
        final List<Card> oldCards = cardDataDao.queryForEq("choosen", true);
        // With no stored cards matching, the user gets a dialog offering to go to the cards
        // screen. The spinners are still bound below, to an empty adapter.
        if (oldCards.size() == 0 && getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Dialog view = new Dialog(getActivity(), R.style.Theme_Dialog);
                    view.setContentView(R.layout.dialog_delete);
                    view.setCancelable(true);
                    // show() is skipped when the activity is finishing, but the window layout and
                    // the views below are still configured on the dialog.
                    if (getActivity() != null && !getActivity().isFinishing())
                        view.show();
                    // Width comes from Utils.dp2px and height wraps the content; the same sizing
                    // is used for all three dialogs in this file.
                    view.getWindow().setLayout(Utils.dp2px(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
                    view.getWindow().setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                    final AnsarTextView title = (AnsarTextView) view.findViewById(R.id.delete_title);
                    title.setText(getString(R.string.no_card_title));
                    final AnsarTextView desc = (AnsarTextView) view.findViewById(R.id.delete_desc);
                    desc.setText(getString(R.string.card_select));
                    final AnsarTextView yes = (AnsarTextView) view.findViewById(R.id.yes);
                    yes.setTextColor(getResources().getColor(R.color.color8));
                    final AnsarTextView no = (AnsarTextView) view.findViewById(R.id.no);
                    // Yes replaces this screen with CardsTabFragment and passes 1 under the key
                    // "position"; No only closes the dialog.
                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            view.dismiss();
                            final CardsTabFragment cardsTabFragment = new CardsTabFragment();
                            final Bundle bundle = new Bundle();
                            bundle.putInt("position", 1);
                            cardsTabFragment.setArguments(bundle);
                            fragmentTransaction(cardsTabFragment, getString(R.string.cards));
                        }
                    });
                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            view.dismiss();
                        }
                    });
                }
            });
        // getActivity() is used here without a null check, because onCreateView runs while the
        // fragment is attached.
        final CardAdapter cardAdapter = new CardAdapter(getActivity(), R.layout.row_spinner, oldCards);
        fromCard.setAdapter(cardAdapter);
        toCard.setAdapter(cardAdapter);
        // With two or more cards, the destination spinner starts at index 1 while the source stays
        // at index 0. This avoids a default pair that would fail the same-card check on the first
        // tap.
        if (cardAdapter.getCount() > 1)
            toCard.setSelection(1);
        // Selecting a source card copies its stored CVV2 and expiry into the fields and shows its
        // last recorded balance in rials as the spinner's info line.
        fromCard.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                final Object item = parent.getItemAtPosition(position);
                // The instanceof check ignores any item that is not a Card, so those fields are
                // left as they are.
                if (item instanceof Card) {
                    final Card card = (Card) item;
                    cvv2.setText(card.getCvv2());
                    expdate.setText(card.getDBExpireDate());
                    String txt = "آخرین موجودی ثبت شده: ";
                    txt += card.getAvailableBalance();
                    txt += ' ';
                    txt += "ریال";
                    fromCard.setInfo(txt);
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {

            }
        });
        // Checks run in a fixed order, and each tap reports only the first failure: CVV2 length,
        // expiry, PIN length, destination, source card, same card, then amount.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The button is disabled while the first call is in flight, and this check turns
                // taps during that time into no-ops.
                if (button.isEnabled()) {
                    String subpan = "";
                    if (cvv2.getText().length() < 3) {
                        cvv2.setError(getString(R.string.error_cvv2));
                    } else if (expdate.getText().length() <= 0) {
                        expdate.setError(getString(R.string.error_empty));
                    } else if (pin.getText().length() < 5) {
                        pin.setError(getString(R.string.error_password_length));
                    } else {
                        // The destination comes from the typed value in toOthers mode, or from the
                        // selected card's DB PAN in toMe mode. If neither applies, it stays "" and
                        // fails the empty check below.
                        if (segmentedGroup.getCheckedRadioButtonId() == R.id.toOthers) {
                            subpan = dest_edittext.getValue();
                        } else if (segmentedGroup.getCheckedRadioButtonId() == R.id.toMe && toCard.getSelectedItem() != null) {
                            subpan = ((Card) toCard.getSelectedItem()).getDBPan();
                        }
                        // Spaces are removed so that formatted input compares and sends as bare
                        // digits; for example, "1234 5678" becomes "12345678".
                        final String destination = subpan.replace(" ", "");
                        // Each of these cases shows a toast, while the amount case marks the field
                        // itself. None of them disables the button, so the user can correct the
                        // input and tap again.
                        if (destination == null || destination.length() <= 0)
                            Utils.showToast(getActivity(), getString(R.string.error_empty_destination), Toast.LENGTH_LONG);
                        else if (fromCard.getSelectedItem() == null)
                            Utils.showToast(getActivity(), getString(R.string.card_select), Toast.LENGTH_LONG);
                        else if (destination.equalsIgnoreCase(((Card) fromCard.getSelectedItem()).getDBPan()))
                            Utils.showToast(getActivity(), getString(R.string.error_dest_host), Toast.LENGTH_LONG);
                        else if (amount.getText().length() <= 0) {
                            amount.setError(getString(R.string.error_empty));
                        } else {
                            // The button is disabled before the thread starts. Both outcomes of
                            // the first call re-enable it, on success before the confirmation
                            // dialog and on failure alongside the toast.
                            button.disable();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The selected Card gets the typed CVV2 and expiry in memory
                                    // only. It is written to the database only after the second
                                    // call succeeds.
                                    final Card fromCardd = (Card) fromCard.getSelectedItem();
                                    fromCardd.setCvv2(cvv2.getText());
                                    fromCardd.setExpireDate(expdate.getText());
                                    final String s_pin2 = pin.getText();
                                    // Thousands separators are removed, so an entry of "1,500,000"
                                    // is sent as "1500000"; the displayed amount keeps its commas.
                                    final String s_amount = amount.getText().replaceAll(",", "");
                                    try {
                                        // This is the first call, with true and an empty name. The
                                        // confirmation dialog reads its result[2] as the
                                        // destination holder's name.
                                        final String[] result = ServerCoordinator.getInstance(getActivity()).cardTransfer(fromCardd, true, destination, s_amount, s_pin2, true, "");
                                        // If the fragment was detached while the call ran, the
                                        // result is dropped and the button stays disabled on that
                                        // detached view.
                                        if (getActivity() != null)
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The main button is re-enabled as soon as the name
                                                    // arrives. Any further attempt goes through the
                                                    // confirmation dialog's submit button instead.
                                                    button.enable();
                                                    final Dialog view = new Dialog(getActivity(), R.style.Theme_Dialog);
                                                    view.setContentView(R.layout.dialog_confirm_with_name);
                                                    // The dialog is not cancelable, so only the cancel
                                                    // button, or a successful submit, can close it.
                                                    view.setCancelable(false);
                                                    if (getActivity() != null && !getActivity().isFinishing())
                                                        view.show();
                                                    view.getWindow().setLayout(Utils.dp2px(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
                                                    view.getWindow().setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                                                    final AnsarTextView fromTextView = (AnsarTextView) view.findViewById(R.id.fromTextView);
                                                    final AnsarTextView toTextView = (AnsarTextView) view.findViewById(R.id.toTextView);
                                                    final AnsarTextView toNameTextView = (AnsarTextView) view.findViewById(R.id.toNameTextView);
                                                    final AnsarTextView amounttv = (AnsarTextView) view.findViewById(R.id.amount);
                                                    fromTextView.setText(fromCardd.getPan());
                                                    toTextView.setText(Utils.cardFormater(destination));
                                                    // result[2] from the first call fills the name
                                                    // field. The second call and the report later read
                                                    // the name back from this view.
                                                    toNameTextView.setText(result[2]);
                                                    // The amount is shown as typed, separators included,
                                                    // followed by the rial label. The report dialog and
                                                    // the share text copy this exact string.
                                                    amounttv.setText((amount.getText() + " " + getString(R.string.rial)));
                                                    final AnsarButton returnButton = (AnsarButton) view.findViewById(R.id.returnButton);
                                                    returnButton.setBackground(R.drawable.background_rect11);
                                                    returnButton.setText(getString(R.string.cancel));
                                                    // Cancel only dismisses the dialog. No server call
                                                    // is made, and the card is not updated.
                                                    returnButton.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            view.dismiss();
                                                        }
                                                    });
                                                    final AnsarButton submit = (AnsarButton) view.findViewById(R.id.submitButton);
                                                    submit.setIcon(R.drawable.confirm);
                                                    submit.setText(getString(R.string.confirm));
                                                    // Submit disables itself before its thread starts,
                                                    // so repeated taps while the call runs do nothing.
                                                    submit.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            if (submit.isEnabled()) {
                                                                submit.disable();
                                                                new Thread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        try {
                                                                            // This is the second call, with the same source
                                                                            // card, destination, amount and PIN, false in place
                                                                            // of true, and the name from the first call.
                                                                            final String[] result = ServerCoordinator.getInstance(getActivity()).cardTransfer(fromCardd, true, destination, s_amount, s_pin2, false, toNameTextView.getText().toString());
                                                                            if (getActivity() != null)
                                                                                getActivity().runOnUiThread(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        // On success, the confirmation dialog (the outer
                                                                                        // view) is dismissed before a new dialog with the
                                                                                        // same name is built for the report.
                                                                                        Utils.showToast(getActivity(), R.string.success_transaction, Toast.LENGTH_SHORT);
                                                                                        view.dismiss();
                                                                                        final Dialog view = new Dialog(getActivity(), R.style.Theme_Dialog);
                                                                                        view.setContentView(R.layout.dialog_report2);
                                                                                        view.setCancelable(true);
                                                                                        if (getActivity() != null && !getActivity().isFinishing())
                                                                                            view.show();
                                                                                        view.getWindow().setLayout(Utils.dp2px(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
                                                                                        view.getWindow().setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                                                                                        final AnsarTextView bodyTextView = (AnsarTextView) view.findViewById(R.id.transaction_desc);
                                                                                        final AnsarTextView date = (AnsarTextView) view.findViewById(R.id.date_tv);
                                                                                        // This local amount hides the amount field, which is
                                                                                        // why the reset below reaches the field through
                                                                                        // TransferCardToCardFragment.this.
                                                                                        final AnsarTextView amount = (AnsarTextView) view.findViewById(R.id.amount_tv);
                                                                                        // The report's date is the moment the report is
                                                                                        // shown, as given by CalendarTool, not a time
                                                                                        // returned by the server.
                                                                                        date.setText(new CalendarTool().getIranianDateTime());
                                                                                        amount.setText(amounttv.getText().toString());
                                                                                        final AnsarButton share = (AnsarButton) view.findViewById(R.id.share);
                                                                                        share.setIcon(R.drawable.share);
                                                                                        share.setBackground(R.drawable.background_rect9);
                                                                                        share.setText(getString(R.string.share));
                                                                                        String s = getString(R.string.success_transaction);
                                                                                        s += String.format("\n به نام: %s", toNameTextView.getText().toString());
                                                                                        s += String.format("\n مبلغ: %s", amounttv.getText().toString());
                                                                                        // result[2] from the second call is labelled as the
                                                                                        // tracking number. It is a different value from the
                                                                                        // name taken from result[2] of the first call.
                                                                                        s += String.format("\n شماره پیگیری: %s", result[2]);
                                                                                        bodyTextView.setText(s);
                                                                                        // The listener returns true for every key, so the
                                                                                        // dialog swallows all key events. Only key code 4,
                                                                                        // the platform's back key, dismisses it.
                                                                                        view.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                                                                            @Override
                                                                                            public boolean onKey(DialogInterface arg0, int keyCode,
                                                                                                                 KeyEvent event) {
                                                                                                if (keyCode == 4) {
                                                                                                    view.dismiss();
                                                                                                }
                                                                                                return true;
                                                                                            }
                                                                                        });
                                                                                        share.setOnClickListener(new View.OnClickListener() {
                                                                                            @Override
                                                                                            public void onClick(View v) {
                                                                                                // Each label goes through PersianReshape.reshape,
                                                                                                // while the card numbers, name and amount are
                                                                                                // appended as they are. The text ends with the
                                                                                                // tracking number and the time of sharing.
                                                                                                String shareMessage = PersianReshape.reshape(getString(R.string.report_transfer_card));
                                                                                                shareMessage += "\n" + PersianReshape.reshape(getString(R.string.report_card_pan)) + "\n" + fromCardd.getPan();
                                                                                                shareMessage += "\n" + PersianReshape.reshape(getString(R.string.report_to)) + "\n" + Utils.cardFormater(destination);
                                                                                                shareMessage += "\n" + PersianReshape.reshape(getString(R.string.report_toName)) + "\n" + toNameTextView.getText().toString();
                                                                                                shareMessage += "\n" + PersianReshape.reshape(getString(R.string.report_amount)) + "\n" + amounttv.getText().toString();
                                                                                                shareMessage += "\n" + getString(R.string.success_transaction);
                                                                                                shareMessage += "\n" + String.format(" شماره پیگیری: %s", result[2]);
                                                                                                shareMessage += "\n" + new CalendarTool().getIranianDateTime();
                                                                                                // Sharing hands the text to Utils.shareTextUrl and
                                                                                                // then closes the report dialog.
                                                                                                Utils.shareTextUrl(getActivity(), getString(R.string.report), shareMessage);
                                                                                                view.dismiss();
                                                                                            }
                                                                                        });

                                                                                        // After a successful transfer all typed inputs are
                                                                                        // cleared, while the spinner selections and the
                                                                                        // segment choice stay as they were.
                                                                                        dest_edittext.setText("");
                                                                                        pin.setText("");
                                                                                        cvv2.setText("");
                                                                                        expdate.setText("");
                                                                                        TransferCardToCardFragment.this.amount.setText("");
                                                                                        // A fresh DAO handle is taken here because this code
                                                                                        // runs on the UI thread, long after onCreateView.
                                                                                        RuntimeExceptionDao<Card, Integer> cardDataDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getCardDataDao();
                                                                                        // Persists the expiry set on the source card before
                                                                                        // the first call; the CVV2 is not kept.
                                                                                        fromCardd.setCvv2("");
                                                                                        // update writes the whole Card entity back,
                                                                                        // including any other fields changed in memory since
                                                                                        // it was loaded.
                                                                                        cardDataDao.update(fromCardd);
                                                                                    }
                                                                            });
                                                                        } catch (final CustomException e) {
                                                                            // If the second call fails, the confirmation dialog
                                                                            // stays open with its name and amount, so the user
                                                                            // can retry or cancel.
                                                                            if (getActivity() != null)
                                                                                getActivity().runOnUiThread(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        Utils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                                                                        // Submit is re-enabled, and the cancel button is set
                                                                                        // enabled, so the user has both choices after the
                                                                                        // error toast.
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
                                            });
                                    } catch (final CustomException e) {
                                        // If the first call fails, no dialog opens. The error
                                        // message is shown as a toast, and the main button is
                                        // re-enabled so the form can be sent again.
                                        if (getActivity() != null)
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    button.enable();
                                                    Utils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                                }
                                        });
                                    }
                                }
                            }).start();
                        }
                    }
                }
            }
        });
        // The returned view holds all the listeners set above; nothing is fetched from the server
        // until the confirm button is tapped.
        return view;
    }
}
