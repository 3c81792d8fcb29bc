/*
 * Runs the card-based loan payment screen. It collects a loan number, source card, PIN, CVV2,
 * expiry and amount; it can fill the card from the camera scanner and the PIN from an incoming
 * SMS, and it sends a dynamic password request on demand. Confirming validates the fields, looks
 * up the loan owner in a background task and shows a confirmation dialog with that name. On submit
 * it pays the loan, stores the card as a favorite, shows a shareable report and clears the form.
 * Each BankService call runs through TaskRunner.runInBackground, and the UI is updated through
 * TaskRunner.runOnUi.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ellevio.creditcardscanner.CardScanner;
import com.ellevio.creditcardscanner.ScanResult;
import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.callback.TextEnteredListener;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.model.CardServiceLoanOwnerBean;
import com.ellevio.mobilebankansar.model.CardServiceLoanPayBean;
import com.ellevio.mobilebankansar.model.OTPParameterType;
import com.ellevio.mobilebankansar.model.SMSCodeType;
import com.ellevio.mobilebankansar.model.room.FavoriteRoom;
import com.ellevio.mobilebankansar.service.SMSCodeReceiver;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarCardFavoriteEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarDepositLoanEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.dynamicPass.AnsarButtonDynamicPass;
import com.ellevio.mobilebankansar.widget.dynamicPass.DynamicPassCallback;
import com.ellevio.mobilebankansar.widget.dynamicPass.DynamicPassType;
import com.ellevio.mobilebankansar.widget.AnsarFavoriteEditText;

import java.util.List;

public final class CardServiceLoanPayFragment extends BaseFragment implements TextEnteredListener {
    /**
     * Matches the SMS_RECEIVED broadcast action; it is built once in the constructor and reused
     * for every registration in onResume.
     */
    private IntentFilter smsIntentFilter;
    /**
     * Created in onCreateView and registered only between onResume and onPause, so those two calls
     * must stay paired.
     */
    private SMSCodeReceiver smsCodeReceiver;
    private AnsarButton confirmButton;
    private AnsarButtonDynamicPass dynamicPassButton;
    private AnsarCardFavoriteEditTextView cardEditText;
    private AnsarEditTextView pinEditText, expDateEditText, amountEditText, cvv2EditText;
    private AnsarDepositLoanEditTextView loanNumberEditText;

    public CardServiceLoanPayFragment() {
        smsIntentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
    }

    /**
     * Adds the card to the favorites table as a card-service card unless a row with this number
     * already exists, so repeated payments from one card leave a single entry. Its only caller is
     * the payment background task, right after payLoan returns, so a failed payment never saves
     * the card and the database calls run off the UI thread.
     */
    private void saveCardAsFavorite(String cardNumber) {
        if (HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().selectCardServiceCardsByNumber(cardNumber).size() > 0) {
            return;
        }

        final FavoriteRoom favoriteRoom = new FavoriteRoom(cardNumber, "", "", FavoriteRoom.Type.CARDSERVICE_CARD.name());
        favoriteRoom.setSrc(true);
        HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().insert(favoriteRoom);
        cardEditText.setType(AnsarFavoriteEditText.TYPE_CARD_SERVICE_CARD);
    }

    /**
     * Sends a one-time password request for the card with its spaces removed and the amount with
     * its commas removed. The request is tagged as a payment of text type, with the loan-pay and
     * bank labels joined by a newline as its message. It is called from the dynamic pass button
     * once its checks pass, and from onActivityResult when request code 100 returns OK.
     */
    private void requestDynamicPass() {
        dynamicPassButton.requestDynamicPass(cardEditText.getValue().replaceAll(" ", ""), amountEditText.getText().replaceAll(",", ""), DynamicPassType.PAYMENT.toString(), OTPParameterType.TEXT.name(),
                getString(R.string.loan_pay) + "\n" + getString(R.string.ansar_bank), new DynamicPassCallback() {
                    @Override
                    public void onSuccess() {
                        AppUtils.showTitledMessage(getActivity(), getString(R.string.success), getString(R.string.success_get_otp), Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onError(final ServiceException exception) {
                        // The error toast is posted through TaskRunner.runOnUi, so it reaches the
                        // UI thread whichever thread delivers the callback.
                        TaskRunner.runOnUi(getContext(), new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.showMessage(getActivity(), exception.getMessage(), Toast.LENGTH_LONG);
                            }
                        });
                    }
                }, true);
    }

    /**
     * Sets the screen title 100 ms later rather than at once. new Handler() binds to the calling
     * thread's looper, which is the main thread when called from onCreateView.
     */
    private void showTitleDelayed(final String title) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                setScreenTitle(title);
            }
        }, 100);
    }

    /**
     * Start the card scanner
     */
    public void launchCardScanner() {
        // CardScannerPermission calls this only once the camera permission is held or has just
        // been granted. The result returns through onActivityResult, where
        // CardScanner.isScanRequest identifies it rather than a comparison with this code.
        startActivityForResult(CardScanner.createScanIntent((AppCompatActivity) getActivity()), 51234);
    }

    @Override
    public void onTextEntered(String code) {
        assert pinEditText != null;
        pinEditText.setText(code);
        AppUtils.logDebug("sms code card service cart to card = " + code);
    }

    /**
     * Shows a permission needed message.
     */
    public void showPermissionNeeded() {
        // Used by CardScannerPermission after a denial when a rationale can still be shown.
        AppUtils.showMessageRes(getActivity(), R.string.permission_needed, Toast.LENGTH_LONG);
    }

    /**
     * Shows that the permission was denied.
     */
    public void showPermissionSettings() {
        // Used by CardScannerPermission when a denial leaves no rationale to show.
        AppUtils.showPermissionDeniedDialog(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // This branch does not return, so the scanner check below still runs for every result.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            requestDynamicPass();
        }

        if (CardScanner.isScanRequest(requestCode)) {
            if (resultCode == Activity.RESULT_OK && intent != null) {
                ScanResult scanResult = CardScanner.getScanResult(intent);
                // Only a 16-character number is placed into the card field; any other length is
                // dropped without a message.
                if (scanResult.cardNumber.length() == 16) {
                    cardEditText.setSelection(scanResult.cardNumber);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                if (intent != null && intent.getBooleanExtra(CardScanner.EXTRA_SCAN_ERROR, false)) {
                    AppUtils.showMessage(getActivity(), getString(R.string.scan_error), Toast.LENGTH_LONG);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_service_loan_pay, container, false);
        showTitleDelayed(getString(R.string.card_services_tab11));

        // sms receiver
        smsCodeReceiver = new SMSCodeReceiver();
        // With the fragment as listener, received codes reach onTextEntered, but only after
        // onResume registers the receiver.
        smsCodeReceiver.setListener(this);
        smsCodeReceiver.setCodeType(SMSCodeType.SMS_OTP);

        // views
        loanNumberEditText = view.findViewById(R.id.loan_number);
        cardEditText = view.findViewById(R.id.card_spinner);
        amountEditText = view.findViewById(R.id.amount);
        confirmButton = view.findViewById(R.id.button);
        pinEditText = view.findViewById(R.id.pin);
        cvv2EditText = view.findViewById(R.id.cvv2);
        expDateEditText = view.findViewById(R.id.expdate);
        dynamicPassButton = view.findViewById(R.id.dynamicPass);

        loanNumberEditText.setIcon(R.drawable.loan_detail);
        loanNumberEditText.setText(getString(R.string.loan_number));
        amountEditText.setIcon(R.drawable.amount);
        amountEditText.setHint(getString(R.string.pay_amount));
        // The amount field may hold separators, so every reader strips them: requestDynamicPass
        // removes commas, and the payment beans keep only digits.
        amountEditText.enableAmountInput();
        amountEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        amountEditText.setHumanReadable(true);
        cardEditText.setIcon(R.drawable.card_detail);
        cardEditText.setText(getString(R.string.from_card));
        cardEditText.showInfo();
        cardEditText.setType(AnsarFavoriteEditText.TYPE_CARD_SERVICE_CARD);
        pinEditText.setIcon(R.drawable.pin);
        pinEditText.setHint(getString(R.string.pin));
        pinEditText.maskText();
        pinEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        pinEditText.setContextDisabled(false);

        cvv2EditText.setContextDisabled(true);
        cvv2EditText.setIcon(R.drawable.cvv2);
        cvv2EditText.setHint(getString(R.string.cvv2));
        cvv2EditText.maskText();
        cvv2EditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        cvv2EditText.setInfo(getString(R.string.cvv2_info));
        cvv2EditText.resetInputLayoutFont();
        // CVV2 accepts at most 4 characters, and the confirm check requires at least 3, so 3 or 4
        // digits pass.
        cvv2EditText.setMax(4);

        expDateEditText.setIcon(R.drawable.expdate);
        expDateEditText.setHint(getString(R.string.expdate));
        expDateEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        expDateEditText.setInfo(getString(R.string.expdate_info));
        expDateEditText.enableDateInput();
        // The confirm check only rejects an empty expiry, so this preset passes until the field is
        // emptied, as it is after a successful payment.
        expDateEditText.setText("0000");

        dynamicPassButton.setText(getString(R.string.get_dynamic_pass));
        dynamicPassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!dynamicPassButton.isEnabled()) {
                    return;
                }
                if (cardEditText.getValue().length() <= 0) {
                    cardEditText.setError(getString(R.string.error_empty));
                    return;
                }
                // The card value still holds its spaces here. 19 characters fits 16 digits in four
                // groups of four with three spaces, which requestDynamicPass strips before
                // sending.
                if (cardEditText.getValue().length() != 19) {
                    cardEditText.setError(getString(R.string.error_invalid_card_number));
                    return;
                }
                if (amountEditText.getText().length() <= 0) {
                    amountEditText.setError(getString(R.string.error_empty));
                    return;
                }

                // Only the card and amount are checked, because those are the only fields the
                // request sends; the loan number and PIN are not read yet.
                requestDynamicPass();
            }
        });

        // confirm
        confirmButton.setIcon(R.drawable.confirm);
        confirmButton.setText(getString(R.string.confirm_destination));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!confirmButton.isEnabled()) {
                    return;
                }
                // A null loan number ends the click with no error shown, unlike every other field
                // below.
                if (loanNumberEditText.getValue() == null) {
                    return;
                }
                // The checks run in this order and stop at the first failure, so each click marks
                // at most one field with an error.
                if (cardEditText.getValue().length() <= 0) {
                    cardEditText.setError(getString(R.string.error_empty));
                    return;
                }
                if (cardEditText.getValue().length() != 19) {
                    cardEditText.setError(getString(R.string.error_invalid_card_number));
                    return;
                }
                if (cvv2EditText.getText().length() < 3) {
                    cvv2EditText.setError(getString(R.string.error_cvv2));
                    return;
                }
                if (expDateEditText.getText().length() <= 0) {
                    expDateEditText.setError(getString(R.string.error_empty));
                    return;
                }
                // The SMS code is also written into this field by onTextEntered. Fewer than 5
                // characters is refused.
                if (pinEditText.getText().length() < 5) {
                    pinEditText.setError(getString(R.string.error_password_length));
                    return;
                }
                if (amountEditText.getText().length() <= 0) {
                    amountEditText.setError(getString(R.string.error_empty));
                    return;
                }

                // The button stays in its loading state until a UI callback calls showIcon: after
                // the owner lookup succeeds, on either failure, or after payment.
                confirmButton.showLoadingKeepText();

                // look up the loan owner before confirming the payment
                TaskRunner.runInBackground(new BackgroundTask(){
                    @Override public void  run() {

                        // Inputs are read when the background task starts. The card loses its
                        // spaces and the loan number turns dashes into dots, e.g. "12-34-56"
                        // becomes "12.34.56".
                        final String cardNumber = cardEditText.getValue().replaceAll(" ", "");
                        final String loanNumber = loanNumberEditText.getValue().replaceAll("-", ".");
                        try {
                            // CVV2, expiry and amount keep only digits through [^\\d], so an
                            // amount shown as "1,250,000" is sent as "1250000". The PIN is passed
                            // exactly as typed.
                            CardServiceLoanOwnerBean ownerBean = new CardServiceLoanOwnerBean(cardNumber,
                                    pinEditText.getText(), cvv2EditText.getText().replaceAll("[^\\d]", ""),
                                    expDateEditText.getText().replaceAll("[^\\d]", ""),
                                    amountEditText.getText().replaceAll("[^\\d]", ""), loanNumber);

                            // The owner lookup blocks the background thread. A ServiceException
                            // skips the dialog and goes to the outer catch, which restores the
                            // confirm button and shows the message.
                            final String toName = BankService.getInstance(getActivity()).getLoanOwner(ownerBean);
                            TaskRunner.runOnUi(getActivity(), new Runnable() {
                                public void run() {
                                    confirmButton.showIcon();
                                    final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_confirm_with_name, false);
                                    AnsarTextView fromTextView = dialog.findViewById(R.id.fromTextView);
                                    AnsarTextView toTextView = dialog.findViewById(R.id.toTextView);
                                    AnsarTextView amountTextView = dialog.findViewById(R.id.amount);
                                    AnsarTextView toNameTextView = dialog.findViewById(R.id.toNameTextView);
                                    toNameTextView.setText(toName);
                                    // Read again on the UI thread for display. The submit handler
                                    // below captures this copy, so the number paid is the one
                                    // shown in the dialog.
                                    final String cardNumber = cardEditText.getValue().replaceAll(" ", "");
                                    fromTextView.setText(AppUtils.groupIntoFives(cardNumber));
                                    loanNumberEditText.useDotSeparator();
                                    toTextView.setText(loanNumberEditText.getValue());
                                    amountTextView.setText(amountEditText.getText() + " " + getString(R.string.rial));
                                    final LinearLayout saveCardLayout = dialog.findViewById(R.id.saveCardLayout);
                                    // The save-card option is hidden; the card is saved through
                                    // saveCardAsFavorite after a successful payment instead.
                                    saveCardLayout.setVisibility(View.GONE);
                                    final AnsarButton returnButton = dialog.findViewById(R.id.returnButton);
                                    returnButton.setBackground(R.attr.background_rect11);
                                    returnButton.setText(getString(R.string.cancel));
                                    returnButton.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View view) {
                                            // Cancel only closes the dialog; nothing is sent and
                                            // the form keeps its values.
                                            AppUtils.dismissDialog(getActivity());
                                            confirmButton.showIcon();
                                        }
                                    });
                                    final AnsarButton submitButton = dialog.findViewById(R.id.submitButton);
                                    submitButton.setIcon(R.drawable.confirm);
                                    submitButton.setText(getString(R.string.confirm));
                                    submitButton.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View view) {
                                            // Skips taps while the button is disabled; its loading
                                            // state then lasts until the payment finishes or
                                            // fails.
                                            if (!submitButton.isEnabled()) {
                                                return;
                                            }
                                            submitButton.showLoadingKeepText();
                                            TaskRunner.runInBackground(new BackgroundTask(){
                                                @Override public void  run() {
                                                    // Every field except the card number is read again
                                                    // at submit time rather than reused from the owner
                                                    // lookup, with dashes in the loan number turned into
                                                    // dots.
                                                    final String tmpNumber = loanNumberEditText.getValue().replaceAll("-", ".");
                                                    try {
                                                        CardServiceLoanPayBean payBean = new CardServiceLoanPayBean(cardNumber,
                                                                pinEditText.getText(), cvv2EditText.getText().replaceAll("[^\\d]", ""),
                                                                expDateEditText.getText().replaceAll("[^\\d]", ""),
                                                                amountEditText.getText().replaceAll("[^\\d]", ""), tmpNumber);

                                                        // payLoan blocks. The second element of its Pair is
                                                        // cast to a raw List and passed to the share dialog
                                                        // as the report content, and the card is saved only
                                                        // once this returns without an exception.
                                                        final Pair msgServiceAnswer = BankService.getInstance(getActivity()).payLoan(payBean);
                                                        saveCardAsFavorite(cardNumber);
                                                        TaskRunner.runOnUi(getActivity(), new Runnable() {
                                                            @Override public void  run() {
                                                                // The confirmation dialog is closed before the
                                                                // report dialog is built; the form is then cleared
                                                                // and the confirm button restored.
                                                                AppUtils.dismissDialog(getActivity());
                                                                Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report3, true);
                                                                AppUtils.setupShareDialog(getActivity(), dialog, (List) msgServiceAnswer.second);
                                                                dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                                                                    @Override
                                                                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                                                                        // Every key event is consumed, so only Back, which
                                                                        // dismisses the report, closes it from the keyboard.
                                                                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                                            AppUtils.dismissDialog(getActivity());
                                                                            return true;
                                                                        }
                                                                        return true;
                                                                    }
                                                                });

                                                                cardEditText.clearText();
                                                                pinEditText.setText("");
                                                                cvv2EditText.setText("");
                                                                expDateEditText.setText("");
                                                                loanNumberEditText.clearFields();
                                                                amountEditText.setText("");
                                                                confirmButton.showIcon();
                                                            }
                                                        });
                                                    } catch (final ServiceException e) {
                                                        // On payment failure both buttons leave their
                                                        // loading state and the confirmation dialog stays
                                                        // open, so submit can be tried again.
                                                        TaskRunner.runOnUi(getActivity(), new Runnable() {
                                                            public void run() {
                                                                confirmButton.showIcon();
                                                                submitButton.showIcon();
                                                                AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                        } catch (final ServiceException e) {
                            TaskRunner.runOnUi(getActivity(), new Runnable() {
                                public void run() {
                                    confirmButton.showIcon();
                                    AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                }
                            });
                        }
                    }
                });
            }
        });

        // Action items are cleared, and Back is routed to a new CardServiceFragment under the card
        // services title.
        clearActionItems();
        setBackHandler(new BackListener() {
            @Override
            public void doBack() {
                showFragment(new CardServiceFragment(), getString(R.string.card_services));
            }
        });


        ImageView useCamera = view.findViewById(R.id.scan_card);
        useCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CardScannerPermission either launches the scanner at once or requests the
                // camera; the answer returns through onRequestPermissionsResult.
                CardScannerPermission.checkCameraPermission(CardServiceLoanPayFragment.this);
            }
        });

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistered on every pause, so SMS codes are only picked up while the screen is
        // resumed; this relies on onResume having registered it first.
        getActivity().unregisterReceiver(smsCodeReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result is passed on; the helper acts only on its request code 14 and
        // ignores the rest.
        CardScannerPermission.handleCameraPermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the filter from the constructor and the receiver from onCreateView, which runs
        // before onResume, so both exist by now.
        getActivity().registerReceiver(smsCodeReceiver, smsIntentFilter);
    }
}
