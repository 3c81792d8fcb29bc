/*
 * Builds and drives a money-transfer form that moves funds from one of the user's chosen deposits
 * to another own deposit, to a typed deposit number, or to a mobile number. The confirm button
 * first validates the fields and the balance. For transfers to others it may fetch the
 * security-ticket threshold before showConfirmDialog looks up the recipient's name and shows a
 * confirmation dialog. Submitting that dialog goes through verifyAndTransfer, which asks for an
 * SMS security ticket when the amount reaches minTicketAmount, or goes straight to
 * executeTransfer, which calls BankService and offers to save the recipient as a contact. The
 * steps share fields assigned along the way: confirmDialog, submitButton, returnButton,
 * recipientName and ticketField. Later steps therefore rely on the earlier ones having run.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.ContactsContract;
import android.text.InputType;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.DepositArrayAdapter;
import com.ellevio.mobilebankansar.callback.CallbackRegistrar;
import com.ellevio.mobilebankansar.callback.DoneCallback;
import com.ellevio.mobilebankansar.callback.Refreshable;
import com.ellevio.mobilebankansar.callback.SmsCodeListener;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.SMSCodeTransactionType;
import com.ellevio.mobilebankansar.model.SMSCodeType;
import com.ellevio.mobilebankansar.model.TransferConstranitInfoType;
import com.ellevio.mobilebankansar.model.room.ContactDetailRoom;
import com.ellevio.mobilebankansar.model.room.DepositRoom;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarDepositFavoriteEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarMobileFavoriteEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.CircularProgress;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.List;
import java.util.Locale;

/**
 * Holds the form widgets and the transfer state handed from one callback to the next. All work
 * that calls BankService runs in background tasks, and each result is posted back through
 * TaskRunner.runOnUiThread before any view is touched.
 */
