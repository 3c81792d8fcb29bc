/*
 * Builds a form for scheduling a recurring transfer from one of the user's chosen deposits to
 * another deposit, sends it to the bank service, and previews the dates on which the transfer will
 * run. The confirm button validates the form, may first fetch the amount above which a security
 * ticket is required, then opens a detail dialog whose submit button sends the request. Transfers
 * to the user's own deposits go straight to executeTransfer; other transfers pass through
 * submitTransfer, which may ask for an SMS security ticket in a dialog with a resend countdown.
 * The schedule preview comes from the calculate button, whose click handler fills
 * changeLogAdapter, and showTransferDetail reads that adapter. Background work runs through
 * TaskRunner, and every view update is posted back with runOnUiThread.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.AutoTransferTypeAdapter;
import com.ellevio.mobilebankansar.adapter.ChangeLogAdapter;
import com.ellevio.mobilebankansar.adapter.DepositArrayAdapter;
import com.ellevio.mobilebankansar.adapter.SoodDateAdapter;
import com.ellevio.mobilebankansar.callback.Refreshable;
import com.ellevio.mobilebankansar.callback.SmsCodeListener;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.AutoTransferRequestBean;
import com.ellevio.mobilebankansar.model.AutoTransferType;
import com.ellevio.mobilebankansar.model.ChangeLogBean;
import com.ellevio.mobilebankansar.model.SMSCodeTransactionType;
import com.ellevio.mobilebankansar.model.SMSCodeType;
import com.ellevio.mobilebankansar.model.SoodDateBean;
import com.ellevio.mobilebankansar.model.TransferConstranitInfoType;
import com.ellevio.mobilebankansar.model.room.DepositRoom;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.utils.PersianDate;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarDepositFavoriteEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.CircularProgress;
import com.ellevio.mobilebankansar.widget.calendar.CalendarDialog;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Fragment holding the auto-transfer form; as a Refreshable it exposes onRefresh, which
 * onCreateView calls once the views are set up.
 */
public final class AutoTransferFragment extends MainBaseFragment implements Refreshable {
    /**
     * Deposit and schedule selectors: source, length in units, period type, number of runs, and
     * the own-deposit destination used in the "to me" mode.
     */
    private AnsarSpinnerView depositSpinner, lengthSpinner, typeSpinner, countSpinner, destDepositSpinner;
    private AnsarEditTextView amountEdit, fromDateEdit;
    private AnsarButton confirmButton;
    private AnsarButton calculateButton;
    private SegmentedGroup radioGroup;
    private AnsarDepositFavoriteEditTextView destDepositEdit;
    private ListView changeLogList;
    private ChangeLogAdapter changeLogAdapter;
    /**
     * Holds tomorrow's date, set in onCreateView; it gives the default start date and is the
     * reference for the start-date check on confirm.
     */
    private Calendar calendar;
    /**
     * Optional host callback told when a security ticket is requested, so the host can later push
     * the code back through setTicketText.
     */
    private SmsCodeListener securityTicketListener;
    /**
     * Amount from which a transfer to others needs a security ticket. The value 1 doubles as the
     * not-yet-fetched marker: the confirm handler fetches the real value only while it is still 1
     * or less.
     */
    private int minTicketToOthersAmount = 1;

