/*
 * Collects a penalty bill's bill id and pay id, typed or read from a barcode scan, along with card
 * details, and pays the bill through ServerCoordinator. Tapping pay checks the fields in a fixed
 * order, builds a Bill in addToStack and shows a confirmation dialog. Confirming sends the request
 * on a background thread and posts the receipt dialog back to the UI thread. Sharing the receipt
 * or pressing back then offers to add the card to a saved-card list kept in shared preferences.
 * The camera icon goes through CardServicesPenaltyFragmentPermissionsDispatcher before the scanner
 * opens, and the scan returns in onActivityResult.
 */
package com.ellevio.mobilebankansar.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.ServerCoordinator;
import com.ellevio.mobilebankansar.activity.CardServicesTabActivity;
import com.ellevio.mobilebankansar.activity.ZBarScannerActivity;
import com.ellevio.mobilebankansar.model.Bill;
import com.ellevio.mobilebankansar.other.CustomException;
import com.ellevio.mobilebankansar.utils.CalendarTool;
import com.ellevio.mobilebankansar.utils.PersianReshape;
import com.ellevio.mobilebankansar.utils.Utils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarCardFavoriteEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

/**
 * The annotation pairs with CardServicesPenaltyFragmentPermissionsDispatcher, which calls
 * openCamera, openCameraPermissionFailed and deniedAndNeverAskedChosen by name, so renaming them
 * or changing their annotations means changing that class too.
 */
@RuntimePermissions
public class CardServicesPenaltyFragment extends BaseFragment {
    /**
     * Input views are bound once in onCreateView. The click handlers and onActivityResult read
     * them, and they are cleared after a successful payment.
     */
    private AnsarCardFavoriteEditTextView fromCard;
    private AnsarEditTextView billid;
    private AnsarEditTextView payid;
    private AnsarEditTextView mobile;
    private AnsarEditTextView email;
    private AnsarEditTextView pin;
    private AnsarEditTextView cvv2;
    private AnsarEditTextView expdate;
    private AnsarButton button;
    /**
     * Set by addToStack on each valid pay tap. The confirmation dialog, the background request and
     * the receipt all read this field, so a later tap replaces the bill they see.
     */
    private Bill bill;
    private ImageView camera;