final public class TransferNormalFragment extends MainBaseFragment implements Refreshable {
    private AnsarSpinnerView depositSpinner;
    private AnsarSpinnerView destDepositSpinner;
    private AnsarDepositFavoriteEditTextView depositDestField;
    private AnsarMobileFavoriteEditTextView mobileDestField;
    private AnsarEditTextView amountField;
    private AnsarEditTextView sourceNoteField;
    private AnsarEditTextView destinationNoteField;
    private SegmentedGroup transferTypeGroup;
    /**
     * Created by showConfirmDialog and dismissed by executeTransfer after a successful transfer,
     * so it stays null until the first confirmation dialog is built.
     */
    private Dialog confirmDialog;
    private AnsarButton confirmButton,
            contactsButton;
    /**
     * Both are assigned only when the confirmation dialog is built, and the failure and cancel
     * paths of verifyAndTransfer, executeTransfer and the ticket dialog reset them. Those paths
     * are reached only from the submit button, so these fields are set by then.
     */
    private AnsarButton submitButton,
            returnButton;
    /**
     * Optional listener that is told the SMS code type and transaction type each time the ticket
     * dialog opens; it is null unless setSmsListener was called.
     */
    private SmsCodeListener smsListener;
    /**
     * Threshold at or above which a transfer needs a security ticket. A value of 1 or less makes
     * the confirm handler fetch it from the server first, and a fetched value above 1 is reused
     * for the rest of this fragment's life. For example, a fetched threshold of 5000000 lets a
     * 3,000,000 transfer go through without a ticket. If the fetch fails the value stays 1, and
     * any amount of at least 1 then needs a ticket.
     */
    private int minTicketAmount = 1;
    /**
     * Points at the input of the most recent ticket dialog, and setTicketCode writes into it.
     */
    private AnsarEditTextView ticketField = null;
    private AnsarButton ticketConfirmButton = null;
    /**
     * Filled with the owner name that showConfirmDialog looked up, and used as the new contact's
     * name when the user saves the recipient after a transfer.
     */
    private String recipientName = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment framework adds the
        // returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_transfer_normal, container, false);
        depositSpinner = rootView.findViewById(R.id.deposit_spinner);
        destDepositSpinner = rootView.findViewById(R.id.deposit_dest);
        transferTypeGroup = rootView.findViewById(R.id.radioType);
        amountField = rootView.findViewById(R.id.amount);
        sourceNoteField = rootView.findViewById(R.id.src);
        destinationNoteField = rootView.findViewById(R.id.destination);
        mobileDestField = rootView.findViewById(R.id.mobile_dest);
        confirmButton = rootView.findViewById(R.id.button);
        depositDestField = rootView.findViewById(R.id.deposit_dest_edittext);
        contactsButton = rootView.findViewById(R.id.contacts);
        depositSpinner.setIcon(R.drawable.deposit_detail_number);
        depositSpinner.setText(getString(R.string.from_deposit));
        depositSpinner.enableInfo();
        depositDestField.setIcon(R.drawable.deposit_detail_number);
        depositDestField.setText(getString(R.string.dest_deposit));
        destDepositSpinner.setIcon(R.drawable.deposit_detail_number);
        destDepositSpinner.setText(getString(R.string.dest_deposit));
        mobileDestField.setIcon(R.drawable.mobile);
        mobileDestField.setHint(getString(R.string.mobile_transfer_to));
        mobileDestField.setInfo(getString(R.string.mobileFormat));
        mobileDestField.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Eleven matches the exact length that the confirm handler and the contact picker require
        // for a mobile number.
        mobileDestField.setMax(11);
        mobileDestField.enableInfo();
        // Places the cursor after any text already in the field.
        mobileDestField.setSelection(mobileDestField.getText().length());
        amountField.setIcon(R.drawable.amount);
        amountField.setHint(getString(R.string.amount));
        amountField.enableAmountInput();
        amountField.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The amount is shown with thousands separators, so every place that reads it strips ','
        // before Long.parseLong.
        amountField.setHumanReadable(true);
        sourceNoteField.setIcon(R.drawable.note);
        sourceNoteField.setHint(getString(R.string.src));
        destinationNoteField.setIcon(R.drawable.note);
        destinationNoteField.setHint(getString(R.string.destination));
        confirmButton.setIcon(R.drawable.confirm);
        confirmButton.setText(getString(R.string.confirm_destination));
        contactsButton.hideIconAndProgress();
        contactsButton.setText(getString(R.string.contacts));
        // Contacts access starts with a permission request through ContactsPermissions;
        // pickContact launches the actual picker.
        contactsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactsPermissions.requestContactsPermission(TransferNormalFragment.this);
            }
        });
        // The default type is transfer to others. The listener is attached after this call, so no
        // visibility switch runs for the initial state, and the layout's starting visibilities
        // must already match this mode.
        transferTypeGroup.check(R.id.toOthers);
        transferTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // toMe shows the destination spinner and toOthers shows the typed deposit field;
                // both then break and reach the lines below, which hide the mobile field and the
                // contacts button. The mobile case shows those two and returns early, and any
                // other id leaves every view unchanged.
                switch (checkedId) {
                    case R.id.toMe:
                        depositDestField.setVisibility(View.INVISIBLE);
                        destDepositSpinner.setVisibility(View.VISIBLE);
                        break;
                    case R.id.toOthers:
                        depositDestField.setVisibility(View.VISIBLE);
                        destDepositSpinner.setVisibility(View.INVISIBLE);
                        break;
                    case R.id.toOthersMobile:
                        depositDestField.setVisibility(View.INVISIBLE);
                        destDepositSpinner.setVisibility(View.INVISIBLE);
                        mobileDestField.setVisibility(View.VISIBLE);
                        contactsButton.setVisibility(View.VISIBLE);
                        return;
                    default:
                        return;
                }
                mobileDestField.setVisibility(View.INVISIBLE);
                contactsButton.setVisibility(View.INVISIBLE);
            }
        });
        // Reads the user's chosen deposits from the Room database on the calling thread; this one
        // list backs both spinners.
        List<DepositRoom> deposits = HamrahBankAnsarApplication.getInstance().getDatabase().depositDao().selectChosen();
        // With no chosen deposits, a dialog offers to open the deposits screen. The form is still
        // built, with empty spinners, so the later checks for a null selection matter.
        if (deposits.size() == 0 && getActivity() != null) {
            TaskRunner.runOnUiThread(this.getActivity(), new Runnable() {
                @Override
                public void run() {
                    final Dialog noCardDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);
                    AnsarTextView titleTView = noCardDialog.findViewById(R.id.delete_title);
                    titleTView.setText(getString(R.string.no_deposit_title));
                    AnsarTextView msgTView = noCardDialog.findViewById(R.id.delete_desc);
                    msgTView.setText(getString(R.string.deposit_select));
                    AnsarTextView okTView = noCardDialog.findViewById(R.id.yes);
                    okTView.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.green2));
                    AnsarTextView cancelTView = noCardDialog.findViewById(R.id.no);
                    okTView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.dismissDialog(getActivity());
                            DepositsFragment depositsFragment = new DepositsFragment();
                            Bundle bundle = new Bundle();
                            bundle.putInt("position", 2);
                            depositsFragment.setArguments(bundle);
                            showFragment(depositsFragment, getString(R.string.deposits));
                        }
                    });
                    cancelTView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.dismissDialog(getActivity());
                        }
                    });
                }
            });
        }
        // Source and destination share one adapter. The destination starts on the second entry, so
        // with deposits A and B the source shows A and the destination shows B. With a single
        // deposit both spinners point at the same one, and a toMe transfer is then rejected as
        // same-to-same.
        DepositArrayAdapter adapter = new DepositArrayAdapter(getActivity(), R.layout.row_spinner, deposits, null);
        destDepositSpinner.setAdapter(adapter);
        if (adapter.getCount() > 1) {
            destDepositSpinner.setSelection(1);
        }
        depositSpinner.setAdapter(adapter);
        if (adapter.getCount() > 0) {
            depositSpinner.setSelection(0);
        }
        // Each source selection refreshes that deposit's balance in the background, and the
        // refreshed balance is shown under the spinner.
        depositSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final DepositRoom selected = (DepositRoom) parent.getItemAtPosition(position);
                TaskRunner.enqueue(new BackgroundTask() {
                    @Override
                    public void run() {
                        try {
                            BankService.getInstance(getActivity()).refreshBalance(selected);
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    // Drops a late result if the user picked another deposit while
                                    // the refresh was running, so the info line always matches the
                                    // current selection.
                                    if (depositSpinner.getSelectedItem() != selected) {
                                        return;
                                    }
                                    // The label joins a fixed prefix, the available balance and a
                                    // currency suffix, all read on the UI thread after
                                    // refreshBalance updated the DepositRoom.
                                    String balance = "موجودی قابل برداشت: " + selected.getAvailableBalance();
                                    String balanceFinal = balance + " ریال";
                                    depositSpinner.setInfo(balanceFinal);
                                }
                            });
                        } catch (ServiceException e) {
                        }
                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps while the button is disabled.
                if (!confirmButton.isEnabled()) {
                    return;
                }
                if (transferTypeGroup.getCheckedRadioButtonId() == R.id.toOthers) {
                    if (destDepositSpinner.getSelectedItem() == null) {
                        return;
                    }
                    // A typed destination is required and must differ from the source deposit
                    // number, compared case-insensitively.
                    if (depositDestField.getValue() != null && depositDestField.getValue().length() > 0) {

                        if (depositDestField.getValue().equalsIgnoreCase(((DepositRoom) depositSpinner.getSelectedItem()).getNumber())) {
                            depositDestField.setError(getString(R.string.error_dest_host));
                            return;
                        }
                    } else {
                        depositDestField.setError(getString(R.string.error_empty_destination));
                        return;
                    }
                } else if (transferTypeGroup.getCheckedRadioButtonId() == R.id.toMe) {
                    DepositRoom dest = (DepositRoom) destDepositSpinner.getSelectedItem();
                    DepositRoom source = (DepositRoom) depositSpinner.getSelectedItem();
                    if (dest == null || source == null) {
                        return;
                    }
                    // An own-deposit transfer may not use the same deposit for both sides; the
                    // check compares the numbers, not the objects.
                    if (dest.getNumber().equalsIgnoreCase(source.getNumber())) {
                        AppUtils.showMessageRes(getActivity(), R.string.error_dest_host, 1);
                        return;
                    }
                } else if (transferTypeGroup.getCheckedRadioButtonId() == R.id.toOthersMobile) {
                    if (depositSpinner.getSelectedItem() == null) {
                        return;
                    }
                    // A mobile destination must be exactly 11 characters and start with "09", as
                    // in 09121234567.
                    if (mobileDestField.getText().length() != 11 || !mobileDestField.getText().startsWith("09")) {
                        mobileDestField.setError(getString(R.string.error_invalid_mobile));
                        return;
                    }
                }
                if (amountField.getText().length() <= 0) {
                    amountField.setError(getString(R.string.error_empty));
                    return;
                }
                // The balance check drops any fraction after the first '.' and removes commas
                // before comparing whole amounts. For example, "12,500,000.00" becomes 12500000,
                // and an amount of "15,000,000" (15000000) is then rejected. If parsing fails, the
                // exception is logged and the flow continues without this check.
                try {
                    DepositRoom depositRoom = (DepositRoom) depositSpinner.getSelectedItem();
                    String depositRoomBalance = depositRoom.getAvailableBalance();
                    if (depositRoomBalance.indexOf(".") > 0) {
                        depositRoomBalance = depositRoomBalance.substring(0, depositRoomBalance.indexOf("."));
                    }
                    depositRoomBalance = depositRoomBalance.replaceAll(",", "");
                    String amount = amountField.getText().replaceAll(",", "");
                    long amountLong = Long.parseLong(amount);
                    long balanceLong = Long.parseLong(depositRoomBalance);
                    if (balanceLong < amountLong) {
                        amountField.setError(getString(R.string.amount_not_available));
                        return;
                    }
                } catch (Exception ex) {
                    AppUtils.logException(ex);
                }
                // The loading state shown here is cleared by showConfirmDialog or its failure path
                // through showIcon.
                confirmButton.showLoadingKeepText();
                // Own-deposit transfers never ask for a ticket, so they skip the threshold fetch.
                // Other types fetch it only while it is still at its initial value of 1 or less,
                // and either path ends in showConfirmDialog.
                if (transferTypeGroup.getCheckedRadioButtonId() != R.id.toMe && minTicketAmount <= 1) {
                    fetchMinTicketAmount();
                } else {
                    showConfirmDialog();
                }
            }
        });
        // Runs the Refreshable hook once after setup.
        onRefresh();
        return rootView;
    }

    /**
     * Called from the confirmation dialog for every type except toMe. It compares the comma-free
     * amount with minTicketAmount: with a threshold of 5000000, an amount of "5,000,000" requests
     * a ticket and "4,999,999" goes straight to executeTransfer with a null ticket. When a ticket
     * is requested, success shows the ticket dialog, and failure restores the confirm, submit and
     * return buttons so the user can retry.
     */
    private void verifyAndTransfer(String depositSource, String depositDest, String depositDestTitle, String mobileDest) {
        // Amounts at or above the limit need a security ticket sent by SMS
        if (Long.parseLong(amountField.getText().replaceAll(",", "")) >= minTicketAmount) {
            TaskRunner.runInBackground(new BackgroundTask() {
                @Override
                public void run() {
                    try {
                        BankService.getInstance(getActivity()).sendSecurityTicket();
                        TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.showMessageRes(getActivity(), R.string.success_sent_security_ticket, Toast.LENGTH_SHORT);
                                showSecurityTicketDialog(depositSource, depositDest, depositDestTitle, mobileDest);
                            }
                        });
                    } catch (final ServiceException ex) {
                        AppUtils.logException(ex);
                        TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.showMessage(getActivity(), ex.getMessage(), Toast.LENGTH_LONG);
                                confirmButton.showIcon();
                                // submitButton and returnButton exist here because this path
                                // starts from the submit button of the confirmation dialog.
                                submitButton.showIcon();
                                returnButton.setEnabled(true);

                            }
                        });
                    }
                }
            });
        } else {
            executeTransfer(depositSource, depositDest, depositDestTitle, mobileDest, null);
        }
    }

    /**
     * Performs the transfer in the background. A non-null depositDest selects a deposit transfer;
     * otherwise it is a mobile transfer with an empty second argument. ticket is null when no
     * security ticket was needed. On success it shows a report dialog built from the second
     * element of the returned Pair, clears the form and closes the confirmation dialog. On a
     * ServiceException it re-enables the submit and return buttons of the confirmation dialog.
     */
    private void executeTransfer(final String depositSource, final String depositDest, final String depositDestTitle,
                                 final String mobileDest, final String ticket) {
        TaskRunner.runInBackground(new BackgroundTask() {
            @Override
            public void run() {
                // The notes and amount are read when the transfer runs, so they reflect the fields
                // as they are at that moment.
                String description = destinationNoteField.getText();
                String amount = amountField.getText().replaceAll(",", "");
                try {
                    final Pair idNamePair;
                    if (depositDest != null) {
                        idNamePair = BankService.getInstance(getActivity()).transferToDeposit(depositSource, depositDest, amount, depositDestTitle, sourceNoteField.getText(), description, ticket);
                    } else {
                        idNamePair = BankService.getInstance(getActivity()).transferToMobile(depositSource, "", amount, depositDestTitle, sourceNoteField.getText(), description, mobileDest, ticket);
                    }
                    // Offers to save a contact only for transfers to others whose destination
                    // number is not already stored as a contact detail, as reported by
                    // hasContactDetail. This is decided before moving to the UI thread.
                    final boolean saveContact = transferTypeGroup.getCheckedRadioButtonId() != R.id.toMe &&
                            ((depositDest != null ? !hasContactDetail(depositDest) : !hasContactDetail(mobileDest)));
                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showMessageRes(getActivity(), R.string.success_transaction, Toast.LENGTH_SHORT);
                            AppUtils.dismissDialog(getActivity());
                            final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report_with_contact, true);
                            // The registrar gives the report dialog two choices. onRegister
                            // creates a new contact named recipientName, and onUnregister attaches
                            // the number to an existing contact. Both pass the detail type as the
                            // enum name DEPOSIT or MOBILE, and when done both reset the matching
                            // destination field's type.
                            AppUtils.setupSaveContactDialog(getActivity(), dialog, (List) idNamePair.second, saveContact, new CallbackRegistrar() {
                                @Override
                                public void onRegister(DoneCallback doneCallback) {
                                    addNewContact(recipientName, (depositDest != null ? ContactDetailRoom.ContactDetailType.DEPOSIT : ContactDetailRoom.ContactDetailType.MOBILE).name(),
                                            depositDest != null ? depositDest : mobileDest,
                                            doneCallback, new DoneCallback() {
                                                @Override
                                                public void onDone() {
                                                    if (depositDest != null) {
                                                        depositDestField.resetType();
                                                    } else {
                                                        mobileDestField.resetType();
                                                    }
                                                }
                                            });
                                }

                                @Override
                                public void onUnregister(DoneCallback doneCallback) {
                                    attachDetailToContact((depositDest != null ? ContactDetailRoom.ContactDetailType.DEPOSIT : ContactDetailRoom.ContactDetailType.MOBILE).name(),
                                            depositDest != null ? depositDest : mobileDest,
                                            doneCallback, new DoneCallback() {
                                                @Override
                                                public void onDone() {
                                                    if (depositDest != null) {
                                                        depositDestField.resetType();
                                                    } else {
                                                        mobileDestField.resetType();
                                                    }
                                                }
                                            });
                                }
                            });
                            // Every key event is consumed. Back closes this report dialog and also
                            // the dialog tracked by AppUtils.dismissDialog, and other keys do
                            // nothing.
                            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        dialog.dismiss();
                                        AppUtils.dismissDialog(getActivity());
                                    }
                                    return true;
                                }
                            });
                            // The form is reset only after a successful transfer; the failure path
                            // keeps the entered values for a retry.
                            depositDestField.setText("");
                            sourceNoteField.setText("");
                            destinationNoteField.setText("");
                            mobileDestField.setText("");
                            confirmButton.showIcon();
                            if (confirmDialog != null) {
                                confirmDialog.dismiss();
                            }
                            amountField.setText("");
                        }
                    });
                } catch (final ServiceException ex) {
                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showMessage(getActivity(), ex.getMessage(), Toast.LENGTH_LONG);
                            submitButton.showIcon();
                            returnButton.setEnabled(true);
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows the dialog in which the user types the SMS security ticket, with a 59-second countdown
     * before a resend is allowed. A valid entry cancels the timer and calls executeTransfer with
     * the ticket. Cancel restores the buttons of both the form and the confirmation dialog.
     */
    private void showSecurityTicketDialog(final String depositSource, final String depositDest, final String depositDestTitle, final String mobileDest) {
        if (smsListener != null) {
            smsListener.onSmsCodeRequested(SMSCodeType.SMS_SECURITY_TICKET, SMSCodeTransactionType.NORMAL);
        }
        final Dialog dialog = AppUtils.createAndShowDialog(getActivity(), R.layout.dialog_security_ticket, false, false);
        String userMobile;
        String userMobileMasked;
        try {
            // Turns an international number into local form by replacing its first "98" with "0",
            // so "989121234567" becomes "09121234567". If the lookup fails, an empty string is
            // used.
            userMobile = BankService.getInstance(getActivity()).getUserMobile();
            if (userMobile.startsWith("98")) {
                userMobile = userMobile.replaceFirst("98", "0");
            }
        } catch (ServiceException ex) {
            AppUtils.logException(ex);
            userMobile = "";
        }
        try {
            // Masking failures are logged and leave the masked number blank, so the dialog still
            // opens.
            userMobileMasked = AppUtils.maskMiddle(userMobile);
        } catch (Exception e) {
            AppUtils.logException(e);
            userMobileMasked = "";
        }
        ticketConfirmButton = dialog.findViewById(R.id.exitYes);
        ticketConfirmButton.showIcon();
        ticketConfirmButton.setText(getString(R.string.confirm));
        // The confirm button of the dialog shows its text only, with no icon or progress
        // indicator.
        ticketConfirmButton.hideIconAndProgress();

        // Left-to-right embedding keeps the masked number in order inside right-to-left text
        String ticketDescription1 = getString(R.string.ticket_desc1) + "\u202a" + userMobileMasked + "\u202c" + getString(R.string.ticket_desc2);
        AnsarTextView cleardataTitle = dialog.findViewById(R.id.cleardataTitle);
        cleardataTitle.setText(getString(R.string.Authentication));
        AnsarTextView ticketDescTextView = dialog.findViewById(R.id.security_desc);
        ticketDescTextView.setText(ticketDescription1);
        ticketField = dialog.findViewById(R.id.mobile);
        final CircularProgress progress = dialog.findViewById(R.id.progressbar);
        progress.setVisibility(View.INVISIBLE);
        final AnsarTextView countDownText = dialog.findViewById(R.id.count_down_text);
        final AnsarTextView countDownLabel = dialog.findViewById(R.id.count_down_label);
        countDownText.setText("00:00");
        countDownLabel.setText(getString(R.string.get_ticket));
        countDownText.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
        countDownLabel.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.gray2));
        // Single-element arrays let the timer and click listeners change the counter and the
        // expiry flag, since captured locals must be effectively final.
        final int[] ticks = new int[]{59};
        final boolean[] expired = new boolean[]{false};
        // Runs for 59000 ms with 1000 ms ticks. CountDownTimer calls onTick right after start, and
        // ticks is decremented before it is formatted, so the display begins at 00:58 and counts
        // down from there.
        final CountDownTimer countDown = new CountDownTimer(59000, 1000) {
            public void onTick(long millisUntilFinished) {
                ticks[0]--;
                // Only seconds are counted, so the text is a fixed "00:" followed by ticks padded
                // by AppUtils.padTwoDigits.
                String timeLeft = String.format(Locale.US, "%s%s", "00:", AppUtils.padTwoDigits(ticks[0]));
                countDownText.setText(timeLeft);
                AppUtils.logDebug(timeLeft);
            }

            // Expiry unlocks the resend label and swaps the colours so the label looks active and
            // the timer looks inactive.
            public void onFinish() {
                expired[0] = true;
                countDownText.setText("00:00");
                countDownText.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.gray2));
                countDownLabel.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
            }
        }.start();

        // Resend works only after the countdown has expired. On success it resets ticks to 59,
        // restarts the same timer and locks the label again. On failure it restores the label in
        // its expired state so the user can try again.
        countDownLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!expired[0]) return;
                progress.setVisibility(View.VISIBLE);
                countDownLabel.setVisibility(View.INVISIBLE);
                TaskRunner.runInBackground(new BackgroundTask() {
                    @Override
                    public void run() {
                        try {
                            BankService.getInstance(getActivity()).sendSecurityTicket();
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.showMessageRes(getActivity(), R.string.success_sent_security_ticket, Toast.LENGTH_SHORT);
                                    ticks[0] = 59;
                                    countDown.start();
                                    expired[0] = false;
                                    progress.setVisibility(View.INVISIBLE);
                                    countDownLabel.setVisibility(View.VISIBLE);
                                    countDownText.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
                                    countDownLabel.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.gray2));
                                }
                            });
                        } catch (final ServiceException ex) {
                            AppUtils.logException(ex);
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.showMessage(getActivity(), ex.getMessage(), Toast.LENGTH_LONG);
                                    confirmButton.showIcon();
                                    progress.setVisibility(View.INVISIBLE);
                                    countDownLabel.setVisibility(View.VISIBLE);
                                    countDownText.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.gray2));
                                    countDownLabel.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));

                                }
                            });
                        }
                    }
                });
            }
        });

        ticketField.setHint(getString(R.string.security_ticket));
        ticketField.setInfoVisible(false);
        // Seven characters is the upper bound that the confirm handler also checks.
        ticketField.setMax(7);
        ticketField.setIcon(R.drawable.activation);
        ticketField.setText("");
        ticketField.setInputType(InputType.TYPE_CLASS_NUMBER);
        ticketField.setContextDisabled(false);
        // Accepts tickets of 4 to 7 characters: "123" is rejected as invalid and "12345" is sent.
        // The timer is cancelled and the dialog dismissed before the transfer starts, so no
        // further ticks touch the views of the closed dialog.
        ticketConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ticketConfirmButton.isEnabled()) return;
                String enteredText = ticketField.getText();
                if (enteredText.length() == 0) {
                    ticketField.setError(getString(R.string.error_empty));
                    return;
                }
                if (enteredText.length() < 4 || enteredText.length() > 7) {
                    ticketField.setError(getString(R.string.error_invalid_validation_code));
                    return;
                }
                ticketConfirmButton.showLoadingKeepText();
                confirmButton.showLoadingKeepText();
                countDown.cancel();
                dialog.dismiss();
                executeTransfer(depositSource, depositDest, depositDestTitle, mobileDest, enteredText);
            }
        });
        AnsarButton exitNo = dialog.findViewById(R.id.exitNo);
        exitNo.setBackground(R.attr.background_rect11);
        exitNo.setText(getString(R.string.cancel));
        // Cancelling stops the timer and restores the loading buttons of both the form and the
        // confirmation dialog, so the user can submit again.
        exitNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countDown.cancel();
                confirmButton.showIcon();
                submitButton.showIcon();
                returnButton.setEnabled(true);
                dialog.dismiss();
            }
        });
    }

    /**
     * Fetches the normal-transfer constraint as a string, parses it as a double and truncates it
     * to int, so "5000000.0" becomes 5000000. Both success and ServiceException continue to
     * showConfirmDialog. After a failure minTicketAmount keeps its old value, so the next confirm
     * tries the fetch again.
     */
    private void fetchMinTicketAmount() {
        TaskRunner.runInBackground(new BackgroundTask() {
            @Override
            public void run() {
                try {
                    String minTicketAmountStr;
                    minTicketAmountStr = BankService.getInstance(getActivity()).getTransferConstraint(TransferConstranitInfoType.NormalTransfer.name());
                    AppUtils.logDebug("minTicketToOthersAmount s = " + minTicketAmountStr);
                    minTicketAmount = (int) Double.parseDouble(minTicketAmountStr);
                    AppUtils.logDebug("minTicketToOthersAmount = " + minTicketAmount);
                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.logDebug("minTicketToOthersAmount = " + minTicketAmount);
                            showConfirmDialog();
                        }
                    });
                } catch (final ServiceException ex) {
                    AppUtils.logException(ex);
                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showMessage(getActivity(), ex.getMessage(), Toast.LENGTH_LONG);
                            showConfirmDialog();
                        }
                    });
                }
            }
        });
    }

    /**
     * Works out the destination for the selected type, looks up the owner's name in the
     * background, and then builds the confirmation dialog on the UI thread. If the name lookup
     * fails, only an error message is shown and the confirm button is reset.
     */
    private void showConfirmDialog() {
        TaskRunner.runInBackground(new BackgroundTask() {
            @Override
            public void run() {
                final String destDeposit;
                final String mobileDest;
                // toMe takes the number from the destination spinner and toOthers the typed value;
                // the mobile type leaves destDeposit null. That null is what later makes
                // executeTransfer choose the mobile transfer.
                if (transferTypeGroup.getCheckedRadioButtonId() == R.id.toMe) {
                    DepositRoom d = (DepositRoom) destDepositSpinner.getSelectedItem();
                    destDeposit = d.getNumber();
                    mobileDest = null;
                } else if (transferTypeGroup.getCheckedRadioButtonId() == R.id.toOthers) {
                    destDeposit = depositDestField.getValue();
                    mobileDest = null;
                } else {
                    destDeposit = null;
                    mobileDest = mobileDestField.getText();
                }
                try {
                    // The deposit owner is looked up when a deposit number is known, and otherwise
                    // the owner of the mobile number.
                    final String name = destDeposit != null ? BankService.getInstance(getActivity()).getDepositOwnerName(destDeposit) : BankService.getInstance(getActivity()).getMobileOwnerName("", mobileDest);
                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            confirmButton.showIcon();
                            confirmDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_confirm_with_name, false);
                            final AnsarTextView fromNameTextView = confirmDialog.findViewById(R.id.fromTextView);
                            final AnsarTextView toNameEditText = confirmDialog.findViewById(R.id.toTextView);
                            final AnsarTextView toDestinationEditText = confirmDialog.findViewById(R.id.toNameTextView);
                            final AnsarTextView amountTextView_dialog = confirmDialog.findViewById(R.id.amount);
                            DepositRoom selected = (DepositRoom) depositSpinner.getSelectedItem();
                            final AnsarTextView saveCardText = confirmDialog.findViewById(R.id.save_card);
                            final LinearLayout saveCardLayout = confirmDialog.findViewById(R.id.saveCardLayout);
                            final CheckBox checkBox = confirmDialog.findViewById(R.id.checkBox);
                            checkBox.setChecked(false);
                            // The checkbox state is toggled through a click on its whole layout
                            // rather than on the box itself.
                            final boolean[] checked = new boolean[]{false};
                            saveCardLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    checked[0] = !checked[0];
                                    checkBox.setChecked(checked[0]);
                                }
                            });
                            saveCardLayout.setVisibility(View.GONE);
                            saveCardText.setText(R.string.add_to_favs);
                            // The submit handler reads the source number and recipient name back
                            // from these text views, so what is shown here is exactly what is sent
                            // as depositSource and depositDestTitle.
                            fromNameTextView.setText(selected.getNumber());
                            toNameEditText.setText(destDeposit != null ? destDeposit : mobileDest);
                            toDestinationEditText.setText(name);
                            recipientName = name;
                            amountTextView_dialog.setText(amountField.getText() + " " + getString(R.string.rial));
                            // returnButton and submitButton are assigned here and used later by
                            // the failure and cancel paths of the transfer and ticket flows.
                            returnButton = confirmDialog.findViewById(R.id.returnButton);
                            returnButton.setBackground(R.attr.background_rect11);
                            returnButton.setText(getString(R.string.cancel));
                            returnButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmDialog.dismiss();
                                    confirmButton.showIcon();
                                }
                            });
                            submitButton = confirmDialog.findViewById(R.id.submitButton);
                            submitButton.setIcon(R.drawable.confirm);
                            submitButton.setText(getString(R.string.confirm));
                            submitButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!submitButton.isEnabled()) return;
                                    submitButton.showLoadingKeepText();
                                    // Own-deposit transfers bypass verifyAndTransfer and therefore
                                    // never ask for a security ticket.
                                    if (transferTypeGroup.getCheckedRadioButtonId() != R.id.toMe) {
                                        verifyAndTransfer(fromNameTextView.getText().toString(), destDeposit, toDestinationEditText.getText().toString(), mobileDest);
                                    } else {
                                        executeTransfer(fromNameTextView.getText().toString(), destDeposit, toDestinationEditText.getText().toString(),
                                                mobileDest, null);
                                    }
                                }
                            });
                        }
                    });
                } catch (final ServiceException ex) {
                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            confirmButton.showIcon();
                            AppUtils.showMessage(getActivity(), ex.getMessage(), Toast.LENGTH_LONG);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onRefresh() {
    }

    /**
     * Registers the listener that showSecurityTicketDialog notifies when it asks for an SMS code.
     */
    public void setSmsListener(SmsCodeListener listener) {
        smsListener = listener;
    }

    /**
     * Fills the ticket input of the current ticket dialog. ticketField is null until
     * showSecurityTicketDialog has run, so this must be called only after that dialog has opened.
     */
    public void setTicketCode(String code) {
        assert (ticketField != null);
        ticketField.setText(code);
    }

    /**
     * Opens the phone-number picker with request code 1000, which onActivityResult matches.
     * Nothing is launched if no activity can handle the intent.
     */
    public void pickContact() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(intent, 1000);
        }
    }

    /**
     * Reads only the first row's phone number and strips every non-digit. A "989" prefix becomes
     * "09": "+98 912 123 4567" becomes "989121234567" and then "09121234567", which is accepted at
     * 11 digits. A number with any other prefix, or one that ends up with a length other than 11
     * such as "0912123", shows an error and clears the field.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getData() != null) {
                    Uri result = data.getData();
                    String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};
                    Cursor cursor = getActivity().getContentResolver().query(result, projection, null, null, null);
                    try {
                    if (cursor != null && cursor.moveToFirst()) {
                        int numberIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        String mobileNumber = cursor.getString(numberIdx).replaceAll("[^\\d]", "");
                        if (mobileNumber.startsWith("09") || mobileNumber.startsWith("989")) {
                            if (mobileNumber.startsWith("989")) {
                                mobileNumber = "09" + mobileNumber.substring(3);
                            }
                            if (mobileNumber.length() == 11) {
                                mobileDestField.setText(mobileNumber);
                            } else {
                                AppUtils.showMessageRes(getActivity(), R.string.error_mobile_num, Toast.LENGTH_LONG);
                                mobileDestField.setText("");
                            }
                        } else {
                            AppUtils.showMessageRes(getActivity(), R.string.error_mobile_num, Toast.LENGTH_LONG);
                            mobileDestField.setText("");
                        }
                    }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }
        }
    }
}