    /**
     * Chooses between the ticket path and the direct path for a transfer to others, based on the
     * entered amount and minTicketToOthersAmount.
     */
    private void submitTransfer(final AutoTransferRequestBean autoTransferRequestBean) {
        // Strips thousands separators before parsing, so "1,500,000" becomes 1500000. With the
        // default minimum of 1, any positive amount takes the ticket path.
        if (Long.parseLong(amountEdit.getText().replaceAll(",", "")) >= minTicketToOthersAmount) {
            // Requesting the ticket is a network call, so it runs off the UI thread; the dialog is
            // only opened after the request succeeds.
            TaskRunner.execute(new BackgroundTask() {
                @Override
                public void run() {
                    try {
                        BankService.getInstance(getActivity()).requestSecurityTicket();
                        TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.showMessageRes(getActivity(), R.string.success_sent_security_ticket, Toast.LENGTH_SHORT);
                                showSecurityTicketDialog(autoTransferRequestBean);
                            }
                        });
                    } catch (final ServiceException e) {
                        // On failure no dialog is shown; confirmButton goes back from its loading
                        // state so the user can try again.
                        AppUtils.logException(e);
                        TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                confirmButton.showIcon();
                            }
                        });
                    }
                }
            });
        } else
            executeTransfer(autoTransferRequestBean, null);
    }

    /**
     * Sends the create-auto-transfer request with the given ticket, which is null when no ticket
     * is needed. Every caller runs after showTransferDetail, so detailDialog, submitButton and
     * cancelButton are set by the time this runs.
     */
    private void executeTransfer(final AutoTransferRequestBean autoTransferRequestBean, final String securityTicket) {
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public void run() {
                try {
                    // The second element of the result is cast to a List and passed to the share
                    // dialog as the receipt content.
                    final Pair result = BankService.getInstance(getActivity())
                            .createAutoTransfer(autoTransferRequestBean.getAmount(), autoTransferRequestBean.getDestination(), autoTransferRequestBean.getSource(), autoTransferRequestBean.getDate(), autoTransferRequestBean.getLength(), autoTransferRequestBean.getType(), autoTransferRequestBean.getCount(), securityTicket);
                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            // On success the detail dialog is closed, a receipt dialog is opened,
                            // and the amount and the spinners are reset to their first items. The
                            // start date and the destination are left unchanged.
                            confirmButton.showIcon();
                            if (detailDialog != null) {
                                detailDialog.dismiss();
                            }
                            final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report3, true);
                            AppUtils.setupShareDialog(getActivity(), dialog, (List) result.second);
                            amountEdit.setText("");
                            depositSpinner.setSelection(0);
                            lengthSpinner.setSelection(0);
                            typeSpinner.setSelection(0);
                            countSpinner.setSelection(0);
                            // An empty list clears the date preview under the form.
                            showChangeLog(new ArrayList<ChangeLogBean>());
                        }
                    });
                } catch (final ServiceException e) {
                    // On failure the detail dialog stays open; both confirm buttons leave their
                    // loading state and cancel is enabled again so the user can retry or close it.
                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            confirmButton.showIcon();
                            submitButton.showIcon();
                            cancelButton.setEnabled(true);
                            AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                        }
                    });

                }
            }
        });
    }

    /**
     * Replaces the preview adapter each time, and showTransferDetail later reads its items as the
     * schedule to send.
     */
    private void showChangeLog(List<ChangeLogBean> changeLogBeans) {
        changeLogAdapter = new ChangeLogAdapter(getActivity(), R.layout.row_change_log, R.layout.row_change_log_title, changeLogBeans);
        changeLogList.setAdapter(changeLogAdapter);
        changeLogList.setDivider(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        changeLogList.setSelector(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        // Sets an explicit height computed from the rows, so the list's height follows the number
        // of dates shown.
        AppUtils.setListViewHeight(changeLogList, AppUtils.measureListViewHeight(changeLogList));
    }

    /**
     * Fetches the ticket threshold for auto transfers, then opens the detail dialog whether or not
     * the fetch succeeds.
     */
    private void fetchMinTicketAmount() {
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public void run() {
                try {
                    String s = BankService.getInstance(getActivity()).getTransferConstraint(TransferConstranitInfoType.AutoTransfer.name());
                    AppUtils.logDebug("minTicketToOthersAmount s = " + s);
                    // The service returns the value as text; it is parsed as a double and
                    // truncated, so "5000000.0" becomes 5000000.
                    minTicketToOthersAmount = (int) Double.parseDouble(s);
                    AppUtils.logDebug("minTicketToOthersAmount = " + minTicketToOthersAmount);
                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.logDebug("minTicketToOthersAmount = " + minTicketToOthersAmount);
                            showTransferDetail();
                        }
                    });
                } catch (final ServiceException e) {
                    AppUtils.logException(e);
                    // On failure the minimum stays at its current value (1 when never fetched), so
                    // submitTransfer will then ask for a ticket for any positive amount.
                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                            showTransferDetail();
                        }
                    });
                }
            }
        });
    }

    /**
     * Opens the ticket-entry dialog with a 59-second resend countdown. Confirming a valid code
     * cancels the timer and calls executeTransfer with that code.
     */
    private void showSecurityTicketDialog(final AutoTransferRequestBean autoTransferRequestBean) {
        // Gives the host a chance to react to the pending SMS code; the host can fill the field
        // later through setTicketText.
        if (securityTicketListener != null)
            securityTicketListener.onSmsCodeRequested(SMSCodeType.SMS_SECURITY_TICKET, SMSCodeTransactionType.AUTO);
        final Dialog dialog = AppUtils.createAndShowDialog(getActivity(), R.layout.dialog_security_ticket, false, false);
        String phone1;
        try {
            // A number stored with the "98" prefix is shown in local form, so "98XXXXXXXXXX"
            // becomes "0XXXXXXXXXX". A failed lookup leaves an empty number.
            phone1 = BankService.getInstance(getActivity()).getMobileNumber();
            if (phone1.startsWith("98")) {
                phone1 = phone1.replaceFirst("98", "0");
            }
        } catch (final ServiceException e) {
            AppUtils.logException(e);
            phone1 = "";
        }
        String phone2;
        // Any failure while masking falls back to an empty string, so the dialog still opens.
        try {
            phone2 = AppUtils.maskMiddle(phone1);
        } catch (final Exception e) {
            AppUtils.logException(e);
            phone2 = "";
        }
        // ticketConfirmButton is kept in a field so the click handler can check whether it is
        // enabled and switch it to loading.
        ticketConfirmButton = dialog.findViewById(R.id.exitYes);
        // These three calls leave the button showing only its text, with no icon or progress.
        ticketConfirmButton.showIcon();
        ticketConfirmButton.setText(getString(R.string.confirm));
        ticketConfirmButton.hideIconAndProgress();
        // The masked number is wrapped in Unicode left-to-right embedding and pop-directional
        // marks so its digits keep their order inside the surrounding right-to-left text.
        String text = getString(R.string.ticket_desc1) + "\u202a" + phone2 + "\u202c" + getString(R.string.ticket_desc2);
        AnsarTextView title = dialog.findViewById(R.id.cleardataTitle);
        title.setText(getString(R.string.Authentication));
        AnsarTextView desc = dialog.findViewById(R.id.security_desc);
        desc.setText(text);
        // ticketEdit is stored in a field so setTicketText can fill it from outside the dialog.
        ticketEdit = dialog.findViewById(R.id.mobile);
        final CircularProgress progressBar = dialog.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.INVISIBLE);
        final AnsarTextView countDownText = dialog.findViewById(R.id.count_down_text);
        final AnsarTextView countDownLabel = dialog.findViewById(R.id.count_down_label);
        countDownText.setText("00:00");
        countDownLabel.setText(getString(R.string.get_ticket));
        countDownText.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
        countDownLabel.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.gray2));
        // Single-element arrays let the anonymous timer and click handlers change these values,
        // since captured locals must be effectively final.
        final boolean[] countDownEnded = {false};
        final int[] remain = {59};
        // Ticks once per second for 59 seconds; remain is counted separately from
        // millisUntilFinished.
        final CountDownTimer countDownTimer = new CountDownTimer(59 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The counter drops before it is shown, so the value 59 is displayed as 00:58, and
                // so on.
                remain[0]--;
                String text = String.format(Locale.US, "%s%s", "00:", AppUtils.padTwoDigits(remain[0]));
                countDownText.setText(text);
                AppUtils.logDebug(text);
            }

            @Override
            public void onFinish() {
                // Marks the countdown as done, which unlocks the resend label. The colour swap
                // highlights the label and dims the timer.
                countDownEnded[0] = true;
                countDownText.setText("00:00");
                countDownText.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.gray2));
                countDownLabel.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
            }
        };
        countDownTimer.start();

        // The resend label does nothing while the countdown runs; afterwards it requests a new
        // ticket in the background.
        countDownLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!countDownEnded[0]) {
                    return;
                }
                // A spinner replaces the label while the request is in flight, so it can't be
                // tapped again.
                progressBar.setVisibility(View.VISIBLE);
                countDownLabel.setVisibility(View.INVISIBLE);
                TaskRunner.execute(new BackgroundTask() {
                    @Override
                    public void run() {
                        try {
                            BankService.getInstance(getActivity()).requestSecurityTicket();
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.showMessageRes(getActivity(), R.string.success_sent_security_ticket, Toast.LENGTH_SHORT);
                                    // Restarts the same timer from a full 59 seconds and locks the
                                    // label again, with the colours of the running state.
                                    remain[0] = 59;
                                    countDownTimer.start();
                                    countDownEnded[0] = false;
                                    progressBar.setVisibility(View.INVISIBLE);
                                    countDownLabel.setVisibility(View.VISIBLE);
                                    countDownText.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
                                    countDownLabel.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.gray2));
                                }
                            });
                        } catch (final ServiceException e) {
                            // On failure the label comes back in its ended-state colours and
                            // countDownEnded stays true, so the user can try resending again.
                            AppUtils.logException(e);
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                    confirmButton.showIcon();
                                    progressBar.setVisibility(View.INVISIBLE);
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
        // The field accepts up to seven digits, matching the length check in the confirm handler.
        ticketEdit.setHint(getString(R.string.security_ticket));
        ticketEdit.setInfoVisible(false);
        ticketEdit.setMax(7);
        ticketEdit.setIcon(R.drawable.activation);
        ticketEdit.setText("");
        ticketEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        ticketEdit.setContextDisabled(false);
        // Checks the entered code before sending: empty input and lengths outside 4 to 7 show a
        // field error and keep the dialog open.
        ticketConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ticketConfirmButton.isEnabled()) {
                    return;
                }
                final String ticket = ticketEdit.getText();
                if (ticket.length() == 0) {
                    ticketEdit.setError(getString(R.string.error_empty));
                    return;
                }
                // For example, "123" is rejected and "12345" is accepted.
                if (ticket.length() < 4 || ticket.length() > 7) {
                    ticketEdit.setError(getString(R.string.error_invalid_validation_code));
                    return;
                }
                // Both the dialog button and the form's confirm button show progress until
                // executeTransfer reports back.
                ticketConfirmButton.showLoadingKeepText();
                confirmButton.showLoadingKeepText();
                // Stopping the timer before the dialog closes keeps later ticks from updating
                // views that are no longer shown.
                countDownTimer.cancel();
                AppUtils.dismissDialog(getActivity());
                executeTransfer(autoTransferRequestBean, ticket);
            }
        });

        // Cancel stops the countdown and takes both confirm buttons out of loading without sending
        // anything.
        final AnsarButton exitNo = dialog.findViewById(R.id.exitNo);
        exitNo.setBackground(R.attr.background_rect11);
        exitNo.setText(getString(R.string.cancel));
        exitNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                countDownTimer.cancel();
                confirmButton.showIcon();
                submitButton.showIcon();
                dialog.dismiss();
            }
        });
    }

    /**
     * Empty; onCreateView still calls it at the end.
     */
    @Override
    public void onRefresh() {

    }

    /**
     * Set by the host before the ticket dialog opens; while null, no notice is sent.
     */
    public void setSecurityTicketListener(SmsCodeListener securityTicketListener) {
        this.securityTicketListener = securityTicketListener;
    }

    /**
     * Fills the ticket field, typically with a code received by SMS. It expects
     * showSecurityTicketDialog to have run already, since that is where ticketEdit is assigned.
     */
    public void setTicketText(String s) {
        assert ticketEdit != null;
        ticketEdit.setText(s);
    }

    /**
     * Opens a calendar starting at today and writes the picked date into the start-date field in
     * display form. The rule that it must come after today is enforced by the confirm handler.
     */
    private View.OnClickListener fromDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final CalendarDialog calendarDialog = new CalendarDialog(getActivity(), new PersianDate(), new CalendarDialog.CalendarDialogListener() {
                @Override
                public void onCancel(Dialog calendarDialog) {
                    calendarDialog.dismiss();
                }

                @Override
                public void onDateSelected(Dialog calendarDialog, PersianDate selectedDate) {
                    calendarDialog.dismiss();
                    fromDateEdit.setText(selectedDate.toDisplayString());
                }
            }, getString(R.string.from_date));
            // The dialog is only shown while the hosting activity exists and is not finishing.
            if (getActivity() != null && !getActivity().isFinishing())
                calendarDialog.show();
        }
    };
    /**
     * Views from the detail dialog, assigned in showTransferDetail and also used by
     * executeTransfer's result handlers.
     */
    private AnsarButton cancelButton = null;
    private Dialog detailDialog = null;
    private AnsarButton submitButton = null;
    /**
     * Ticket dialog views, assigned in showSecurityTicketDialog.
     */
    private AnsarEditTextView ticketEdit = null;
    private AnsarButton ticketConfirmButton = null;

    /**
     * Inflates the form, fills the selectors, sets default values, and wires the date picker, the
     * recipient mode toggle, deposit selection, confirm and calculate.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_auto_transfer_form, container, false);
        depositSpinner = root.findViewById(R.id.deposit_spinner);
        destDepositSpinner = root.findViewById(R.id.deposit_dest);
        lengthSpinner = root.findViewById(R.id.length_spinner);
        typeSpinner = root.findViewById(R.id.type_spinner);
        countSpinner = root.findViewById(R.id.count_spinner);
        radioGroup = root.findViewById(R.id.radioType);
        amountEdit = root.findViewById(R.id.amount);
        fromDateEdit = root.findViewById(R.id.from_date);
        confirmButton = root.findViewById(R.id.button);
        calculateButton = root.findViewById(R.id.calculate);
        destDepositEdit = root.findViewById(R.id.deposit_dest_edittext);
        changeLogList = root.findViewById(R.id.listview);


        depositSpinner.setIcon(R.drawable.deposit_detail_number);
        depositSpinner.setText(getString(R.string.from_deposit));
        depositSpinner.enableInfo();

        lengthSpinner.setIcon(R.drawable.date);
        lengthSpinner.setText(getString(R.string.length));
        // Length and count both offer 1 to 30; each item's day value is the number used in the
        // schedule and in the request.
        ArrayList<SoodDateBean> dates = new ArrayList<>();
        for (int i = 1; i <= 30; i++) {
            dates.add(new SoodDateBean(i + "", i));
        }
        SoodDateAdapter dateSpinnerAdapter = new SoodDateAdapter(getActivity(), R.layout.row_spinner, dates);
        lengthSpinner.setAdapter(dateSpinnerAdapter);
        lengthSpinner.setSelection(0);

        typeSpinner.setIcon(R.drawable.date);
        typeSpinner.setText(getString(R.string.period));
        // Item order matters: index 0 (DAILY) is the default, and executeTransfer resets to it
        // after a transfer.
        ArrayList<AutoTransferType> types = new ArrayList<>();
        types.add(AutoTransferType.DAILY);
        types.add(AutoTransferType.WEEKLY);
        types.add(AutoTransferType.MONTHLY);
        AutoTransferTypeAdapter typeSpinnerAdapter = new AutoTransferTypeAdapter(getActivity(), R.layout.row_spinner, types);
        typeSpinner.setAdapter(typeSpinnerAdapter);
        typeSpinner.setSelection(0);

        countSpinner.setIcon(R.drawable.date);
        countSpinner.setText(getString(R.string.count));
        ArrayList<SoodDateBean> counts = new ArrayList<>();
        for (int i = 1; i <= 30; i++) {
            counts.add(new SoodDateBean(i + "", i));
        }
        SoodDateAdapter countSpinnerAdapter = new SoodDateAdapter(getActivity(), R.layout.row_spinner, counts);
        countSpinner.setAdapter(countSpinnerAdapter);
        countSpinner.setSelection(0);

        destDepositEdit.setIcon(R.drawable.deposit_detail_number);
        destDepositEdit.setText(getString(R.string.dest_deposit));

        destDepositSpinner.setIcon(R.drawable.deposit_detail_number);
        destDepositSpinner.setText(getString(R.string.dest_deposit));

        fromDateEdit.setIcon(R.drawable.deposit_detail_date);
        fromDateEdit.setHint(getString(R.string.from_date));
        // Default start date is tomorrow. The same calendar value is the lower bound for the check
        // in the confirm handler.
        calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        fromDateEdit.setText(new PersianDate(calendar).toDisplayString());
        // The start date can only be changed through the calendar. The listener is set on both the
        // wrapper and its inner EditText so a tap on either one opens the picker.
        fromDateEdit.makeReadOnly();
        fromDateEdit.setOnClickListener(fromDateClickListener);
        fromDateEdit.getEditText().setOnClickListener(fromDateClickListener);
        fromDateEdit.setInfo(getString(R.string.error_must_after_today));

        amountEdit.setIcon(R.drawable.amount);
        amountEdit.setHint(getString(R.string.amount));
        amountEdit.enableAmountInput();
        amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        amountEdit.setHumanReadable(true);

        confirmButton.setIcon(R.drawable.confirm);
        confirmButton.setText(getString(R.string.confirm));

        calculateButton.setIcon(R.drawable.calculate);
        calculateButton.setText(getString(R.string.calculate_dates));

        // The mode is preset to "to others" before the listener is attached, so this first check
        // does not trigger the visibility toggle; the starting visibility comes from the layout.
        radioGroup.check(R.id.toOthers);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.toMe:
                        // INVISIBLE keeps each hidden field's space, so the form layout stays the
                        // same when the mode changes.
                        destDepositEdit.setVisibility(View.INVISIBLE);
                        destDepositSpinner.setVisibility(View.VISIBLE);
                        break;
                    case R.id.toOthers:
                        destDepositEdit.setVisibility(View.VISIBLE);
                        destDepositSpinner.setVisibility(View.INVISIBLE);

                        break;
                }

            }
        });
        // Loads the deposits the user has chosen. When there are none, a dialog offers to open the
        // deposits screen, and the spinners below get an empty adapter.
        List<DepositRoom> depositRooms = HamrahBankAnsarApplication.getInstance().getDatabase().depositDao().selectChosen();
        if (depositRooms.size() == 0 && getActivity() != null) {
            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                @Override
                public void run() {
                    // no chosen deposit error
                    final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);
                    final AnsarTextView title = dialog.findViewById(R.id.delete_title);
                    title.setText(getString(R.string.no_deposit_title));
                    final AnsarTextView desc = dialog.findViewById(R.id.delete_desc);
                    desc.setText(getString(R.string.deposit_select));
                    AnsarTextView okButton = dialog.findViewById(R.id.yes);
                    okButton.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.green2));
                    final AnsarTextView cancelButton = dialog.findViewById(R.id.no);
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // go to the deposits list
                            AppUtils.dismissDialog(getActivity());
                            DepositsFragment depositsFragment = new DepositsFragment();
                            Bundle bundle = new Bundle();
                            // The deposits screen is opened with a fixed position argument of 2.
                            bundle.putInt("position", 2);
                            depositsFragment.setArguments(bundle);
                            showFragment(depositsFragment, getString(R.string.deposits));
                        }
                    });
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // cancel
                            AppUtils.dismissDialog(getActivity());
                        }
                    });
                }
            });
        }
        // Source and own-destination spinners share one adapter. The destination defaults to the
        // second deposit so that, with two or more deposits, it differs from the source.
        DepositArrayAdapter adapter = new DepositArrayAdapter(getActivity(), R.layout.row_spinner, depositRooms, null);
        destDepositSpinner.setAdapter(adapter);
        if (adapter.getCount() > 1) {
            destDepositSpinner.setSelection(1);
        }
        depositSpinner.setAdapter(adapter);
        if (adapter.getCount() > 0) {
            depositSpinner.setSelection(0);
        }
        // Each source selection is sent to the service in the background, and the deposit's
        // available balance is then shown as the spinner's info text.
        depositSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final DepositRoom selectedDeposit = (DepositRoom) parent.getItemAtPosition(position);
                TaskRunner.submit(new BackgroundTask() {
                    @Override
                    public void run() {
                        try {
                            BankService.getInstance(getActivity()).selectDeposit(selectedDeposit);
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    // The info text is a fixed label, the available balance and a
                                    // currency word. A failed selectDeposit skips this update, so
                                    // the previous text stays.
                                    String deposit_info = "موجودی قابل برداشت: " + selectedDeposit.getAvailableBalance();
                                    deposit_info = deposit_info + " ریال";
                                    depositSpinner.setInfo(deposit_info);
                                }
                            });
                        } catch (final ServiceException e) {
                        }
                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Validates the form and then opens the transfer detail, fetching the ticket threshold
        // first when it is still unknown.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A disabled button ignores clicks, which blocks double submission while it is
                // loading.
                if (!confirmButton.isEnabled()) {
                    return;
                }
                if (radioGroup.getCheckedRadioButtonId() == R.id.toOthers) {
                    // No selection here means no deposits were loaded, so the click is dropped
                    // without a message.
                    if (destDepositSpinner.getSelectedItem() == null) {
                        return;
                    }
                    if (destDepositEdit.getValue() == null || destDepositEdit.getValue().length() <= 0) {
                        // empty deposit number
                        AppUtils.showMessage(getActivity(), getString(R.string.error_empty_destination), Toast.LENGTH_LONG);
                        return;
                    }
                    // Sending to the source deposit is rejected; the comparison ignores case.
                    if (destDepositEdit.getValue().equalsIgnoreCase(((DepositRoom) depositSpinner.getSelectedItem()).getNumber())) {
                        // dest == host
                        AppUtils.showMessageRes(getActivity(), R.string.error_dest_host, Toast.LENGTH_LONG);
                        return;
                    }
                } else if (radioGroup.getCheckedRadioButtonId() == R.id.toMe) {
                    if (destDepositSpinner.getSelectedItem() == null) {
                        return;
                    }
                    // In own-deposit mode, picking the same deposit on both sides is rejected.
                    // With a single deposit both spinners point to it, so this check always fails.
                    if (((DepositRoom) destDepositSpinner.getSelectedItem()).getNumber().equalsIgnoreCase(((DepositRoom) depositSpinner.getSelectedItem()).getNumber())) {
                        // dest == host
                        AppUtils.showMessageRes(getActivity(), R.string.error_dest_host, Toast.LENGTH_LONG);
                        return;
                    }
                }
                if (amountEdit.getText().length() <= 0) {
                    amountEdit.setError(getString(R.string.error_empty));
                    return;
                }
                // Compares the chosen start date with tomorrow's date held in calendar and rejects
                // the form with error_must_after_today.
                if (AppUtils.isFirstDateAfter(new PersianDate(calendar).toDisplayString(), fromDateEdit.getText())) {
                    AppUtils.showMessageRes(getActivity(), R.string.error_must_after_today, Toast.LENGTH_LONG);
                    return;
                }
                confirmButton.showLoadingKeepText();
                // Own-deposit transfers never need a ticket, and a minimum above 1 means the
                // threshold is already known; in all other cases it is fetched first, and
                // fetchMinTicketAmount then opens the detail itself.
                if (radioGroup.getCheckedRadioButtonId() == R.id.toMe || minTicketToOthersAmount > 1) {
                    showTransferDetail();
                } else {
                    fetchMinTicketAmount();
                }
            }
        });
        // Builds the preview list of run dates from the start date, period type, length and count.
        // The first entry is the start date itself.
        calculateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int length = ((SoodDateBean) lengthSpinner.getSelectedItem()).getDay();
                AutoTransferType type = (AutoTransferType) typeSpinner.getSelectedItem();
                int count = ((SoodDateBean) countSpinner.getSelectedItem()).getDay();
                PersianDate date = new PersianDate();
                // The start date's display text is split on "/" as year, month and day.
                String[] dateParts = fromDateEdit.getText().split("/");
                int year = Integer.parseInt(dateParts[0]);
                int month = Integer.parseInt(dateParts[1]);
                int day = Integer.parseInt(dateParts[2]);
                date.setDate(year, month, day);
                ArrayList<ChangeLogBean> changeLogBeans = new ArrayList<>();
                AppUtils.logDebug(date.toDisplayString());
                changeLogBeans.add(new ChangeLogBean(date.toDisplayString()));
                // The loop runs count - 1 times, so a count of 3 yields three dates in total.
                for (int i = 0; i < count - 1; i++) {
                    switch (type) {
                        case DAILY:
                            // DAILY and WEEKLY add to the running day while year and month keep
                            // their parsed values. For example, with WEEKLY, length 2 and start
                            // day 10, the days become 24, 38, and so on, and each is passed to
                            // setDate unchanged.
                            day = day + length;
                            break;
                        case WEEKLY:
                            day = day + 7 * length;
                            break;
                        case MONTHLY:
                            // total length of the Persian months spanned
                            int spannedDays = 0;
                            // MONTHLY instead starts again from the date the previous step stored,
                            // so each step adds month lengths to that date's day.
                            int day0 = date.getDay();
                            month = date.getMonth();
                            year = date.getYear();
                            for (int m = 0; m < length; m++) {
                                // Month and year wrap past month 12. From month 11 with m = 2, mm
                                // = (10 + 2) % 12 + 1 = 1 and yy = year + 1.
                                int mm = (month - 1 + m) % 12 + 1;
                                int yy = year + (month - 1 + m) / 12;
                                // Months 1 to 6 count 31 days, months 7 to 11 count 30, and month
                                // 12 counts 30 in a leap year and 29 otherwise.
                                spannedDays += mm <= 6 ? 31 : (mm < 12 || date.isLeapYear(yy) ? 30 : 29);
                            }
                            // The lengths of each of the next length months are added. For example,
                            // day 15 of month 6 with length 2 gives 15 + 31 + 30 = 76.
                            day = day0 + spannedDays;
                            break;
                    }
                    date.setDate(year, month, day);
                    AppUtils.logDebug(date.toDisplayString());
                    changeLogBeans.add(new ChangeLogBean(date.toDisplayString()));
                }
                showChangeLog(changeLogBeans);
            }
        });
        // Called last, once all views and listeners are set.
        onRefresh();
        return root;
    }

    /**
     * Collects the form into a request bean and opens a dialog summarising it with its run dates.
     * The dialog's submit button sends the request on the own-deposit path or the to-others path.
     */
    private void showTransferDetail() {
        // The destination comes from the own-deposit spinner in "to me" mode and from the typed
        // field otherwise.
        String dest = radioGroup.getCheckedRadioButtonId() == R.id.toMe ? ((DepositRoom) destDepositSpinner.getSelectedItem()).getNumber() : destDepositEdit.getValue();
        // Recomputes the run dates first so changeLogAdapter exists and matches the current inputs
        // before its items go into the request; without this it could be null or stale.
        calculateButton.performClick();
        // The amount has its separators stripped, while length and count are sent as text.
        final AutoTransferRequestBean autoTransferRequestBean = new AutoTransferRequestBean(amountEdit.getText().replaceAll(",", ""), dest, ((DepositRoom) depositSpinner.getSelectedItem()).getNumber(),
                fromDateEdit.getText(), ((SoodDateBean) lengthSpinner.getSelectedItem()).getDay() + "", (AutoTransferType) typeSpinner.getSelectedItem(), ((SoodDateBean) countSpinner.getSelectedItem()).getDay() + "", changeLogAdapter.getItems());
        detailDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_auto_transfer_detail, false);
        final AnsarTextView type = detailDialog.findViewById(R.id.deposit_type);
        final AnsarTextView source = detailDialog.findViewById(R.id.deposit_currency);
        final AnsarTextView amount = detailDialog.findViewById(R.id.deposit_amount);
        final AnsarTextView title = detailDialog.findViewById(R.id.deposit);
        // The first two text views show the source number and the destination number.
        type.setText(autoTransferRequestBean.getSource());
        source.setText(autoTransferRequestBean.getDestination());
        amount.setText(AppUtils.formatWithThousandsSeparator(autoTransferRequestBean.getAmount()) + " " + getString(R.string.rial));
        // The summary sentence is made of the length, the period type, the start date and the
        // number of runs, followed by the list of dates.
        String s = "هر " + autoTransferRequestBean.getLength() + " " + autoTransferRequestBean.getType().toString() + " ";
        s += "از تاریخ " + autoTransferRequestBean.getDate() + " به تعداد " + autoTransferRequestBean.getCount() + " مرتبه";
        s += " در تاریخ\u200cهای:";
        title.setText(s);
        final ListView listView = detailDialog.findViewById(R.id.listview);
        listView.setAdapter(new ChangeLogAdapter(getActivity(), R.layout.row_change_log, R.layout.row_change_log_title, autoTransferRequestBean.getChangeLogBeans()));
        listView.setDivider(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        listView.setSelector(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        // Same explicit-height handling as showChangeLog, so every date in the dialog shows.
        AppUtils.setListViewHeight(listView, AppUtils.measureListViewHeight(listView));
        cancelButton = detailDialog.findViewById(R.id.returnButton);
        cancelButton.setBackground(R.attr.background_rect11);
        cancelButton.setText(getString(R.string.cancel));
        // Cancel closes only the dialog and returns confirmButton to normal; nothing is sent.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                detailDialog.dismiss();
                confirmButton.showIcon();
            }
        });
        submitButton = detailDialog.findViewById(R.id.submitButton);
        submitButton.setIcon(R.drawable.confirm);
        submitButton.setText(getString(R.string.confirm));
        // Ignores clicks while loading, then sends the request directly for own deposits or
        // through the ticket check for other deposits.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!submitButton.isEnabled()) {
                    return;
                }
                submitButton.showLoadingKeepText();
                if (radioGroup.getCheckedRadioButtonId() == R.id.toMe) {
                    executeTransfer(autoTransferRequestBean, null);
                } else {
                    submitTransfer(autoTransferRequestBean);
                }
            }
        });
    }
}
