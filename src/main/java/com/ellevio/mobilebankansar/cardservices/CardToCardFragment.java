/*
 * Runs a money transfer from one of the user's saved cards, either to another card or to a mobile
 * number, in two server calls. The confirm button validates the form and calls BankService with
 * the sixth argument true; that result's first element supplies the destination holder's name for
 * a confirmation dialog. The dialog's submit button repeats the call with that argument false and
 * the name filled in, then shows a receipt dialog that can save the destination as a contact. The
 * checked segment of the type group picks the destination source, and both the dynamic-password
 * button and the confirm button read it. Both server calls run through TaskRunner.runInBackground,
 * and their results are applied on the UI thread.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ellevio.creditcardscanner.CardScanner;
import com.ellevio.creditcardscanner.ScanResult;
import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.CardAdapter;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.callback.CallbackRegistrar;
import com.ellevio.mobilebankansar.callback.DoneCallback;
import com.ellevio.mobilebankansar.callback.Refreshable;
import com.ellevio.mobilebankansar.callback.SmsCodeListener;
import com.ellevio.mobilebankansar.model.OTPParameterType;
import com.ellevio.mobilebankansar.model.SMSCodeTransactionType;
import com.ellevio.mobilebankansar.model.SMSCodeType;
import com.ellevio.mobilebankansar.model.room.CardRoom;
import com.ellevio.mobilebankansar.model.room.ContactDetailRoom;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarCardFavoriteEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarMobileFavoriteEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.dynamicPass.AnsarButtonDynamicPass;
import com.ellevio.mobilebankansar.widget.dynamicPass.DynamicPassCallback;
import com.ellevio.mobilebankansar.widget.dynamicPass.DynamicPassType;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.List;

/**
 * onRefresh is called at the end of onCreateView, after every view field is bound, because it
 * reads the spinners and the cvv2 and expiry fields.
 */
public final class CardToCardFragment extends MainBaseFragment implements Refreshable
{
    
    /**
     * Both spinners share one CardAdapter built in onRefresh; the destination spinner is read only
     * when the toMe segment is checked.
     */
    private AnsarSpinnerView fromCardSpinner, destCardSpinner;
    /**
     * The type listener shows this layout only in toOthers mode and hides it in the other two.
     */
    private ConstraintLayout sourceCardLayout;
    private AnsarButton contactsButton, confirmButton;
    /**
     * Read only in toOthersMobile mode; validation requires exactly 11 characters starting with
     * "09".
     */
    private AnsarMobileFavoriteEditTextView mobileDest;
    /**
     * The typed destination card used in toOthers mode; its value has spaces stripped before it is
     * compared or sent.
     */
    private AnsarCardFavoriteEditTextView destCard;
    private AnsarEditTextView amount, pin, cvv2, expDate;
    private SegmentedGroup typeGroup;
    private AnsarButtonDynamicPass dynamicPassButton;
    /**
     * May be null; when set, it is told that an SMS OTP for a card-to-card transaction is being
     * requested, before the dynamic password request is sent.
     */
    private SmsCodeListener listener;
    /**
     * Set from the name in the first transfer result and read later, when the receipt dialog
     * registers a new contact; it stays empty until a first call succeeds.
     */
    private String destName = "";


