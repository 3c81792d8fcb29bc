/*
 * Lets the user buy a prepaid mobile charge PIN and pay for it with a saved card. onCreateView
 * inflates and styles the inputs, fills the operator and amount spinners and loads the cards
 * flagged as chosen from the local database. It then wires the listeners. Choosing an operator
 * swaps the amount list, choosing a card prefills CVV2, expiry date and balance info, and the pay
 * button validates the fields and opens a confirmation dialog. On confirm, a worker thread calls
 * the server and posts the outcome back to the UI thread: a report dialog that can be shared, or a
 * toast.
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
 * Holds only view references; all behaviour is attached in onCreateView, so these fields are null
 * until that method has run.
 */
public class ChargePinCardFragment extends BaseFragment {

    /**
     * Card spinner whose adapter holds Card objects; its selection drives the CVV2, expiry and
     * balance fields below.
     */
    private AnsarSpinnerView fromCard;
    private AnsarEditTextView cvv2, expdate, pin;
    /**
     * Amount spinner whose item list is replaced each time the operator changes.
     */
    private AnsarSpinnerView amount;
    /**
     * Operator spinner showing the display labels from operatorList in the same order.
     */
    private AnsarSpinnerView type;
    /**
     * Pay button; its enabled state keeps a second confirmation dialog from opening while one is
     * showing.
     */
    private AnsarButton button;

