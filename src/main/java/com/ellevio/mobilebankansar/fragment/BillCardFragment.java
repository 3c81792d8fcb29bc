/*
 * Lets the user pay utility bills from a saved card. The bill id and pay id are typed in or filled
 * from a barcode scan, checked, and added to a stack shown in a list. A confirmation dialog then
 * shows the total and the card number, and confirming sends the payment on a background thread
 * through the server coordinator. The result dialog, form reset and card save then run back on the
 * UI thread. The bill adapter and the bill info are state shared by the pay button, the stacking
 * helper and the confirm dialog. Camera access passes through the permission dispatcher before the
 * scanner activity starts, and the scan comes back through onActivityResult.
 */
package com.ellevio.mobilebankansar.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.ellevio.mobilebankansar.Constants;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.ServerCoordinator;
import com.ellevio.mobilebankansar.activity.ZBarScannerActivity;
import com.ellevio.mobilebankansar.adapter.BillAdapter;
import com.ellevio.mobilebankansar.adapter.CardAdapter;
import com.ellevio.mobilebankansar.model.Bill;
import com.ellevio.mobilebankansar.model.BillInfo;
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

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class BillCardFragment extends BaseFragment {
    /**
     * Lists only the cards stored with the chosen flag set, as loaded by reloadCard; selecting one
     * prefills the CVV2 and expiry fields.
     */
    private AnsarSpinnerView card_spinner;
    private ListView stackListView;
    private ImageView camera;
    private AnsarEditTextView billid;
    private AnsarEditTextView payid;
    private AnsarEditTextView pin;
    private AnsarEditTextView cvv2;
    private AnsarEditTextView expdate;
    /**
     * The confirm dialog views are looked up again each time the pay button opens a new confirm
     * dialog, so these fields always refer to the latest one.
     */
    private AnsarButton confirmReturn;
    private AnsarButton confirmSubmit;
    private AnsarTextView confirmFrom;
    private AnsarTextView confirmAmount;
    private ListView confirmListView;
    private AnsarButton button;
    /**
     * Null until the first bill is stacked and again after each successful payment; addToStack
     * either creates it or appends to it, and the confirm dialog reuses it for its list.
     */
    private BillAdapter billAdapter;
    /**
     * Type and amount of the last bill accepted by addToStack; the payment call and the receipt
     * text both read it.
     */
    private BillInfo billInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bill_card, container, false);

        card_spinner = (AnsarSpinnerView) view.findViewById(R.id.card_spinner);
        stackListView = (ListView) view.findViewById(R.id.stackListView);
        camera = (ImageView) view.findViewById(R.id.camera);
        billid = (AnsarEditTextView) view.findViewById(R.id.billid);
        payid = (AnsarEditTextView) view.findViewById(R.id.payid);
        pin = (AnsarEditTextView) view.findViewById(R.id.pin);
        cvv2 = (AnsarEditTextView) view.findViewById(R.id.cvv2);
        expdate = (AnsarEditTextView) view.findViewById(R.id.expdate);
        button = (AnsarButton) view.findViewById(R.id.button);

        card_spinner.setIcon(R.drawable.card_detail);
        card_spinner.setText(getString(R.string.from_card));

        billid.setIcon(R.drawable.billid);
        billid.setHint(getString(R.string.billid));
        billid.setInputType(InputType.TYPE_CLASS_NUMBER);
        // A bill id is capped at 13 digits, and addToStack rejects anything shorter than 13, so
        // only a bill id of exactly 13 digits is accepted.
        billid.setMax(13);

        payid.setIcon(R.drawable.payid);
        payid.setHint(getString(R.string.payid));
        payid.setInputType(InputType.TYPE_CLASS_NUMBER);
        // A pay id is capped at 13 digits, while addToStack requires at least 5.
        payid.setMax(13);

        pin.setIcon(R.drawable.pin);
        pin.setHint(getString(R.string.pin));
        pin.setPassword();
        pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

        cvv2.setIcon(R.drawable.cvv2);
        cvv2.setHint(getString(R.string.cvv2));
        cvv2.setPassword();
        cvv2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        cvv2.setInfo(getString(R.string.cvv2_info));
        cvv2.removeHintTypeface();
        // CVV2 allows up to 4 digits; the pay button needs at least 3.
        cvv2.setMax(4);

        expdate.setIcon(R.drawable.expdate);
        expdate.setHint(getString(R.string.expdate));
        expdate.setInputType(InputType.TYPE_CLASS_NUMBER);
        expdate.setInfo(getString(R.string.expdate_info));
        expdate.setExpDate();

        button.setIcon(R.drawable.card);
        button.setText(getString(R.string.pay));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while the button is in the disabled state it enters when the
                // confirm dialog opens.
                if (button.isEnabled()) {
                    // Only one error is shown per tap: CVV2 length is checked first, then the PIN,
                    // and nothing is stacked until both pass.
                    if (cvv2.getText().length() < 3) {
                        cvv2.setError(getString(R.string.error_cvv2));
                    } else if (pin.getText().length() < 5) {
                        pin.setError(getString(R.string.error_password_length));
                    } else {
                        // Captured as finals so the background payment thread uses the values
                        // exactly as they were at this tap.
                        final String scvv2 = cvv2.getText();
                        final String expdates = expdate.getText();
                        final String pin2 = pin.getText();

                        // With an empty stack, the typed bill is stacked now, so a single bill can
                        // be paid in one step. With bills already stacked, the billInfo from the
                        // earlier stacking is kept.
                        if ((billAdapter == null) || (billAdapter.getCount() <= 0)) {
                            billInfo = addToStack();
                        }

                        // Null when addToStack rejected the typed bill, after it has already set a
                        // field error or shown a toast.
                        if (billInfo == null) {
                            Utils.showToast(getActivity(), R.string.error_no_bills_added, Toast.LENGTH_LONG);
                        } else {
                            final Card card = (Card) card_spinner.getSelectedItem();
                            if (card != null) {
                                // The dialog cannot be cancelled with back or an outside tap, so
                                // it closes only through its cancel button or after a payment
                                // result.
                                final Dialog view = new Dialog(getActivity(), R.style.Theme_Dialog);
                                view.setContentView(R.layout.dialog_bill_confirm);
                                view.setCancelable(false);
                                if ((getActivity() != null) && (!getActivity().isFinishing())) {
                                    view.show();
                                }
                                // The window size and gravity are applied after show; the width
                                // comes from Utils.dp2px and the height wraps the content.
                                view.getWindow().setLayout(Utils.dp2px(getActivity()), WindowManager.LayoutParams.WRAP_CONTENT);
                                view.getWindow().setGravity(Gravity.CENTER);

                                confirmReturn = (AnsarButton) view.findViewById(R.id.returnButton);
                                confirmSubmit = (AnsarButton) view.findViewById(R.id.submitButton);
                                confirmFrom = (AnsarTextView) view.findViewById(R.id.fromTextView);
                                confirmAmount = (AnsarTextView) view.findViewById(R.id.amount);
                                confirmListView = (ListView) view.findViewById(R.id.confirmListView);

                                confirmReturn.setText(getString(R.string.cancel));
                                confirmReturn.setBackground(R.drawable.background_rect11);
                                confirmSubmit.setText(getString(R.string.confirm));
                                confirmSubmit.setIcon(R.drawable.confirm);

                                // The confirm list shares the stack's adapter, so it shows the
                                // same bills in the same order.
                                confirmListView.setAdapter(billAdapter);
                                // Sums the stacked amounts as longs. For example, amounts
                                // "12345000" and "5000" give 12350000. A non-numeric amount ends
                                // with an input error before the pay button is disabled, so the
                                // form stays usable.
                                long total = 0;
                                List<Bill> bills = billAdapter.getBills();
                                try {
                                    for (int i = 0; i < bills.size(); i++) {
                                        total = total + Long.parseLong(bills.get(i).getAmount());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Utils.showToast(getActivity(), R.string.error_input, Toast.LENGTH_LONG);
                                    return;
                                }
                                confirmAmount.setText(Utils.amountFormater(total + "") + " " + getString(R.string.rial));

                                confirmFrom.setText(card.getPan());

                                // Stays disabled until cancel or confirm enables it again.
                                button.disable();

                                confirmReturn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Cancel closes the dialog and gives the pay button back;
                                        // the stacked bills are kept.
                                        view.dismiss();
                                        button.enable();
                                    }
                                });
                                confirmSubmit.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The submit button is disabled for the duration of the
                                        // request, so a second tap cannot send the payment twice;
                                        // only the failure path enables it again.
                                        if (confirmSubmit.isEnabled()) {
                                            button.enable();
                                            confirmSubmit.disable();
                                            // The network call runs off the UI thread. Every view
                                            // change is posted back with runOnUiThread, and only
                                            // while getActivity() is not null, because the
                                            // fragment may have been detached by the time the call
                                            // returns.
                                            final Thread thread = new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    final List<Bill> bills = billAdapter.getBills();
                                                    // A request is built and sent only when exactly one
                                                    // bill is stacked, using that bill's ids.
                                                    if (bills.size() == 1) {
                                                        // The entered CVV2 and expiry are written onto the
                                                        // card object. After a successful payment the expiry
                                                        // is persisted, and selecting the card later
                                                        // prefills it; the CVV2 is not kept.
                                                        card.setCvv2(scvv2);
                                                        card.setExpireDate(expdates);
                                                        final String billId = bills.get(0).getBillId();
                                                        final String payId = bills.get(0).getPayId();
                                                        try {
                                                            // Returns an array whose third element is placed in
                                                            // the receipt text; a CustomException from this call
                                                            // goes to the failure path below.
                                                            final String[] result = ServerCoordinator.getInstance(getActivity()).billPayByCard(billId, payId, card, pin2, billInfo);
                                                            if (getActivity() != null)
                                                                getActivity().runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // The confirm dialog is closed first; the result
                                                                        // dialog declared next hides the outer name inside
                                                                        // this block.
                                                                        view.dismiss();
                                                                        final Dialog view = new Dialog(getActivity(), R.style.Theme_Dialog);
                                                                        view.setContentView(R.layout.dialog_result);
                                                                        view.setCancelable(true);
                                                                        if ((getActivity() != null) && (!getActivity().isFinishing())) {
                                                                            view.show();
                                                                        }
                                                                        view.getWindow().setLayout(Utils.dp2px(getActivity()), WindowManager.LayoutParams.WRAP_CONTENT);
                                                                        view.getWindow().setGravity(Gravity.CENTER);

                                                                        final AnsarTextView bodyTextView = (AnsarTextView) view.findViewById(R.id.transaction_desc);
                                                                        // The receipt lists bill id, pay id, card number,
                                                                        // bill type and amount from billInfo, the third
                                                                        // result element, and the current date and time from
                                                                        // CalendarTool. It is reshaped for display, and the
                                                                        // same displayed text is what gets shared.
                                                                        String shareMessage = getString(R.string.report_bill_id) + "\n" + billId;
                                                                        shareMessage += "\n" + getString(R.string.report_pay_id) + "\n" + payId;
                                                                        shareMessage += "\n" + getString(R.string.report_card_pan) + "\n" + card.getPan();
                                                                        shareMessage += "\n" + getString(R.string.report_card_type) + "\n" + billInfo.type;
                                                                        shareMessage += "\n" + getString(R.string.report_card_amount) + "\n" + billInfo.amount + " \u0631\u06cc\u0627\u0644";
                                                                        shareMessage += "\n" + String.format("\n \u0634\u0645\u0627\u0631\u0647 \u067e\u06cc\u06af\u06cc\u0631\u06cc: %s", result[2]);
                                                                        shareMessage += "\n" + new CalendarTool().getIranianDateTime();

                                                                        final AnsarButton share = (AnsarButton) view.findViewById(R.id.share);
                                                                        share.setText(getString(R.string.share));
                                                                        share.setIcon(R.drawable.share);
                                                                        share.setBackground(R.drawable.background_rect9);
                                                                        bodyTextView.setText(PersianReshape.reshape(shareMessage));
                                                                        // Returns true for every key, so all keys are
                                                                        // consumed; only back closes the dialog.
                                                                        view.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                                                            @Override
                                                                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                                                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                                                    view.dismiss();
                                                                                }
                                                                                return true;
                                                                            }
                                                                        });

                                                                        share.setOnClickListener(new View.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(View v) {
                                                                                view.dismiss();
                                                                                // Closes the dialog and passes the receipt text as
                                                                                // displayed to Utils.shareTextUrl under the report
                                                                                // title.
                                                                                Utils.shareTextUrl(getActivity(), getString(R.string.report), bodyTextView.getText().toString());
                                                                            }
                                                                        });

                                                                        // Bill id, pay id, PIN and the bill stack are cleared.
                                                                        // CVV2 and expiry stay for the next payment.
                                                                        billid.setText("");
                                                                        payid.setText("");
                                                                        pin.setText("");
                                                                        // Dropping the adapter makes the next pay tap start
                                                                        // a new stack from the typed fields.
                                                                        billAdapter = null;
                                                                        stackListView.setAdapter(null);
                                                                        // The card is saved with the expiry set before the
                                                                        // request; its CVV2 is not kept.
                                                                        RuntimeExceptionDao<Card, Integer> cardDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getCardDataDao();
                                                                        card.setCvv2("");
                                                                        cardDao.update(card);
                                                                    }
                                                                });
                                                        } catch (final CustomException e) {
                                                            // On failure the server's message is shown and both
                                                            // dialog buttons are enabled again. The confirm
                                                            // dialog stays open, so the user can retry or
                                                            // cancel.
                                                            if (getActivity() != null)
                                                                getActivity().runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        Utils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                                                        confirmReturn.setEnabled(true);
                                                                        confirmSubmit.enable();
                                                                    }
                                                                });
                                                        }
                                                    }
                                                }
                                            });
                                            thread.start();
                                        }
                                    }
                                });
                            } else {
                                Utils.showToast(getActivity(), R.string.error_card_not_selected, Toast.LENGTH_LONG);
                            }
                        }
                    }
                }
            }
        });

        // The scanner is never started directly; the dispatcher first checks or requests the
        // camera permission.
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BillCardFragmentPermissionsDispatcher.openCameraWithCheck(BillCardFragment.this);
            }
        });

        reloadCard();

        return view;
    }

    /**
     * Loads the cards whose chosen column is true into the spinner. When there are none, it offers
     * a dialog leading to the cards screen, and the spinner is still given the empty list.
     */
    public void reloadCard() {
        RuntimeExceptionDao<Card, Integer> cardDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getCardDataDao();
        List<Card> oldCards = cardDao.queryForEq("choosen", true);
        // The dialog is shown only while the fragment has an activity, and it is built inside
        // runOnUiThread.
        if ((oldCards.size() == 0) && (getActivity() != null)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Dialog view = new Dialog(getActivity(), R.style.Theme_Dialog);
                    view.setContentView(R.layout.dialog_delete);
                    view.setCancelable(true);
                    if ((getActivity() != null) && (!getActivity().isFinishing())) {
                        view.show();
                    }
                    view.getWindow().setLayout(Utils.dp2px(getActivity()), WindowManager.LayoutParams.WRAP_CONTENT);
                    view.getWindow().setGravity(Gravity.CENTER);

                    AnsarTextView title = (AnsarTextView) view.findViewById(R.id.delete_title);
                    title.setText(getString(R.string.no_card_title));
                    AnsarTextView desc = (AnsarTextView) view.findViewById(R.id.delete_desc);
                    desc.setText(getString(R.string.card_select));
                    AnsarTextView yes = (AnsarTextView) view.findViewById(R.id.yes);
                    yes.setTextColor(getResources().getColor(R.color.color8));
                    AnsarTextView no = (AnsarTextView) view.findViewById(R.id.no);

                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            view.dismiss();
                            CardsTabFragment cardsTabFragment = new CardsTabFragment();
                            Bundle bundle = new Bundle();
                            // Opens the cards tab fragment with position 1 as its argument,
                            // through fragmentTransaction.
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

        CardAdapter cardAdapter = new CardAdapter(getActivity(), R.layout.row_spinner, oldCards);
        card_spinner.setAdapter(cardAdapter);
        card_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Only Card items prefill the fields. The info line is a fixed prefix, the card's
                // stored available balance, then a fixed suffix.
                final Object o = adapterView.getItemAtPosition(position);
                if (o instanceof Card) {
                    Card card = (Card) o;
                    cvv2.setText(card.getCvv2());
                    expdate.setText(card.getDBExpireDate());
                    String txt = "\u0622\u062e\u0631\u06cc\u0646 \u0645\u0648\u062c\u0648\u062f\u06cc \u062b\u0628\u062a \u0634\u062f\u0647: ";
                    txt = txt + card.getAvailableBalance();
                    txt = txt + " \u0631\u06cc\u0627\u0644";
                    card_spinner.setInfo(txt);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == Activity.RESULT_OK) {
            String scanContent = intent.getStringExtra("SCAN_RESULT");
            if (scanContent.length() >= 26) {
                Utils.log("Tag", "onActivityResult ok");
                String ret_bill = scanContent.substring(0, 13);
                String ret_pay = scanContent.substring(13);
                billid.setText(ret_bill);
                payid.setText(ret_pay);
            }
        }
    }

    /**
     * Validates the typed bill id and pay id, derives the bill type and amount, and either appends
     * to the existing adapter or creates one for a new stack. On success it clears both fields and
     * returns the new bill's BillInfo; on any rejection it returns null after showing an error.
     */
    private BillInfo addToStack() {
        String type;
        String amount;
        if ((billAdapter != null) && (billAdapter.getCount() > 0)) {
            // In SMS connection mode, no further bill is added once two or more are already
            // stacked.
            if ((Constants.CONNECTION_MODE == Constants.ConnectionMode.SMS) && (billAdapter.getCount() >= 2)) {
                Utils.showToast(getActivity(), R.string.error_deposite_stack_sms_pay, Toast.LENGTH_LONG);
                return null;
            } else {
                String bill = billid.getText();
                String pay = payid.getText();

                // The 13-digit minimum also guarantees that the twelfth character read below
                // exists.
                if (bill.length() < 13) {
                    billid.setError(getString(R.string.error_billId));
                    return null;
                }

                if (pay.length() < 5) {
                    payid.setError(getString(R.string.error_payId));
                    return null;
                }

                // A bill counts as a duplicate only when both its bill id and its pay id match a
                // stacked bill.
                boolean found = false;

                List<Bill> bills = billAdapter.getBills();
                for (Bill bill1 : bills) {
                    if ((bill1.getBillId().equals(bill)) && (bill1.getPayId().equals(pay))) {
                        found = true;
                        break;
                    }
                }

                if (found) {
                    Utils.showToast(getActivity(), R.string.error_bill_repeated, Toast.LENGTH_SHORT);
                    return null;
                }

                // The twelfth digit of the bill id tells the service type
                if (bill.substring(11, 12).equalsIgnoreCase("1")) {
                    type = getString(R.string.water_bill);
                } else if (bill.substring(11, 12).equalsIgnoreCase("2")) {
                    type = getString(R.string.elec_bill);
                } else if (bill.substring(11, 12).equalsIgnoreCase("3")) {
                    type = getString(R.string.gas_bill);
                } else if (bill.substring(11, 12).equalsIgnoreCase("4")) {
                    type = getString(R.string.tel_bill);
                } else if (bill.substring(11, 12).equalsIgnoreCase("5")) {
                    type = getString(R.string.mobile_bill);
                } else if (bill.substring(11, 12).equalsIgnoreCase("6")) {
                    type = getString(R.string.city_bill);
                } else {
                    type = getString(R.string.unknown);
                }

                // A pay id that is not a number is rejected here as an input error.
                long payValue;
                // The pay id is parsed as a long; a pay id that fits the 13-digit cap always fits.
                try {
                    payValue = Long.parseLong(payid.getText());
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.showToast(getActivity(), R.string.error_input, Toast.LENGTH_LONG);
                    return null;
                }
                // The pay id holds the amount in thousands of rials ahead of its last five digits
                amount = (payValue / 100000) * 1000 + "";
                billAdapter.add(new Bill(bill, pay, type, amount));
                billAdapter.notifyDataSetChanged();
                // After each change, the list's height is set to the total height of its rows.
                Utils.setTotalHeightofListView(stackListView, Utils.getTotalHeightofListView(stackListView));
            }
        } else {
            // First bill: a new list and adapter are created and bound to the stack list view.
            List<Bill> bills = new ArrayList<Bill>();
            if (billid.getText().length() < 13) {
                billid.setError(getString(R.string.error_billId));
                return null;
            }

            if (payid.getText().length() < 5) {
                payid.setError(getString(R.string.error_payId));
                return null;
            }

            // The twelfth digit is mapped to a bill type the same way as in the branch above; any
            // digit other than 1 to 6 gives the unknown type.
            if (billid.getText().substring(11, 12).equalsIgnoreCase("1")) {
                type = getString(R.string.water_bill);
            } else if (billid.getText().substring(11, 12).equalsIgnoreCase("2")) {
                type = getString(R.string.elec_bill);
            } else if (billid.getText().substring(11, 12).equalsIgnoreCase("3")) {
                type = getString(R.string.gas_bill);
            } else if (billid.getText().substring(11, 12).equalsIgnoreCase("4")) {
                type = getString(R.string.tel_bill);
            } else if (billid.getText().substring(11, 12).equalsIgnoreCase("5")) {
                type = getString(R.string.mobile_bill);
            } else if (billid.getText().substring(11, 12).equalsIgnoreCase("6")) {
                type = getString(R.string.city_bill);
            } else {
                type = getString(R.string.unknown);
            }

            long payValue;
            try {
                // A pay id that is not a number ends with an input error and no bill is stacked.
                payValue = Long.parseLong(payid.getText());
            } catch (Exception e) {
                e.printStackTrace();
                Utils.showToast(getActivity(), R.string.error_input, Toast.LENGTH_LONG);
                return null;
            }
            // The amount is derived the same way as above: the pay id divided by 100000, then
            // multiplied by 1000.
            amount = (payValue / 100000) * 1000 + "";
            bills.add(0, new Bill(billid.getText(), payid.getText(), type, amount));
            billAdapter = new BillAdapter(getActivity(), R.layout.row_bill, bills, stackListView);
            stackListView.setAdapter(billAdapter);
            Utils.setTotalHeightofListView(stackListView, Utils.getTotalHeightofListView(stackListView));
        }

        // Only the bill id and pay id are cleared, so the card fields stay filled for the next
        // bill.
        if (billid != null) billid.setText("");
        if (payid != null) payid.setText("");
        return new BillInfo(type, amount);
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    public void openCamera() {
        Intent intent = new Intent(getActivity(), ZBarScannerActivity.class);
        startActivityForResult(intent, 0);
    }

    @OnPermissionDenied(Manifest.permission.CAMERA)
    public void openCameraPermissionFailed() {
        Utils.showToast(getActivity(), R.string.permission_needed, Toast.LENGTH_LONG);
        BillCardFragmentPermissionsDispatcher.openCameraWithCheck(this);
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    public void deniedAndNeverAskedChosen() {
        Utils.showPermissionDeniedDialog(getActivity());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BillCardFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
