/*
 * Lets the user pay a bill from a card stored in the local database. Bill and pay ids are typed
 * in, prefilled from fragment arguments or taken from a scanned code, then validated and gathered
 * into a BillAdapter list. onCreateView wires the fields and buttons, onRefresh fills the card
 * spinner from the database, and buildBillInfo turns the two id fields into a list entry. The pay
 * button and the dynamic-password button share the adapter, the billInfo field and the confirm
 * dialog. An SMS receiver is active only between onResume and onPause and drops a received code
 * into the PIN field.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Telephony;
import android.text.InputType;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.activity.BarcodeScannerActivity;
import com.ellevio.mobilebankansar.adapter.BillAdapter;
import com.ellevio.mobilebankansar.adapter.CardAdapter;
import com.ellevio.mobilebankansar.callback.ActionListener;
import com.ellevio.mobilebankansar.callback.Refreshable;
import com.ellevio.mobilebankansar.callback.TextEnteredListener;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.Bill;
import com.ellevio.mobilebankansar.model.BillInfo;
import com.ellevio.mobilebankansar.model.BillNotification;
import com.ellevio.mobilebankansar.model.BillReminderNotification;
import com.ellevio.mobilebankansar.model.OTPParameterType;
import com.ellevio.mobilebankansar.model.SMSCodeType;
import com.ellevio.mobilebankansar.model.room.CardRoom;
import com.ellevio.mobilebankansar.model.room.FavoriteRoom;
import com.ellevio.mobilebankansar.service.SMSCodeReceiver;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarBillFavoriteEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.dynamicPass.AnsarButtonDynamicPass;
import com.ellevio.mobilebankansar.widget.dynamicPass.DynamicPassCallback;
import com.ellevio.mobilebankansar.widget.dynamicPass.DynamicPassType;
import com.ellevio.mobilebankansar.widget.AnsarFavoriteEditText;

import java.util.ArrayList;
import java.util.List;

public final class BillPaymentFragment extends MainBaseFragment implements TextEnteredListener, Refreshable {
    private AnsarSpinnerView cardSpinner;
    private AnsarBillFavoriteEditTextView billIdField;
    private AnsarEditTextView payIdField;
    private AnsarEditTextView pinField, cvv2Field, expDateField;
    private AnsarButton payButton;
    private AnsarButtonDynamicPass dynamicPassButton;
    /**
     * Set by the pay button and read by the BillAdapter action listener, which dismisses it and
     * restores the pay button icon. It is null until the first pay click.
     */
    private Dialog confirmDialog = null;
    private AnsarButton returnButton, submitButton;
    private AnsarTextView fromTextView, amountTextView;
    private ListView confirmListView;
    private ListView billListView;
    private ImageView cameraIcon;
    /**
     * Created in onCreateView, registered in onResume and unregistered in onPause. Those two calls
     * must stay paired, since unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    private SMSCodeReceiver smsReceiver;

    private IntentFilter smsIntentFilter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
    /**
     * Null until the first bill is added, and null again after a successful payment. Both buttons
     * treat null or an empty adapter as a cue to call buildBillInfo.
     */
    private BillAdapter billAdapter;
    /**
     * Holds the title and amount of the bill added by the most recent buildBillInfo call, not the
     * whole list. It is passed to payBill together with the listed bill's ids.
     */
    private BillInfo billInfo;
    private BillNotification billNotification;
    private BillReminderNotification billReminderNotification;

    /**
     * Validates the two id fields, adds a Bill to the list and clears the fields, returning that
     * bill's title and amount, or null after showing an error. When a non-empty adapter exists,
     * the bill is appended after a duplicate check. Otherwise a fresh BillAdapter holding only
     * this bill replaces any old one and is attached to billListView. Checks run in order: a
     * non-empty id (new-list branch only), zero-padding to 13 digits, isValidBillId, a pay id of
     * at least 5 digits, isValidBillNumber for the pair, and finally a nonzero amount.
     */
    private BillInfo buildBillInfo() {
        String amount;
        String fullBillDesc = "";
        if (billAdapter != null && billAdapter.getCount() > 0) {
            String billId = billIdField.getValue();
            String payId = payIdField.getText();
            // A short id, such as a 9-digit one, is rewritten to 13 digits before validation, so
            // the id checks below see the padded text.
            if(billId.length() < 13){
                billIdField.setText(AppUtils.padWithZerosTo13(billIdField.getValue()));
            }
            if(!AppUtils.isValidBillId(billIdField.getValue())){
                billIdField.setError(getString(R.string.error_billId));
                return null;
            }
            if (payId.length() < 5) {
                payIdField.setError(getString(R.string.error_payId));
                return null;
            }
            if(!AppUtils.isValidBillNumber(billIdField.getValue(),payIdField.getText())){
                payIdField.setError(getString(R.string.error_payId));
                return null;
            }

            BillAdapter adapter = billAdapter;
            boolean isBillRepeated = false;
            // A bill counts as repeated only when both the entered bill id and the entered pay id
            // match a listed bill. The same bill id with a different pay id is accepted.
            for (Bill bill : adapter.getItems()) {
                if (bill.getBillId().equals(billId) && bill.getPayId().equals(payId)) {
                    isBillRepeated = true;
                    break;
                }
            }
            if (isBillRepeated) {
                AppUtils.showMessageRes(getActivity(), R.string.error_bill_repeated, 0);
                return null;
            }


            fullBillDesc = AppUtils.getBillTitle(billIdField.getValue(), getContext());

            // A result of 0 is treated as an unusable amount and stops the add with an input
            // error.
            long amountLong = AppUtils.parseBillTimestamp(payIdField.getText());
            if (amountLong == 0L) {
                AppUtils.showMessageRes(getActivity(), R.string.error_input, 1);
                return null;
            }
            // Kept as a decimal string; callers sum it again with Long.parseLong.
            amount = "" + amountLong;
            // notifyDataSetChanged makes the list redraw with the appended row.
            adapter.add(new Bill(billId, payId, fullBillDesc, amount));
            adapter.notifyDataSetChanged();
        } else {

            List<Bill> items = new ArrayList<>();

            if (billIdField.getValue().length() <= 0) {
                billIdField.setError(getString(R.string.error_bill_empty));
                return null;
            }
            if(billIdField.getValue().length() < 13){
                billIdField.setText(AppUtils.padWithZerosTo13(billIdField.getValue()));
            }
            if(!AppUtils.isValidBillId(billIdField.getValue())){
                billIdField.setError(getString(R.string.error_billId));
                return null;
            }
            if (payIdField.getText().length() < 5) {
                payIdField.setError(getString(R.string.error_payId));
                return null;
            }

            if(!AppUtils.isValidBillNumber(billIdField.getValue(),payIdField.getText())){
                payIdField.setError(getString(R.string.error_payId));
                return null;
            }

            fullBillDesc = AppUtils.getBillTitle(billIdField.getValue(), getContext());

            long amountLong = AppUtils.parseBillTimestamp(payIdField.getText());
            if (amountLong == 0L) {
                AppUtils.showMessageRes(getActivity(), R.string.error_input, 1);
                return null;
            }
            amount = "" + amountLong;
            // The new list starts with only this bill, at index 0.
            items.add(0, new Bill(billIdField.getValue(), payIdField.getText(), fullBillDesc, amount));
            billAdapter = new BillAdapter(getActivity(),
                    R.layout.row_bill,
                    items,
                    billListView,
                    new ActionListener() {
                        @Override
                        public void onAction() {

                            if (confirmDialog != null) {
                                confirmDialog.dismiss();
                                payButton.showIcon();
                            }
                        }
                    });
            billListView.setAdapter(billAdapter);
        }

        ListView listView = billListView;
        // After every add, the list is given a fixed height equal to its measured content, so its
        // height follows the number of rows.
        AppUtils.setListViewHeight(listView, AppUtils.measureListViewHeight(listView));

        // Fields are cleared only after a successful add. Any early return above leaves the input
        // in place, with its error shown.
        if (billIdField != null) {
            billIdField.setText("");
        }
        if (payIdField != null) {
            payIdField.setText("");
        }

        // The amount stays a decimal string; for one bill worth 50000, this returns a BillInfo
        // with amount "50000".
        return new BillInfo(fullBillDesc, amount);
    }

    @Override
    public void onRefresh() {
        // The card list is loaded only once. A spinner that already has an adapter is left as it
        // is on later refreshes.
        if (cardSpinner.getSpinner().getAdapter() != null) {
            return;
        }

        // selectChosen supplies the cards offered for payment. An empty result still installs an
        // empty adapter below, after the prompt is posted.
        List<CardRoom> items = HamrahBankAnsarApplication.getInstance().getDatabase().cardDao().selectChosen();
        if (items.size() == 0) {
            if (getActivity() != null) {
                // The prompt is built inside a Runnable given to TaskRunner.postToActivity. When
                // the fragment has no activity, no prompt is shown.
                TaskRunner.postToActivity(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        Dialog questionDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);
                        AnsarTextView title = questionDialog.findViewById(R.id.delete_title);
                        title.setText(BillPaymentFragment.this.getString(R.string.no_card_title));
                        AnsarTextView desc = questionDialog.findViewById(R.id.delete_desc);
                        desc.setText(BillPaymentFragment.this.getString(R.string.card_select));
                        AnsarTextView yesButton = questionDialog.findViewById(R.id.yes);
                        yesButton.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.green2));
                        AnsarTextView noButton = questionDialog.findViewById(R.id.no);

                        yesButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppUtils.dismissDialog(getActivity());
                                CardsTabFragment cardsTabFragment =
                                        new CardsTabFragment();
                                Bundle bArgs = new Bundle();
                                // Opens the cards tab with position 1 passed in its arguments.
                                bArgs.putInt("position", 1);
                                cardsTabFragment.setArguments(bArgs);
                                BillPaymentFragment.this.showFragment(cardsTabFragment, getString(R.string.cards));
                            }
                        });
                        noButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppUtils.dismissDialog(getActivity());
                            }
                        });
                    }
                });
            }
        }

        CardAdapter cardAdapter = new CardAdapter(getActivity(), R.layout.row_spinner, items);
        cardSpinner.setAdapter(cardAdapter);
        cardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                // Selecting a card fills CVV2 and expiry from the card. The payment task writes
                // them back with encryptSecureValue, applied in the opposite direction.
                CardRoom card = (CardRoom) arg0.getItemAtPosition(position);
                cvv2Field.setText(AppUtils.decryptSecureValue(card.getCvv2()));
                expDateField.setText(AppUtils.decryptSecureValue(card.getExpireDate()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {


            }

        });

    }

    @Override
    public void onTextEntered(String code) {
        // The given code is written into the PIN field, so it lands where the
        // PIN is entered.
        assert pinField != null;

        pinField.setText(code);

        AppUtils.logDebug("sms code card service cart to card received");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bill_card, container, false);
        // The receiver calls back onTextEntered with codes of type SMS_OTP. It only starts
        // listening once onResume registers it.
        smsReceiver = new SMSCodeReceiver();
        smsReceiver.setListener(this);
        smsReceiver.setCodeType(SMSCodeType.SMS_OTP);

        // Two optional parcelable arguments prefill the form: "bill" supplies both ids, and
        // "bill_reminder" supplies only the bill id.
        if (getArguments() != null) {
            billNotification = getArguments().getParcelable("bill");
            billReminderNotification = getArguments().getParcelable("bill_reminder");
        }
        cardSpinner = v.findViewById(R.id.card_spinner);
        billListView = v.findViewById(R.id.stackListView);
        cameraIcon = v.findViewById(R.id.camera);

        billIdField = v.findViewById(R.id.billid);
        payIdField = v.findViewById(R.id.payid);
        pinField = v.findViewById(R.id.pin);
        cvv2Field = v.findViewById(R.id.cvv2);
        expDateField = v.findViewById(R.id.expdate);
        payButton = v.findViewById(R.id.button);
        dynamicPassButton = v.findViewById(R.id.dynamicPass);

        cardSpinner.setIcon(R.drawable.card_detail);
        cardSpinner.setText(getString(R.string.from_card));

        billIdField.setIcon(R.drawable.billid);
        billIdField.setHint(getString(R.string.billid));
        billIdField.setInputType(InputType.TYPE_CLASS_NUMBER);
        // 13 is also the length buildBillInfo pads bill ids to, and the slice length taken from a
        // scanned code.
        billIdField.setMax(13);
        billIdField.setType(AnsarFavoriteEditText.TYPE_BILL);

        // A reminder locks the bill id field and hides the camera icon, so the id cannot be
        // replaced by typing or scanning. A "bill" argument only sets the text here;
        // fillBillFields locks it later.
        if (billNotification != null) {
            billIdField.setText(billNotification.getBillId());
        } else if (billReminderNotification != null) {
            billIdField.setText(billReminderNotification.getBillId());
            billIdField.disableFocus();
            billIdField.resetType();
            cameraIcon.setVisibility(View.GONE);
        }

        payIdField.setIcon(R.drawable.payid);
        payIdField.setHint(getString(R.string.payid));
        payIdField.setInputType(InputType.TYPE_CLASS_NUMBER);
        payIdField.setMax(13);
        if (billNotification != null) {
            payIdField.setText(billNotification.getPayId());
        }

        pinField.setIcon(R.drawable.pin);
        pinField.setHint(getString(R.string.pin));
        pinField.maskText();
        pinField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                | InputType.TYPE_CLASS_NUMBER);
        pinField.setContextDisabled(false);

        cvv2Field.setContextDisabled(true);
        cvv2Field.setIcon(R.drawable.cvv2);
        cvv2Field.setHint(getString(R.string.cvv2));
        cvv2Field.maskText();
        cvv2Field.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                | InputType.TYPE_CLASS_NUMBER);
        cvv2Field.setInfo(getString(R.string.cvv2_info));
        cvv2Field.resetInputLayoutFont();
        // A CVV2 of 3 or 4 digits is accepted: the pay button rejects fewer than 3, and the field
        // caps input at 4.
        cvv2Field.setMax(4);

        expDateField.setIcon(R.drawable.expdate);
        expDateField.setHint(getString(R.string.expdate));
        expDateField.setInputType(InputType.TYPE_CLASS_NUMBER);
        expDateField.setInfo(getString(R.string.expdate_info));
        expDateField.enableDateInput();

        dynamicPassButton.setText(getString(R.string.get_dynamic_pass));

        // Requests a one-time password for the total of all listed bills. When the list is empty,
        // the current fields are first added through buildBillInfo. When bills are already listed,
        // the fields are not read and billInfo keeps its earlier value.
        dynamicPassButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!dynamicPassButton.isEnabled()) {
                    return;
                }

                if (billAdapter == null || billAdapter.getCount() <= 0) {
                    billInfo = buildBillInfo();
                }

                if(billInfo == null){
                    AppUtils.showMessageRes(getActivity(), R.string.error_no_bills_added, 1);
                    return;
                }

                CardRoom card = (CardRoom) cardSpinner.getSelectedItem();
                if (card == null) {
                    AppUtils.showMessageRes(getActivity(), R.string.error_card_not_selected, 1);
                    return;
                }
                // Total of all listed bills. An amount that is not a long makes parseLong throw,
                // and the request is abandoned with an input error.
                long amountLong = 0;
                // For listed bills of 120000 and 35000, the requested amount becomes "155000".
                List<Bill> billList = billAdapter.getItems();
                for (int i = 0; i < billList.size(); i++) {
                    try {
                        amountLong += Long.parseLong(billList.get(i).getAmount());
                    } catch (Exception e) {
                        AppUtils.logException(e);
                        AppUtils.showMessageRes(getActivity(), R.string.error_input, 1);
                        return;
                    }
                }

                // Only the first bill's type is sent as the OTP title; a null type leaves the
                // title empty.
                String titleForOTP = "";
                if (billAdapter.getItems().size() != 0 && billAdapter.getItems().get(0).getType() != null) {
                    titleForOTP = billAdapter.getItems().get(0).getType();
                }
                dynamicPassButton.requestDynamicPass(card, String.valueOf(amountLong), DynamicPassType.PAYMENT.toString(), OTPParameterType.TEXT.name(), titleForOTP, new DynamicPassCallback() {
                    @Override
                    public void onSuccess() {
                        AppUtils.showTitledMessage(getActivity(),
                                getString(R.string.success),
                                getString(R.string.success_get_otp), 1);

                    }

                    @Override
                    public void onError(ServiceException serviceException) {
                        // Errors are shown through TaskRunner.postToActivity, while the success
                        // message is shown directly.
                        TaskRunner.postToActivity(getContext(), new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.showMessage(getActivity(), serviceException.getMessage(), 1);
                            }
                        });
                    }
                }, false);
            }
        });

        payButton.setIcon(R.drawable.card);
        payButton.setText(getString(R.string.pay));
        // Checks the card fields and makes sure at least one bill is listed. It then opens a
        // confirm dialog showing the card number, the bills and their total. The payment itself
        // runs only when the dialog's submit button is pressed.
        payButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!payButton.isEnabled()) {
                    return;
                }

                String cvv2;
                // The CVV2 needs at least 3 characters before anything else is checked.
                if (cvv2Field.getText().length() >= 3) {
                    cvv2 = cvv2Field.getText();
                } else {
                    cvv2Field.setError(getString(R.string.error_cvv2));
                    return;
                }
                String expDate;
                if (pinField.getText().length() >= 5) {
                    expDate = expDateField.getText();
                } else {
                    pinField.setError(getString(R.string.error_password_length));
                    return;
                }
                String pin = pinField.getText();

                if (billAdapter == null || billAdapter.getCount() <= 0) {
                    billInfo = buildBillInfo();
                }

                if(billInfo == null){
                    AppUtils.showMessageRes(getActivity(), R.string.error_no_bills_added, 1);
                    return;
                }

                CardRoom card = (CardRoom) cardSpinner.getSelectedItem();
                if (card == null) {
                    AppUtils.showMessageRes(getActivity(), R.string.error_card_not_selected, 1);
                    return;
                }

                // A new dialog is created on every click and stored in confirmDialog, replacing
                // the reference to any earlier one.
                confirmDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_bill_confirm, false);
                returnButton = confirmDialog.findViewById(R.id.returnButton);
                submitButton = confirmDialog.findViewById(R.id.submitButton);
                fromTextView = confirmDialog.findViewById(R.id.fromTextView);
                amountTextView = confirmDialog.findViewById(R.id.amount);
                confirmListView = confirmDialog.findViewById(R.id.confirmListView);

                returnButton.setText(getString(R.string.cancel));
                returnButton.setBackground(R.attr.background_rect11);

                submitButton.setText(getString(R.string.confirm));
                submitButton.setIcon(R.drawable.confirm);

                LinearLayout saveCardLayout = confirmDialog.findViewById(R.id.saveCardLayout);
                saveCardLayout.setVisibility(View.GONE);

                // The confirm list reuses billAdapter, so it shows the same rows as the form's
                // list.
                confirmListView.setAdapter(billAdapter);
                long amountLong = 0;
                List<Bill> billList = billAdapter.getItems();
                for (int i = 0; i < billList.size(); i++) {
                    try {
                        amountLong += Long.parseLong(billList.get(i).getAmount());
                    } catch (Exception e) {
                        AppUtils.logException(e);
                        AppUtils.showMessageRes(getActivity(), R.string.error_input, 1);
                        return;
                    }
                }

                // For a total of 155000, this shows the formatWithThousandsSeparator form of
                // "155000", followed by the rial label.
                amountTextView.setText(AppUtils.formatWithThousandsSeparator("" + amountLong) + " "
                        + getString(R.string.rial));
                fromTextView.setText(card.getPan());

                // The pay button stays in its loading state while the dialog is open. Cancel,
                // submit and the adapter's action listener each call showIcon to restore it.
                payButton.showLoadingKeepText();

                returnButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                        payButton.showIcon();
                    }
                });
                submitButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!submitButton.isEnabled()) {
                            return;
                        }

                        payButton.showIcon();
                        submitButton.showLoadingKeepText();
                        // The service call runs in a BackgroundTask, and each UI change after it
                        // goes through TaskRunner.postToActivity.
                        TaskRunner.execute(new BackgroundTask() {
                            @Override
                            public void run() {
                                final String billId;
                                final String payId;
                                final String type;

                                // Only a single bill is paid per request
                                final List<Bill> items = billAdapter.getItems();
                                if (items.size() == 1) {
                                    // The entered CVV2 and the digits of the expiry are set on the
                                    // card object here, but the card is written to the database
                                    // only in the success path.
                                    card.setCvv2(AppUtils.encryptSecureValue(cvv2));
                                    card.setExpireDate(AppUtils.encryptSecureValue(AppUtils.extractDigits(expDate)));

                                    billId = items.get(0).getBillId();
                                    payId = items.get(0).getPayId();
                                    type = items.get(0).getType();
                                } else {
                                    return;
                                }

                                try {
                                    final Pair result =
                                            BankService.create(getActivity()).payBill(billId, payId, card, pin, billInfo);

                                    TaskRunner.postToActivity(getActivity(), new Runnable() {

                                        @Override
                                        public void run() {
                                            AppUtils.dismissDialog(getActivity());

                                            final Dialog reportDialog = AppUtils.createDialog(getActivity(),
                                                    R.layout.dialog_report3, true);

                                            // result.second is treated as the list of report rows
                                            // that the share dialog renders.
                                            AppUtils.setupShareDialog(getActivity(), reportDialog, (List) result.second);

                                            List<FavoriteRoom> fItems = new ArrayList<FavoriteRoom>();
                                            // A failing lookup leaves fItems empty, so the bill id
                                            // is then saved as a favorite anyway. An existing
                                            // favorite with this id prevents a second insert.
                                            try {
                                                fItems = HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().selectBillById(billId);
                                            } catch (Exception e) {
                                                AppUtils.logException(e);
                                            }
                                            if (fItems.size() == 0) {
                                                HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().insert(new FavoriteRoom(billId,
                                                        type,
                                                        "",
                                                        FavoriteRoom.Type.BILL.name()));
                                            }

                                            // Dropping the adapter makes the next button press
                                            // take buildBillInfo's new-list branch, so a fresh
                                            // list is started.
                                            billAdapter = null;
                                            billListView.setAdapter(null);
                                            billIdField.setText("");
                                            payIdField.setText("");
                                            pinField.setText("");

                                            // The card, now holding the CVV2 and expiry entered
                                            // for this payment, is saved only after payBill
                                            // returned without an exception.
                                            HamrahBankAnsarApplication.getInstance().getDatabase().cardDao().update(card);

                                        }

                                    });
                                } catch (final ServiceException serviceException) {
                                    TaskRunner.postToActivity(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            AppUtils.showMessage(getActivity(), serviceException.getMessage(), 1);
                                            // After an error, the dialog stays open with cancel
                                            // enabled and submit back to its icon, so the user can
                                            // retry or back out.
                                            returnButton.setEnabled(true);
                                            submitButton.showIcon();
                                        }
                                    });
                                }
                            }
                        });
                    }

                });
            }
        });

        cameraIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Camera access is checked by CameraPermissionHelper, which is handed this
                // fragment. The scanner itself is started by openBarcodeScanner.
                CameraPermissionHelper.requestCameraPermission(BillPaymentFragment.this);
            }

        });

        // "bill" is read again here so that, once all fields are set up, fillBillFields can lock
        // both ids and hide the camera icon.
        if (getArguments() != null) {
            billNotification = getArguments().getParcelable("bill");
        }
        if (billNotification != null) {
            this.fillBillFields(billNotification.getBillId(),
                    billNotification.getPayId());
        }

        return v;
    }

    /**
     * Sets both ids and makes them non-editable: the bill id loses focus and its favorite type,
     * the pay id becomes read-only, and scanning is hidden.
     */
    public void fillBillFields(String billId, String payId) {
        billIdField.setText(billId);
        billIdField.disableFocus();
        billIdField.resetType();
        payIdField.setText(payId);
        payIdField.makeReadOnly();
        cameraIcon.setVisibility(View.GONE);
    }

    public void openBarcodeScanner() {
        Intent intent = new Intent(getActivity(), BarcodeScannerActivity.class);
        // The scan comes back through onActivityResult, which reads the SCAN_RESULT extra.
        startActivityForResult(intent, 0);
        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    public void showPermissionNeeded() {
        AppUtils.showMessageRes(getActivity(), R.string.permission_needed, 1);
    }

    public void showPermissionDenied() {
        AppUtils.showPermissionDeniedDialog(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(smsReceiver);
    }

    /**
     * Permission results are handed on to CameraPermissionHelper together with the request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CameraPermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(smsReceiver, smsIntentFilter);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == Activity.RESULT_OK) {
            String content = intent.getStringExtra("SCAN_RESULT");
            // The scanned code holds the 13-digit bill id followed by the pay id
            if (content.length() >= 13 + 13) {
                AppUtils.logDebug("onActivityResult ok");
                // Results shorter than 26 characters are ignored. A 26-character result splits
                // into a 13-character bill id and a 13-character pay id; any characters past the
                // 26th also go into the pay id.
                String billId = content.substring(0, 13);
                String payId = content.substring(13);

                billIdField.setText(billId);
                payIdField.setText(payId);
            }
        }
    }
}