    /**
     * Returns the inflated view after every listener is attached; the only data read here is the
     * local card table, queried on the calling thread.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_charge_pin_card, container, false);

        fromCard = (AnsarSpinnerView) view.findViewById(R.id.card_spinner);
        pin = (AnsarEditTextView) view.findViewById(R.id.pin);
        cvv2 = (AnsarEditTextView) view.findViewById(R.id.cvv2);
        expdate = (AnsarEditTextView) view.findViewById(R.id.expdate);
        amount = (AnsarSpinnerView) view.findViewById(R.id.amount_spinner);
        type = (AnsarSpinnerView) view.findViewById(R.id.type_spinner);
        button = (AnsarButton) view.findViewById(R.id.button);

        //card
        fromCard.setIcon(R.drawable.card_detail);
        fromCard.setText(getString(R.string.from_card));

        //pin
        pin.setIcon(R.drawable.pin);
        pin.setHint(getString(R.string.pin));
        pin.setPassword();
        // A numeric password input type gives a digit keypad while keeping the typed PIN masked.
        pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

        //cvv2 and expire date
        cvv2.setIcon(R.drawable.cvv2);
        cvv2.setHint(getString(R.string.cvv2));
        cvv2.setPassword();
        cvv2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        cvv2.setInfo(getString(R.string.cvv2_info));
        cvv2.removeHintTypeface();
        // Together with the length check in the pay handler, CVV2 is accepted only with 3 or 4
        // digits.
        cvv2.setMax(4);
        expdate.setIcon(R.drawable.expdate);
        expdate.setHint(getString(R.string.expdate));
        expdate.setInputType(InputType.TYPE_CLASS_NUMBER);
        expdate.setInfo(getString(R.string.expdate_info));
        expdate.setExpDate();

        //types
        amount.setIcon(R.drawable.amount2);
        amount.setText(getString(R.string.charge_amount));
        amount.setNumber();
        type.setIcon(R.drawable.sim);
        type.setText(getString(R.string.charge_type));
        button.setIcon(R.drawable.card);
        button.setText(getString(R.string.pay));

        {
            // This starting list is the same as the one built for operator position 0, so the
            // first operator's amounts show before any selection event.
            List<String> amountList = new ArrayList<>();
            amountList.add("20,000");
            amountList.add("50,000");
            amountList.add("100,000");
            amountList.add("200,000");
            StringAdapter amountAdapter = new StringAdapter(getActivity(), R.layout.row_spinner, amountList);
            amount.setAdapter(amountAdapter);
            amount.setSelection(0);

            // In each pair, first is the label shown in the spinner and second is the code sent to
            // the server; the confirm step maps a label back to its code by equality, so labels
            // must stay unique.
            final List<Pair<String, String>> operatorList = new ArrayList<>();
            operatorList.add(new Pair<>("همراه اول", "TCI"));
            operatorList.add(new Pair<>("ایرانسل", "IRANCELL"));
            operatorList.add(new Pair<>("رایتل", "RIGHTEL"));

            // Labels are copied in list order, so spinner positions 0 to 2 line up with the cases
            // in the switch below.
            ArrayList<String> types = new ArrayList<>();
            for (Pair<String, String> pair : operatorList) {
                types.add(pair.first);
            }
            StringAdapter operatorAdapter = new StringAdapter(getActivity(), R.layout.row_spinner, types);
            type.setAdapter(operatorAdapter);
            type.setSelection(0);
            type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Each case builds a fresh adapter and resets the amount to position 0, so an
                    // amount chosen before the operator changed is dropped; any other position
                    // leaves the current list as it is.
                    switch (position) {
                        case 0: {
                            List<String> amountList = new ArrayList<>();
                            amountList.add("20,000");
                            amountList.add("50,000");
                            amountList.add("100,000");
                            amountList.add("200,000");
                            StringAdapter amountAdapter = new StringAdapter(getActivity(), R.layout.row_spinner, amountList);
                            amount.setAdapter(amountAdapter);
                            amount.setSelection(0);
                            break;
                        }

                        // Position 1 is the only list that starts at 10,000 and has five entries.
                        case 1: {
                            List<String> amountList = new ArrayList<>();
                            amountList.add("10,000");
                            amountList.add("20,000");
                            amountList.add("50,000");
                            amountList.add("100,000");
                            amountList.add("200,000");
                            StringAdapter amountAdapter = new StringAdapter(getActivity(), R.layout.row_spinner, amountList);
                            amount.setAdapter(amountAdapter);
                            amount.setSelection(0);
                            break;
                        }
                        // Position 2 is the only list that offers 500,000.
                        case 2: {
                            List<String> amountList = new ArrayList<>();
                            amountList.add("20,000");
                            amountList.add("50,000");
                            amountList.add("100,000");
                            amountList.add("200,000");
                            amountList.add("500,000");
                            StringAdapter amountAdapter = new StringAdapter(getActivity(), R.layout.row_spinner, amountList);
                            amount.setAdapter(amountAdapter);
                            amount.setSelection(0);
                            break;
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            RuntimeExceptionDao<Card, Integer> cardDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getCardDataDao();
            // Only rows whose "choosen" column is true are offered; an empty result still reaches
            // the adapter below and also opens the no-card dialog.
            List<Card> oldCards = cardDao.queryForEq("choosen", true);
            if (oldCards.size() == 0) {
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final Dialog noCardDialog = new Dialog(getActivity(), R.style.Theme_Dialog);
                            noCardDialog.setContentView(R.layout.dialog_delete);
                            noCardDialog.setCancelable(true);
                            if (getActivity() != null && !getActivity().isFinishing())
                                noCardDialog.show();
                            noCardDialog.getWindow().setLayout(Utils.dp2px(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
                            noCardDialog.getWindow().setGravity(Gravity.CENTER);

                            AnsarTextView title = (AnsarTextView) noCardDialog.findViewById(R.id.delete_title);
                            title.setText(getString(R.string.no_card_title));
                            AnsarTextView desc = (AnsarTextView) noCardDialog.findViewById(R.id.delete_desc);
                            desc.setText(getString(R.string.card_select));
                            AnsarTextView yes = (AnsarTextView) noCardDialog.findViewById(R.id.yes);
                            yes.setTextColor(getResources().getColor(R.color.color8));
                            AnsarTextView no = (AnsarTextView) noCardDialog.findViewById(R.id.no);
                            // The confirm choice closes the dialog and opens CardsTabFragment with
                            // a "position" argument of 1 through the inherited
                            // fragmentTransaction.
                            yes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    noCardDialog.dismiss();
                                    CardsTabFragment cardsTabFragment = new CardsTabFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("position", 1);
                                    cardsTabFragment.setArguments(bundle);
                                    fragmentTransaction(cardsTabFragment, getString(R.string.cards));
                                }
                            });
                            no.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    noCardDialog.dismiss();
                                }
                            });
                        }
                    });
            }

            // The adapter is set even when the card list is empty; the pay handler then finds no
            // selected item and shows a toast instead of proceeding.
            CardAdapter cardAdapter = new CardAdapter(getActivity(), R.layout.row_spinner, oldCards);
            fromCard.setAdapter(cardAdapter);
            fromCard.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The instanceof check keeps a non-Card item from being cast.
                    Object o = parent.getItemAtPosition(position);
                    if (o instanceof Card) {
                        Card card = ((Card) o);
                        // The stored CVV2 is blank after any successful payment, because the
                        // success path clears it before saving, so the user has to type it again
                        // next time.
                        cvv2.setText(card.getCvv2());
                        expdate.setText(card.getDBExpireDate());
                        // The info line is a label, the stored balance and the currency word; for
                        // example, a balance of 150000 is shown as the label followed by 150000
                        // and the rial word.
                        String txt="آخرین موجودی ثبت شده: ";
                        txt+=card.getAvailableBalance();
                        txt+=" ریال";
                        fromCard.setInfo(txt);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabling the button at the confirmation step makes further taps fall
                    // through this check until cancel or confirm enables it again.
                    if (button.isEnabled()) {
                        // The checks run in order and only the first failure is reported; for
                        // example, a CVV2 of "12" is flagged even when the PIN is also empty.
                        if (cvv2.getText().length() < 3) {
                            cvv2.setError(getString(R.string.error_cvv2));
                        } else if (expdate.getText().length() <= 0) {
                            expdate.setError(getString(R.string.error_empty));

                        } else if (pin.getText().length() < 5) {
                            pin.setError(getString(R.string.error_password_length));
                        } else if (fromCard.getSelectedItem() == null) {
                            Utils.showToast(getActivity(), getString(R.string.card_select), Toast.LENGTH_LONG);
                        } else {
                            button.disable();
                            final Dialog view = new Dialog(getActivity(), R.style.Theme_Dialog);
                            view.setContentView(R.layout.dialog_confirm);
                            view.setCancelable(false);
                            if (getActivity() != null && !getActivity().isFinishing())
                                view.show();
                            view.getWindow().setLayout(Utils.dp2px(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
                            view.getWindow().setGravity(Gravity.CENTER);

                            final AnsarTextView fromTextView = (AnsarTextView) view.findViewById(R.id.fromTextView);
                            final AnsarTextView toTextView = (AnsarTextView) view.findViewById(R.id.toTextView);
                            final AnsarTextView amounttv = (AnsarTextView) view.findViewById(R.id.amount);
                            // The selected item is non-null here because of the check above, and
                            // the card adapter holds Card objects.
                            fromTextView.setText(((Card) fromCard.getSelectedItem()).getPan());
                            String first = (String) type.getSelectedItem();
                            // op stays empty if no label matches; the loop has no break, so the
                            // last matching pair wins.
                            String op = "";
                            for (Pair<String, String> pair : operatorList) {
                                if (pair.first.equals(first))
                                    op = pair.second;
                            }
                            final String operator = op;
                            toTextView.setText(first);
                            // The text becomes, for example, "50,000" followed by a space and the
                            // rial word; later steps read the amount back from this view, not from
                            // the spinner.
                            amounttv.setText((String) amount.getSelectedItem() + " " + getString(R.string.rial));
                            final AnsarButton returnButton = (AnsarButton) view.findViewById(R.id.returnButton);
                            returnButton.setText(getString(R.string.cancel));
                            returnButton.setBackground(R.drawable.background_rect11);
                            // Cancel closes the confirmation dialog and re-enables pay, so the
                            // form can be edited and submitted again.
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
                                    // Submit is disabled until the server answers, so repeated
                                    // taps do not send the request twice.
                                    if (submit.isEnabled()) {
                                        button.enable();
                                        submit.disable();
                                        // The server call runs on a new thread so it does not
                                        // block the UI thread; every view change after it is
                                        // posted back with runOnUiThread.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                final Card selectedCard = (Card) fromCard.getSelectedItem();
                                                // The typed CVV2 and expiry are copied onto the card
                                                // object before the request so the call uses what
                                                // the user entered; the expiry also ends up in the
                                                // database through the update on success.
                                                selectedCard.setCvv2(cvv2.getText());
                                                selectedCard.setExpireDate(expdate.getText());
                                                final String[] result;
                                                try {
                                                    // Only commas are stripped from the displayed
                                                    // amount, so "50,000" followed by the rial word
                                                    // becomes "50000" followed by the rial word before
                                                    // it is passed on.
                                                    result = ServerCoordinator.getInstance(getActivity()).chargeMobilePinCard(operator, selectedCard, pin.getText(), amounttv.getText().toString().replaceAll(",", ""));
                                                    // The fragment may be detached by the time the
                                                    // response arrives; in that case nothing is shown.
                                                    if (getActivity() != null)
                                                        getActivity().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // The confirmation dialog is closed only on success;
                                                                // on a CustomException it stays open.
                                                                view.dismiss();
                                                                final Dialog reportDialog = new Dialog(getActivity(), R.style.Theme_Dialog);
                                                                reportDialog.setContentView(R.layout.dialog_report2);
                                                                reportDialog.setCancelable(true);
                                                                if (getActivity() != null && !getActivity().isFinishing())
                                                                    reportDialog.show();
                                                                reportDialog.getWindow().setLayout(Utils.dp2px(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
                                                                reportDialog.getWindow().setGravity(Gravity.CENTER);
                                                                final AnsarTextView bodyTextView = (AnsarTextView) reportDialog.findViewById(R.id.transaction_desc);
                                                                AnsarTextView date = (AnsarTextView) reportDialog.findViewById(R.id.date_tv);
                                                                AnsarTextView amount = (AnsarTextView) reportDialog.findViewById(R.id.amount_tv);
                                                                date.setText(new CalendarTool().getIranianDateTime());
                                                                // Every non-digit is removed before formatting; for
                                                                // example, "50,000" followed by the rial word
                                                                // becomes "50000", which Utils.amountFormater
                                                                // formats before the rial word is appended.
                                                                amount.setText(Utils.amountFormater(amounttv.getText().toString().replaceAll("[^\\d]", "")) + " ریال");

                                                                AnsarButton share = (AnsarButton) reportDialog.findViewById(R.id.share);
                                                                share.setText(getString(R.string.share));
                                                                share.setIcon(R.drawable.share);
                                                                share.setBackground(R.drawable.background_rect9);

                                                                String s = getString(R.string.success_transaction);
                                                                // The result array must hold at least five entries,
                                                                // because indexes 2, 3 and 4 are read here and again
                                                                // when sharing; indexes 0 and 1 are not used on this
                                                                // screen.
                                                                s += String.format("\n شماره پیگیری: %s", result[2]);
                                                                s += String.format("\n کد شارژ: %s", result[3]);
                                                                s += String.format("\n راهنما: %s", result[4]);
                                                                bodyTextView.setText(s);
                                                                // Returning true consumes every key sent to the
                                                                // dialog; only back actually dismisses it.
                                                                reportDialog.setOnKeyListener(new Dialog.OnKeyListener() {

                                                                    @Override
                                                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                                                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                                            reportDialog.dismiss();
                                                                        }
                                                                        return true;
                                                                    }
                                                                });
                                                                share.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        // The shared text combines reshaped labels, the card
                                                                        // PAN, the displayed amount, the same three result
                                                                        // fields and the current Iranian date-time, then
                                                                        // closes the report dialog.
                                                                        String shareMessage = PersianReshape.reshape(getString(R.string.report_charge));
                                                                        shareMessage += "\n" + PersianReshape.reshape(getString(R.string.report_card_pan)) + "\n" + selectedCard.getPan();
                                                                        shareMessage += "\n" + PersianReshape.reshape(getString(R.string.report_amount)) + "\n" + amounttv.getText().toString();
                                                                        shareMessage += "\n" + getString(R.string.success_transaction);
                                                                        shareMessage += "\n" + String.format(" شماره پیگیری: %s", result[2]);
                                                                        shareMessage += "\n" + String.format(" کد شارژ: %s", result[3]);
                                                                        shareMessage += "\n" + String.format(" راهنما: %s", result[4]);
                                                                        shareMessage += "\n" + new CalendarTool().getIranianDateTime();
                                                                        Utils.shareTextUrl(getActivity(), getString(R.string.report), shareMessage);
                                                                        reportDialog.dismiss();
                                                                    }
                                                                });
                                                                // PIN, CVV2 and expiry are emptied after a
                                                                // successful charge so the next purchase starts
                                                                // blank.
                                                                pin.setText("");
                                                                cvv2.setText("");
                                                                expdate.setText("");
                                                                // The DAO is fetched again here because the one from
                                                                // the outer block is not in scope; update writes
                                                                // back the whole card row, including the expiry set
                                                                // before the request.
                                                                RuntimeExceptionDao<Card, Integer> cardDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getCardDataDao();
                                                                // The card is saved without its CVV2.
                                                                selectedCard.setCvv2("");
                                                                cardDao.update(selectedCard);
                                                            }
                                                        });
                                                } catch (final CustomException e) {
                                                    if (getActivity() != null)
                                                        getActivity().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Utils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                                                // Submit and cancel are enabled again so the user
                                                                // can retry the same confirmation or back out.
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
            });
        }
        return view;
    }

}