    /**
     * Inflates without attaching to container, because a fragment must return its view unattached.
     * Each field gets its icon, hint, input type and length limit before the click handlers are
     * wired.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_service_penalty, container, false);

        fromCard = (AnsarCardFavoriteEditTextView) view.findViewById(R.id.card_edittext);
        camera = (ImageView) view.findViewById(R.id.camera);
        billid = (AnsarEditTextView) view.findViewById(R.id.billid);
        payid = (AnsarEditTextView) view.findViewById(R.id.payid);
        mobile = (AnsarEditTextView) view.findViewById(R.id.mobile);
        email = (AnsarEditTextView) view.findViewById(R.id.email);
        pin = (AnsarEditTextView) view.findViewById(R.id.pin);
        cvv2 = (AnsarEditTextView) view.findViewById(R.id.cvv2);
        expdate = (AnsarEditTextView) view.findViewById(R.id.expdate);
        button = (AnsarButton) view.findViewById(R.id.button);

        fromCard.setIcon(R.drawable.card_detail);
        fromCard.setText(getString(R.string.from_card));
        fromCard.enableCardCheck();
        fromCard.setType(3, getActivity());

        billid.setIcon(R.drawable.billid);
        billid.setHint(getString(R.string.billid));
        billid.setInputType(2);
        billid.setMax(13);

        payid.setIcon(R.drawable.payid);
        payid.setHint(getString(R.string.payid));
        payid.setInputType(2);
        payid.setMax(13);

        mobile.setIcon(R.drawable.mobile);
        mobile.setHint(getString(R.string.mobile_number));
        mobile.setMax(11);
        mobile.setInputType(2);
        // The mobile field starts with the "09" prefix that the pay check demands. The cursor is
        // moved to the end so typing continues after it.
        mobile.setText("09");
        mobile.setSelection(mobile.getText().length());

        email.setIcon(R.drawable.email);
        email.setHint(getString(R.string.email));
        email.setMax(50);
        email.removeTextTypeface();
        email.setInputType(33);

        pin.setIcon(R.drawable.pin);
        pin.setHint(getString(R.string.pin));
        pin.setPassword();
        pin.setInputType(130);

        cvv2.setIcon(R.drawable.cvv2);
        cvv2.setHint(getString(R.string.cvv2));
        cvv2.setPassword();
        cvv2.setInputType(130);
        cvv2.setInfo(getString(R.string.cvv2_info));
        cvv2.removeHintTypeface();
        cvv2.setMax(4);

        expdate.setIcon(R.drawable.expdate);
        expdate.setHint(getString(R.string.expdate));
        expdate.setInputType(2);
        expdate.setInfo(getString(R.string.expdate_info));
        expdate.setExpDate();

        button.setIcon(R.drawable.card);
        button.setText(getString(R.string.pay));


        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (button.isEnabled()) {
                    final String smobile = mobile.getText();

                    // Checks stop at the first failing field, and only that field shows an error.
                    // For example, an 11-character number starting with "08" fails the prefix
                    // test, and the card, cvv2 and pin are not looked at. The bill and pay ids are
                    // checked only after these pass, inside addToStack.
                    if (smobile.length() < 11)
                        mobile.setError(getString(R.string.error_mobile_num));
                    else if (!smobile.startsWith("09"))
                        mobile.setError(getString(R.string.error_mobile_num));
                    else if (fromCard.getValue().length() <= 0)
                        fromCard.setError(getString(R.string.error_empty));
                    else if (fromCard.getValue().length() != 19)
                        fromCard.setError(getString(R.string.error_invalid_card_number));
                    else if (cvv2.getText().length() < 3)
                        cvv2.setError(getString(R.string.error_cvv2));
                    else if (pin.getText().length() < 5)
                        pin.setError(getString(R.string.error_password_length));
                    else {
                        // A null result means addToStack has already shown its own field error or
                        // toast, so no dialog opens.
                        bill = addToStack();
                        if (bill != null) {
                            // The dialog is not cancelable, so back and outside taps do nothing.
                            // Only the cancel or confirm button changes its state.
                            final Dialog view = new Dialog(getActivity(), R.style.Theme_Dialog);
                            view.setContentView(R.layout.dialog_confirm);
                            view.setCancelable(false);

                            if (getActivity() != null && !getActivity().isFinishing())
                                view.show();

                            view.getWindow().setLayout(Utils.dp2px(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
                            view.getWindow().setGravity(Gravity.CENTER);

                            AnsarTextView fromTextView = (AnsarTextView) view.findViewById(R.id.fromTextView);
                            AnsarTextView toTextView = (AnsarTextView) view.findViewById(R.id.toTextView);
                            AnsarTextView amounttv = (AnsarTextView) view.findViewById(R.id.amount);

                            fromTextView.setText(fromCard.getValue());
                            toTextView.setText(bill.getType());
                            // The amount is already formatted by addToStack; only the rial label
                            // is appended here.
                            amounttv.setText(bill.getAmount() + " " + getString(R.string.rial));

                            final AnsarButton returnButton = (AnsarButton) view.findViewById(R.id.returnButton);
                            returnButton.setText(getString(R.string.cancel));
                            returnButton.setBackground(R.drawable.background_rect11);
                            // Cancel closes the dialog and re-enables the pay button that is
                            // disabled once the dialog is built.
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
                            // The pay button is disabled while this dialog is up. Cancel, or the
                            // first confirm tap, enables it again.
                            button.disable();
                            submit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Submit is disabled on the first tap so repeated taps start
                                    // no second request. It is enabled again only when the server
                                    // call throws.
                                    if (submit.isEnabled()) {
                                        button.enable();
                                        submit.disable();
                                        // The server call runs off the UI thread. Every view
                                        // change afterwards is posted back with runOnUiThread.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                final String billId = bill.getBillId();
                                                final String payId = bill.getPayId();
                                                final String pan = fromCard.getValue().replaceAll(" ", "");
                                                final String semail = email.getText();

                                                try {
                                                    // The returned string is the tracking value printed
                                                    // on the receipt. The stored CARD_SERVICE_TOKEN is
                                                    // sent, or an empty string when none is saved. Cvv2
                                                    // and expiry date lose every non-digit character
                                                    // first. A CustomException skips the receipt and
                                                    // goes to the catch below.
                                                    final String result = ServerCoordinator.getInstance(getActivity()).cardServicePenaltyCard(
                                                            billId,
                                                            payId,
                                                            smobile,
                                                            semail,
                                                            pan,
                                                            pin.getText(),
                                                            cvv2.getText().replaceAll("[^\\d]", ""),
                                                            expdate.getText().replaceAll("[^\\d]", ""),
                                                            bill,
                                                            5,
                                                            ServerCoordinator.getInstance(getActivity()).getSharedPreferences().getString("CARD_SERVICE_TOKEN", ""));

                                                    // getActivity() is null once the fragment is
                                                    // detached. The outcome is then dropped and the
                                                    // confirmation dialog is left as it was.
                                                    if (getActivity() != null) {
                                                        getActivity().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // This still names the confirmation dialog, because
                                                                // the new local view declared below is not yet in
                                                                // scope. The listeners after that declaration act on
                                                                // the receipt dialog.
                                                                view.dismiss();
                                                                ((CardServicesTabActivity) getActivity()).reloadLogs();
                                                                final Dialog view = new Dialog(getActivity(), R.style.Theme_Dialog);
                                                                view.setContentView(R.layout.dialog_result);
                                                                view.setCancelable(true);
                                                                if (getActivity() != null && !getActivity().isFinishing())
                                                                    view.show();

                                                                view.getWindow().setLayout(Utils.dp2px(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
                                                                view.getWindow().setGravity(Gravity.CENTER);

                                                                AnsarTextView bodyTextView = (AnsarTextView) view.findViewById(R.id.transaction_desc);
                                                                // The receipt lists the bill id, pay id, spaced card
                                                                // number, bill type, amount, tracking value and the
                                                                // current Iranian date and time. The same text is
                                                                // shown after PersianReshape and is what gets
                                                                // shared.
                                                                String shareMessage = getString(R.string.report_bill_id) + "\n" + billId;
                                                                shareMessage += "\n" + getString(R.string.report_pay_id) + "\n" + payId;
                                                                shareMessage += "\n" + getString(R.string.report_card_pan) + "\n" + Utils.cardFormater(pan);
                                                                shareMessage += "\n" + getString(R.string.report_card_type) + "\n" + bill.getType();
                                                                shareMessage += "\n" + getString(R.string.report_card_amount) + "\n" + bill.getAmount() + " ریال";
                                                                shareMessage += "\n" + String.format("\n شماره پیگیری: %s", result);
                                                                shareMessage += "\n" + (new CalendarTool()).getIranianDateTime();

                                                                AnsarButton share = (AnsarButton) view.findViewById(R.id.share);
                                                                share.setText(getString(R.string.share));
                                                                share.setIcon(R.drawable.share);
                                                                share.setBackground(R.drawable.background_rect9);

                                                                bodyTextView.setText(PersianReshape.reshape(shareMessage));
                                                                // The listener returns true for every key, so the
                                                                // dialog consumes all key presses. Only back acts:
                                                                // it closes the receipt and then offers to save the
                                                                // card.
                                                                view.setOnKeyListener(new DialogInterface.OnKeyListener() {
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
                                                                        view.dismiss();
                                                                        // The shared text is the displayed, reshaped body,
                                                                        // not the raw shareMessage.
                                                                        Utils.shareTextUrl(getActivity(), getString(R.string.report), bodyTextView.getText().toString());
                                                                        saveCard(pan);
                                                                    }
                                                                });

                                                                // Every input is cleared after a successful payment,
                                                                // and mobile loses its "09" prefix here. The receipt
                                                                // keeps its own copies of the values in billId,
                                                                // payId and pan.
                                                                billid.setText("");
                                                                payid.setText("");
                                                                mobile.setText("");
                                                                email.setText("");
                                                                pin.setText("");
                                                                fromCard.setText("");
                                                                cvv2.setText("");
                                                                expdate.setText("");
                                                            }
                                                        });
                                                    }

                                                } catch (final CustomException e) {
                                                    // On failure the server message is toasted and
                                                    // submit is enabled again. The confirmation dialog
                                                    // is still open, so the user can retry or cancel.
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
                                }
                            });
                        }
                    }
                }
            }
        });

        // The tap goes through the dispatcher rather than calling openCamera directly, so the
        // camera permission is checked or requested first.
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CardServicesPenaltyFragmentPermissionsDispatcher.openCameraWithCheck(CardServicesPenaltyFragment.this);
            }
        });

        return view;
    }

    /**
     * Only resultCode is examined, so any OK result with a SCAN_RESULT extra is treated as a bill
     * barcode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (resultCode) {
            case Activity.RESULT_OK: {
                String scanContent = intent.getStringExtra("SCAN_RESULT");
                // scanned barcode: 13-digit bill id followed by the payment id
                if (scanContent.length() >= 26) {
                    Utils.log("Tag", "onActivityResult ok");
                    String ret_bill = scanContent.substring(0, 13);
                    String ret_pay = scanContent.substring(13);
                    billid.setText(ret_bill);
                    payid.setText(ret_pay);
                }
                break;
            }
            case Activity.RESULT_CANCELED: {
                break;
            }
        }
    }

    /**
     * Offers to add card_number to SAVED_CARDS, a "|"-separated list in shared preferences. The
     * new list is built before the user answers and is written only on yes.
     */
    private void saveCard(String card_number) {
        final Dialog view = new Dialog(getActivity(), R.style.Theme_Dialog);
        view.setContentView(R.layout.dialog_delete);
        view.setCancelable(true);
        if(!getActivity().isFinishing())
            view.show();

        view.getWindow().setLayout(Utils.dp2px(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
        view.getWindow().setGravity(Gravity.CENTER);

        AnsarTextView title = (AnsarTextView) view.findViewById(R.id.delete_title);
        title.setText(getString(R.string.save_card));
        AnsarTextView desc = (AnsarTextView) view.findViewById(R.id.delete_desc);
        desc.setText(getString(R.string.save_card_desc));

        final AnsarTextView yes = (AnsarTextView) view.findViewById(R.id.yes);
        yes.setTextColor(getResources().getColor(R.color.color8));
        final AnsarTextView no = (AnsarTextView) view.findViewById(R.id.no);

        final SharedPreferences sharedPreferences = ServerCoordinator.getInstance(getActivity()).getSharedPreferences();
        String saved_cards = sharedPreferences.getString("SAVED_CARDS", "");
        boolean found = false;

        // Worked example: a stored "1111|2222" plus card 3333 becomes "1111|2222|3333". An empty
        // store becomes just "3333". A single stored card without "|" is compared whole.
        if (saved_cards.length() > 0) {
            if(saved_cards.contains("|")) {
                String[] cardss = saved_cards.split("\\|");
                for (int i = 0; i < cardss.length; i++) {
                    if (cardss[i].equals(card_number)) {
                        found = true;
                        break;
                    }
                }
            }else{
                if(saved_cards.equals(card_number)) {
                    found = true;
                }
            }
            if (!found)
                saved_cards += "|" + card_number;
        }else
            saved_cards = card_number;

        // A card that is already stored closes the dialog at once, and nothing is written.
        if (found) {
            view.dismiss();
        }

        // A final copy is needed so the anonymous yes listener can capture the computed list.
        final String saved_cardss = saved_cards;
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("SAVED_CARDS", saved_cardss);
                editor.apply();
                // setType is called again with the same arguments as in onCreateView after the
                // list changes.
                fromCard.setType(3, getActivity());
                view.dismiss();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.dismiss();
            }
        });
    }

    /**
     * Checks the bill and pay ids, then returns a Bill holding both ids, the penalty type label
     * and the formatted amount. It returns null after showing an error.
     */
    private Bill addToStack() {
        Bill bill = null;
        // The bill id needs at least 13 characters, and the field's maximum is also 13, so exactly
        // 13 pass. The pay id needs at least 5.
        if (billid.getText().length() < 13)
            billid.setError(getString(R.string.error_billId));
        else if (payid.getText().length() < 5)
            payid.setError(getString(R.string.error_payId));
        else {
            long a = 0;
            String amount;
            String type = getString(R.string.penalty_bill);

            try {
                // A pay id that is not a plain number throws here and ends in the error toast
                // with a null return.
                a = Long.parseLong(payid.getText());
            } catch (Exception e) {
                e.printStackTrace();
                Utils.showToast(getActivity(), R.string.error_input, Toast.LENGTH_LONG);
                return bill;
            }
            // the digits before the last five of the payment id give the amount in thousands
            amount = "" + a / 100000 * 1000;

            // The Bill keeps the raw id strings. The confirmation dialog and the receipt read the
            // type and amount back from it.
            bill = new Bill(billid.getText(), payid.getText(), type, Utils.amountFormater(amount));
        }
        return bill;
    }

    /**
     * Called by the dispatcher only after the camera permission is held. The scanner's answer
     * comes back through onActivityResult.
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    public void openCamera() {
        Intent intent = new Intent(getActivity(), ZBarScannerActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * Reached when the user refuses but may still be asked again. After the toast, the check runs
     * once more, so a prompt follows each refusal until the user grants it or chooses never ask
     * again.
     */
    @OnPermissionDenied(Manifest.permission.CAMERA)
    public void openCameraPermissionFailed() {
        Utils.showToast(getActivity(), R.string.permission_needed , Toast.LENGTH_LONG);
        CardServicesPenaltyFragmentPermissionsDispatcher.openCameraWithCheck(this);
    }

    /**
     * Reached when the user refused and chose never ask again, so no request is made. Utils shows
     * its denied-permission dialog instead.
     */
    @OnNeverAskAgain(Manifest.permission.CAMERA)
    public void deniedAndNeverAskedChosen() {
        Utils.showPermissionDeniedDialog(getActivity());
    }

    /**
     * Hands the permission answer to the dispatcher, which picks openCamera,
     * openCameraPermissionFailed or deniedAndNeverAskedChosen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CardServicesPenaltyFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
