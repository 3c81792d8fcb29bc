/*
 * Lets the user pay a penalty bill from a stored card by entering a bill ID, a pay ID, card
 * credentials, a mobile number and an email. In onCreateView the pay button runs the whole flow:
 * it validates the fields, builds a Bill through addToStack, asks for confirmation in a dialog,
 * then calls ServerCoordinator on a background thread and shows a receipt dialog back on the UI
 * thread. reloadCard fills the card spinner from database rows marked as chosen, and picking a
 * card fills in its stored CVV2 and expiry. The camera icon goes through the generated permission
 * dispatcher to open a barcode scanner, and onActivityResult splits the scan into bill and pay
 * IDs. Each pay attempt overwrites the bill field, which the confirm dialog and the payment thread
 * then read.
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
import android.widget.Toast;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.ServerCoordinator;
import com.ellevio.mobilebankansar.activity.ZBarScannerActivity;
import com.ellevio.mobilebankansar.adapter.CardAdapter;
import com.ellevio.mobilebankansar.model.Bill;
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

import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

/**
 * The annotation has the PermissionsDispatcher library generate
 * PenaltyCardFragmentPermissionsDispatcher, which calls back into the methods annotated below.
 */
@RuntimePermissions
public class PenaltyCardFragment extends BaseFragment {

