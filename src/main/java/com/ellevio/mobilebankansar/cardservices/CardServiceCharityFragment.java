/*
 * Charity donation screen that pays a chosen charity from a card. On view creation it wires the
 * form, starts loading the charity list in the background, and sets up an SMS receiver that drops
 * a received one-time code into the PIN field; the receiver is registered in onResume and
 * unregistered in onPause. The card number can be typed, picked from favorites, or scanned after
 * CameraPermissionHelper clears the camera permission, which calls back into startCardScan and the
 * two permission message methods. Pay validates the form, shows a confirmation dialog, and on
 * confirm calls payCharity off the UI thread, then shows a shareable receipt, stores the card as a
 * favorite and clears the form.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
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
import com.ellevio.mobilebankansar.adapter.CharityChildAdapter;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.callback.TextEnteredListener;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.model.CardServiceCharityPayBean;
import com.ellevio.mobilebankansar.model.CardServiceGetCharityBean;
import com.ellevio.mobilebankansar.model.CharityChildBean;
import com.ellevio.mobilebankansar.model.OTPParameterType;
import com.ellevio.mobilebankansar.model.SMSCodeType;
import com.ellevio.mobilebankansar.model.room.FavoriteRoom;
import com.ellevio.mobilebankansar.service.SMSCodeReceiver;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarCardFavoriteEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.dynamicPass.AnsarButtonDynamicPass;
import com.ellevio.mobilebankansar.widget.dynamicPass.DynamicPassCallback;
import com.ellevio.mobilebankansar.widget.dynamicPass.DynamicPassType;
import com.ellevio.mobilebankansar.widget.AnsarFavoriteEditText;

import java.util.Arrays;
import java.util.List;

public final class CardServiceCharityFragment extends BaseFragment
        implements TextEnteredListener {
    private AnsarCardFavoriteEditTextView cardField;
    private AnsarEditTextView amountField;
    private AnsarButton payButton;
    private AnsarEditTextView pinField;
    private AnsarEditTextView cvv2Field;
    private AnsarEditTextView expDateField;
    private AnsarSpinnerView provinceSpinner;
    private AnsarSpinnerView charitySpinner;
    private AnsarButtonDynamicPass dynamicPassButton;
    /**
     * Registered by onResume and unregistered by onPause on the host activity; this fragment is
     * its listener, so received codes arrive in onTextEntered.
     */
    private SMSCodeReceiver smsReceiver;
    /**
     * Matches incoming-SMS broadcasts; passed together with smsReceiver on each onResume.
     */
    private IntentFilter smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");

    /**
     * Written by the loadCharities background task and read on the UI thread by the pay and OTP
     * handlers. It stays null until a load succeeds, including when getCharities throws, so both
     * handlers check for null or empty before touching the spinner.
     */
    private CharityChildBean[] charities;

    /**
     * Stores a card number as a card-service favorite unless one with that number already exists,
     * so repeated payments with the same card add no duplicates. It runs inside the payment
     * background task right after payCharity returns, so only payments that did not throw save the
     * card.
     */
    private void saveFavoriteCard(String number) {
        List<FavoriteRoom> favoriteRooms = HamrahBankAnsarApplication.getInstance().getDatabase()
                .favoriteDao().selectCardServiceCardsByNumber(number);

        if (favoriteRooms.size() > 0) return;

        FavoriteRoom favoriteRoom = new FavoriteRoom(number, "", "",
                FavoriteRoom.Type.CARDSERVICE_CARD.name());
        favoriteRoom.setSrc(true);

        HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao()
                .insert(favoriteRoom);
        cardField.setType(AnsarFavoriteEditText.TYPE_CARD_SERVICE_CARD);
    }


    /**
     * Asks the server for a dynamic one-time password for this payment. The card value is sent
     * without spaces and the amount without commas, e.g. "1234 5678 9012 3456" becomes
     * "1234567890123456" and "250,000" becomes "250000"; the selected charity's title is passed as
     * the subtype.
     */
    private void requestOtp() {
        // Without a loaded list the spinner has no selected item, so the cast below would yield
        // null and getTitle would fail.
        if (charities == null || charities.length == 0) {
            AppUtils.showMessage(getActivity(),
                    getString(R.string.error_charity_not_found), Toast.LENGTH_LONG);
            return;
        }
        CharityChildBean charity = (CharityChildBean) charitySpinner.getSelectedItem();
        String subType = charity.getTitle();
        dynamicPassButton.requestDynamicPass(cardField.getValue().replaceAll(" ", ""),
                amountField.getText().replaceAll(",", ""),
                DynamicPassType.PAYMENT.toString(), OTPParameterType.TEXT.name(),
                subType, new DynamicPassCallback() {
                    @Override
                    public void onSuccess() {
                        // Success only notifies; the code itself is filled in by onTextEntered
                        // when the SMS receiver picks it up, or typed by the user.
                        AppUtils.showTitledMessage(getActivity(),
                                getString(R.string.success),
                                getString(R.string.success_get_otp),
                                Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onError(final ServiceException exception) {
                        // The error message is posted to the UI thread before it is shown, so the
                        // toast appears there whichever thread reports the error.
                        TaskRunner.runOnUiThread(getContext(), new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.showMessage(getActivity(),
                                        exception.getMessage(), Toast.LENGTH_LONG);
                            }
                        });
                    }
                },
                true);

    }
    /**
     * Sets the screen title 100 ms after the call instead of at once. The Handler is bound to the
     * calling thread, here the main thread from onCreateView, so the title is set on that thread.
     */
    private void showTitleDelayed(final String title) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setScreenTitle(title);
            }
        }, 100);
    }

    /**
     * Fetches the charity list for the "CHARITY_APP" key on a background thread, stores it in
     * charities, then fills the charity spinner on the UI thread.
     */
    private void loadCharities() {
        TaskRunner.runInBackground(new BackgroundTask() {
            @Override
            public void run() {
                try {
                    CardServiceGetCharityBean parameter = new CardServiceGetCharityBean("CHARITY_APP");
                    charities = BankService.getInstance(getActivity()).getCharities(parameter);
                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            // A null or empty answer leaves the spinner without an adapter and
                            // only shows the not-found message; pay and OTP repeat the same check
                            // when clicked.
                            if (charities == null || charities.length == 0) {
                                AppUtils.showMessage(getActivity(),
                                        getString(R.string.error_charity_not_found),
                                        Toast.LENGTH_LONG);
                                return;
                            }
                            CharityChildAdapter adapter =
                                    new CharityChildAdapter(getActivity(),
                                            R.layout.row_spinner, Arrays.asList(charities));
                            charitySpinner.setAdapter(adapter);
                            // Preselecting index 0 gives getSelectedItem a charity as soon as the
                            // list loads, which the pay and OTP handlers rely on.
                            charitySpinner.setSelection(0);
                        }
                    });
                } catch (final ServiceException exception) {
                    // On failure charities keeps its earlier value (null on a first load), and the
                    // error is both logged and shown.
                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.logException(exception);
                            AppUtils.showMessage(getActivity(), exception.getMessage(),
                                    Toast.LENGTH_LONG);
                        }
                    });
                }
            }
        });
    }

    /**
     * Called by CameraPermissionHelper once camera permission is held or granted; the scan result
     * comes back through onActivityResult, where CardScanner.isScanRequest picks it out.
     */
    public void startCardScan() {
        // 51234 is the card scanner's request code
        startActivityForResult(CardScanner.createScanIntent((AppCompatActivity) getActivity()), 51234);
    }

    /**
     * SMS receiver callback: the received one-time code goes straight into the PIN field, whose
     * text the pay request sends along with the card data.
     */
    @Override
    public void onTextEntered(String code) {
        assert pinField != null;
        pinField.setText(code);
        AppUtils.logDebug("sms code card service charity received");
    }

    /**
     * Called by CameraPermissionHelper when permission is refused but a rationale should still be
     * shown; only shows a toast.
     */
    public void showPermissionNeeded() {
        AppUtils.showMessageRes(getActivity(), R.string.permission_needed, Toast.LENGTH_LONG);
    }

    /**
     * Called by CameraPermissionHelper when permission is refused and no rationale applies, such
     * as after the user blocked further prompts; shows the app's denied dialog instead of a toast.
     */
    public void showPermissionDenied() {
        AppUtils.showPermissionDeniedDialog(getActivity());
    }

    /**
     * Handles two kinds of result one after the other. Request code 100 with RESULT_OK triggers
     * the OTP request, and the scan check below still runs afterwards, so both branches are tested
     * for every result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            requestOtp();
        }

        if (!CardScanner.isScanRequest(requestCode)) return;

        if (resultCode == Activity.RESULT_OK && data != null) {
            ScanResult scanResult = CardScanner.getScanResult(data);
            // Only a 16-digit scan fills the card field; any other length is dropped without a
            // message.
            if (scanResult.cardNumber.length() != 16) return;
            cardField.setSelection(scanResult.cardNumber);

        } else if (resultCode == Activity.RESULT_CANCELED && data != null) {
            boolean resultError = data.getBooleanExtra(CardScanner.EXTRA_SCAN_FAILED, false);
            if (resultError) AppUtils.showMessage(getActivity(),
                    getString(R.string.scan_error), Toast.LENGTH_LONG);
        }
    }


    /**
     * Builds and wires the whole form on every view creation; each call also starts a new charity
     * load and installs a fresh back handler, so a recreated view fetches the list again.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_card_service_charity, container, false);

        showTitleDelayed(getString(R.string.card_services_tab15));

        // A new receiver per created view; onResume registers the current instance and onPause
        // unregisters that same one.
        smsReceiver = new SMSCodeReceiver();
        smsReceiver.setListener(this);
        smsReceiver.setCodeType(SMSCodeType.SMS_OTP);

        cardField = (AnsarCardFavoriteEditTextView) view.findViewById(R.id.card_spinner);
        amountField = (AnsarEditTextView) view.findViewById(R.id.amount);
        payButton = (AnsarButton) view.findViewById(R.id.button);
        pinField = (AnsarEditTextView) view.findViewById(R.id.pin);
        cvv2Field = (AnsarEditTextView) view.findViewById(R.id.cvv2);
        expDateField = (AnsarEditTextView) view.findViewById(R.id.expdate);
        provinceSpinner = (AnsarSpinnerView) view.findViewById(R.id.province_spinner);
        charitySpinner = (AnsarSpinnerView) view.findViewById(R.id.charity_spinner);
        dynamicPassButton = (AnsarButtonDynamicPass) view.findViewById(R.id.dynamicPass);

        provinceSpinner.setIcon(R.drawable.location);
        provinceSpinner.setText(getString(R.string.province));


        charitySpinner.setIcon(R.drawable.charity);
        charitySpinner.setText(getString(R.string.charity_name));


        // The amount may contain thousands separators; requestOtp removes commas and the pay
        // request strips every non-digit.
        amountField.setIcon(R.drawable.amount);
        amountField.setHint(getString(R.string.pay_amount));
        amountField.enableAmountInput();
        amountField.setInputType(InputType.TYPE_CLASS_NUMBER);
        amountField.setHumanReadable(true);

        cardField.setIcon(R.drawable.card_detail);
        cardField.setText(getString(R.string.from_card));
        cardField.showInfo();
        cardField.setType(AnsarFavoriteEditText.TYPE_CARD_SERVICE_CARD);

        cvv2Field.setContextDisabled(true);
        cvv2Field.setIcon(R.drawable.cvv2);
        cvv2Field.setHint(getString(R.string.cvv2));
        cvv2Field.maskText();
        cvv2Field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        cvv2Field.setInfo(getString(R.string.cvv2_info));
        cvv2Field.resetInputLayoutFont();
        // CVV2 is capped at 4 characters while the pay check demands at least 3, so 3 or 4 digits
        // pass.
        cvv2Field.setMax(4);

        expDateField.setIcon(R.drawable.expdate);
        expDateField.setHint(getString(R.string.expdate));
        expDateField.setInputType(InputType.TYPE_CLASS_NUMBER);
        expDateField.setInfo(getString(R.string.expdate_info));
        expDateField.enableDateInput();

        // Preset so the field starts filled; the pay check only requires the expiry to be
        // non-empty.
        expDateField.setText("0000");

        pinField.setIcon(R.drawable.pin);
        pinField.setHint(getString(R.string.pin));
        pinField.maskText();

        // Numeric and masked; the pay check requires at least 5 characters.
        pinField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        pinField.setContextDisabled(false);

        dynamicPassButton.setText(getString(R.string.get_dynamic_pass));
        // OTP click: the card value must be exactly 19 characters, the formatted length of 16
        // digits plus three spaces (16 + 3 = 19); the amount only needs to be non-empty.
        dynamicPassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!dynamicPassButton.isEnabled()) return;
                if (cardField.getValue().length() <= 0) {
                    cardField.setError(getString(R.string.error_empty));
                    return;
                }
                if (cardField.getValue().length() != 19) {
                    cardField.setError(getString(R.string.error_invalid_card_number));
                    return;
                }
                if (amountField.getText().length() <= 0) {
                    amountField.setError(getString(R.string.error_empty));
                    return;
                }
                requestOtp();
            }
        });


        payButton.setIcon(R.drawable.card);
        payButton.setText(getString(R.string.pay));

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The charity check comes before the enabled check, so a missing list is reported
                // even while the button is disabled.
                if (charities == null || charities.length == 0) {
                    AppUtils.showMessage(getActivity(),
                            getString(R.string.error_charity_not_found),
                            Toast.LENGTH_LONG);
                    return;
                }

                if (!payButton.isEnabled()) return;
                // Checks run in this order and stop at the first failure, so only one field shows
                // an error per click: card, CVV2 (3+), expiry, PIN (5+), then amount.
                if (cardField.getValue().length() <= 0) {
                    cardField.setError(getString(R.string.error_empty));
                    return;
                }
                if (cardField.getValue().length() != 19) {
                    cardField.setError(getString(R.string.error_invalid_card_number));
                    return;
                }
                if (cvv2Field.getText().length() < 3) {
                    cvv2Field.setError(getString(R.string.error_cvv2));
                    return;
                }
                if (expDateField.getText().length() <= 0) {
                    expDateField.setError(getString(R.string.error_empty));
                    return;
                }
                if (pinField.getText().length() < 5) {
                    pinField.setError(getString(R.string.error_password_length));
                    return;
                }
                if (amountField.getText().length() <= 0) {
                    amountField.setError(getString(R.string.error_empty));
                    return;
                }

                // The pay button stays in its loading state until the dialog's cancel, a failed
                // payment or a successful one restores its icon.
                payButton.showLoadingKeepText();
                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_confirm, false);
                final AnsarTextView fromTextView = (AnsarTextView) dialog.findViewById(R.id.fromTextView);
                final AnsarTextView toTextView = (AnsarTextView) dialog.findViewById(R.id.toTextView);
                final AnsarTextView text = (AnsarTextView) dialog.findViewById(R.id.amount);
                AnsarButton returnButton = (AnsarButton) dialog.findViewById(R.id.returnButton);

                returnButton.setBackground(R.attr.background_rect11);
                returnButton.setText(getString(R.string.cancel));

                // saveCardLayout
                LinearLayout saveCardLayout = (LinearLayout) dialog.findViewById(R.id.saveCardLayout);
                // The save-card option is hidden because a successful payment stores the card
                // through saveFavoriteCard anyway.
                saveCardLayout.setVisibility(View.GONE);

                // The card digits and the selected charity are captured when the dialog opens, so
                // the payment uses what was confirmed; PIN, CVV2, expiry and amount are read again
                // when submit runs.
                final String cardNumber = cardField.getValue().replaceAll(" ", "");
                fromTextView.setText(cardField.getValue());
                final CharityChildBean selectedCharity = (CharityChildBean) charitySpinner.getSelectedItem();
                toTextView.setText(selectedCharity.getTitle());
                text.setText(amountField.getText() + " " + getString(R.string.rial));
                returnButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUtils.dismissDialog(getActivity());
                        payButton.showIcon();
                    }
                });
                final AnsarButton submitButton = (AnsarButton) dialog.findViewById(R.id.submitButton);
                submitButton.setIcon(R.drawable.confirm);
                submitButton.setText(getString(R.string.confirm));

                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!submitButton.isEnabled()) return;
                        submitButton.showLoadingKeepText();
                        TaskRunner.runInBackground(new BackgroundTask() {
                            @Override
                            public void run() {
                                try {
                                    // CVV2, expiry and amount are reduced to digits only, e.g.
                                    // "1,500,000" becomes "1500000" and "12/34" becomes "1234";
                                    // the charity is sent by title and by getChrId.
                                    CardServiceCharityPayBean parameters = new CardServiceCharityPayBean(
                                            cardNumber,pinField.getText(),
                                            cvv2Field.getText().replaceAll("[^\\d]", ""),
                                            expDateField.getText().replaceAll("[^\\d]", ""),
                                            amountField.getText().replaceAll("[^\\d]", ""),
                                            selectedCharity.getTitle(),
                                            selectedCharity.getChrId());
                                    // Blocking call on the background thread; a ServiceException
                                    // skips saving and goes to the catch below. The receipt's
                                    // second element is the list handed to the share dialog.
                                    final Pair receipt = BankService.getInstance(
                                            getActivity()).payCharity(parameters);
                                    saveFavoriteCard(cardNumber);

                                    TaskRunner.runOnUiThread(getActivity(),new Runnable() {
                                        @Override
                                        public void run() {
                                            AppUtils.dismissDialog(getActivity());
                                            Dialog reportDialog = AppUtils.createDialog(getActivity(),
                                                    R.layout.dialog_report3, true);
                                            AppUtils.setupShareDialog(getActivity(), reportDialog, (List) receipt.second);
                                            reportDialog.setOnKeyListener(new Dialog.OnKeyListener() {
                                                @Override
                                                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                                                    // Back dismisses the report dialog; returning true
                                                    // consumes every key, so other keys do nothing while
                                                    // it is shown.
                                                    if (keyCode == KeyEvent.KEYCODE_BACK) AppUtils.dismissDialog(getActivity());
                                                    return true;
                                                }
                                            });
                                            // Clears the form for the next donation and resets the
                                            // dynamic password button; the charity selection is
                                            // kept.
                                            cardField.clearText();
                                            pinField.setText("");
                                            amountField.setText("");
                                            payButton.showIcon();
                                            cvv2Field.setText("");
                                            expDateField.setText("");
                                            dynamicPassButton.reset();

                                        }
                                    });
                                }catch(final ServiceException exception) {
                                    // Failure restores both buttons and leaves the confirmation
                                    // dialog open, so the user can submit again or cancel.
                                    TaskRunner.runOnUiThread(getActivity(),  new Runnable() {
                                        @Override
                                        public void run() {
                                            payButton.showIcon();
                                            submitButton.showIcon();
                                            AppUtils.showMessage(getActivity(), exception.getMessage(),
                                                    Toast.LENGTH_LONG);
                                        }
                                    });
                                }
                            }
                        });
                    }});
            }
        });

        ImageView scanCard = (ImageView) view.findViewById(R.id.scan_card);
        scanCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The permission answer returns through onRequestPermissionsResult below, which
                // hands it to the matching CameraPermissionHelper overload.
                CameraPermissionHelper.requestCameraPermission(CardServiceCharityFragment.this);
            }
        });

        // Started only after every view is bound, since its UI step sets the charity spinner's
        // adapter.
        loadCharities();

        clearActionItems();

        // Back from this screen returns to the card services list.
        setBackHandler(new BackListener() {
            @Override
            public void doBack() {
                showFragment(new CardServiceFragment(), getString(R.string.card_services));
            }
        });

        return view;
    }

    /**
     * Unregisters the receiver registered in onResume, so it only listens while the screen is
     * resumed; unregistering a receiver that was never registered throws IllegalArgumentException,
     * which this pairing avoids.
     */
    @Override
    public void onPause() {
        super.onPause();

        FragmentActivity fragmentActivity = getActivity();
        fragmentActivity.unregisterReceiver(smsReceiver);
    }

    /**
     * Forwards every permission result; the helper ignores any request code other than 12, the one
     * used for this screen.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CameraPermissionHelper.onCameraPermissionResult(this, requestCode, grantResults);
    }

    /**
     * Registers the current receiver with the SMS filter each time the screen resumes, matching
     * the unregister in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();

        FragmentActivity fragmentActivity = getActivity();
        fragmentActivity.registerReceiver(smsReceiver, smsFilter);
    }
}
