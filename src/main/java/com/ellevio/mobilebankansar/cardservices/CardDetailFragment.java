/*
 * Shows one bank card's details and lets the user refresh its balances from the bank. onCreateView
 * takes the card from the hosting activity and fills in the number, balances and the stored CVV2
 * and expiry. It also wires three click handlers: one copies the card number, one requests a
 * dynamic password for a balance inquiry, and one validates the PIN, CVV2 and expiry, then calls
 * BankService.updateCard on a background task. An SMSCodeReceiver is active only between onResume
 * and onPause, and it feeds matched OTP codes into the PIN field through onTextEntered.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.activity.CardDetailTabActivity;
import com.ellevio.mobilebankansar.callback.TextEnteredListener;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.SMSCodeType;
import com.ellevio.mobilebankansar.model.room.CardRoom;
import com.ellevio.mobilebankansar.service.SMSCodeReceiver;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.dynamicPass.AnsarButtonDynamicPass;
import com.ellevio.mobilebankansar.widget.dynamicPass.DynamicPassCallback;
import com.ellevio.mobilebankansar.widget.dynamicPass.DynamicPassType;

public final class CardDetailFragment extends MainBaseFragment implements TextEnteredListener {
    private AnsarTextView realBalanceText, availBalanceText, cardNumberText;
    private AnsarButton getInfoButton;
    private RelativeLayout infoLayout;
    private AnsarEditTextView pinInput, cvv2Input, expDateInput;
    private AnsarButtonDynamicPass dynamicPassButton;
    /**
     * Shared by every handler below; the get-info task writes new CVV2 and expiry values into it,
     * and updateCard is expected to refresh its balances.
     */
    private CardRoom card;
    private SMSCodeReceiver smsReceiver;
    /**
     * Matches the SMS-received broadcast action; used only by the registration in onResume.
     */
    private IntentFilter smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");

    /**
     * Called by smsReceiver with the matched code. Because the receiver is set to SMS_OTP, the
     * code lands in the PIN field, which the get-info handler then sends to updateCard as the
     * password.
     */
    @Override
    public void onTextEntered(String matched) {
        assert pinInput != null;
        pinInput.setText(matched);
        AppUtils.logDebug("sms code card details received");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_detail, container, false);
        // A new receiver is built for each view and gets its callback and code type before
        // onResume registers it.
        smsReceiver = new SMSCodeReceiver();
        smsReceiver.setCallback(this);
        smsReceiver.setCodeType(SMSCodeType.SMS_OTP);
        infoLayout = (RelativeLayout) view.findViewById(R.id.info_rel);

        realBalanceText = (AnsarTextView) view.findViewById(R.id.realbalance);
        availBalanceText = (AnsarTextView) view.findViewById(R.id.availbalance);

        cardNumberText = (AnsarTextView) view.findViewById(R.id.card_number);

        cardNumberText = (AnsarTextView) view.findViewById(R.id.card_number);
        pinInput = (AnsarEditTextView) view.findViewById(R.id.pin);
        cvv2Input = (AnsarEditTextView) view.findViewById(R.id.cvv2);
        expDateInput = (AnsarEditTextView) view.findViewById(R.id.expdate);
        getInfoButton = (AnsarButton) view.findViewById(R.id.button);
        dynamicPassButton = (AnsarButtonDynamicPass) view.findViewById(R.id.dynamicPass);
        // The cast requires the host to be CardDetailTabActivity; any other host throws
        // ClassCastException here.
        card = ((CardDetailTabActivity) getActivity()).getCard();
        cardNumberText.setText(card.getPan());

        cardNumberText.setTextColor(AppUtils.getThemeAttrValue(getContext(),
                R.attr.black));
        AppUtils.styleAsLink(getContext(),
                cardNumberText);
        cardNumberText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.copyToClipboard(
                        cardNumberText.getText().toString());
                AppUtils.showMessageRes(getActivity(), R.string.copied, Toast.LENGTH_SHORT);
            }
        });
        realBalanceText.setText(card.getBalance());
        realBalanceText.setTextColor(AppUtils.getThemeAttrValue(getContext(),
                R.attr.black));
        AnsarTextView realrialTextView = (AnsarTextView) view.findViewById(R.id.realrial);
        realrialTextView.setTextColor(AppUtils.getThemeAttrValue(getContext(),
                R.attr.black));
        availBalanceText.setText(card.getAvailableBalance() + " ریال");

        availBalanceText.setTextColor(AppUtils.getThemeAttrValue(getContext(),
                R.attr.black));
        pinInput.setIcon(R.drawable.pin);
        pinInput.setHint(getString(R.string.pin));
        pinInput.maskText();
        pinInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        pinInput.setContextDisabled(false);

        cvv2Input.setContextDisabled(true);
        cvv2Input.setIcon(R.drawable.cvv2);
        cvv2Input.setHint(getString(R.string.cvv2));
        cvv2Input.maskText();
        cvv2Input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // Stored values pass through decryptSecureValue before display. The save path applies
        // encryptSecureValue to the typed text.
        cvv2Input.setText(AppUtils.decryptSecureValue(card.getCvv2()));
        cvv2Input.setInfo(getString(R.string.cvv2_info));
        cvv2Input.resetInputLayoutFont();
        // Caps CVV2 at 4 characters; the get-info check requires at least 3, so only 3 or 4 digits
        // pass.
        cvv2Input.setMax(4);

        expDateInput.setIcon(R.drawable.expdate);
        expDateInput.setHint(getString(R.string.expdate));
        expDateInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        expDateInput.enableDateInput();
        // The expiry check in the get-info handler requires exactly 5 characters of text, while
        // extractDigits keeps only the digits before the value is encrypted and stored.
        expDateInput.setText(AppUtils.decryptSecureValue(card.getExpireDate()));
        expDateInput.setInfo(getString(R.string.expdate_info));
        dynamicPassButton.setText(getString(R.string.get_dynamic_pass));
        dynamicPassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores clicks that arrive while the button is disabled.
                if (!dynamicPassButton.isEnabled())
                    return;
                // Requests an OTP for BALANCE_INQUIRY; when it arrives by SMS, onTextEntered fills
                // it into the PIN field.
                dynamicPassButton.requestDynamicPass(card, "", DynamicPassType.BALANCE_INQUIRY.toString(), null, null, new DynamicPassCallback() {
                    @Override
                    public void onSuccess() {
                        AppUtils.showTitledMessage(getActivity(), getString(R.string.success),
                                getString(R.string.success_get_otp), Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onError(final ServiceException ex) {
                        // The error message is shown through TaskRunner.execute with the context
                        // rather than directly from the callback.
                        TaskRunner.execute(getContext(), new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.showMessage(getActivity(), ex.getMessage(), Toast.LENGTH_LONG);
                            }
                        });
                    }
                }, false);
            }
        });

        getInfoButton.setIcon(R.drawable.get_info);
        getInfoButton.setText(getString(R.string.get_info));
        getInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!getInfoButton.isEnabled())
                    return;
                // Checks run in order and only the first failure is flagged; for example, a
                // 4-character PIN gets an error and CVV2 and expiry are not examined.
                if (pinInput.getText().length() < 5) {
                    pinInput.setError(getString(R.string.error_password_length));
                } else if (cvv2Input.getText().length() < 3) {
                    cvv2Input.setError(getString(R.string.error_cvv2));
                } else if (expDateInput.getText().length() != 5) {
                    expDateInput.setError(getString(R.string.error_expdate));
                } else {
                    // The loading state is undone by showIcon on both the success and the failure
                    // path below.
                    getInfoButton.showLoadingKeepText();
                    TaskRunner.execute(new BackgroundTask() {
                        @Override
                        public void run() {
                            // The card is changed before updateCard so the request carries the new
                            // values. If updateCard throws, the in-memory card keeps them, but the
                            // database is updated only on success.
                            card.setCvv2(AppUtils.encryptSecureValue(cvv2Input.getText()));
                            card.setExpireDate(AppUtils.encryptSecureValue(AppUtils.extractDigits(expDateInput.getText())));
                            try {
                                BankService.getInstance(getActivity()).
                                        updateCard(card, pinInput.getText());

                                TaskRunner.execute(getActivity(), new Runnable() {
                                    @Override
                                    public void run() {
                                        getInfoButton.showIcon();
                                        // The card is saved through the Room DAO only after
                                        // updateCard returns without an exception.
                                        HamrahBankAnsarApplication.getInstance().getDatabase().cardDao().update(card);
                                        realBalanceText.setText(card.getBalance());
                                        availBalanceText.setText(card.getAvailableBalance() + " ریال");
                                        AppUtils.showMessageRes(getActivity(),
                                                R.string.card_updated, Toast.LENGTH_SHORT);
                                        // Resets the dynamic-password button after a successful
                                        // update.
                                        dynamicPassButton.reset();
                                    }
                                });
                            } catch (final ServiceException ex) {
                                TaskRunner.execute(getActivity(), new Runnable() {
                                    public void run() {
                                        getInfoButton.showIcon();
                                        AppUtils.showMessage(getActivity(), ex.getMessage(), Toast.LENGTH_LONG);
                                    }
                                });
                            }
                        }
                    });
                }
            }

        });
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so SMS codes are matched only while the
        // fragment is resumed.
        getActivity().unregisterReceiver(smsReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(smsReceiver, smsFilter);
    }
}
