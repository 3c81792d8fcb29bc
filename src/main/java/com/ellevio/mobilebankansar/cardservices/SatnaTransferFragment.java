/*
 * Collects and sends a transfer from one of the user's chosen deposits to a destination IBAN
 * entered in the shaba field, with an optional lookup of the IBAN's owners. The confirm button
 * checks the form, fetches the ticket limit on first use, and opens a summary dialog. The
 * summary's submit sends the transfer directly for amounts below that limit; otherwise it has an
 * SMS security ticket sent and opens a ticket dialog. Either path ends in submitTransfer, which
 * shows a report dialog and clears the form. Service calls run through TaskRunner background tasks
 * and post results back with runOnUiThread. setReasons must be called after onCreateView, because
 * submitTransfer reads the selected reason.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import android.widget.ListView;
import android.widget.Toast;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.DepositArrayAdapter;
import com.ellevio.mobilebankansar.adapter.IbanAdapter;
import com.ellevio.mobilebankansar.adapter.RtgsAndAchReasonAdapter;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.callback.CallbackRegistrar;
import com.ellevio.mobilebankansar.callback.DoneCallback;
import com.ellevio.mobilebankansar.callback.Refreshable;
import com.ellevio.mobilebankansar.callback.SmsCodeListener;
import com.ellevio.mobilebankansar.model.IbanInfo;
import com.ellevio.mobilebankansar.model.RtgsAndAchReasonBean;
import com.ellevio.mobilebankansar.model.SMSCodeTransactionType;
import com.ellevio.mobilebankansar.model.SMSCodeType;
import com.ellevio.mobilebankansar.model.TransferConstranitInfoType;
import com.ellevio.mobilebankansar.model.room.ContactDetailRoom;
import com.ellevio.mobilebankansar.model.room.DepositRoom;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarShabaFavoriteEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.CircularProgress;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holds form views and dialog widgets as fields so background callbacks and later dialogs can
 * reach them. All view fields stay null until onCreateView runs.
 */
public final class SatnaTransferFragment extends MainBaseFragment implements Refreshable {

    private AnsarSpinnerView depositSpinner;
    private AnsarShabaFavoriteEditTextView shabaEdit;
    private AnsarEditTextView nameEdit;
    private AnsarEditTextView familyEdit;
    private AnsarEditTextView payIdEdit;
    private AnsarEditTextView phoneEdit;
    private AnsarEditTextView amountEdit;
    private AnsarButton confirmButton;
    private AnsarButton verifyButton;
    private AnsarSpinnerView reasonSpinner;
    /**
     * Read only when saving the destination as a new contact in submitTransfer. The method
     * parameters of the same name shadow it everywhere else.
     */
    private String sourceNumber = "";
    /**
     * Doubles as a "not loaded yet" marker: while it is 1 or less, each confirm click fetches it
     * again before showing the summary. Once loaded, amounts at or above it need a security
     * ticket.
     */
    private int minTicketAmount = 1;
    /**
     * Told each time the ticket dialog opens, so whatever listens can supply the code through
     * setTicketCode.
     */
    private SmsCodeListener smsListener;
    /**
     * Assigned each time showConfirmDialog builds the summary dialog. Later callbacks use them to
     * restore icons and re-enable cancel, so they are null until that dialog has been built once.
     */
    private AnsarButton submitButton = null, cancelButton = null;
    /**
     * Kept so a successful transfer can dismiss the summary dialog from the UI-thread callback.
     */
    private Dialog confirmDialog = null;
    /**
     * Points at the input of the most recent ticket dialog. It is not cleared when that dialog
     * closes.
     */
    private AnsarEditTextView ticketInput = null;
    private AnsarButton ticketButton = null;

    /**
     * The listener receives an SMS-code request whenever showSecurityTicketDialog runs.
     */
    public void setSmsListener(SmsCodeListener smsListener) {
        this.smsListener = smsListener;
    }

    /**
     * Fills the ticket field of the last ticket dialog built. Before showSecurityTicketDialog has
     * run, ticketInput is still null.
     */
    public void setTicketCode(final String ticket) {
        assert ticketInput != null;
        ticketInput.setText(ticket);
    }

