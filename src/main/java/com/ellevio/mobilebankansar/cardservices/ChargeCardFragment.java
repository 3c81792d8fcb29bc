/*
 * Runs a mobile top-up screen that charges a fixed amount to a saved card for a phone number.
 * onCreateView inflates and configures the form and wires its buttons, then calls onRefresh, which
 * fills the card spinner from the chosen cards in the database. If there are no such cards,
 * onRefresh offers to open the cards screen. Picking a card pre-fills its decrypted CVV2 and
 * expiry, and the contacts button goes through ContactsHelper to pickContact, whose result
 * onActivityResult normalises into the mobile field. Paying validates the form and shows a
 * confirmation dialog, then runs the top-up on a background thread and posts the outcome back to
 * the activity.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputType;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.CardAdapter;
import com.ellevio.mobilebankansar.adapter.StringAdapter;
import com.ellevio.mobilebankansar.callback.Refreshable;
import com.ellevio.mobilebankansar.callback.SmsCodeListener;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.OTPParameterType;
import com.ellevio.mobilebankansar.model.SMSCodeTransactionType;
import com.ellevio.mobilebankansar.model.SMSCodeType;
import com.ellevio.mobilebankansar.model.room.CardRoom;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarMobileFavoriteEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.dynamicPass.AnsarButtonDynamicPass;
import com.ellevio.mobilebankansar.widget.dynamicPass.DynamicPassCallback;
import com.ellevio.mobilebankansar.widget.dynamicPass.DynamicPassType;

import java.util.ArrayList;
import java.util.List;

public final class ChargeCardFragment extends MainBaseFragment implements Refreshable {

    /**
     * All view fields are assigned in onCreateView, so onRefresh, setPin, pickContact results and
     * the click handlers depend on the view having been created first.
     */
    private AnsarSpinnerView cardSpinner;
    private AnsarEditTextView pinEditText;
    private AnsarEditTextView cvv2EditText;
    private AnsarEditTextView expDateEditText;
    private AnsarSpinnerView amountSpinner;
    private AnsarMobileFavoriteEditTextView mobileEditText;
    private AnsarButton payButton;
    private AnsarButton contactsButton;
    private AnsarButtonDynamicPass dynamicPassButton;
    /**
     * Optional; when set, it is told that an SMS OTP for a charge top-up is about to be requested,
     * and when null that notice is skipped.
     */
    private SmsCodeListener listener;
    private String[] mobilePrefixes = new String[]{"0932", "0931", "0934", "092"};


    @Override
    public void onRefresh() {
        // The card list is loaded only once: after the adapter is set, later refreshes return here
        // and keep the current selection.
        if (cardSpinner.getSpinner().getAdapter() != null)
            return;
        List<CardRoom> cardRooms = HamrahBankAnsarApplication.getInstance()
                .getDatabase().cardDao().selectChosen();
        // With no cards the prompt is shown, but the empty list is still set as the adapter below,
        // so nothing is selected and the null checks on getSelectedItem in both button handlers
        // stop any request.
        if (cardRooms.size() == 0 && getActivity() != null)
            TaskRunner.runOnActivity(getActivity(), new Runnable() {
                @Override
                public void run() {
                    Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);
                    AnsarTextView title = dialog.findViewById(R.id.delete_title);
                    title.setText(getString(R.string.no_card_title));
                    AnsarTextView desc = dialog.findViewById(R.id.delete_desc);
                    desc.setText(getString(R.string.card_select));
                    AnsarTextView yes = dialog.findViewById(R.id.yes);
                    yes.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.green2));
                    AnsarTextView no = dialog.findViewById(R.id.no);
                    // Accepting dismisses the prompt and switches to the cards screen so the user
                    // can choose cards; declining only dismisses it.
                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.dismissDialog(getActivity());
                            CardsTabFragment cardsTabFragment = new CardsTabFragment();
                            Bundle bundle = new Bundle();
                            bundle.putInt("position", 1);
                            cardsTabFragment.setArguments(bundle);
                            showFragment(cardsTabFragment, getString(R.string.cards));
                        }
                    });
                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.dismissDialog(getActivity());
                        }
                    });
                }
            });

        CardAdapter cardAdapter = new CardAdapter(getActivity(), R.layout.row_spinner, cardRooms);
        cardSpinner.setAdapter(cardAdapter);
        // Each selection overwrites the CVV2 and expiry fields with the values stored on that
        // card, discarding whatever the user typed for the previous card.
        cardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                CardRoom card = (CardRoom) adapterView.getItemAtPosition(i);
                // Stored values are encrypted, so they are decrypted for display; paying encrypts
                // the field contents again before saving them back to the card.
                cvv2EditText.setText(AppUtils.decryptSecureValue(card.getCvv2()));
                expDateEditText.setText(AppUtils.decryptSecureValue(card.getExpireDate()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    public void setListener(SmsCodeListener listener) {
        this.listener = listener;
    }

    /**
     * Lets another component fill the PIN field; it only works after onCreateView has assigned
     * pinEditText.
     */
    public void setPin(String pin) {
        assert pinEditText != null;
        pinEditText.setText(pin);
    }

    /**
     * Reached through ContactsHelper once contacts permission is granted; the request code 1000
     * must match the check in onActivityResult.
     */
    public void pickContact() {
        // Create an intent to pick a contact
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);

        // Check if there is a contacts app installed
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Start the activity to pick a contact
            startActivityForResult(intent, 1000);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this fragment's own pick request with an OK result and a contact URI is handled;
        // anything else ends after the super call.
        if (requestCode == 1000 && resultCode == getActivity().RESULT_OK && data != null && data.getData() != null) {
            // Get the selected contact data
            Uri contactUri = data.getData();
            String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};
            // Only the number column is requested, and only the first row is read below; the query
            // may return null, which skips to the end.
            Cursor cursor = getActivity().getContentResolver().query(contactUri, projection, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                String number = cursor.getString(numberIndex);

                // Clean up the number (remove any non-digit characters)
                String mobileNumber = number.replaceAll("[^\\d]", "");

                // Check if the number starts with "09" or "989" to determine if it's an Iranian mobile number
                if (mobileNumber.startsWith("09") || mobileNumber.startsWith("989")) {
                    // If it starts with "989", change it to "09"
                    if (mobileNumber.startsWith("989"))
                        mobileNumber = "09" + mobileNumber.substring(3);
                    // Check if the cleaned number has the correct length for a mobile number
                    if (mobileNumber.length() == 11) {
                        // Set the cleaned mobile number to your EditText
                        mobileEditText.setText(mobileNumber);
                    } else {
                        // Show an error message for invalid mobile number length
                        AppUtils.showMessageRes(getActivity(), R.string.error_mobile_num, Toast.LENGTH_LONG);
                        // On a rejected number the field is reset to the same "09" starting text
                        // that onCreateView puts in it.
                        mobileEditText.setText("09");
                    }
                } else {
                    // Show an error message for non-mobile numbers
                    AppUtils.showMessageRes(getActivity(), R.string.error_mobile_num, Toast.LENGTH_LONG);
                    mobileEditText.setText("09");
                }
            }
            // Closed whenever it exists, including when it had no rows.
            if (cursor != null)
                cursor.close();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_charge_card, container, false);
        cardSpinner = v.findViewById(R.id.card_spinner);
        pinEditText = v.findViewById(R.id.pin);
        cvv2EditText = v.findViewById(R.id.cvv2);
        expDateEditText = v.findViewById(R.id.expdate);
        amountSpinner = v.findViewById(R.id.amount_spinner);
        mobileEditText = v.findViewById(R.id.mobile);
        payButton = v.findViewById(R.id.button);
        contactsButton = v.findViewById(R.id.contacts);
        dynamicPassButton = v.findViewById(R.id.dynamicPass);

        amountSpinner.setIcon(R.drawable.amount2);
        amountSpinner.setText(getString(R.string.charge_amount));
        amountSpinner.enableDropdown();
        mobileEditText.setIcon(R.drawable.mobile);
        mobileEditText.setHint(getString(R.string.mobile_number));
        // The 11-character limit matches the length and "09" prefix checks in both button
        // handlers, so a valid number is exactly 11 digits.
        mobileEditText.setMax(11);
        mobileEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The field starts with the "09" prefix, and the cursor is placed after it so the user
        // types only the rest.
        mobileEditText.setText("09");
        mobileEditText.enableFavorites();
        mobileEditText.setSelection(mobileEditText.getText().length());
        cardSpinner.setIcon(R.drawable.card_detail);
        cardSpinner.setText(getString(R.string.from_card));
        pinEditText.setIcon(R.drawable.pin);
        pinEditText.setHint(getString(R.string.pin));
        pinEditText.maskText();
        // PIN and CVV2 both use numeric password input together with masking, so their digits are
        // hidden.
        pinEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
        pinEditText.setContextDisabled(false);
        cvv2EditText.setContextDisabled(true);
        cvv2EditText.setIcon(R.drawable.cvv2);
        cvv2EditText.setHint(getString(R.string.cvv2));
        cvv2EditText.maskText();
        cvv2EditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
        cvv2EditText.setInfo(getString(R.string.cvv2_info));
        cvv2EditText.resetInputLayoutFont();
        // With this limit and the pay check of at least 3 characters, a CVV2 of 3 or 4 digits is
        // accepted.
        cvv2EditText.setMax(4);
        expDateEditText.setIcon(R.drawable.expdate);
        expDateEditText.setHint(getString(R.string.expdate));
        expDateEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        expDateEditText.setInfo(getString(R.string.expdate_info));
        expDateEditText.enableDateInput();
        payButton.setIcon(R.drawable.card);
        payButton.setText(getString(R.string.pay));
        contactsButton.hideIconAndProgress();
        contactsButton.setText(getString(R.string.contacts));

        contactsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Permission is checked first; the picker opens directly only when contacts access
                // is already granted.
                ContactsHelper.checkContactsPermission(ChargeCardFragment.this);
            }
        });

        // Amounts are shown with thousands separators, and the dynamic pass request strips the
        // commas, for example "50,000" is sent as "50000".
        List<String> amounts = new ArrayList<>();
        amounts.add("10,000");
        amounts.add("20,000");
        amounts.add("50,000");
        amounts.add("100,000");
        amounts.add("200,000");
        StringAdapter amountAdapter = new StringAdapter(getActivity(), R.layout.row_spinner, amounts);
        amountSpinner.setAdapter(amountAdapter);
        // Selecting the first amount up front means getSelectedItem never returns null in the
        // handlers that call toString on it.
        amountSpinner.setSelection(0);
        dynamicPassButton.setText(getString(R.string.get_dynamic_pass));
        dynamicPassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the button is disabled.
                if (!dynamicPassButton.isEnabled())
                    return;
                String mobile = mobileEditText.getText();
                // The mobile number must be 11 characters starting with "09" before a one-time
                // password is requested for it.
                if (mobile.length() < 11) {
                    mobileEditText.setError(getString(R.string.error_mobile_num));
                    return;
                }
                if (!mobile.startsWith("09")) {
                    mobileEditText.setError(getString(R.string.error_mobile_num));
                    return;
                }

                if (cardSpinner.getSelectedItem() == null) {
                    AppUtils.showMessageRes(getActivity(), R.string.no_card_title, Toast.LENGTH_LONG);
                    return;
                }

                // The listener is notified before the request is sent, so it can prepare for the
                // incoming SMS code.
                if (listener != null)
                    listener.onSmsCodeRequested(SMSCodeType.SMS_OTP, SMSCodeTransactionType.CHARGE_TOP_UP);

                CardRoom card = (CardRoom) cardSpinner.getSelectedItem();

                // The request carries the selected card, the comma-free amount, the payment pass
                // type, the mobile parameter type and the number the code is tied to.
                dynamicPassButton.requestDynamicPass(card,
                        amountSpinner.getSelectedItem().toString().replaceAll(",", ""), DynamicPassType.PAYMENT.toString(), OTPParameterType.MOBILE.name(), mobile,
                        new DynamicPassCallback() {
                            @Override
                            public void onSuccess() {
                                AppUtils.showTitledMessage(getActivity(), getString(R.string.success),
                                        getString(R.string.success_get_otp), Toast.LENGTH_LONG);
                            }

                            @Override
                            public void onError(final ServiceException error) {
                                // The error is shown through TaskRunner on the activity so the
                                // message is displayed from the UI thread.
                                TaskRunner.runOnActivity(getContext(), new Runnable() {
                                    @Override
                                    public void run() {
                                        AppUtils.showMessage(getActivity(), error.getMessage(), Toast.LENGTH_LONG);
                                    }
                                });

                            }
                        }, false);
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!payButton.isEnabled())
                    return;
                // Checks run in a fixed order (mobile, CVV2, expiry, PIN, card), and the first
                // failure marks its field or shows a message and stops.
                String mobile = mobileEditText.getText();
                if (mobile.length() < 11) {
                    mobileEditText.setError(getString(R.string.error_mobile_num));
                    return;
                }
                if (!mobile.startsWith("09")) {
                    mobileEditText.setError(getString(R.string.error_mobile_num));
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
                // A PIN shorter than 5 characters is rejected before anything is sent.
                if (pinEditText.getText().length() < 5) {
                    pinEditText.setError(getString(R.string.error_password_length));
                    return;
                }
                if (cardSpinner.getSelectedItem() == null) {
                    AppUtils.showMessageRes(getActivity(), R.string.no_card_title, Toast.LENGTH_LONG);
                    return;
                }

                // The pay button stays in its loading state until the dialog is cancelled or
                // confirmed.
                payButton.showLoadingKeepText();
                Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_confirm, false);
                AnsarTextView from = dialog.findViewById(R.id.fromTextView);
                final AnsarTextView to = dialog.findViewById(R.id.toTextView);
                final AnsarTextView amount = dialog.findViewById(R.id.amount);
                CardRoom card = (CardRoom) cardSpinner.getSelectedItem();
                // The dialog shows the card number, the recipient mobile and the amount followed
                // by the rial label, for example "50,000" and then that label.
                from.setText(card.getPan());
                to.setText(mobile);
                amount.setText(amountSpinner.getSelectedItem() + " " + getString(R.string.rial));
                final AnsarButton returnButton = dialog.findViewById(R.id.returnButton);
                returnButton.setText(getString(R.string.cancel));
                LinearLayout saveCardLayout = dialog.findViewById(R.id.saveCardLayout);
                CheckBox saveCardCheckBox = dialog.findViewById(R.id.checkBox);
                // The save-card option in the shared confirm layout is unchecked and hidden
                // because this flow does not use it.
                saveCardCheckBox.setChecked(false);
                saveCardLayout.setVisibility(View.GONE);
                returnButton.setBackground(R.attr.background_rect11);
                // Cancelling closes the dialog and returns the pay button from loading to its
                // normal icon.
                returnButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.dismissDialog(getActivity());
                        payButton.showIcon();
                    }
                });
                final AnsarButton submitButton = dialog.findViewById(R.id.submitButton);
                submitButton.setText(getString(R.string.confirm));
                submitButton.setIcon(R.drawable.confirm);
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A disabled submit button ignores taps, which keeps a second top-up from
                        // starting while one is running.
                        if (!submitButton.isEnabled())
                            return;
                        payButton.showIcon();
                        submitButton.showLoadingKeepText();
                        // The network call runs off the UI thread, and every UI update after it is
                        // posted back through TaskRunner.runOnActivity.
                        TaskRunner.runInBackground(new BackgroundTask() {
                            @Override
                            public void run() {
                                CardRoom card = (CardRoom) cardSpinner.getSelectedItem();
                                // The card object gets the typed CVV2 and the expiry, both
                                // encrypted; the expiry is first reduced to its digits, so a field
                                // showing "12/34" is stored as "1234".
                                card.setCvv2(AppUtils.encryptSecureValue(cvv2EditText.getText()));
                                card.setExpireDate(AppUtils.encryptSecureValue(AppUtils.extractDigits(
                                        expDateEditText.getText())));
                                try {
                                    // Recipient and amount are read back from the confirmation
                                    // dialog's text views, so the request uses exactly the text
                                    // the user confirmed.
                                    final Pair result = BankService.getService(
                                            getActivity()).topUp(true, card, pinEditText.getText(),
                                            null, to.getText().toString(),
                                            amount.getText().toString().replaceAll(",", ""));
                                    TaskRunner.runOnActivity(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            // On success the confirm dialog is replaced by a
                                            // report dialog built from the second element of the
                                            // result pair.
                                            AppUtils.dismissDialog(getActivity());
                                            Dialog dialog = AppUtils.createDialog(getActivity(),
                                                    R.layout.dialog_report3, true);
                                            AppUtils.setupShareDialog(getActivity(), dialog, (List) result.second);
                                            // The form is cleared and the dynamic pass button is
                                            // reset, so the next payment needs fresh input and a
                                            // new one-time password.
                                            mobileEditText.setText("");
                                            pinEditText.setText("");
                                            cvv2EditText.setText("");
                                            expDateEditText.setText("");
                                            dynamicPassButton.reset();
                                            // The card is written to the database only after a
                                            // successful top-up; on failure the new encrypted
                                            // values stay only on the in-memory card object.
                                            HamrahBankAnsarApplication.getInstance().getDatabase()
                                                    .cardDao().update(card);
                                        }
                                    });
                                } catch (final ServiceException serviceException) {
                                    // On failure the dialog stays open and its buttons are usable
                                    // again, so the user can retry or cancel.
                                    TaskRunner.runOnActivity(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            AppUtils.showMessage(getActivity(), serviceException.getMessage(), Toast.LENGTH_LONG);
                                            submitButton.showIcon();
                                            returnButton.setEnabled(true);
                                        }
                                    });
                                }
                            }
                        });
                    }
                });
            }
        });
        // The cards are loaded only after all handlers are wired, so the first selection can fill
        // the CVV2 and expiry fields.
        onRefresh();
        return v;
    }
}