    private ImageView camera;
    /**
     * These inputs are read by the pay flow, billid and payid are also filled by a scan, and all
     * seven are emptied after a successful payment.
     */
    private AnsarEditTextView billid , payid , pin , cvv2 , expdate , mobile , email;
    private AnsarButton button;
    private AnsarSpinnerView card_spinner;
    /**
     * Set by addToStack on each pay tap and null when validation failed; the confirm dialog,
     * payment thread and receipt all read this same instance.
     */
    private Bill bill;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_penalty_card, container, false);
        // Every view must be looked up here, because the setup below and the listeners call
        // methods on each of them.
        card_spinner = (AnsarSpinnerView) root.findViewById(R.id.card_spinner);
        camera = (ImageView) root.findViewById(R.id.camera);
        billid = (AnsarEditTextView) root.findViewById(R.id.billid);
        payid = (AnsarEditTextView) root.findViewById(R.id.payid);
        pin = (AnsarEditTextView) root.findViewById(R.id.pin);
        cvv2 = (AnsarEditTextView) root.findViewById(R.id.cvv2);
        expdate = (AnsarEditTextView) root.findViewById(R.id.expdate);
        button = (AnsarButton) root.findViewById(R.id.button);
        mobile = (AnsarEditTextView) root.findViewById(R.id.mobile);
        email = (AnsarEditTextView) root.findViewById(R.id.email);

        card_spinner.setIcon(R.drawable.card_detail);
        card_spinner.setText(getString(R.string.from_card));

        billid.setIcon(R.drawable.billid);
        billid.setHint(getString(R.string.billid));
        billid.setInputType(InputType.TYPE_CLASS_NUMBER);
        // addToStack later rejects a bill ID shorter than 13 characters and a pay ID shorter than
        // 5.
        billid.setMax(13);

        payid.setIcon(R.drawable.payid);
        payid.setHint(getString(R.string.payid));
        payid.setInputType(InputType.TYPE_CLASS_NUMBER);
        payid.setMax(13);

        mobile.setIcon(R.drawable.mobile);
        mobile.setHint(getString(R.string.mobile_number));
        mobile.setMax(11);
        mobile.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Pre-fills the "09" prefix that the pay validation requires, and the next line puts the
        // cursor after it so typing continues the number.
        mobile.setText("09");
        mobile.setSelection(mobile.getText().length());

        email.setIcon(R.drawable.email);
        email.setHint(getString(R.string.email));
        email.setMax(50);
        email.removeTextTypeface();
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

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
        cvv2.setMax(4);

        expdate.setIcon(R.drawable.expdate);
        expdate.setHint(getString(R.string.expdate));
        expdate.setInputType(InputType.TYPE_CLASS_NUMBER);
        expdate.setInfo(getString(R.string.expdate_info));
        expdate.setExpDate();

        button.setIcon(R.drawable.card);
        button.setText(getString(R.string.pay));
        // Checks run in a fixed order: mobile, CVV2, PIN, then bill and pay IDs inside addToStack;
        // the first failure marks that field and stops the flow.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled while the confirm dialog is open, so extra taps are
                // ignored until cancel or confirm enables it again.
                if (button.isEnabled()){
                    final String smobile = mobile.getText();
                    // The mobile number must be at least 11 characters and start with "09"; for
                    // example "0912345678" has 10 characters and fails the length test.
                    if (smobile.length() < 11) {
                        mobile.setError(getString(R.string.error_mobile_num));
                    }else if (!smobile.startsWith("09")) {
                        mobile.setError(getString(R.string.error_mobile_num));
                    }else if (cvv2.getText().length() < 3) {
                        cvv2.setError(getString(R.string.error_cvv2));
                    }else if (pin.getText().length() < 5) {
                        pin.setError(getString(R.string.error_password_length));
                    }else {
                        // Stored in the field rather than a local so the background thread and the
                        // receipt dialog use the same bill.
                        bill = addToStack();
                        if (bill != null) {
                            // The spinner has no selection when reloadCard found no chosen cards,
                            // which leads to the toast below.
                            final Card card = (Card) card_spinner.getSelectedItem();
                            if (card == null) {
                                Utils.showToast(getActivity(), R.string.error_card_not_selected, Toast.LENGTH_LONG);
                            } else {
                                // Not cancelable, so it closes only through its cancel button or a
                                // successful payment.
                                final Dialog confirmDialog = new Dialog(getActivity(), R.style.Theme_Dialog);
                                confirmDialog.setContentView(R.layout.dialog_confirm);
                                confirmDialog.setCancelable(false);
                                // Skips showing when the activity is gone or finishing; the window
                                // sizing below still runs.
                                if (getActivity() != null && !getActivity().isFinishing()) {
                                    confirmDialog.show();
                                }
                                // Size and gravity are set after show, with the width taken from
                                // Utils.dp2px.
                                confirmDialog.getWindow().setLayout(Utils.dp2px(getActivity()), WindowManager.LayoutParams.WRAP_CONTENT);
                                confirmDialog.getWindow().setGravity(Gravity.CENTER);
                                AnsarTextView fromTextView = (AnsarTextView) confirmDialog.findViewById(R.id.fromTextView);
                                AnsarTextView toTextView = (AnsarTextView) confirmDialog.findViewById(R.id.toTextView);
                                AnsarTextView amounttv = (AnsarTextView) confirmDialog.findViewById(R.id.amount);
                                fromTextView.setText(card.getPan());
                                toTextView.setText(bill.getType());
                                amounttv.setText(bill.getAmount() + " " + getString(R.string.rial));
                                final AnsarButton returnButton = (AnsarButton) confirmDialog.findViewById(R.id.returnButton);
                                returnButton.setText(getString(R.string.cancel));
                                returnButton.setBackground(R.drawable.background_rect11);
                                returnButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        confirmDialog.dismiss();
                                        // Cancel re-enables the main pay button that is disabled
                                        // once the dialog is built.
                                        button.enable();
                                    }
                                });
                                final AnsarButton submit = (AnsarButton) confirmDialog.findViewById(R.id.submitButton);
                                submit.setText(getString(R.string.confirm));
                                submit.setIcon(R.drawable.confirm);

                                // Disables the main button while the confirm dialog is up; cancel
                                // or confirm enables it again.
                                button.disable();

                                submit.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The submit guard blocks a second request while one is
                                        // running; submit becomes enabled again only in the
                                        // failure path.
                                        if (submit.isEnabled()) {
                                            button.enable();
                                            submit.disable();

                                            // The server call runs off the UI thread, and every
                                            // view update from it is posted back with
                                            // runOnUiThread.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Copies the typed CVV2 and expiry onto the selected
                                                    // Card object before the request.
                                                    card.setCvv2(cvv2.getText());
                                                    card.setExpireDate(expdate.getText());

                                                    final String billId = bill.getBillId();
                                                    final String payId = bill.getPayId();
                                                    final String semail = email.getText();

                                                    try {
                                                        // CVV2 and expiry have every non-digit removed, so
                                                        // separators such as slashes or spaces are stripped,
                                                        // while the PIN is sent as typed; the returned
                                                        // string is shown as the tracking number.
                                                        final String result = ServerCoordinator.getInstance(getActivity()).cardServicePenaltyCard(billId, payId, smobile, semail, card.getDBPan(), pin.getText(), cvv2.getText().replaceAll("[^\\d]", ""), expdate.getText().replaceAll("[^\\d]", ""), bill, 3, null);
                                                        // If the fragment has lost its activity, the result
                                                        // is not shown and the fields are not cleared.
                                                        if (getActivity() != null) {
                                                            getActivity().runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // The confirm dialog closes only on success; after a
                                                                    // failure it stays open so the user can retry or
                                                                    // cancel.
                                                                    confirmDialog.dismiss();
                                                                    final Dialog resultDialog = new Dialog(getActivity(), R.style.Theme_Dialog);
                                                                    resultDialog.setContentView(R.layout.dialog_result);
                                                                    resultDialog.setCancelable(true);
                                                                    if (getActivity() != null && !getActivity().isFinishing()) {
                                                                        resultDialog.show();
                                                                    }
                                                                    resultDialog.getWindow().setLayout(Utils.dp2px(getActivity()), WindowManager.LayoutParams.WRAP_CONTENT);
                                                                    resultDialog.getWindow().setGravity(Gravity.CENTER);
                                                                    final AnsarTextView bodyTextView = (AnsarTextView) resultDialog.findViewById(R.id.transaction_desc);
                                                                    // The receipt is built as label and value lines:
                                                                    // bill ID, pay ID, card PAN, bill type, amount in
                                                                    // rial, tracking number and the current Iranian date
                                                                    // and time.
                                                                    String myBody = getString(R.string.report_bill_id) + "\n" + billId;
                                                                    myBody += "\n" + getString(R.string.report_pay_id) + "\n" + payId;
                                                                    myBody += "\n" + getString(R.string.report_card_pan) + "\n" + card.getPan();
                                                                    myBody += "\n" + getString(R.string.report_card_type) + "\n" + bill.getType();
                                                                    myBody += "\n" + getString(R.string.report_card_amount) + "\n" + bill.getAmount() + " ریال";
                                                                    myBody += "\n" + String.format("\n شماره پیگیری: %s", result);
                                                                    myBody += "\n" + new CalendarTool().getIranianDateTime();
                                                                    final AnsarButton share = (AnsarButton) resultDialog.findViewById(R.id.share);
                                                                    share.setText(getString(R.string.share));
                                                                    share.setIcon(R.drawable.share);
                                                                    share.setBackground(R.drawable.background_rect9);

                                                                    // The reshaped text is what is displayed, and
                                                                    // sharing later sends the text read back from this
                                                                    // view.
                                                                    bodyTextView.setText(PersianReshape.reshape(myBody));

                                                                    // Back dismisses the receipt, and returning true
                                                                    // consumes every key, so other keys have no effect
                                                                    // while it is shown.
                                                                    resultDialog.setOnKeyListener(
                                                                            new Dialog.OnKeyListener() {

                                                                                @Override
                                                                                public boolean onKey(DialogInterface arg0,
                                                                                        int keyCode, KeyEvent event) {
                                                                                    if (keyCode == KeyEvent.KEYCODE_BACK)
                                                                                    {
                                                                                        resultDialog.dismiss();
                                                                                    }
                                                                                    return true;
                                                                                }
                                                                            });

                                                                    share.setOnClickListener(new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            resultDialog.dismiss();
                                                                            Utils.shareTextUrl(getActivity(), getString(R.string.report), bodyTextView.getText().toString());
                                                                        }
                                                                    });

                                                                    // clear old contents
                                                                    billid.setText("");
                                                                    // Mobile is emptied too, so the "09" prefix set in
                                                                    // onCreateView has to be typed again for the next
                                                                    // payment.
                                                                    payid.setText("");
                                                                    mobile.setText("");
                                                                    email.setText("");
                                                                    pin.setText("");
                                                                    cvv2.setText("");
                                                                    expdate.setText("");
                                                                }
                                                            });
                                                        }
                                                    } catch (final CustomException e) {
                                                        // A CustomException is shown as a toast, and both
                                                        // dialog buttons are enabled again so the user can
                                                        // retry or cancel.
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
            }
        });

        // The dispatcher opens the scanner at once if camera permission is granted; otherwise it
        // requests the permission first.
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PenaltyCardFragmentPermissionsDispatcher.openCameraWithCheck(PenaltyCardFragment.this);
            }
        });

        setOnBackPressedListener(null);

        clearMenu();

        // Runs last because its selection listener writes into cvv2 and expdate, which must
        // already be set up.
        reloadCard();

        return root;
    }

    /**
     * Loads the cards marked as chosen from the local database and binds them to the spinner; if
     * there are none, it first offers a dialog that leads to the cards screen.
     */
    public void reloadCard(){
        RuntimeExceptionDao<Card,Integer> cardDao =
                HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getCardDataDao();
        // Only rows whose "choosen" column is true are offered for payment.
        List<Card> oldCards = cardDao.queryForEq("choosen", true);

        // An empty result shows the prompt but still falls through, so the spinner gets an empty
        // adapter and the pay flow reports no card selected.
        if (oldCards.size() == 0){
            if (getActivity() != null){
                // Posted to the UI thread, and the activity is checked again inside before
                // showing.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final Dialog deleteDialog = new Dialog(getActivity(), R.style.Theme_Dialog);
                        deleteDialog.setContentView(R.layout.dialog_delete);
                        deleteDialog.setCancelable(true);
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            deleteDialog.show();
                        }
                        deleteDialog.getWindow().setLayout(Utils.dp2px(getActivity()), WindowManager.LayoutParams.WRAP_CONTENT);
                        deleteDialog.getWindow().setGravity(Gravity.CENTER);
                        AnsarTextView title = (AnsarTextView) deleteDialog.findViewById(R.id.delete_title);
                        title.setText(getString(R.string.no_card_title));
                        AnsarTextView desc = (AnsarTextView) deleteDialog.findViewById(R.id.delete_desc);
                        desc.setText(getString(R.string.card_select));
                        AnsarTextView yes = (AnsarTextView) deleteDialog.findViewById(R.id.yes);
                        yes.setTextColor(getResources().getColor(R.color.color8));
                        AnsarTextView no = (AnsarTextView) deleteDialog.findViewById(R.id.no);

                        yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                deleteDialog.dismiss();
                                // Yes opens CardsTabFragment with a "position" argument of 1,
                                // under the cards title.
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
                                deleteDialog.dismiss();
                            }
                        });
                    }
                });
            }
        }

        CardAdapter cardAdapter = new CardAdapter(getActivity(), R.layout.row_spinner, oldCards);
        card_spinner.setAdapter(cardAdapter);

        // Choosing a card overwrites cvv2 and expdate with the values stored on it, and shows the
        // card's last recorded balance in the spinner's info line.
        card_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Object o = parent.getItemAtPosition(position);
                if (o instanceof Card) {
                    Card card = (Card) o;
                    cvv2.setText(card.getCvv2());
                    expdate.setText(card.getDBExpireDate());
                    String txt = "آخرین موجودی ثبت شده: ";
                    txt += card.getAvailableBalance();
                    txt += " ریال";
                    card_spinner.setInfo(txt);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Any OK result is treated as a scan whatever its request code, and only SCAN_RESULT strings
     * of at least 26 characters are used.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if(resultCode == Activity.RESULT_OK){
            String scanContent = intent.getStringExtra("SCAN_RESULT");
            if (scanContent.length() >= 26){
                Utils.log("Tag", "onActivityResult ok");
                // The first 13 characters become the bill ID and the rest the pay ID; for example
                // a 30-character scan gives 13 and 17 characters.
                String retBill = scanContent.substring(0 , 13);
                String retPay = scanContent.substring(13);
                billid.setText(retBill);
                payid.setText(retPay);
            }
        }
    }

    /**
     * Checks the bill and pay ID lengths and builds a Bill whose amount comes from the pay ID.
     * Returns null after marking the field in error or showing a toast, which the caller treats as
     * a failed validation.
     */
    private Bill addToStack() {
        Bill bill = null;
        if ((billid.getText().length()<13)) {
            billid.setError(getString(R.string.error_billId));
        } else if ((payid.getText().length()<5)) {
            payid.setError(getString(R.string.error_payId));
        } else {
            String type = getString(R.string.penalty_bill);
            long payValue = 0;
            try {
                // A non-numeric pay ID, or one too large for a long, throws here and ends with a
                // toast and a null return.
                payValue = Long.parseLong(payid.getText());
            }catch (Exception e){
                e.printStackTrace();
                Utils.showToast(getActivity(), R.string.error_input, Toast.LENGTH_LONG);
                return bill;
            }
            // Integer division drops the last five digits and the result is multiplied by 1000;
            // for example pay ID 1234567890 gives 12345, then 12345000, which amountFormater then
            // formats. Any pay ID below 100000 yields 0.
            String amount = ""+(payValue/100000)*1000 ;
            bill = new Bill(billid.getText(), payid.getText(), type, Utils.amountFormater(amount));
        }
        return bill;
    }

    /**
     * Called by the dispatcher only once camera permission is held; it starts the scanner with
     * request code 0.
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    public void openCamera(){
        final Intent intent = new Intent(getActivity(), ZBarScannerActivity.class);
        startActivityForResult(intent, 0);
    }
    /**
     * After a denial where a rationale can still be shown, the user gets a toast and the
     * permission is requested again at once, and this repeats until they grant it or choose never
     * ask again.
     */
    @OnPermissionDenied(Manifest.permission.CAMERA)
    public void openCameraPermissionFailed() {
        Utils.showToast(getActivity() , R.string.permission_needed, Toast.LENGTH_LONG);
        PenaltyCardFragmentPermissionsDispatcher.openCameraWithCheck(PenaltyCardFragment.this);
    }
    /**
     * Runs when the user has chosen never ask again, and shows the permission-denied dialog from
     * Utils.
     */
    @OnNeverAskAgain(Manifest.permission.CAMERA)
    public void deniedAndNeverAskedChosen(){
        Utils.showPermissionDeniedDialog(getActivity());
    }
    /**
     * The result is forwarded to the dispatcher, which matches its own request code and picks the
     * callback.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // delegate the permission handling to generated method
        PenaltyCardFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