    /**
     * Uses reasonSpinner, which onCreateView assigns, so it must come after the view exists.
     * Preselecting the first entry means submitTransfer has a reason to read unless the list is
     * empty.
     */
    public void setReasons(ArrayList<RtgsAndAchReasonBean> reasons) {
        AppUtils.logDebug("setReasons2");
        RtgsAndAchReasonAdapter reasonAdapter = new RtgsAndAchReasonAdapter(getActivity(), R.layout.row_spinner, reasons);
        reasonSpinner.setAdapter(reasonAdapter);
        reasonSpinner.setSelection(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedState) {
        View v = inflater.inflate(R.layout.fragment_transfer_satna, container, false);
        depositSpinner = v.findViewById(R.id.deposit_spinner);
        shabaEdit = v.findViewById(R.id.shaba);
        nameEdit = v.findViewById(R.id.name);
        familyEdit = v.findViewById(R.id.family);
        payIdEdit = v.findViewById(R.id.payid);
        phoneEdit = v.findViewById(R.id.phone);
        amountEdit = v.findViewById(R.id.amount);
        confirmButton = v.findViewById(R.id.button);
        verifyButton = v.findViewById(R.id.verify);
        reasonSpinner = v.findViewById(R.id.transaction_reason_spinner);

        depositSpinner.setIcon(R.drawable.deposit_detail_number);
        depositSpinner.setText(getString(R.string.from_deposit));
        depositSpinner.enableInfo();
        shabaEdit.setIcon(R.drawable.deposit_detail_shaba);
        shabaEdit.setText(getString(R.string.dest_shaba));
        nameEdit.setIcon(R.drawable.deposit_detail_owner);
        nameEdit.setHint(getString(R.string.name));
        familyEdit.setIcon(R.drawable.deposit_detail_owner);
        familyEdit.setHint(getString(R.string.family));
        phoneEdit.setIcon(R.drawable.phone);
        phoneEdit.setHint(getString(R.string.mobile_number));
        // Limits the phone to 11 characters and prefills "09" with the cursor at the end. This
        // matches the confirm check, which wants at least 11 characters starting with "09".
        phoneEdit.setMax(11);
        phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneEdit.setText("09");
        phoneEdit.enableMobileInput();
        phoneEdit.setSelection(phoneEdit.getText().length());
        payIdEdit.setIcon(R.drawable.shaba_payid);
        payIdEdit.setHint(getString(R.string.shaba_payid));
        payIdEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        amountEdit.setIcon(R.drawable.amount);
        amountEdit.setHint(getString(R.string.amount));
        amountEdit.enableAmountInput();
        amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The amount is shown in grouped form, so later code strips commas before parsing it.
        amountEdit.setHumanReadable(true);
        confirmButton.setIcon(R.drawable.confirm);
        confirmButton.setText(getString(R.string.confirm_destination));
        verifyButton.setIcon(R.drawable.confirm);
        verifyButton.setText(getString(R.string.confirm_sheba));
        reasonSpinner.setText(getString(R.string.transactionReason));
        reasonSpinner.setIcon(R.drawable.shaba_payid);
        // Runs the checks in a fixed order, and each failure sets one error and returns. Only the
        // first problem is shown, and nothing is sent until all checks pass.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!confirmButton.isEnabled())
                    return;
                if (shabaEdit.getValue() == null || shabaEdit.getValue().length() == 0) {
                    shabaEdit.setError(getString(R.string.error_empty));
                    return;
                }
                // A true result from AppUtils.isSheba stops confirmation with the
                // error_sheba_for_ansar message. Only values it rejects can continue.
                if (AppUtils.isSheba(shabaEdit.getValue())) {
                    shabaEdit.setError(getString(R.string.error_sheba_for_ansar));
                    return;
                }
                if (amountEdit.getText().length() <= 0) {
                    amountEdit.setError(getString(R.string.error_empty));
                    return;
                }
                if (nameEdit.getText().length() <= 0) {
                    nameEdit.setError(getString(R.string.error_empty));
                    return;
                }
                if (familyEdit.getText().length() <= 0) {
                    familyEdit.setError(getString(R.string.error_empty));
                    return;
                }
                String phone = phoneEdit.getText();
                if (phone.length() < 11) {
                    phoneEdit.setError(getString(R.string.error_mobile_num));
                    return;
                }
                if (!phone.startsWith("09")) {
                    phoneEdit.setError(getString(R.string.error_mobile_num));
                    return;
                }
                // Removes commas and then any non-digit before parsing. For example, "200,000,000"
                // becomes 200000000. If parsing fails, the exception is logged and amountLong
                // stays 0, so the minimum check below rejects it.
                String amount = amountEdit.getText().replaceAll(",", "");
                amount = amount.replaceAll("[^\\d]", "");
                long amountLong = 0;
                try {
                    amountLong = Long.parseLong(amount);
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
                // Amounts under 150000000 are refused. For example, 100,000,000 shows
                // error_satna_paya_amount, while 150,000,000 passes.
                if (amountLong < 150000000) {
                    amountEdit.setError(getString(R.string.error_satna_paya_amount));
                    return;
                }

                // A deposit must be selected, because the balance check and the summary dialog
                // both cast the selected item to DepositRoom.
                if (depositSpinner.getSelectedItem() == null) {
                    AppUtils.showMessageRes(getActivity(), R.string.deposit_select, Toast.LENGTH_LONG);
                    return;
                }
                // Any exception in this block is only logged, and confirmation goes on without the
                // balance check. An unparsable balance or amount leads there.
                try {
                    // Turns a balance such as "1,250,000.50" into 1250000 by cutting at the first
                    // '.' and removing commas. The amount is read again with only commas removed,
                    // then both are compared as longs.
                    String balance = ((DepositRoom) depositSpinner.getSelectedItem()).getAvailableBalance();
                    int index = balance.indexOf(".");
                    // A '.' at index 0 is left in place, because the check needs index > 0.
                    if (index > 0)
                        balance = balance.substring(0, index);
                    balance = balance.replaceAll(",", "");
                    amount = amountEdit.getText().replaceAll(",", "");
                    if (Long.parseLong(balance) < Long.parseLong(amount)) {
                        amountEdit.setError(getString(R.string.amount_not_available));
                        return;
                    }
                } catch (Exception exception) {
                    AppUtils.logException(exception);
                }
                // The button stays in its loading state until a later dialog action or callback
                // calls showIcon on it.
                confirmButton.showLoadingKeepText();
                // The ticket limit is fetched once before the first confirmation
                if (minTicketAmount <= 1)
                    loadMinTicketAmount();
                else
                    showConfirmDialog();
            }
        });
        // Looks up the entered IBAN on a background thread and shows a dialog listing the names
        // the service returns. The first name pair also fills the name and family fields.
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                if (!verifyButton.isEnabled())
                    return;
                if (shabaEdit.getValue() == null || shabaEdit.getValue().length() == 0) {
                    shabaEdit.setError(getString(R.string.error_empty));
                    return;
                }
                AppUtils.logDebug("shaba = " + shabaEdit.getValue());
                verifyButton.showLoadingKeepText();
                TaskRunner.execute(new BackgroundTask() {
                    @Override
                    public void run() {
                        try {
                            // With no activity attached, the task ends without a service call or
                            // any UI update.
                            if (getActivity() == null)
                                return;
                            BankService service = BankService.getService(getActivity());
                            // As this code reads the array, index 2 is the "from" text and
                            // elements from index 3 onward come in pairs. Each pair becomes an
                            // IbanInfo, and the first pair (indexes 3 and 4) also fills name and
                            // family.
                            final String[] params = service.getIbanDetails(shabaEdit.getValue());
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_confirm_iban, false);
                                    AnsarTextView fromTextView = dialog.findViewById(R.id.fromTextView);
                                    ListView listView = dialog.findViewById(R.id.listview);
                                    fromTextView.setText(params[2]);
                                    ArrayList<IbanInfo> ibans = new ArrayList<>();
                                    for (int i = 3; i < params.length; i += 2) {
                                        ibans.add(new IbanInfo(params[i], params[i + 1]));
                                    }
                                    nameEdit.setText(params[3]);
                                    familyEdit.setText(params[4]);
                                    IbanAdapter adapter = new IbanAdapter(getActivity(), R.layout.row_iban, ibans, listView);
                                    listView.setAdapter(adapter);
                                    AnsarButton returnButton = dialog.findViewById(R.id.returnButton);
                                    returnButton.setBackground(R.attr.background_rect11);
                                    returnButton.setText(getString(R.string.confirm));
                                    returnButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Closing the dialog also puts the verify button back
                                            // from loading to its icon.
                                            AppUtils.dismissDialog(getActivity());
                                            verifyButton.showIcon();
                                        }
                                    });
                                }
                            });
                        } catch (final ServiceException exception) {
                            // Only ServiceException is handled here. Its message is shown and the
                            // verify button is restored.
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.showMessage(getActivity(), exception.getMessage(), Toast.LENGTH_LONG);
                                    verifyButton.showIcon();
                                }
                            });

                        }
                    }
                });
            }
        });
        onRefresh();
        return v;
    }

    @Override
    public void onRefresh() {
        if (depositSpinner.getSpinner().getAdapter() != null)
            return;

        List<DepositRoom> deposits = HamrahBankAnsarApplication.getInstance().getDatabase().depositDao().selectChosen();

        // With no chosen deposits, offers to open the deposits screen. The empty adapter is still
        // set below, so the early return above keeps this prompt from showing on every refresh.
        if (deposits.size() == 0 && getActivity() != null)
            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                @Override
                public void run() {
                    final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);
                    AnsarTextView title = (AnsarTextView) dialog.findViewById(R.id.delete_title);title.setText(getString(R.string.no_deposit_title));
                    AnsarTextView desc = (AnsarTextView) dialog.findViewById(R.id.delete_desc);
                    desc.setText(getString(R.string.deposit_select));
                    AnsarTextView yes = (AnsarTextView) dialog.findViewById(R.id.yes);
                    yes.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.green2));
                    AnsarTextView no = (AnsarTextView) dialog.findViewById(R.id.no);
                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppUtils.dismissDialog(getActivity());
                            // Yes closes the prompt and opens DepositsFragment with a "position"
                            // argument of 2.
                            DepositsFragment depositsFragment = new DepositsFragment();
                            Bundle bundle = new Bundle();
                            bundle.putInt("position", 2);
                            depositsFragment.setArguments(bundle);
                            showFragment(depositsFragment, getString(R.string.deposits));
                        }
                    });
                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppUtils.dismissDialog(getActivity());
                        }
                    });
                }
            });

        // The adapter is installed even when the list is empty. Selection is made only when there
        // is at least one row.
        DepositArrayAdapter depositAdapter = new DepositArrayAdapter(getActivity(), R.layout.row_spinner, deposits, null);
        depositSpinner.setAdapter(depositAdapter);
        if (depositAdapter.getCount() > 0)
            depositSpinner.setSelection(0);
        // Each selection saves the chosen deposit through the service in the background. On
        // success it shows that deposit's available balance as the spinner's info line. On failure
        // it logs the error and shows the service message.
        depositSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                final DepositRoom deposit = (DepositRoom) adapterView.getItemAtPosition(i);
                TaskRunner.executeInBackground(new BackgroundTask() {
                    @Override
                    public void run() {
                        try {
                            BankService service = BankService.getService(getActivity());
                            service.saveDepositSelection(deposit);
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    // Builds the info text as a label, the available balance
                                    // string as stored, and the rial unit word.
                                    String info = "موجودی قابل برداشت: " + deposit.getAvailableBalance();
                                    info += " ریال";
                                    depositSpinner.setInfo(info);
                                }
                            });
                        } catch (final ServiceException e) {
                            AppUtils.logException(e);
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Fetches the ticket limit for the Rtgs constraint type on a background thread. The text is
     * parsed as a double and truncated to int: "500000000.0" gives 500000000, and a value beyond
     * the int range saturates at Integer.MAX_VALUE. On a ServiceException the previous value
     * stays, so a first-time failure leaves 1 and every amount then needs a ticket. Both paths go
     * on to the summary dialog.
     */
    private void loadMinTicketAmount() {
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public void run() {
                try {
                    BankService service = BankService.getService(getActivity());
                    String s = service.getMinTicketAmount(TransferConstranitInfoType.Rtgs.name());
                    AppUtils.logDebug("minTicketToOthersAmount s = " + s);
                    minTicketAmount = (int) Double.parseDouble(s);
                    AppUtils.logDebug("minTicketToOthersAmount = " + minTicketAmount);

                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.logDebug("minTicketToOthersAmount = " + minTicketAmount);
                            showConfirmDialog();
                        }
                    });
                } catch (final ServiceException exception) {
                    AppUtils.logException(exception);
                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showMessage(getActivity(), exception.getMessage(), Toast.LENGTH_LONG);
                            showConfirmDialog();
                        }
                    });
                }
            }
        });
    }

    /**
     * Asks the SMS listener for a code, then builds a non-cancelable ticket dialog. The dialog
     * shows the masked user mobile and a 59-second countdown before a resend is allowed. A ticket
     * of 4 to 7 characters is passed to submitTransfer with the summary's source, IBAN and amount.
     */
    private void showSecurityTicketDialog(final String sourceNumber, final String shaba, final String amount) {
        if (smsListener != null)
            smsListener.onSmsCodeRequested(SMSCodeType.SMS_SECURITY_TICKET, SMSCodeTransactionType.SATNA);
        final Dialog dialog = AppUtils.createAndShowDialog(getActivity(), R.layout.dialog_security_ticket, false, false);
        String mobile;
        try {
            BankService service = BankService.getService(getActivity());
            mobile = service.getMobileNumber();
            // Turns a leading country code into a local form. For example, "989121234567" becomes
            // "09121234567", because replaceFirst hits the prefix that startsWith just matched.
            if (mobile.startsWith("98"))
                mobile = mobile.replaceFirst("98", "0");
        } catch (ServiceException e) {
            AppUtils.logException(e);
            mobile = "";
        }
        String mobileMasked;
        try {
            // If masking fails, the description shows an empty number rather than aborting the
            // dialog.
            mobileMasked = AppUtils.maskMiddle(mobile);
        } catch (Exception e) {
            AppUtils.logException(e);
            mobileMasked = "";
        }

        ticketButton = dialog.findViewById(R.id.exitYes);
        ticketButton.showIcon();
        ticketButton.setText(getString(R.string.confirm));
        ticketButton.hideIconAndProgress();
        String desc;
        desc = getString(R.string.ticket_desc1);
        // Left-to-right embedding keeps the phone number readable inside RTL text
        desc += "\u202a" + mobileMasked + "\u202c";
        desc += getString(R.string.ticket_desc2);
        AnsarTextView cleardataTitle = dialog.findViewById(R.id.cleardataTitle);
        cleardataTitle.setText(getString(R.string.Authentication));
        AnsarTextView securityDescTextView = dialog.findViewById(R.id.security_desc);
        securityDescTextView.setText(desc);
        ticketInput = dialog.findViewById(R.id.mobile);
        final CircularProgress progressbar = dialog.findViewById(R.id.progressbar);
        progressbar.setVisibility(View.INVISIBLE);
        final AnsarTextView countDownText = dialog.findViewById(R.id.count_down_text);
        final AnsarTextView countDownLabel = dialog.findViewById(R.id.count_down_label);
        countDownText.setText("00:00");
        countDownLabel.setText(getString(R.string.get_ticket));
        countDownText.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
        countDownLabel.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.gray2));
        // One-element arrays give the timer and the click handlers shared mutable state, because
        // anonymous classes can only capture effectively final locals.
        final boolean[] ended = {false};
        final int[] secondsRef = {59};
        // The shown seconds come from secondsRef, not from the millis argument, so the display
        // counts how many ticks actually fired. onFinish always forces "00:00" and unlocks resend.
        final CountDownTimer countDown = new CountDownTimer(59000, 1000) {
            @Override
            public void onTick(long l) {
                secondsRef[0]--;
                String timeStr = String.format(Locale.US, "%s%s", "00:", AppUtils.padTwoDigits(secondsRef[0]));
                countDownText.setText(timeStr);
                AppUtils.logDebug(timeStr);
            }

            @Override
            public void onFinish() {
                countDownText.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.gray2));
                countDownLabel.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
                ended[0] = true;
                countDownText.setText("00:00");
            }
        };
        countDown.start();

        // Resend works only after the countdown has ended. It shows the spinner in place of the
        // label and asks the service to send a new ticket.
        countDownLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ended[0])
                    return;
                progressbar.setVisibility(View.VISIBLE);
                countDownLabel.setVisibility(View.INVISIBLE);
                TaskRunner.execute(new BackgroundTask() {
                    @Override
                    public void run() {
                        try {
                            BankService service = BankService.getService(getActivity());
                            service.sendSecurityTicket();
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.showMessageRes(getActivity(), R.string.success_sent_security_ticket, Toast.LENGTH_SHORT);
                                    // Resets the counter before restarting the timer, so the next
                                    // ticks count down from 59 again. The resend is locked until
                                    // it finishes.
                                    secondsRef[0] = 59;
                                    countDown.start();
                                    ended[0] = false;
                                    progressbar.setVisibility(View.INVISIBLE);
                                    countDownLabel.setVisibility(View.VISIBLE);
                                    countDownText.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
                                    countDownLabel.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.gray2));
                                }
                            });
                        } catch (final ServiceException exception) {
                            AppUtils.logException(exception);
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.showMessage(getActivity(), exception.getMessage(), Toast.LENGTH_LONG);
                                    // On failure, ended stays true, so the label can be tapped
                                    // again at once. The main confirm button is also put back to
                                    // its icon.
                                    confirmButton.showIcon();
                                    progressbar.setVisibility(View.INVISIBLE);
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
        ticketInput.setHint(getString(R.string.security_ticket));
        ticketInput.setInfoVisible(false);
        // The 7-character limit matches the 4–7 length accepted below.
        ticketInput.setMax(7);
        ticketInput.setIcon(R.drawable.activation);
        ticketInput.setText("");
        ticketInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        ticketInput.setContextDisabled(false);
        ticketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ticketButton.isEnabled())
                    return;
                final String ticket = ticketInput.getText();
                if (ticket.length() == 0) {
                    ticketInput.setError(getString(R.string.error_empty));
                    return;
                }
                // "12345" is accepted, while "123" or an 8-character value shows the validation
                // error. An accepted code stops the timer and starts the transfer, and the dialog
                // closes without waiting for the result.
                if (ticket.length() >= 4 && ticket.length() <= 7) {
                    ticketButton.showLoadingKeepText();
                    confirmButton.showLoadingKeepText();
                    countDown.cancel();
                    submitTransfer(sourceNumber, shaba, amount, ticket);

                    dialog.dismiss();
                } else {
                    ticketInput.setError(getString(R.string.error_invalid_validation_code));
                    return;
                }
            }
        });

        AnsarButton exitNo = dialog.findViewById(R.id.exitNo);
        exitNo.setBackground(R.attr.background_rect11);
        exitNo.setText(getString(R.string.cancel));
        exitNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel stops the timer and restores the confirm and submit buttons. The summary
                // dialog stays open for another try.
                countDown.cancel();
                confirmButton.showIcon();
                submitButton.showIcon();
                dialog.dismiss();
            }
        });
    }

    /**
     * Rebuilds the summary dialog from the current form each time and replaces confirmDialog,
     * cancelButton and submitButton. The save-to-favorites row is unchecked and hidden. The bank
     * is derived from the IBAN text, and when AppUtils finds no name it shows the unknown label
     * and leaves the logo unset. It assumes a deposit is selected, which the confirm click has
     * checked.
     */
    private void showConfirmDialog() {
        confirmDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_confirm_with_bank, false);
        AnsarTextView fromTextView = confirmDialog.findViewById(R.id.fromTextView);
        AnsarTextView toTextView = confirmDialog.findViewById(R.id.toTextView);
        AnsarTextView toNameTextView = confirmDialog.findViewById(R.id.toNameTextView);
        AnsarTextView amountTextView = confirmDialog.findViewById(R.id.amount);
        AnsarTextView bankNameTextView = confirmDialog.findViewById(R.id.bank_name);
        ImageView bankLogo = confirmDialog.findViewById(R.id.bank_logo);
        AnsarTextView save_card = confirmDialog.findViewById(R.id.save_card);
        save_card.setText(R.string.add_to_favs);
        LinearLayout saveCardLayout = confirmDialog.findViewById(R.id.saveCardLayout);
        CheckBox saveCardCheckBox = confirmDialog.findViewById(R.id.checkBox);
        saveCardCheckBox.setChecked(false);
        saveCardLayout.setVisibility(View.GONE);
        toTextView.setText(shabaEdit.getValue());
        String bankName = AppUtils.getBankNameFromCode(shabaEdit.getValue());
        if (bankName == null)
            bankNameTextView.setText(getString(R.string.unknown));
        else {
            // Shows the bank's name after the word for bank, then looks up its logo by that name.
            bankNameTextView.setText("بانک " + bankName);
            int resId = AppUtils.getBankLogo(bankName);
            bankLogo.setImageResource(resId);
        }
        fromTextView.setText(((DepositRoom) depositSpinner.getSelectedItem()).getNumber());
        toTextView.setText(shabaEdit.getValue());
        toNameTextView.setText(nameEdit.getText() + " " + familyEdit.getText());
        amountTextView.setText(amountEdit.getText() + " " + getString(R.string.rial));
        cancelButton = confirmDialog.findViewById(R.id.returnButton);
        cancelButton.setBackground(R.attr.background_rect11);
        cancelButton.setText(getString(R.string.cancel));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the summary and takes the main confirm button out of its loading
                // state.
                confirmDialog.dismiss();
                confirmButton.showIcon();
            }
        });
        submitButton = confirmDialog.findViewById(R.id.submitButton);
        submitButton.setIcon(R.drawable.confirm);
        submitButton.setText(getString(R.string.confirm));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!submitButton.isEnabled())
                    return;
                // The loading indicator moves from the main confirm button to this submit button.
                confirmButton.showIcon();
                submitButton.showLoadingKeepText();
                // Reads the values back from the summary views. Removing non-digits from the
                // amount also drops the rial suffix, so "200,000,000 ریال" becomes "200000000", as
                // long as the unit text holds no digits.
                submitWithTicketCheck(fromTextView.getText().toString(),
                        toTextView.getText().toString(),
                        amountTextView.getText().toString()
                                .replaceAll(",", "")
                                .replaceAll("[^\\d]", "")
                );
            }
        });
    }

    /**
     * Chooses the path by comparing the amount with minTicketAmount. The amount comes from
     * amountEdit with commas removed, not from the parameter. With a limit of 500000000, an amount
     * of 200,000,000 goes straight to submitTransfer with a null ticket, while 500,000,000 first
     * has the service send a ticket and then opens the ticket dialog.
     */
    private void submitWithTicketCheck(final String sourceNumber, final String shaba, final String amount) {
        // Amounts at or above the limit need an SMS security ticket
        long amountValue = Long.parseLong(amountEdit.getText().replaceAll(",", ""));
        if (amountValue < minTicketAmount) {
            submitTransfer(sourceNumber, shaba, amount, null);
        } else {
            TaskRunner.execute(new BackgroundTask() {
                @Override
                public void run() {
                    try {
                        BankService service = BankService.getService(getActivity());
                        service.sendSecurityTicket();
                        TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.showMessageRes(getActivity(), R.string.success_sent_security_ticket, Toast.LENGTH_SHORT);
                                showSecurityTicketDialog(sourceNumber, shaba, amount);
                            }
                        });
                    } catch (final ServiceException exception) {
                        // If sending the ticket fails, the error is logged and shown, and both
                        // buttons return to their icons.
                        AppUtils.logException(exception);
                        TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.showMessage(getActivity(), exception.getMessage(), Toast.LENGTH_LONG);
                                confirmButton.showIcon();
                                submitButton.showIcon();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Sends the transfer on a background thread with the form's name, family, pay id and phone,
     * the selected reason's name and title, the ticket (null when none was needed) and a true
     * flag. Success replaces any open dialog with a report dialog and clears the form. Failure
     * shows the message and leaves the summary dialog usable.
     */
    private void submitTransfer(final String sourceNumber, final String shaba,
                                final String amount, final String ticket) {
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public void run() {
                try {
                    // Reads the reason the spinner has selected when the task runs, so setReasons
                    // must have filled it by then.
                    String reason = ((RtgsAndAchReasonBean) reasonSpinner.getSelectedItem()).getName();
                    String reasonTitle = ((RtgsAndAchReasonBean) reasonSpinner.getSelectedItem()).getTitle();
                    BankService service = BankService.getService(getActivity());
                    final Pair pair = service
                            .sendSatnaTransfer(sourceNumber, shaba,
                                    nameEdit.getText(), familyEdit.getText(),
                                    payIdEdit.getText(), amount, phoneEdit.getText(), true, ticket, reason, reasonTitle);
                    // Saving the destination is offered only when hasContactDetail returns false
                    // for the current IBAN. This is worked out before switching back to the UI
                    // thread.
                    final boolean allowSave = !hasContactDetail(shabaEdit.getValue());
                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.dismissDialog(getActivity());
                            final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report_with_contact, true);
                            AppUtils.setupSaveContactDialog(getActivity(), dialog,
                                    (List) pair.second, allowSave, new CallbackRegistrar() {
                                        @Override
                                        public void onRegister(DoneCallback doneCallback) {
                                            // Registering creates a new IBAN contact with the
                                            // fragment's sourceNumber field. Unregistering
                                            // attaches the IBAN to an existing contact. Both
                                            // refresh the IBAN field's favorites when done.
                                            addNewContact(SatnaTransferFragment.this.sourceNumber, ContactDetailRoom.ContactDetailType.IBAN.name(), shaba,
                                                    doneCallback, new DoneCallback() {
                                                        @Override
                                                        public void onDone() {
                                                            shabaEdit.refreshFavorites();
                                                        }
                                                    });
                                        }

                                        @Override
                                        public void onUnregister(DoneCallback doneCallback) {
                                            attachDetailToContact(
                                                    ContactDetailRoom.ContactDetailType.IBAN.name(), shaba,
                                                    doneCallback, new DoneCallback() {
                                                        @Override
                                                        public void onDone() {
                                                            shabaEdit.refreshFavorites();
                                                        }
                                                    });
                                        }
                                    });
                            // Back closes this dialog and any dialog AppUtils tracks. Returning
                            // true consumes every key, so no other key reaches the dialog.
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
                            // Clears the destination and form fields after a successful send.
                            // Phone becomes empty rather than the "09" prefill set in
                            // onCreateView.
                            shabaEdit.setSelection("");
                            payIdEdit.setText("");
                            nameEdit.setText("");
                            familyEdit.setText("");
                            phoneEdit.setText("");
                            if (confirmDialog != null) confirmDialog.dismiss();
                            confirmButton.showIcon();
                            amountEdit.setText("");
                        }
                    });
                } catch (final ServiceException exception) {
                    // The summary dialog stays open: its submit button is restored and cancel is
                    // enabled, so the user can retry or back out.
                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showMessage(getActivity(), exception.getMessage(), Toast.LENGTH_LONG);
                            submitButton.showIcon();
                            cancelButton.setEnabled(true);
                        }
                    });
                }
            }
        });

    }
}