    /**
     * Fills both spinners with the cards marked as chosen in the local database, and prompts the
     * user to pick cards if there are none.
     */
    @Override public void onRefresh()
    {
        // Once the source spinner has an adapter, later calls do nothing, so the card list is
        // loaded at most once per created view.
        if (fromCardSpinner.getSpinner().getAdapter() != null)
            return;
        // The query runs synchronously on whatever thread calls onRefresh; from onCreateView that
        // is the main thread.
        List<CardRoom> cardRooms = HamrahBankAnsarApplication.getInstance().getDatabase().cardDao().selectChosen();
        // The getActivity check skips the prompt when the fragment is detached, but the adapter
        // below is still built, with an empty list in that case.
        if (cardRooms.size() == 0 && getActivity() != null)
            TaskRunner.runOnUiThread(getActivity(), new Runnable()
            {
                @Override public void run()
                {
                    // The prompt is posted with runOnUiThread, so it appears after onRefresh
                    // returns and after the empty adapter has been set.
                    Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);
                    ((AnsarTextView)dialog.findViewById(R.id.delete_title)).setText(getString(R.string.no_card_title));
                    ((AnsarTextView)dialog.findViewById(R.id.delete_desc)).setText(getString(R.string.card_select));
                    AnsarTextView yesBox = (AnsarTextView)dialog.findViewById(R.id.yes);
                    yesBox.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.green2));
                    AnsarTextView noBox = (AnsarTextView)dialog.findViewById(R.id.no);
                    yesBox.setOnClickListener(new View.OnClickListener()
                    {
                        @Override public void onClick(View view)
                        {
                            // The prompt is dismissed before navigating, so it does not stay above
                            // the cards screen.
                            AppUtils.dismissDialog(getActivity());
                            CardsTabFragment settingsFragment = new CardsTabFragment();
                            Bundle bundle = new Bundle();
                            // The key "position" with value 1 is the only argument
                            // CardsTabFragment is given.
                            bundle.putInt("position", 1);
                            settingsFragment.setArguments(bundle);
                            showFragment(settingsFragment, getString(R.string.cards));
                        }
                    });
                    noBox.setOnClickListener(new View.OnClickListener()
                    {
                        @Override public void onClick(View view)
                        {
                            AppUtils.dismissDialog(getActivity());
                        }
                    });
                }
            });
        // One adapter serves both spinners. With two chosen cards A and B, the source defaults to
        // A at index 0 and the destination is moved to B at index 1, so toMe mode does not start
        // with equal cards.
        final CardAdapter adapter = new CardAdapter(getActivity(), R.layout.row_spinner, cardRooms);
        fromCardSpinner.setAdapter(adapter);
        destCardSpinner.setAdapter(adapter);
        // With a single card, both spinners stay on index 0, and a toMe transfer is then rejected
        // because the source and destination PANs are equal.
        if (adapter.getCount() > 1)
            destCardSpinner.setSelection(1);
        // Each selection of a source card overwrites the cvv2 and expiry fields with that card's
        // stored values, decrypted, replacing whatever the user typed.
        fromCardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                // The item is cast to CardRoom, which holds because the adapter was built from a
                // CardRoom list.
                CardRoom cardRoom = (CardRoom)adapterView.getItemAtPosition(i);
                cvv2.setText(AppUtils.decryptSecureValue(cardRoom.getCvv2()));
                expDate.setText(AppUtils.decryptSecureValue(cardRoom.getExpireDate()));
            }

            @Override public void onNothingSelected(AdapterView<?> adapterView)
            {

            }
        });
    }

    /**
     * Stores the SMS code listener, which the dynamic password click handler checks for null.
     */
    public void setListener(SmsCodeListener listener)
    {
        this.listener = listener;
    }

    /**
     * Requires onCreateView to have run, since the pin field is bound there.
     */
    public void setPin(String pin)
    {
        assert this.pin != null;
        this.pin.setText(pin);
    }

    /**
     * Opens the card scanner; the result comes back to onActivityResult, where it is identified
     * with CardScanner.isScanRequest rather than by comparing the request code here.
     */
    public void startCardScan()
    {
        Intent scanIntent = CardScanner.createScanIntent((AppCompatActivity)getActivity());
        // start the activity, using the request code
        startActivityForResult(scanIntent, 51234);
    }

    /**
     * Shows the same permission-needed toast as showContactPermissionNeeded.
     */
    public void showPermissionNeeded()
    {
        AppUtils.showMessageRes(getActivity(), R.string.permission_needed, Toast.LENGTH_LONG);
    }

    /**
     * Shows the shared permission-denied dialog from AppUtils, as showContactDialog also does.
     */
    public void showDialog()
    {
        AppUtils.showPermissionDeniedDialog(getActivity());
    }

    /**
     * Opens the system picker for phone numbers; onActivityResult reads the NUMBER column of the
     * row that comes back under request code 1000.
     */
    public void pickContact()
    {
        Intent i = new Intent(Intent.ACTION_PICK);
        // This is the ContactsContract directory type for phone numbers, so the picker returns one
        // phone data row, not a whole contact.
        i.setType("vnd.android.cursor.dir/phone_v2");
        // When no installed app can handle the pick intent, the method returns without showing
        // anything.
        if (i.resolveActivity(getActivity().getPackageManager()) != null)
        {
            startActivityForResult(i, 1000);
        }
    }

    public void showContactPermissionNeeded()
    {
        AppUtils.showMessageRes(getActivity(), R.string.permission_needed, Toast.LENGTH_LONG);
    }

    public void showContactDialog()
    {
        AppUtils.showPermissionDeniedDialog(getActivity());
    }

    /**
     * Handles two kinds of result: a picked contact number under request code 1000 and a card scan
     * recognized by CardScanner.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK)
        {
            // A picker result with no URI is ignored and leaves the mobile field as it is.
            if (data == null || data.getData() == null)
                return;
            Uri contactData = data.getData();
            Cursor c = getActivity().getContentResolver().query(contactData, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            if (c != null && c.moveToFirst())
            {
                // Every character but a digit is stripped. For example, "+98 912 345 6789" becomes
                // "989123456789", which the checks below turn into "09123456789".
                String number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replaceAll("[^\\d]", "");
                // Only numbers that start with "09" or the country-code form "989" are accepted;
                // any other number clears the field and shows an error.
                if (number.startsWith("09") || number.startsWith("989"))
                {
                    // Replacing the first three digits with "09" turns an international number
                    // into the 11-digit local form checked next.
                    if (number.startsWith("989"))
                        number = "09" + number.substring(3);
                    // This matches the 11-character limit set on the field and the length check
                    // done before sending.
                    if (number.length() == 11)
                        mobileDest.setText(number);
                    else
                    {
                        AppUtils.showMessageRes(getActivity(), R.string.error_mobile_num, Toast.LENGTH_LONG);
                        mobileDest.setText("");
                    }
                }
                else
                {
                    AppUtils.showMessageRes(getActivity(), R.string.error_mobile_num, Toast.LENGTH_LONG);
                    mobileDest.setText("");
                }
            }
            // The cursor is closed whether or not it returned a row.
            if (c != null)
                c.close();
        }
        if (CardScanner.isScanRequest(requestCode))
        {
            // If the resultCode is Activity.RESULT_OK, card scan was successful
            if (resultCode == Activity.RESULT_OK && data != null)
            {
                // Only a 16-digit scanned number is put into the destination card field; any other
                // length is ignored without a message.
                ScanResult scanResult = CardScanner.getScanResult(data);
                if (scanResult.cardNumber.length() == 16)
                    destCard.setSelection(scanResult.cardNumber);
            }
            else if (resultCode == Activity.RESULT_CANCELED && data != null
                     && data.getBooleanExtra(CardScanner.EXTRA_SCAN_ERROR, false))
            {
                AppUtils.showMessage(getActivity(), getString(R.string.scan_error), Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Inflates the layout, binds and configures every input, wires the dynamic password, type,
     * confirm, contacts and scan listeners, and calls onRefresh last.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_transfer_card_to_card, container, false);
        fromCardSpinner = (AnsarSpinnerView)view.findViewById(R.id.card_spinner);
        destCardSpinner = (AnsarSpinnerView)view.findViewById(R.id.card_dest);
        typeGroup = (SegmentedGroup)view.findViewById(R.id.radioType);
        amount = (AnsarEditTextView)view.findViewById(R.id.amount);
        confirmButton = (AnsarButton)view.findViewById(R.id.button);
        pin = (AnsarEditTextView)view.findViewById(R.id.pin);
        cvv2 = (AnsarEditTextView)view.findViewById(R.id.cvv2);
        expDate = (AnsarEditTextView)view.findViewById(R.id.expdate);
        destCard = (AnsarCardFavoriteEditTextView)view.findViewById(R.id.card_dest_edittext);
        mobileDest = (AnsarMobileFavoriteEditTextView)view.findViewById(R.id.mobile_dest);
        contactsButton = (AnsarButton)view.findViewById(R.id.contacts);
        dynamicPassButton = (AnsarButtonDynamicPass)view.findViewById(R.id.dynamicPass);

        sourceCardLayout = (ConstraintLayout)view.findViewById(R.id.source_card);
        // Starts visible to match toOthers, the segment checked below.
        sourceCardLayout.setVisibility(View.VISIBLE);

        destCard.setIcon(R.drawable.card_detail);
        destCard.setText(getString(R.string.dest_card));
        destCard.showInfo();

        mobileDest.setIcon(R.drawable.mobile);
        mobileDest.setHint(getString(R.string.mobile_transfer_to));
        mobileDest.setInfo(getString(R.string.mobileFormat));
        mobileDest.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The 11-character limit matches the mobile validation in both click handlers.
        mobileDest.setMax(11);
        mobileDest.enableFavorites();
        mobileDest.setSelection(mobileDest.getText().length());

        fromCardSpinner.setIcon(R.drawable.card_detail);
        fromCardSpinner.setText(getString(R.string.from_card));

        destCardSpinner.setIcon(R.drawable.card_detail);
        destCardSpinner.setText(getString(R.string.dest_card));

        amount.setIcon(R.drawable.amount);
        amount.setHint(getString(R.string.amount));
        // The field is human-readable, so its text can contain thousands separators; commas are
        // removed before the amount is sent.
        amount.enableAmountInput();
        amount.setInputType(InputType.TYPE_CLASS_NUMBER);
        amount.setHumanReadable(true);


        pin.setIcon(R.drawable.pin);
        pin.setHint(getString(R.string.pin));
        pin.maskText();
        pin.setContextDisabled(false);
        // Together with maskText, the password variation hides the typed digits.
        pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // Unlike the pin field, cvv2 has its context menu disabled.
        cvv2.setContextDisabled(true);
        cvv2.setIcon(R.drawable.cvv2);
        cvv2.setHint(getString(R.string.cvv2));
        cvv2.maskText();
        cvv2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        cvv2.setInfo(getString(R.string.cvv2_info));
        cvv2.resetInputLayoutFont();
        // With the confirm check of at least 3 characters, only a 3- or 4-digit cvv2 can be
        // submitted.
        cvv2.setMax(4);


        expDate.setIcon(R.drawable.expdate);
        expDate.setHint(getString(R.string.expdate));
        expDate.setInputType(InputType.TYPE_CLASS_NUMBER);
        expDate.setInfo(getString(R.string.expdate_info));
        expDate.enableDateInput();


        confirmButton.setIcon(R.drawable.confirm);
        confirmButton.setText(getString(R.string.confirm_destination));

        contactsButton.setBackground(R.attr.background_rect11);
        contactsButton.setText(getString(R.string.contacts));
        contactsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                // The contacts button only asks for the permission; picking happens after the
                // permission is handled.
                CameraContactsPermissions.requestContactsPermission(CardToCardFragment.this);
            }
        });

        dynamicPassButton.setText(getString(R.string.get_dynamic_pass));
        // Requests a dynamic password for the pending transfer. It runs the same source,
        // destination and amount checks as the confirm button, but not the cvv2, expiry or pin
        // checks.
        dynamicPassButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                // A disabled button ignores taps, so a second request cannot start while one is in
                // progress.
                if (!dynamicPassButton.isEnabled())
                    return;
                if (fromCardSpinner.getSelectedItem() == null)
                {
                    AppUtils.showMessage(getActivity(), getString(R.string.card_select), Toast.LENGTH_LONG);
                    return;
                }
                // The checks depend on the checked segment. In toOthers mode the error is shown on
                // the typed card field; in toMe mode it is shown as a toast, because the
                // destination comes from a spinner.
                if (typeGroup.getCheckedRadioButtonId() == R.id.toOthers)
                {
                    String destCardString = destCard.getValue().replace(" ", "");
                    if (destCardString == null || destCardString.length() <= 0)
                    {
                        destCard.setError(getString(R.string.error_empty_destination));
                        return;
                    }
                    // Sending to the source card is refused: the typed digits are compared with
                    // the digits of the selected source PAN.
                    if (destCardString.equalsIgnoreCase(AppUtils.extractDigits(((CardRoom)fromCardSpinner.getSelectedItem()).getPan())))
                    {
                        destCard.setError(getString(R.string.error_dest_host));
                        return;
                    }
                }
                else if (typeGroup.getCheckedRadioButtonId() == R.id.toMe)
                {
                    // The toMe branch assumes the destination spinner has a selection.
                    String destCardString = AppUtils.extractDigits(((CardRoom)destCardSpinner.getSelectedItem()).getPan());
                    if (destCardString == null || destCardString.length() <= 0)
                    {
                        AppUtils.showMessage(getActivity(), getString(R.string.error_empty_destination), Toast.LENGTH_LONG);
                        return;
                    }
                    if (destCardString.equalsIgnoreCase(AppUtils.extractDigits(((CardRoom)fromCardSpinner.getSelectedItem()).getPan())))
                    {
                        AppUtils.showMessage(getActivity(), getString(R.string.error_dest_host), Toast.LENGTH_LONG);
                        return;
                    }
                }
                else if (typeGroup.getCheckedRadioButtonId() == R.id.toOthersMobile)
                    if (mobileDest.getText().length() != 11 || !mobileDest.getText().startsWith("09"))
                    {
                        mobileDest.setError(getString(R.string.error_invalid_mobile));
                        return;
                    }
                if (amount.getText().length() <= 0)
                {
                    amount.setError(getString(R.string.error_empty));
                    return;
                }
                // For a mobile transfer the mobile number is passed in the same destination
                // argument a card number would use.
                String destCardString;
                if (typeGroup.getCheckedRadioButtonId() == R.id.toMe)
                    destCardString = AppUtils.extractDigits(((CardRoom)destCardSpinner.getSelectedItem()).getPan());
                else if (typeGroup.getCheckedRadioButtonId() == R.id.toOthers)
                    destCardString = destCard.getValue().replace(" ", "");
                else
                    destCardString = mobileDest.getText();
                // The listener is told before the request is made, so it is ready for the SMS that
                // the request triggers.
                if (listener != null)
                    listener.onSmsCodeRequested(SMSCodeType.SMS_OTP, SMSCodeTransactionType.CARD_TO_CARD);
                CardRoom card = (CardRoom)fromCardSpinner.getSelectedItem();
                // Commas are removed from the amount, so "1,500,000" is sent as "1500000".
                dynamicPassButton.requestDynamicPass(card, amount.getText().replaceAll(",", ""), DynamicPassType.TRANSFER_TO.toString(),
                        OTPParameterType.PAN.name(),
                        destCardString, new DynamicPassCallback()
                        {
                            @Override
                            public void onSuccess()
                            {
                                // The success toast is shown directly, whereas onError posts its
                                // toast through runOnUiThread.
                                AppUtils.showTitledMessage(getActivity(), getString(R.string.success), getString(R.string.success_get_otp), Toast.LENGTH_LONG);
                            }

                            @Override
                            public void onError(final ServiceException e)
                            {
                                TaskRunner.runOnUiThread(getContext(), new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                    }
                                });
                            }
                        }, false);
            }
        });


        // The default segment is checked before the listener is registered, so the listener does
        // not run for it and the visibility set earlier stays in place.
        typeGroup.check(R.id.toOthers);
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // toMe and toOthers break out of the switch to the shared lines below, which hide
                // the mobile field and contacts button; toOthersMobile returns after showing them,
                // and any other id returns without changes.
                switch (checkedId)
                {
                    case R.id.toMe:
                    {

                        sourceCardLayout.setVisibility(View.INVISIBLE);
                        destCardSpinner.setVisibility(View.VISIBLE);
                        break;
                    }
                    case R.id.toOthers:
                        sourceCardLayout.setVisibility(View.VISIBLE);
                        destCardSpinner.setVisibility(View.INVISIBLE);

                        break;
                    case R.id.toOthersMobile:
                        sourceCardLayout.setVisibility(View.INVISIBLE);
                        destCardSpinner.setVisibility(View.INVISIBLE);
                        mobileDest.setVisibility(View.VISIBLE);
                        contactsButton.setVisibility(View.VISIBLE);
                        return;
                    default:
                        return;
                }
                mobileDest.setVisibility(View.INVISIBLE);
                contactsButton.setVisibility(View.INVISIBLE);
            }
        });


        // Validates the whole form, then makes the first transfer call in the background and shows
        // a confirmation dialog with the destination name the server returned.
        confirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A disabled button ignores taps, so a second submission cannot start while the
                // call is in progress.
                if (!confirmButton.isEnabled())
                    return;
                // The checks run in a fixed order: source card, cvv2 of at least 3 characters,
                // non-empty expiry, pin of at least 5 characters, destination for the checked
                // mode, then amount. The first failure marks its field and stops.
                if (fromCardSpinner.getSelectedItem() == null)
                {
                    AppUtils.showMessage(getActivity(), getString(R.string.card_select), Toast.LENGTH_LONG);
                    return;
                }
                if (cvv2.getText().length() < 3)
                {
                    cvv2.setError(getString(R.string.error_cvv2));
                    return;
                }
                if (expDate.getText().length() <= 0)
                {
                    expDate.setError(getString(R.string.error_empty));
                    return;
                }
                if (pin.getText().length() < 5)
                {
                    pin.setError(getString(R.string.error_password_length));
                    return;
                }
                if (typeGroup.getCheckedRadioButtonId() == R.id.toOthers)
                {
                    String destCardString = destCard.getValue().replace(" ", "");
                    if (destCardString == null || destCardString.length() <= 0)
                    {
                        destCard.setError(getString(R.string.error_empty_destination));
                        return;
                    }
                    if (destCardString.equalsIgnoreCase(AppUtils.extractDigits(((CardRoom)fromCardSpinner.getSelectedItem()).getPan())))
                    {
                        destCard.setError(getString(R.string.error_dest_host));
                        return;
                    }
                }
                else if (typeGroup.getCheckedRadioButtonId() == R.id.toMe)
                {
                    String destCardString = AppUtils.extractDigits(((CardRoom)destCardSpinner.getSelectedItem()).getPan());
                    if (destCardString == null || destCardString.length() <= 0)
                    {
                        AppUtils.showMessage(getActivity(), getString(R.string.error_empty_destination), Toast.LENGTH_LONG);
                        return;
                    }
                    if (destCardString.equalsIgnoreCase(AppUtils.extractDigits(((CardRoom)fromCardSpinner.getSelectedItem()).getPan())))
                    {
                        AppUtils.showMessage(getActivity(), getString(R.string.error_dest_host), Toast.LENGTH_LONG);
                        return;
                    }
                }
                else if (typeGroup.getCheckedRadioButtonId() == R.id.toOthersMobile)
                    if (mobileDest.getText().length() != 11 || !mobileDest.getText().startsWith("09"))
                    {
                        mobileDest.setError(getString(R.string.error_invalid_mobile));
                        return;
                    }
                if (amount.getText().length() <= 0)
                {
                    amount.setError(getString(R.string.error_empty));
                    return;
                }
                // The loading state stays until one of the two UI runnables below restores the
                // icon.
                confirmButton.showLoadingKeepText();
                TaskRunner.runInBackground(new BackgroundTask()
                {
                    @Override
                    public void run()
                    {
                        // Exactly one of these two is set, depending on the checked segment, and
                        // that choice selects the card or the mobile transfer call below and later
                        // in the submit handler.
                        String destCardString = null;
                        String destMobileString = null;
                        if (typeGroup.getCheckedRadioButtonId() == R.id.toMe)
                            destCardString = AppUtils.extractDigits(((CardRoom)destCardSpinner.getSelectedItem()).getPan());
                        else if (typeGroup.getCheckedRadioButtonId() == R.id.toOthers)
                            destCardString = destCard.getValue().replace(" ", "");
                        else
                            destMobileString = mobileDest.getText();
                        // The cvv2 and expiry typed by the user are stored encrypted on the
                        // selected CardRoom object; the card is written to the database only after
                        // the final transfer succeeds.
                        final CardRoom sourceCard = (CardRoom)fromCardSpinner.getSelectedItem();
                        sourceCard.setCvv2(AppUtils.encryptSecureValue(cvv2.getText()));
                        // Separators are stripped from the expiry with extractDigits before it is
                        // encrypted.
                        sourceCard.setExpireDate(AppUtils.encryptSecureValue(AppUtils.extractDigits(expDate.getText())));
                        // These values are copied into final locals so the nested dialog and
                        // callback classes can use them; the submit call later reuses the same pin
                        // and amount.
                        final String pinText = pin.getText();
                        final String amountText = amount.getText().replaceAll(",", "");
                        final String destCardFinal = destCardString;
                        final String destMobileFinal = destMobileString;
                        try
                        {
                            final Pair inquiryResult;
                            // The first call passes true as its sixth argument and an empty name;
                            // the mobile variant passes an empty card string and the mobile number
                            // as its last argument.
                            if (destCardString != null)
                                inquiryResult = BankService.getInstance(getActivity()).transferCardToCard(sourceCard, true, destCardString,
                                        amountText, pinText, true, "");
                            else inquiryResult = BankService.getInstance(getActivity()).transferCardToMobile(sourceCard, true, "",
                                    amountText, pinText, true, "",
                                    destMobileString);
                            // Runs only if the first call did not throw; a ServiceException skips
                            // this dialog and goes to the catch at the end.
                            TaskRunner.runOnUiThread(getActivity(), new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    confirmButton.showIcon();
                                    final Dialog dialog = AppUtils
                                                                  .createDialog(getActivity(), R.layout.dialog_confirm_with_bank, false);
                                    final AnsarTextView fromTV = (AnsarTextView)dialog.findViewById(R.id.fromTextView);
                                    final AnsarTextView toTV = (AnsarTextView)dialog.findViewById(R.id.toTextView);
                                    final AnsarTextView toNameTV = (AnsarTextView)dialog.findViewById(R.id.toNameTextView);

                                    AnsarTextView amountTV = (AnsarTextView)dialog.findViewById(R.id.amount);
                                    AnsarTextView bankNameTV = (AnsarTextView)dialog.findViewById(R.id.bank_name);
                                    ImageView bankLogoIV = (ImageView)dialog.findViewById(R.id.bank_logo);
                                    ((AnsarTextView)dialog.findViewById(R.id.save_card)).setText(R.string.add_to_favs);
                                    final LinearLayout checkBoxLayout = (LinearLayout)dialog.findViewById(R.id.saveCardLayout);
                                    final CheckBox box = (CheckBox)dialog.findViewById(R.id.checkBox);
                                    box.setChecked(false);
                                    final boolean[] saveCard = new boolean[]{false};
                                    checkBoxLayout.setOnClickListener(new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View view)
                                        {
                                            saveCard[0] = !saveCard[0];
                                            box.setChecked(saveCard[0]);
                                        }
                                    });
                                    checkBoxLayout.setVisibility(View.GONE);
                                    // a mobile transfer is shown with the bank's own card prefix
                                    String destBank = AppUtils.getBankNameFromCard(destCardFinal == null ? "627381"
                                                                                       : destCardFinal);
                                    if (destBank == null)
                                        bankNameTV.setText(getString(R.string.unknown));
                                    else
                                    {
                                        bankNameTV.setText("بانک " + destBank);
                                        bankLogoIV.setImageResource(AppUtils.getBankLogo(destBank));
                                    }
                                    fromTV.setText(sourceCard.getPan());
                                    // A card number is shown grouped with groupIntoFives, while a
                                    // mobile number is shown as typed.
                                    toTV.setText(destCardFinal != null ? AppUtils.groupIntoFives(destCardFinal) : destMobileFinal);
                                    // The result's first element is read as a String array, and
                                    // index 2 is both displayed and kept in destName.
                                    toNameTV.setText(((String[])inquiryResult.first)[2]);
                                    destName = ((String[])inquiryResult.first)[2];
                                    // The amount is shown with its separators, while the calls use
                                    // the comma-free amountText.
                                    amountTV.setText(amount.getText() + " " + getString(R.string.rial));
                                    final AnsarButton submitButton = (AnsarButton)dialog.findViewById(R.id.submitButton);
                                    final AnsarButton button = (AnsarButton)dialog.findViewById(R.id.returnButton);
                                    button.setBackground(R.attr.background_rect11);
                                    button.setText(getString(R.string.cancel));
                                    // Cancel closes the dialog through AppUtils.dismissDialog and
                                    // sends nothing further.
                                    button.setOnClickListener(new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View view)
                                        {
                                            AppUtils.dismissDialog(getActivity());
                                        }
                                    });
                                    submitButton.setIcon(R.drawable.confirm);
                                    submitButton.setText(getString(R.string.confirm));
                                    // Makes the second transfer call, with the sixth argument
                                    // false and the displayed name, then replaces the confirmation
                                    // dialog with a receipt.
                                    submitButton.setOnClickListener(new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            // A disabled submit button ignores taps, so the
                                            // transfer cannot be sent twice.
                                            if (!submitButton.isEnabled())
                                                return;
                                            submitButton.showLoadingKeepText();
                                            TaskRunner.runInBackground(new BackgroundTask()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    try
                                                    {
                                                        Pair transferResult;
                                                        // destCardFinal decides between the card and the
                                                        // mobile call, as it did for the first call.
                                                        if (destCardFinal != null)
                                                            transferResult = BankService.getInstance(getActivity()).transferCardToCard(sourceCard, true, destCardFinal,
                                                                    amountText, pinText, false, toNameTV.getText().toString());
                                                        else
                                                            transferResult = BankService.getInstance(getActivity()).transferCardToMobile(sourceCard, true, "",
                                                                    amountText, pinText, false, toNameTV.getText().toString(),
                                                                    destMobileFinal);
                                                        // needsContact is false in toMe mode, because both
                                                        // cards there come from the user's own card list. In
                                                        // the other modes it depends on hasContactDetail for
                                                        // the card or mobile destination. It is computed
                                                        // here, before the UI runnable that uses it.
                                                        final boolean needsContact = typeGroup.getCheckedRadioButtonId() != R.id.toMe && (destCardFinal != null ? !hasContactDetail(destCardFinal) : !hasContactDetail(destMobileFinal));
                                                        // A final copy is needed for the UI runnable,
                                                        // because transferResult is assigned in two
                                                        // branches.
                                                        final Pair transferResultFinal = transferResult;
                                                        TaskRunner.runOnUiThread(getActivity(), new Runnable()
                                                        {
                                                            @Override
                                                            public void run()
                                                            {
                                                                // The confirmation dialog is closed first so the
                                                                // receipt replaces it.
                                                                AppUtils.dismissDialog(getActivity());
                                                                final Dialog dialog =
                                                                        AppUtils.createDialog(getActivity(), R.layout.dialog_report_with_contact, true);
                                                                // The result's second element is passed as a list
                                                                // for the receipt, and needsContact decides whether
                                                                // the save-contact option is offered.
                                                                AppUtils.setupSaveContactDialog(getActivity(), dialog, (List)transferResultFinal.second, needsContact
                                                                        , new CallbackRegistrar()
                                                                        {
                                                                            @Override
                                                                            public void onRegister(DoneCallback callback)
                                                                            {
                                                                                // Registers a new contact named destName with a CARD
                                                                                // or MOBILE detail; the card is stored grouped with
                                                                                // groupIntoFives and the mobile as typed.
                                                                                addNewContact(destName,
                                                                                        (destCardFinal != null ? ContactDetailRoom.ContactDetailType.CARD : ContactDetailRoom.ContactDetailType.MOBILE).name() , destCardFinal != null ? AppUtils.groupIntoFives(destCardFinal) : destMobileFinal, callback,
                                                                                        new DoneCallback()
                                                                                        {
                                                                                            @Override
                                                                                            public void onDone()
                                                                                            {
                                                                                                // After saving, the destination widget whose value
                                                                                                // was saved is refreshed, the card field through
                                                                                                // restoreType and the mobile field through
                                                                                                // enableFavorites.
                                                                                                if (destCardFinal != null)
                                                                                                    destCard.restoreType();
                                                                                                else
                                                                                                    mobileDest.enableFavorites();
                                                                                            }
                                                                                        });
                                                                            }

                                                                            @Override
                                                                            public void onUnregister(DoneCallback callback)
                                                                            {
                                                                                // Attaches the same CARD or MOBILE detail to an
                                                                                // existing contact instead of creating one, with the
                                                                                // same refresh of the widget afterwards.
                                                                                attachDetailToContact((destCardFinal != null ? ContactDetailRoom.ContactDetailType.CARD : ContactDetailRoom.ContactDetailType.MOBILE).name(), destCardFinal != null ? AppUtils.groupIntoFives(destCardFinal) : destMobileFinal, callback,
                                                                                        new DoneCallback()
                                                                                        {
                                                                                            @Override
                                                                                            public void onDone()
                                                                                            {
                                                                                                if (destCardFinal != null)
                                                                                                    destCard.restoreType();
                                                                                                else
                                                                                                    mobileDest.enableFavorites();
                                                                                            }
                                                                                        });
                                                                            }
                                                                        });
                                                                dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
                                                                {
                                                                    @Override
                                                                    public boolean onKey(DialogInterface arg0, int keyCode,
                                                                                         KeyEvent event)
                                                                    {
                                                                        // Back closes the receipt and any dialog AppUtils
                                                                        // tracks; returning true for every key also consumes
                                                                        // all other keys sent to the dialog.
                                                                        if (keyCode == KeyEvent.KEYCODE_BACK)
                                                                        {
                                                                            dialog.dismiss();
                                                                            AppUtils.dismissDialog(getActivity());
                                                                        }
                                                                        return true;
                                                                    }
                                                                });
                                                                // The form is cleared only after a successful
                                                                // transfer, so a failed one keeps the user's input
                                                                // for a retry.
                                                                destCard.clearText();
                                                                pin.setText("");
                                                                cvv2.setText("");
                                                                expDate.setText("");
                                                                mobileDest.setText("");
                                                                dynamicPassButton.reset();
                                                                amount.setText("");
                                                                // Saves the source card with the encrypted cvv2 and
                                                                // expiry set before the first call, so they are
                                                                // filled in next time that card is selected.
                                                                HamrahBankAnsarApplication.getInstance().getDatabase().cardDao().update(sourceCard);
                                                            }
                                                        });
                                                    }
                                                    catch (final ServiceException e_)
                                                    {
                                                        TaskRunner.runOnUiThread(getActivity(), new Runnable()
                                                        {
                                                            @Override
                                                            public void run()
                                                            {
                                                                // A failed final transfer keeps the confirmation
                                                                // dialog open, restores the submit icon and
                                                                // re-enables the return button so the user can retry
                                                                // or cancel.
                                                                AppUtils.showMessage(getActivity(), e_.getMessage(), Toast.LENGTH_LONG);
                                                                submitButton.showIcon();
                                                                button.setEnabled(true);
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                        }
                        catch (final ServiceException e_)
                        {
                            TaskRunner.runOnUiThread(getActivity(), new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // When the first call fails, no confirmation dialog is shown;
                                    // the confirm button gets its icon back and the server message
                                    // is shown.
                                    confirmButton.showIcon();
                                    AppUtils.showMessage(getActivity(), e_.getMessage(), Toast.LENGTH_LONG);
                                }
                            });
                        }
                    }
                });
            }
        });

        // The scan icon only asks for the camera permission; the scan itself starts after the
        // permission is handled.
        ImageView scanCard = (ImageView)view.findViewById(R.id.scan_card);
        scanCard.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                CameraContactsPermissions.requestCameraPermission(CardToCardFragment.this);
            }
        });

        // Called last, so the spinners and the cvv2 and expiry fields it uses are already bound.
        onRefresh();
        return view;
    }

    /**
     * Camera and contacts permission results are passed to CameraContactsPermissions after the
     * base class has seen them.
     */
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CameraContactsPermissions.handlePermissionResult(this, requestCode, grantResults);
    }
}
