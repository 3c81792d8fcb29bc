/*
 * Runs the bank app's dashboard screen. The screen shows swipeable pagers of the user's chosen
 * deposits, loans, notifications and currency rates, a footer with transfer limits, and a row of
 * shortcuts that open dialogs for deposit transfer, card-to-card transfer, mobile charge, bill
 * payment and penalty payment. Database and network work runs on TaskRunner background tasks, and
 * view updates are posted back with TaskRunner.runOnUi. The dialogs share mutable fields such as
 * the selected card or deposit, the current PIN field, the bill adapter and the useSecondField
 * flag, so each dialog must assign them before its callbacks or onActivityResult read them. An SMS
 * receiver is registered between onResume and onPause and hands incoming codes to onTextEntered,
 * which uses pinMode to pick the target field.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.activity.BarcodeScannerActivity;
import com.ellevio.mobilebankansar.activity.MainActivity;
import com.ellevio.mobilebankansar.adapter.BillAdapter;
import com.ellevio.mobilebankansar.adapter.CardChoiceAdapter;
import com.ellevio.mobilebankansar.adapter.CurrencyPagerAdapter;
import com.ellevio.mobilebankansar.adapter.DepositChoiceAdapter;
import com.ellevio.mobilebankansar.adapter.DepositPagerAdapter;
import com.ellevio.mobilebankansar.adapter.LoanPagerAdapter;
import com.ellevio.mobilebankansar.adapter.NotifPagerAdapter;
import com.ellevio.mobilebankansar.adapter.StringAdapter;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.callback.CallbackRegistrar;
import com.ellevio.mobilebankansar.callback.DoneCallback;
import com.ellevio.mobilebankansar.callback.PositionListener;
import com.ellevio.mobilebankansar.callback.TextEnteredListener;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.Bill;
import com.ellevio.mobilebankansar.model.BillInfo;
import com.ellevio.mobilebankansar.model.DashboardNotifBean;
import com.ellevio.mobilebankansar.model.OTPParameterType;
import com.ellevio.mobilebankansar.model.RecommendBean;
import com.ellevio.mobilebankansar.model.SMSCodeType;
import com.ellevio.mobilebankansar.model.TransferConstranitInfoType;
import com.ellevio.mobilebankansar.model.room.CardRoom;
import com.ellevio.mobilebankansar.model.room.ContactDetailRoom;
import com.ellevio.mobilebankansar.model.room.DashboardSettingRoom;
import com.ellevio.mobilebankansar.model.room.DepositRoom;
import com.ellevio.mobilebankansar.model.room.FavoriteRoom;
import com.ellevio.mobilebankansar.model.room.LoanRoom;
import com.ellevio.mobilebankansar.service.SMSCodeReceiver;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarBillFavoriteEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarCardFavoriteEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarDepositFavoriteEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarSettingView;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.CircularProgress;
import com.ellevio.mobilebankansar.widget.dynamicPass.AnsarButtonDynamicPass;
import com.ellevio.mobilebankansar.widget.dynamicPass.DynamicPassCallback;
import com.ellevio.mobilebankansar.widget.dynamicPass.DynamicPassType;
import com.ellevio.mobilebankansar.widget.AnsarFavoriteEditText;
import com.rd.PageIndicatorView;

import java.util.ArrayList;
import java.util.List;

/**
 * Dashboard fragment that listens for SMS codes through TextEnteredListener and for menu positions
 * through PositionListener. Most fields below are reassigned each time a dialog opens, so they
 * always point at the views of the most recently built dialog, and the listeners of earlier
 * dialogs read those fields at click time rather than keeping their own copies.
 */
public final class DashboardFragment extends MainBaseFragment implements TextEnteredListener, PositionListener {

    private ViewPager depositPager, loanPager, notifPager, currencyPager;
    private RelativeLayout loansLayout, depositsLayout, currencyLayout;
    private PageIndicatorView indicatorTop, indicatorMiddle;
    private NotifPagerAdapter notifAdapter;
    /**
     * Created in onCreateView with this fragment as its listener. Each request switches its code
     * type, to security ticket or to OTP, before asking the bank to send an SMS, so that the
     * receiver parses the right kind of message.
     */
    private SMSCodeReceiver smsReceiver;
    private AnsarSettingView cardSetting , billSetting, penaltySetting, transferSetting, chargeSetting, mergeTokenSetting;
    /**
     * Amount in rials from which a deposit transfer needs an SMS security ticket. It starts at 1
     * and is replaced by the server value in checkMinTicketAmount. While it stays at 1 or below,
     * each deposit submit fetches it again before confirming.
     */
    private int minTicketAmount = 1;
    /**
     * Views of the deposit transfer dialog. They are kept as fields because submitDepositTransfer,
     * executeTransfer and showSecurityTicketDialog run later from other callbacks and must restore
     * or clear these same views.
     */
    private AnsarButton depositSubmitButton = null;
    private AnsarDepositFavoriteEditTextView destDepositEdit = null;
    private AnsarEditTextView srcEditText = null;
    private AnsarEditTextView destinationEditText = null;
    /**
     * Name shown in the latest confirm dialog: the deposit owner from getDepositOwnerName, or the
     * name at index 2 of the card-to-card result. The report dialog's register callback later
     * passes it to addNewContact.
     */
    String recipientName = "";
    /**
     * Buttons and dialog of the deposit-transfer confirm step. confirmSubmitButton can still be
     * null when the ticket path fails before any confirm dialog exists, which is why some callers
     * check it for null first.
     */
    private AnsarButton confirmSubmitButton = null;
    private AnsarButton confirmCancelButton = null;
    private Dialog confirmDialog = null;
    /**
     * Ticket input of the security ticket dialog. onTextEntered writes an incoming SMS code here
     * while pinMode is false.
     */
    private AnsarEditTextView ticketEditText = null;
    private AnsarButton ticketConfirmButton = null;
    /**
     * Filter for the platform's incoming SMS broadcast action. onResume uses it to register
     * smsReceiver.
     */
    private IntentFilter smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
    /**
     * Card and deposit the open dialog pays from. A dialog first fills them from the dashboard
     * settings through getChosenCard and getChosenDeposit, and its choose list may replace them
     * later. The background balance tasks read these fields when they run, not a captured copy.
     */
    private CardRoom selectedCard;
    private DepositRoom selectedDeposit;
    /**
     * Picks where an incoming SMS code goes. True after a dynamic password request, when the code
     * fills pinEditText. False after the security ticket dialog opens, when the code fills
     * ticketEditText.
     */
    private boolean pinMode = false;
    /**
     * Mobile fields of the charge dialog's deposit tab and card tab. The contact picker result in
     * onActivityResult writes into one of them, chosen by useSecondField.
     */
    private AnsarEditTextView chargeMobileEdit;
    private AnsarEditTextView chargeMobileEdit2;
    /**
     * Bill and payment id fields. The first pair is shared by the deposit tab of the bill dialog
     * and by the penalty dialog, because both assign it. The second pair belongs to the bill
     * dialog's card tab. The barcode result writes into one pair.
     */
    private AnsarBillFavoriteEditTextView billIdEditText;
    private AnsarBillFavoriteEditTextView billIdEditText2;
    private AnsarEditTextView payIdEditText;
    private AnsarEditTextView payIdEditText2;
    /**
     * PIN field of whichever card dialog was built last. Every card dialog reassigns it so that an
     * OTP arriving by SMS lands in the visible dialog.
     */
    private AnsarEditTextView pinEditText;
    /**
     * Set by the contact and camera buttons just before the permission request. onActivityResult
     * reads it to decide whether the result fills the first or the second set of fields.
     */
    private boolean useSecondField;
    /**
     * Footer views for the daily, monthly and per-payment transfer limits, filled by
     * loadConstraints. loadingProgress is shown while loadConstraints refreshes them from the
     * server.
     */
    private CircularProgress loadingProgress;
    private LinearLayout footerLayout;
    private AnsarTextView maxLimitText, monthLimitText, dayLimitText;
    /**
     * billAdapter holds the bill built from the bill or penalty fields. When it is null or empty,
     * the next submit or OTP request rebuilds it from the fields. Switching tabs sets it to null.
     * confirmBillAdapter shows the same items in the confirm dialog.
     */
    private BillAdapter billAdapter, confirmBillAdapter;
    /**
     * Title and amount of the bill being paid. payBillByCard receives it as its last argument.
     */
    private BillInfo billInfo;
    private ListView confirmListView;
    private AnsarButton billCancelButton, billSubmitButton;
    private AnsarTextView billFromText, billAmountText;
    /**
     * Penalty bill rebuilt from the fields on each dynamic password request and on each submit of
     * the penalty dialog, so both always use the current field values.
     */
    private Bill penaltyBill;

    /**
     * Starts the deposit transfer after the user confirms. Depending on minTicketAmount, it either
     * first asks the bank for an SMS ticket and opens the ticket dialog, or goes straight to
     * executeTransfer.
     */
    private void submitDepositTransfer(String src, String dest, String destName, String amount) {

        // Amounts at or above minTicketAmount need an SMS security ticket before the transfer is
        // sent. Smaller amounts go straight to executeTransfer with a null ticket. The amount
        // arrives with its separators already removed (a typed "1,500,000" arrives as "1500000"),
        // because parseLong throws NumberFormatException on commas. While the threshold is still
        // the default 1, every amount of 1 or more takes the ticket path.
        if (Long.parseLong(amount) >= minTicketAmount) {

            // The ticket request is a network call, so it runs off the UI thread. Only the view
            // work is posted back.
            TaskRunner.execute(new BackgroundTask() {
                @Override
                public void run() {
                    try {

                        // Asks the bank to send the security ticket by SMS. If the call throws,
                        // the ticket dialog is never opened.
                        BankService.getInstance(getActivity()).requestSecurityTicket();

                        TaskRunner.runOnUi(getActivity(), new Runnable() {
                            @Override
                            public void run() {

                                AppUtils.showMessageRes(getActivity(),
                                        R.string.success_sent_security_ticket,
                                        Toast.LENGTH_SHORT);

                                // The ticket dialog opens only after the request succeeded. It
                                // carries the same source, destination, name and amount on to
                                // executeTransfer once the user enters the code.
                                showSecurityTicketDialog(src, dest, destName, amount);
                            }
                        });
                    } catch (ServiceException e) {

                        AppUtils.logException(e);

                        TaskRunner.runOnUi(getActivity(), new Runnable() {
                            @Override
                            public void run() {

                                AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                // Restores the submit icons that showLoadingKeepText replaced, so
                                // the user can try again from the transfer or confirm dialog.
                                depositSubmitButton.showIcon();
                                if (confirmSubmitButton != null)
                                    confirmSubmitButton.showIcon();
                            }
                        });
                    }
                }
            });
        } else {
            // Below the threshold no ticket is needed, and executeTransfer passes null as the
            // ticket to transferToDeposit.
            executeTransfer(src, dest, destName, amount, null);
        }
    }

    /**
     * Performs the deposit transfer on a background thread and then shows the report dialog with
     * the option to save the destination as a contact. The ticket is null when no SMS ticket was
     * required.
     */
    private void executeTransfer(String src, String dest, String destName, String amount, String ticket) {

        TaskRunner.execute(new BackgroundTask() {

            @Override
            public void run() {
                try {

                    // The note fields srcEditText and destinationEditText are read from the
                    // background thread here. The second element of the returned pair is the list
                    // of rows the report dialog shows.
                    final Pair pair =
                            BankService.getInstance(getActivity()).transferToDeposit(
                                    src,
                                    dest,
                                    amount,
                                    destName,
                                    srcEditText.getText(),
                                    destinationEditText.getText(),
                                    ticket);

                    // Contact existence is looked up while still on the background thread. The
                    // result decides whether the report dialog offers to create a new contact or
                    // to attach this deposit number to an existing one.
                    boolean isNewContact = !hasContactDetail(dest);

                    TaskRunner.runOnUi(getActivity(), new Runnable() {
                        @Override
                        public void run() {

                            // Closes the dialog AppUtils is tracking before the report dialog is
                            // created.
                            AppUtils.dismissDialog(getActivity());

                            // The cancel button of the confirm dialog is re-enabled because a
                            // transfer attempt has finished.
                            confirmCancelButton.setEnabled(true);

                            // setupSaveContactDialog fills the report with pair.second and calls
                            // the registrar. onRegister creates a new contact named recipientName.
                            // onUnregister attaches the deposit number to an existing contact.
                            // Both reset the destination field's type when done.
                            Dialog reportDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report_with_contact, true);

                            AppUtils.setupSaveContactDialog(getActivity(), reportDialog, (List) pair.second,
                                    isNewContact, new CallbackRegistrar() {
                                        @Override
                                        public void onRegister(DoneCallback callback) {

                                            // Saves the destination deposit under the name shown
                                            // in the confirm dialog.
                                            addNewContact(recipientName,
                                                    ContactDetailRoom.ContactDetailType.DEPOSIT.name(),
                                                    dest,
                                                    callback,
                                                    new DoneCallback() {
                                                        @Override
                                                        public void onDone() {
                                                            destDepositEdit.resetType();
                                                        }
                                                    });
                                        }

                                        @Override
                                        public void onUnregister(DoneCallback callback) {
                                            attachDetailToContact(ContactDetailRoom.ContactDetailType.DEPOSIT.name(),
                                                    dest,
                                                    callback,
                                                    new DoneCallback() {
                                                        @Override
                                                        public void onDone() {
                                                            destDepositEdit.resetType();
                                                        }
                                                    });
                                        }
                                    });

                            // clear texts
                            destDepositEdit.setText("");
                            // Clears the two note fields as well, so the next transfer does not
                            // reuse them.
                            srcEditText.setText("");
                            destinationEditText.setText("");

                            // Restores the first dialog's submit icon, which showed a loading
                            // state since the ticket confirm.
                            depositSubmitButton.showIcon();

                            // The confirm dialog is closed only if one was built. On failure it
                            // stays open, so the user can retry from it.
                            if (confirmDialog != null)
                                confirmDialog.dismiss();
                        }
                    });
                } catch (final ServiceException e) {
                    TaskRunner.runOnUi(getActivity(), new Runnable() {
                        @Override
                        public void run() {

                            // On failure the confirm dialog stays open and its buttons are
                            // restored, so the same transfer can be confirmed again without
                            // re-entering it.
                            AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                            confirmSubmitButton.showIcon();
                            confirmCancelButton.setEnabled(true);
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds the deposit pager from the deposits chosen for the dashboard. The database queries
     * run on the caller's thread, so callers run it inside a background task. Only the adapter
     * assignment is posted to the UI thread.
     */
    private void loadDepositCards(boolean isDefault) {

        // Collects the matching deposits in the order of the dashboard settings, not the order of
        // the deposit table.
        final ArrayList<DepositRoom> deposits = new ArrayList<>();

        List<DepositRoom> depositRooms =
                HamrahBankAnsarApplication.getInstance()
                        .getDatabase()
                        .depositDao()
                        .selectChosen();

        List<DashboardSettingRoom> depositSettingRooms =
                HamrahBankAnsarApplication.getInstance()
                        .getDatabase()
                        .dashboardSettingDao()
                        .selectChosenDeposits();

        // For each settings entry the first deposit with the same number is taken and the inner
        // loop stops. Entries without a match are skipped. Example: settings [B, A] and deposits
        // [A, B, C] give [B, A].
        for (DashboardSettingRoom ds : depositSettingRooms)
            for (DepositRoom d : depositRooms)
                if (ds.getNumber().equals(d.getNumber())) {
                    deposits.add(d);
                    break;
                }

        // The adapter is built on the background thread and then handed to the UI thread.
        // isDefault is passed through unchanged.
        final DepositPagerAdapter adapter = new DepositPagerAdapter(getChildFragmentManager(), getActivity(), deposits, isDefault);

        TaskRunner.runOnUi(getActivity(), new Runnable() {
            @Override
            public void run() {
                // With no matching deposits the whole deposits section is hidden instead of
                // showing an empty pager.
                if (deposits.size() == 0)
                    depositsLayout.setVisibility(View.GONE);
                else {

                    depositPager.setAdapter(adapter);
                    // Keeps one page on each side of the current one loaded.
                    depositPager.setOffscreenPageLimit(1);
                }
            }
        });
    }

    /**
     * Copies the host activity's notification list into the pager adapter on the UI thread. The
     * tag is used only for the debug log. The cast requires the host activity to be MainActivity.
     */
    private void refreshNotifications(String tag) {

        AppUtils.logDebug("updateNotifs === " + tag);

        TaskRunner.runOnUi(getActivity(), new Runnable() {
            @Override
            public void run() {

                notifAdapter.setNotifications(((MainActivity) getActivity()).getDashboardNotifications());
            }
        });
    }

    /**
     * Shows the SMS security ticket dialog for a deposit transfer. The ticket must already have
     * been requested. The dialog has a resend countdown, and confirming it calls executeTransfer
     * with the entered ticket.
     */
    private void showSecurityTicketDialog(final String src, final String dest, final String destName, final String amount) {

        // Switches the receiver to ticket codes and clears pinMode, so an incoming SMS fills
        // ticketEditText and not the PIN field.
        smsReceiver.setCodeType(SMSCodeType.SMS_SECURITY_TICKET);
        pinMode = false;

        Dialog d = AppUtils.createAndShowDialog(getActivity(), R.layout.dialog_security_ticket, false, false);

        // The user's registered mobile number is fetched only to show it masked in the message. If
        // the fetch fails, an empty string is used and the dialog still opens.
        String mobile;
        try {
            mobile = BankService.getInstance(getActivity()).getMobileNumber();

            // A leading "98" becomes "0". Example: "989000000000" becomes "09000000000".
            // replaceFirst acts on the first match, which startsWith has just shown to be the
            // leading one.
            if (mobile.startsWith("98"))
                mobile = mobile.replaceFirst("98", "0");
        } catch (ServiceException e1) {

            AppUtils.logException(e1);
            mobile = "";
        }

        // Masking failures are logged, and the message then shows no number.
        String masked;
        try {
            masked = AppUtils.maskMiddle(mobile);

        } catch (Exception e) {

            AppUtils.logException(e);
            masked = "";
        }

        // The confirm button is set up with its text only, with no icon or progress, until the
        // user presses it.
        ticketConfirmButton = (AnsarButton) d.findViewById(R.id.exitYes);
        ticketConfirmButton.showIcon();
        ticketConfirmButton.setText(getString(R.string.confirm));
        ticketConfirmButton.hideIconAndProgress();

        final AnsarTextView titleTextView = (AnsarTextView) d.findViewById(R.id.cleardataTitle);
        final AnsarTextView messageTextView = (AnsarTextView) d.findViewById(R.id.security_desc);

        // The message is built from two string resources around the masked number.
        final String message = getString(R.string.ticket_desc1) + "\u202a" + masked + "\u202c" + getString(R.string.ticket_desc2);

        titleTextView.setText(getString(R.string.Authentication));
        messageTextView.setText(message);


        // ticketEditText is kept in a field because onTextEntered fills it from an incoming SMS.
        ticketEditText = (AnsarEditTextView) d.findViewById(R.id.mobile);

        // The spinner takes the place of the resend label while a resend request is running.
        final CircularProgress progress = (CircularProgress) d.findViewById(R.id.progressbar);
        progress.setVisibility(View.INVISIBLE);

        final AnsarTextView countDownTextView = (AnsarTextView) d.findViewById(R.id.count_down_text);
        final AnsarTextView getTicketTextView = (AnsarTextView) d.findViewById(R.id.count_down_label);
        // The countdown starts from a "00:00" display that the first tick replaces.
        countDownTextView.setText("00:00");
        getTicketTextView.setText(getString(R.string.get_ticket));
        countDownTextView.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
        getTicketTextView.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.gray2));

        // Single-element arrays let the timer and the click listeners change these shared values,
        // because anonymous classes can only capture effectively final locals.
        final boolean[] isFinished = {false};
        // Seconds left before a resend is allowed. Each tick lowers it by one, and the resend
        // handler sets it back to 59.
        final int[] countDownValue = {59};

        // Runs for 59 seconds and ticks once a second. The display comes from the counter array,
        // not from millisUntilFinished.
        final CountDownTimer countDownTimer = new CountDownTimer(countDownValue[0] * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                // The counter is lowered before display. With the counter at 10, the tick shows
                // "00:09".
                countDownValue[0]--;

                // padTwoDigits keeps the seconds two characters wide, so 9 is shown as "00:09".
                String val = "00:" + AppUtils.padTwoDigits(countDownValue[0]);

                countDownTextView.setText(val);

                AppUtils.logDebug(val);
            }

            @Override
            public void onFinish() {

                // Marks the countdown as finished so the resend label accepts clicks. The colors
                // swap so that the label looks active and the timer inactive.
                isFinished[0] = true;
                countDownTextView.setText("00:00");
                countDownTextView.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.gray2));
                getTicketTextView.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
            }
        };

        // Starting the timer right away blocks resending for the first 59 seconds after the
        // initial request.
        countDownTimer.start();

        // The resend label sends a new ticket request, but only after the countdown has finished.
        getTicketTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clicks during the countdown are ignored.
                if (!isFinished[0])
                    return;

                // The spinner replaces the label, so the label cannot be clicked again while the
                // request runs.
                progress.setVisibility(View.VISIBLE);
                getTicketTextView.setVisibility(View.INVISIBLE);

                // The resend is a network call and runs in the background. Only the view updates
                // are posted to the UI thread.
                TaskRunner.execute(new BackgroundTask() {
                    @Override
                    public void run() {
                        try {
                            BankService.getInstance(getActivity()).requestSecurityTicket();

                            TaskRunner.runOnUi(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.showMessageRes(getActivity(),
                                            R.string.success_sent_security_ticket,
                                            Toast.LENGTH_SHORT);


                                    // The counter is reset before the timer restarts, so the
                                    // display counts down from 59 again. isFinished is cleared so
                                    // resends stay blocked until the new countdown ends.
                                    countDownValue[0] = 59;
                                    countDownTimer.start();
                                    isFinished[0] = false;

                                    progress.setVisibility(View.INVISIBLE);
                                    getTicketTextView.setVisibility(View.VISIBLE);

                                    countDownTextView.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
                                    getTicketTextView.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.gray2));
                                }
                            });
                        } catch (final ServiceException e) {

                            AppUtils.logException(e);

                            TaskRunner.runOnUi(getActivity(), new Runnable() {
                                @Override
                                public void run() {

                                    AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                    // On a failed resend the transfer dialog's submit icon is
                                    // restored, and the label becomes clickable again with active
                                    // colors.
                                    depositSubmitButton.showIcon();

                                    progress.setVisibility(View.INVISIBLE);
                                    getTicketTextView.setVisibility(View.VISIBLE);

                                    countDownTextView.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.gray2));
                                    getTicketTextView.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
                                }
                            });
                        }
                    }
                });
            }
        });

        // The ticket field takes up to 7 digits. The confirm handler accepts lengths from 4 to 7.
        ticketEditText.setHint(getString(R.string.security_ticket));
        ticketEditText.setInfoVisible(false);
        ticketEditText.setMax(7);
        ticketEditText.setIcon(R.drawable.activation);
        ticketEditText.setText("");
        // Numeric keyboard, matching the digit-only ticket.
        ticketEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        ticketEditText.setContextDisabled(false);

        // Cancel stops the countdown and restores both submit buttons, so the transfer can be
        // started again.
        AnsarButton cancelButton = (AnsarButton) d.findViewById(R.id.exitNo);
        cancelButton.setBackground(R.attr.background_rect11);
        cancelButton.setText(getString(R.string.cancel));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancelling the timer stops it from writing to the views of the closed dialog.
                countDownTimer.cancel();
                depositSubmitButton.showIcon();

                if (confirmSubmitButton != null)
                    confirmSubmitButton.showIcon();

                d.dismiss();
            }
        });

        // Confirm checks the ticket length, then hands the ticket to executeTransfer and closes
        // this dialog at once. executeTransfer reports its result through the confirm dialog and
        // the transfer dialog.
        ticketConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ignores presses while the button is disabled.
                if (!ticketConfirmButton.isEnabled())
                    return;

                String ticket = ticketEditText.getText();

                // An empty ticket gets its own error message, separate from the invalid-length
                // message.
                if (ticket.length() == 0) {

                    ticketEditText.setError(getString(R.string.error_empty));
                    return;
                }

                // Lengths from 4 to 7 pass. For example, "123" and "12345678" are both rejected.
                if (ticket.length() < 4 || ticket.length() > 7) {

                    ticketEditText.setError(getString(R.string.error_invalid_validation_code));
                    return;
                }

                // Both buttons show loading until executeTransfer's result handler restores them.
                ticketConfirmButton.showLoadingKeepText();
                depositSubmitButton.showLoadingKeepText();
                // The countdown is stopped before the dialog closes, so its callbacks no longer
                // touch the dialog's views.
                countDownTimer.cancel();

                executeTransfer(src, dest, destName, amount, ticket);

                d.dismiss();
            }
        });
    }

    /**
     * Builds the loan pager from the loans chosen for the dashboard, in the same way as
     * loadDepositCards but matching on loan number. Here the adapter is created on the UI thread.
     */
    private void loadLoanCards(boolean isDefault) {

        final ArrayList<LoanRoom> loans = new ArrayList<>();

        List<LoanRoom> loanRooms =
                HamrahBankAnsarApplication.getInstance()
                        .getDatabase()
                        .loanDao()
                        .selectChosen();

        List<DashboardSettingRoom> loanSettingRooms =
                HamrahBankAnsarApplication.getInstance()
                        .getDatabase()
                        .dashboardSettingDao()
                        .selectChosenLoans();

        // Keeps the settings order. For each settings entry the first loan with an equal loan
        // number is taken, and entries without a match are skipped.
        for (DashboardSettingRoom ds : loanSettingRooms)
            for (LoanRoom l : loanRooms)
                if (ds.getNumber().equals(l.getLoanNumber())) {

                    loans.add(l);
                    break;
                }

        TaskRunner.runOnUi(getActivity(), new Runnable() {
            @Override
            public void run() {
                if (loans.size() == 0)
                    loansLayout.setVisibility(View.GONE);
                else {

                    // The adapter is built inside the UI runnable, so getChildFragmentManager is
                    // used on the UI thread.
                    LoanPagerAdapter adapter = new LoanPagerAdapter(getChildFragmentManager(), getActivity(), loans, isDefault);

                    loanPager.setAdapter(adapter);
                    loanPager.setOffscreenPageLimit(1);
                }
            }
        });
    }

    /**
     * Fills the limit footer. With update false it only formats the values cached in secure
     * preferences. With update true it shows the spinner, asks the service to update the
     * constraints after a 200 ms delay, and then re-reads the same preference keys.
     */
    private void loadConstraints(boolean update) {

        // Cached path: no network call and no spinner, only a read of three preference keys.
        if (!update) {

            TaskRunner.runOnUi(getActivity(), new Runnable() {
                @Override
                public void run() {
                    // The three keys are read and formatted with thousands separators.
                    // DAILY_PAYMENT_CONSTRAINT goes into maxLimitText. A missing key yields "".
                    SharedPreferences sp = HamrahBankAnsarApplication.getInstance().getSecurePreferences();

                    String dailyTransferAmount = sp.getString("DAILY_TRANSFER_CONSTRAINT", "");
                    String monthlyTransferAmount = sp.getString("MONTHLY_TRANSFER_CONSTRAINT", "");
                    String dailyTransferToOthersAmount = sp.getString("DAILY_PAYMENT_CONSTRAINT", "");

                    dayLimitText.setText(AppUtils.formatWithThousandsSeparator(dailyTransferAmount));
                    monthLimitText.setText(AppUtils.formatWithThousandsSeparator(monthlyTransferAmount));
                    maxLimitText.setText(AppUtils.formatWithThousandsSeparator(dailyTransferToOthersAmount));
                }
            });

        } else {

            // Refresh path: the spinner is shown first on the UI thread.
            TaskRunner.runOnUi(getActivity(), new Runnable() {
                @Override
                public void run() {

                    loadingProgress.setVisibility(View.VISIBLE);
                }
            });

            // The update runs as a delayed background task, 200 ms later.
            TaskRunner.executeDelayed(new BackgroundTask() {
                @Override
                public void run() {
                    try {
                        // A failed update is ignored. The footer then shows whatever the
                        // preferences already hold.
                        BankService.getInstance(getActivity()).updateTransferConstraints();
                    } catch (ServiceException ignored) {
                    }

                    // The footer is shown even after a failed update, because the preferences are
                    // re-read either way.
                    TaskRunner.runOnUi(getActivity(), new Runnable() {
                        @Override
                        public void run() {

                            // Hides the spinner and shows the footer in place of the loading
                            // state.
                            loadingProgress.setVisibility(View.GONE);
                            footerLayout.setVisibility(View.VISIBLE);

                            SharedPreferences sp = HamrahBankAnsarApplication.getInstance().getSecurePreferences();

                            String dailyTransferAmount = sp.getString("DAILY_TRANSFER_CONSTRAINT", "");
                            String monthlyTransferAmount = sp.getString("MONTHLY_TRANSFER_CONSTRAINT", "");
                            String dailyTransferToOthersAmount = sp.getString("DAILY_PAYMENT_CONSTRAINT", "");

                            dayLimitText.setText(AppUtils.formatWithThousandsSeparator(dailyTransferAmount));
                            monthLimitText.setText(AppUtils.formatWithThousandsSeparator(monthlyTransferAmount));
                            maxLimitText.setText(AppUtils.formatWithThousandsSeparator(dailyTransferToOthersAmount));
                        }
                    });
                }
            }, 200L);
        }
    }

    /**
     * Fetches the ticket threshold for normal transfers and then shows the confirm dialog. The
     * confirm dialog opens whether or not the fetch succeeded.
     */
    private void checkMinTicketAmount(String amount) {

        TaskRunner.execute(new BackgroundTask() {
            @Override
            public void run() {
                try {
                    // Asks the bank for the minimum amount that needs a ticket, as text.
                    String s = BankService.getInstance(getActivity()).getMinTicketAmount(TransferConstranitInfoType.NormalTransfer.name());

                    AppUtils.logDebug("minTicketToOthersAmount s = " + s);

                    // The value is parsed as a double and cast to int, which drops any fraction.
                    // "2500000.0" gives 2500000 and "100.9" gives 100.
                    minTicketAmount = (int) Double.parseDouble(s);

                    AppUtils.logDebug("minTicketToOthersAmount = " + minTicketAmount);

                    TaskRunner.runOnUi(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.logDebug("minTicketToOthersAmount = " + minTicketAmount);
                            // The confirm dialog opens only after the threshold has been stored,
                            // so submitDepositTransfer compares against the new value.
                            showConfirmTransfer(amount);
                        }
                    });
                } catch (final ServiceException e) {

                    // On failure minTicketAmount keeps its previous value. If that is still 1 or
                    // below, the next deposit submit tries the fetch again.
                    AppUtils.logException(e);

                    TaskRunner.runOnUi(getActivity(), new Runnable() {
                        @Override
                        public void run() {

                            // The transfer can continue even without a threshold from the server.
                            showConfirmTransfer(amount);
                        }
                    });
                }
            }
        });
    }

    /**
     * Looks up the destination deposit's owner name and, on success, shows the confirm dialog for
     * the deposit transfer. Its confirm button passes the displayed values to
     * submitDepositTransfer.
     */
    private void showConfirmTransfer(String amount) {

        TaskRunner.execute(new BackgroundTask() {
            @Override
            public void run() {

                // The destination is read from the favorite field on the background thread, and
                // this value is used for both the lookup and the transfer.
                final String dest = destDepositEdit.getValue();

                try {

                    // The owner lookup is a network call. If it fails, the user sees the error and
                    // no confirm dialog opens.
                    final String title = BankService.getInstance(getActivity()).getDepositOwnerName(dest);

                    TaskRunner.runOnUi(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            depositSubmitButton.showIcon();

                            // AppUtils.dismissDialog runs before the confirm dialog is created.
                            AppUtils.dismissDialog(getActivity());

                            // confirmDialog is stored in a field so that executeTransfer can
                            // dismiss it after a successful transfer.
                            confirmDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_confirm_with_name, false);

                            final AnsarTextView txtFrom = (AnsarTextView) confirmDialog.findViewById(R.id.fromTextView);
                            final AnsarTextView txtTo = (AnsarTextView) confirmDialog.findViewById(R.id.toTextView);
                            final AnsarTextView txtNameTo = (AnsarTextView) confirmDialog.findViewById(R.id.toNameTextView);
                            final AnsarTextView txtAmount = (AnsarTextView) confirmDialog.findViewById(R.id.amount);
                            AnsarTextView txtSave = (AnsarTextView) confirmDialog.findViewById(R.id.save_card);
                            txtSave.setText(R.string.add_to_favs);
                            final LinearLayout saveCardLayout = (LinearLayout) confirmDialog.findViewById(R.id.saveCardLayout);
                            CheckBox chk = (CheckBox) confirmDialog.findViewById(R.id.checkBox);
                            // The save-to-favorites row is unchecked and hidden in this confirm
                            // dialog.
                            chk.setChecked(false);
                            saveCardLayout.setVisibility(View.GONE);
                            txtFrom.setText(selectedDeposit.getNumber());
                            txtTo.setText(dest);
                            txtNameTo.setText(title);

                            // Keeps the owner name so the report dialog can save the contact under
                            // it.
                            recipientName = title;

                            // The amount is shown with thousands separators plus the currency
                            // string. The raw amount is still the value passed on.
                            txtAmount.setText(AppUtils.formatWithThousandsSeparator(amount) + " " + getString(R.string.rial));

                            confirmCancelButton = (AnsarButton) confirmDialog.findViewById(R.id.returnButton);
                            confirmCancelButton.setBackground(R.attr.background_rect11);
                            confirmCancelButton.setText(getString(R.string.cancel));
                            confirmCancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Cancel only closes the confirm dialog. The transfer dialog's
                                    // submit icon was already restored when this dialog opened.
                                    confirmDialog.dismiss();
                                }
                            });

                            confirmSubmitButton = (AnsarButton) confirmDialog.findViewById(R.id.submitButton);
                            confirmSubmitButton.setIcon(R.drawable.confirm);
                            confirmSubmitButton.setText(getString(R.string.confirm));
                            confirmSubmitButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Ignores presses while the button is disabled.
                                    if (!confirmSubmitButton.isEnabled())
                                        return;

                                    // Shows the loading state, which is cleared by the ticket
                                    // path's error handler, by the ticket dialog's cancel, or by
                                    // executeTransfer.
                                    confirmSubmitButton.showLoadingKeepText();
                                    // The source and name are taken back from the dialog's own
                                    // text views. The amount is the unformatted value this method
                                    // received.
                                    submitDepositTransfer(txtFrom.getText().toString(), dest, txtNameTo.getText().toString(), amount);
                                }
                            });
                        }
                    });
                } catch (final ServiceException e) {
                    // A failed owner lookup restores the submit icon so the transfer dialog can be
                    // used again.
                    TaskRunner.runOnUi(getActivity(), new Runnable() {
                        @Override
                        public void run() {

                            AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                            depositSubmitButton.showIcon();
                        }
                    });
                }
            }
        });
    }

    /**
     * Fills the currency pager from the application-wide currency list. The list is loaded from
     * the bank only when it is empty, so later calls reuse the list already held in memory.
     */
    private void loadCurrencyPager() {
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public void run() {
                try {

                    // Loads the currencies only if the shared list is empty.
                    if (HamrahBankAnsarApplication.getInstance().currencies.size() == 0)
                        BankService.getInstance(getActivity()).loadCurrencies();

                    TaskRunner.runOnUi(getActivity(), new Runnable() {
                        @Override
                        public void run() {

                            // The adapter reads the shared application list directly.
                            CurrencyPagerAdapter currencyAdapter =
                                    new CurrencyPagerAdapter(getChildFragmentManager(),
                                            getActivity(), HamrahBankAnsarApplication.getInstance().currencies);

                            currencyPager.setAdapter(currencyAdapter);
                            currencyPager.setOffscreenPageLimit(1);

                            // The top indicator follows the currency pager.
                            indicatorTop.setViewPager(currencyPager);
                        }
                    });
                } catch (ServiceException e) {
                    // If loading fails, the error is logged and the pager gets no adapter.
                    AppUtils.logException(e);
                }
            }
        });
    }

    /**
     * Returns the first card chosen in the dashboard settings. It returns null when no card is
     * chosen, or when the card table does not hold exactly one card with that number. Callers show
     * a "card not selected" message on null.
     */
    private CardRoom getChosenCard() {

        List<DashboardSettingRoom> chosenCards =
                HamrahBankAnsarApplication.getInstance()
                        .getDatabase()
                        .dashboardSettingDao()
                        .selectChosenCards();

        // Only the first chosen entry is considered, even when several are chosen.
        if (chosenCards.size() > 0) {

            // The stored number passes through AppUtils.extractDigits before the lookup by pan.
            String pan = AppUtils.extractDigits(chosenCards.get(0).getNumber());

            List<CardRoom> cards =
                    HamrahBankAnsarApplication.getInstance()
                            .getDatabase()
                            .cardDao()
                            .selectByPan(pan);
            // Zero matches or more than one match both fall through to null.
            if (cards.size() == 1)
                return cards.get(0);
        }

        // Null makes each caller show its "not selected" message and skip opening the dialog.
        return null;
    }

    /**
     * Returns the first deposit chosen in the dashboard settings, looked up by its number. Returns
     * null unless exactly one deposit matches.
     */
    private DepositRoom getChosenDeposit() {

        List<DashboardSettingRoom> chosenDeposits =
                HamrahBankAnsarApplication.getInstance()
                        .getDatabase()
                        .dashboardSettingDao()
                        .selectChosenDeposits();

        // Debug logs of the chosen count, number and match count, to help trace why a deposit was
        // not found.
        AppUtils.logDebug("olddashboardsize = " + chosenDeposits.size());

        if (chosenDeposits.size() > 0) {

            // Unlike getChosenCard, the number is used as stored, without digit extraction.
            String number = chosenDeposits.get(0).getNumber();

            AppUtils.logDebug("number = " + number);

            List<DepositRoom> deposits =
                    HamrahBankAnsarApplication.getInstance()
                            .getDatabase()
                            .depositDao()
                            .selectByNumber(number);

            AppUtils.logDebug("deposits size = " + deposits.size());

            // Returns a deposit only when exactly one row matches.
            if (deposits.size() == 1)
                return deposits.get(0);
        }

        return null;
    }

    /**
     * Opens the card-to-card dialog for the dashboard's chosen card. It validates the input, makes
     * a first cardToCard call that returns the recipient's name, shows a confirm dialog, and makes
     * a second cardToCard call to complete the transfer. Success ends in the report dialog, which
     * can save the destination card.
     */
    private void showCardToCardDialog() {

        // The dialog needs a chosen card. Without one it is not built at all.
        selectedCard = getChosenCard();
        if (selectedCard == null) {
            AppUtils.showMessageRes(getActivity(), R.string.error_card_not_selected_dashboard, Toast.LENGTH_LONG);
            return;
        }

        // The dialog is created through AppUtils with this transfer's layout.
        Dialog d = AppUtils.createDialog(getActivity(), R.layout.dialog_dashboard_card_to_card, true);

        AnsarTextView title = (AnsarTextView) d.findViewById(R.id.cleardataTitle);
        title.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));

        AnsarTextView txtFrom = (AnsarTextView) d.findViewById(R.id.from);
        txtFrom.setText(selectedCard.getPan());
        txtFrom.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));

        AnsarButton submitButton = (AnsarButton) d.findViewById(R.id.submit);
        submitButton.setIcon(R.drawable.confirm);
        submitButton.setText(getString(R.string.confirm_destination));
        final AnsarCardFavoriteEditTextView destCard = (AnsarCardFavoriteEditTextView) d.findViewById(R.id.dest_card);
        // Reassigns the shared PIN field, so an OTP that arrives by SMS fills this dialog's PIN.
        pinEditText = (AnsarEditTextView) d.findViewById(R.id.pin);
        final AnsarEditTextView cvv2EditText = (AnsarEditTextView) d.findViewById(R.id.cvv2);
        final AnsarEditTextView exptextEditText = (AnsarEditTextView) d.findViewById(R.id.expdate);
        final AnsarEditTextView amountEditText = (AnsarEditTextView) d.findViewById(R.id.amount);
        final AnsarButtonDynamicPass dynamicPass = (AnsarButtonDynamicPass) d.findViewById(R.id.dynamicPass);

        destCard.setIcon(R.drawable.card_detail);
        destCard.setText(getString(R.string.dest_card));
        destCard.showInfo();
        amountEditText.setIcon(R.drawable.amount);
        amountEditText.setHint(getString(R.string.amount));
        // Amount input that shows human-readable separators. Handlers strip the commas before use.
        amountEditText.enableAmountInput();
        amountEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        amountEditText.setHumanReadable(true);
        pinEditText.setIcon(R.drawable.pin);
        pinEditText.setHint(getString(R.string.pin));
        // PIN and CVV2 are masked and use the numeric password input type.
        pinEditText.maskText();
        pinEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        pinEditText.setContextDisabled(false);
        // Context actions are turned off for the CVV2 field and left on for the PIN field.
        cvv2EditText.setContextDisabled(true);
        cvv2EditText.setIcon(R.drawable.cvv2);
        cvv2EditText.setHint(getString(R.string.cvv2));
        cvv2EditText.maskText();
        cvv2EditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        cvv2EditText.setInfo(getString(R.string.cvv2_info));
        cvv2EditText.resetInputLayoutFont();
        // The fields are prefilled from the stored card. On submit, the typed values are written
        // back into selectedCard with encryptSecureValue before the service call.
        cvv2EditText.setText(AppUtils.decryptSecureValue(selectedCard.getCvv2()));
        // CVV2 accepts up to 4 digits. Submit accepts 3 or more.
        cvv2EditText.setMax(4);
        exptextEditText.setIcon(R.drawable.expdate);
        exptextEditText.setHint(getString(R.string.expdate));
        exptextEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        exptextEditText.setInfo(getString(R.string.expdate_info));
        exptextEditText.enableDateInput();
        // Expiry is prefilled from the stored card through decryptSecureValue.
        exptextEditText.setText(AppUtils.decryptSecureValue(selectedCard.getExpireDate()));
        dynamicPass.setText(getString(R.string.get_dynamic_pass));
        // Asks the bank to send a dynamic password (OTP) by SMS for this transfer. It checks the
        // destination and amount first, because the request carries both.
        dynamicPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ignores presses while the button is disabled.
                if (!dynamicPass.isEnabled()) return;

                // Spaces are removed from the destination, so a grouped number compares equal to
                // the card's digits.
                final String dest = destCard.getValue().replace(" ", "");

                if (dest == null || dest.length() <= 0) {
                    AppUtils.showMessage(getActivity(), getString(R.string.error_empty_destination), Toast.LENGTH_LONG);
                    return;
                }

                // Rejects a destination equal to the source card, compared digit for digit.
                if (dest.equalsIgnoreCase(AppUtils.extractDigits(selectedCard.getPan()))) {

                    AppUtils.showMessage(getActivity(), getString(R.string.error_dest_host), Toast.LENGTH_LONG);
                    return;
                }

                // The amount must be entered before an OTP can be requested for it.
                if (amountEditText.getText().length() <= 0) {

                    amountEditText.setError(getString(R.string.error_empty));
                    return;
                }

                // Switches the receiver to OTP codes and sets pinMode, so the incoming code fills
                // pinEditText.
                smsReceiver.setCodeType(SMSCodeType.SMS_OTP);
                pinMode = true;

                // Removes thousands separators: "1,500,000" becomes "1500000".
                String amount = amountEditText.getText();
                amount = amount.replaceAll(",", "");

                // The OTP request names the source card, the plain amount, a TRANSFER_TO operation
                // and the destination card number as a PAN parameter. The final false argument is
                // passed through unchanged.
                dynamicPass.requestDynamicPass(selectedCard,
                        amount,
                        DynamicPassType.TRANSFER_TO.toString(),
                        OTPParameterType.PAN.name(),
                        dest,
                        new DynamicPassCallback() {
                            // On success only a titled message is shown. The code itself arrives
                            // by SMS.
                            @Override
                            public void onSuccess() {
                                AppUtils.showTitledMessage(getActivity(),
                                        getString(R.string.success),
                                        getString(R.string.success_get_otp),
                                        Toast.LENGTH_LONG);
                            }

                            // Errors are posted to the UI thread through the context before the
                            // message is shown.
                            @Override
                            public void onError(final ServiceException e) {
                                TaskRunner.runOnUi(getContext(), new Runnable() {
                                    @Override
                                    public void run() {

                                        AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                    }
                                });
                            }
                        }, false);
            }
        });

        // Validates the card fields, amount and destination, then makes the first cardToCard call
        // in the background to fetch the recipient's name for the confirm dialog.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ignores presses while the button is disabled.
                if (!submitButton.isEnabled())
                    return;


                // The checks run in a fixed order, and the first failure sets an error and stops:
                // CVV2 at least 3 characters, expiry not empty, PIN at least 5, amount not empty,
                // destination not empty, destination not the source card.
                final String cvv2 = cvv2EditText.getText();
                final String expdate = exptextEditText.getText();

                // A CVV2 shorter than 3 characters is rejected.
                if (cvv2.length() < 3) {
                    cvv2EditText.setError(getString(R.string.error_cvv2));

                    return;
                }

                // The expiry date must not be empty.
                if (expdate.length() <= 0) {

                    exptextEditText.setError(getString(R.string.error_empty));
                    return;
                }

                // PIN length must be at least 5.
                if (pinEditText.getText().length() < 5) {
                    pinEditText.setError(getString(R.string.error_password_length));
                    return;
                }

                // The amount must not be empty.
                if (amountEditText.getText().length() <= 0) {

                    amountEditText.setError(getString(R.string.error_empty));
                    return;
                }

                // Spaces are stripped, as in the OTP handler. This value is used for both service
                // calls.
                final String Destination = destCard.getValue().replace(" ", "");

                if (Destination == null || Destination.length() <= 0) {
                    AppUtils.showMessage(getActivity(), getString(R.string.error_empty_destination), Toast.LENGTH_LONG);
                    return;
                }

                // Sending to the source card itself is rejected.
                if (Destination.equalsIgnoreCase(AppUtils.extractDigits(selectedCard.getPan()))) {

                    AppUtils.showMessage(getActivity(), getString(R.string.error_dest_host), Toast.LENGTH_LONG);
                    return;
                }

                // Loading stays until the first call returns, either way.
                submitButton.showLoadingKeepText();

                // The typed CVV2 and expiry are written back into selectedCard, encrypted, before
                // the service call uses the card.
                TaskRunner.execute(new BackgroundTask() {
                    @Override
                    public void run() {
                        // Expiry is stored as digits only. AppUtils.extractDigits drops any
                        // separator that the date input added.
                        selectedCard.setCvv2(AppUtils.encryptSecureValue(cvv2EditText.getText()));
                        selectedCard.setExpireDate(
                                AppUtils.encryptSecureValue(AppUtils.extractDigits(exptextEditText.getText())));

                        // PIN and plain amount are captured here and reused by the second call on
                        // the confirm button.
                        final String pin = pinEditText.getText();
                        // Separators are removed: "250,000" becomes "250000".
                        final String amount = amountEditText.getText().replaceAll(",", "");

                        try {

                            // First call, with true as the sixth argument and an empty name. Its
                            // pair.first is a String array whose index 2 holds the recipient's
                            // name for the confirm dialog.
                            final Pair pair =
                                    BankService.getInstance(getActivity()).cardToCard(selectedCard, true, Destination, amount, pin,
                                            true, "");

                            // On success the confirm dialog replaces the current dialog.
                            TaskRunner.runOnUi(getActivity(), new Runnable() {
                                @Override
                                public void run() {

                                    // Restores this dialog's submit icon before it is dismissed.
                                    submitButton.showIcon();
                                    AppUtils.dismissDialog(getActivity());

                                    final AnsarTextView txtNameTo;
                                    // The confirm dialog uses the same with-name layout as the
                                    // deposit confirm.
                                    final Dialog d = AppUtils.createDialog(getActivity(), R.layout.dialog_confirm_with_name, false);

                                    final AnsarTextView txtFrom = (AnsarTextView) d.findViewById(R.id.fromTextView);
                                    final AnsarTextView txtTo = (AnsarTextView) d.findViewById(R.id.toTextView);
                                    txtNameTo = (AnsarTextView) d.findViewById(R.id.toNameTextView);
                                    final AnsarTextView txtAmount = (AnsarTextView) d.findViewById(R.id.amount);
                                    final LinearLayout saveCardLayout = (LinearLayout) d.findViewById(R.id.saveCardLayout);
                                    AnsarTextView cardText = (AnsarTextView) d.findViewById(R.id.save_card);
                                    cardText.setText(R.string.add_to_favs);
                                    final CheckBox chk = (CheckBox) d.findViewById(R.id.checkBox);
                                    chk.setChecked(false);
                                    // The checkbox state is held in an array so that the click
                                    // listener can toggle it.
                                    final boolean[] checked = {false};
                                    saveCardLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            checked[0] = !checked[0];
                                            chk.setChecked(checked[0]);
                                        }
                                    });
                                    // The save-card row is hidden in this confirm.
                                    saveCardLayout.setVisibility(View.GONE);
                                    txtFrom.setText(selectedCard.getPan());
                                    // The destination is shown with groupIntoFives. The same
                                    // grouping is used when it is saved as a contact.
                                    txtTo.setText(AppUtils.groupIntoFives(Destination));
                                    // The name from the first call is both displayed and stored in
                                    // recipientName for saving the contact later.
                                    txtNameTo.setText(((String[]) pair.first)[2]);

                                    recipientName = ((String[]) pair.first)[2];

                                    // The amount is shown as typed, with its separators, followed
                                    // by the currency string.
                                    txtAmount.setText(amountEditText.getText() + " " + getString(R.string.rial));

                                    // Cancel closes the confirm dialog through AppUtils.
                                    final AnsarButton cancelButton = (AnsarButton) d.findViewById(R.id.returnButton);
                                    cancelButton.setBackground(R.attr.background_rect11);
                                    cancelButton.setText(getString(R.string.cancel));
                                    cancelButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AppUtils.dismissDialog(getActivity());
                                        }
                                    });

                                    // This local shadows the outer submitButton, so inside this
                                    // listener submitButton means the confirm dialog's button.
                                    final AnsarButton submitButton = (AnsarButton) d.findViewById(R.id.submitButton);
                                    submitButton.setIcon(R.drawable.confirm);
                                    submitButton.setText(getString(R.string.confirm));
                                    submitButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            // Ignores presses while the button is disabled.
                                            if (!submitButton.isEnabled())
                                                return;

                                            submitButton.showLoadingKeepText();

                                            // The second call runs in the background with the
                                            // values captured at validation time.
                                            TaskRunner.execute(new BackgroundTask() {
                                                @Override
                                                public void run() {

                                                    try {

                                                        // Second call, with false as the sixth argument and
                                                        // the name shown in the confirm dialog. Its
                                                        // pair.second holds the rows for the report dialog.
                                                        final Pair resultPair =
                                                                BankService.getInstance(getActivity()).cardToCard(selectedCard, true,
                                                                        Destination,
                                                                        amount,
                                                                        pin,
                                                                        false,
                                                                        txtNameTo.getText().toString());

                                                        // Contact existence is checked against the
                                                        // destination field's current value before the UI is
                                                        // updated.
                                                        final boolean isNewContact = !hasContactDetail(destCard.getValue());

                                                        // Debug logs that trace the destination value at
                                                        // each stage of saving the contact.
                                                        AppUtils.logDebug("destination 1 = " + Destination);
                                                        AppUtils.logDebug("destination 2 = " + destCard.getValue());

                                                        TaskRunner.runOnUi(getActivity(), new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // Closes the confirm dialog before the report dialog
                                                                // is built.
                                                                AppUtils.dismissDialog(getActivity());

                                                                Dialog reportDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report_with_contact, true);

                                                                // The report dialog shows the transfer rows and
                                                                // offers to save the destination card. Both
                                                                // callbacks restore the destination field's type
                                                                // when done.
                                                                AppUtils.setupSaveContactDialog(getActivity(), reportDialog, (List) resultPair.second,
                                                                        isNewContact, new CallbackRegistrar() {
                                                                            @Override
                                                                            public void onRegister(DoneCallback callback) {


                                                                                AppUtils.logDebug("destination 4 = " + AppUtils.groupIntoFives(Destination));

                                                                                // The card is saved grouped in fives, under the name
                                                                                // from the first call.
                                                                                addNewContact(recipientName,
                                                                                        ContactDetailRoom.ContactDetailType.CARD.name(),
                                                                                        AppUtils.groupIntoFives(Destination),
                                                                                        callback,
                                                                                        new DoneCallback() {
                                                                                            @Override
                                                                                            public void onDone() {
                                                                                                // Restores the destination field to its earlier type
                                                                                                // once the contact work is done.
                                                                                                destCard.restoreType();
                                                                                            }
                                                                                        });
                                                                            }

                                                                            @Override
                                                                            public void onUnregister(DoneCallback callback) {

                                                                                AppUtils.logDebug("destination 3 = " + AppUtils.groupIntoFives(Destination));

                                                                                // Attaches the grouped card number to an existing
                                                                                // contact.
                                                                                attachDetailToContact(ContactDetailRoom.ContactDetailType.CARD.name(),
                                                                                        AppUtils.groupIntoFives(Destination),
                                                                                        callback,
                                                                                        new DoneCallback() {
                                                                                            @Override
                                                                                            public void onDone() {
                                                                                                destCard.restoreType();
                                                                                            }
                                                                                        });
                                                                            }
                                                                        });

                                                                // Clears every input of the transfer dialog and
                                                                // resets the OTP button after a successful transfer.
                                                                destCard.clearText();
                                                                pinEditText.setText("");
                                                                cvv2EditText.setText("");
                                                                exptextEditText.setText("");
                                                                amountEditText.setText("");
                                                                // Resets the dynamic password button.
                                                                dynamicPass.reset();

                                                            }
                                                        });
                                                    } catch (final ServiceException e) {
                                                        // On failure the confirm dialog stays open, and its
                                                        // button and cancel are restored for a retry.
                                                        TaskRunner.runOnUi(getActivity(), new Runnable() {
                                                            @Override
                                                            public void run() {

                                                                AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                                                submitButton.showIcon();
                                                                cancelButton.setEnabled(true);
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
                            // Failure of the first call restores the submit icon and shows the
                            // server message. No confirm dialog appears.
                            TaskRunner.runOnUi(getActivity(), new Runnable() {
                                @Override
                                public void run() {

                                    // Restores the icon so another attempt can be made.
                                    submitButton.showIcon();
                                    AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                }
                            });
                        }
                    }
                });
            }
        });

        // Lets the user pick a different source card from the cards chosen in settings.
        TextView chooseButton = (TextView) d.findViewById(R.id.choose);
        chooseButton.setText(getString(R.string.choose_card));
        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog d = AppUtils.createAndShowDialog(getActivity(), R.layout.dialog_dashboard_choose, true, false);

                ListView listView = (ListView) d.findViewById(R.id.listview);
                // Lists the chosen cards from the database through getCardsForChoice.
                listView.setAdapter(new CardChoiceAdapter(getActivity(), R.layout.row_spinner2, getCardsForChoice()));

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // The picked row's item is the CardRoom itself.
                        CardRoom card = (CardRoom) parent.getItemAtPosition(position);

                        // Replacing selectedCard changes the source for both the OTP request and
                        // the transfer. The CVV2 and expiry fields are refilled from the new card.
                        selectedCard = card;

                        txtFrom.setText(card.getPan());
                        // Refills CVV2 and expiry from the picked card's stored values.
                        cvv2EditText.setText(AppUtils.decryptSecureValue(selectedCard.getCvv2()));
                        exptextEditText.setText(AppUtils.decryptSecureValue(selectedCard.getExpireDate()));

                        d.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Opens the deposit-to-deposit transfer dialog for the dashboard's chosen deposit. It shows
     * the live balance, validates the amount against it, and goes through checkMinTicketAmount or
     * showConfirmTransfer to the confirm step.
     */
    private void showDepositTransferDialog() {

        // The dialog needs a chosen deposit. Without one it is not built.
        selectedDeposit = getChosenDeposit();
        if (selectedDeposit == null) {
            AppUtils.showMessageRes(getActivity(), R.string.error_deposit_not_selected_dashboard, Toast.LENGTH_LONG);
            return;
        }

        // Cancelable dialog with the normal-transfer layout.
        Dialog d = AppUtils.createDialog(getActivity(), R.layout.dialog_dashboard_normal_transfer, true);

        AnsarTextView title = (AnsarTextView) d.findViewById(R.id.cleardataTitle);
        title.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));

        AnsarTextView txtFrom = (AnsarTextView) d.findViewById(R.id.from);
        txtFrom.setText(selectedDeposit.getNumber());
        // The balance view starts empty and is filled once the background balance update finishes.
        final AnsarTextView balance = (AnsarTextView) d.findViewById(R.id.balance);
        txtFrom.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
        balance.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));

        // Final alias captured by the runnables below.
        final AnsarTextView balanceTxv = balance;

        // Refreshes the deposit's balance through the service and shows it. A failure is ignored
        // and leaves the balance view unchanged.
        TaskRunner.enqueue(new BackgroundTask() {
            @Override
            public void run() {
                try {

                    // updateDepositBalance updates the DepositRoom passed in. The runnable then
                    // reads getAvailableBalance from it.
                    BankService.getInstance(getActivity()).updateDepositBalance(selectedDeposit);

                    TaskRunner.runOnUi(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            // The balance is shown with a fixed unit suffix taken from a string
                            // literal.
                            String balance = selectedDeposit.getAvailableBalance() + " \u0631\u06cc\u0627\u0644";
                            balanceTxv.setText(balance);
                        }
                    });
                } catch (ServiceException ignored) {
                }
            }
        });

        // These views go into fields because the confirm, ticket and transfer steps outside this
        // method restore or clear them.
        depositSubmitButton = (AnsarButton) d.findViewById(R.id.submit);
        depositSubmitButton.setIcon(R.drawable.confirm);
        depositSubmitButton.setText(getString(R.string.confirm_destination));
        // Favorite-aware destination field. Its getValue is the destination used by the checks and
        // by showConfirmTransfer.
        destDepositEdit = (AnsarDepositFavoriteEditTextView) d.findViewById(R.id.dest_deposit);
        final AnsarEditTextView amountEditText = (AnsarEditTextView) d.findViewById(R.id.amount);
        // Source and destination note fields, passed to transferToDeposit together with the
        // transfer.
        srcEditText = (AnsarEditTextView) d.findViewById(R.id.src);
        destinationEditText = (AnsarEditTextView) d.findViewById(R.id.destination);

        destDepositEdit.setIcon(R.drawable.deposit_detail_number);
        destDepositEdit.setText(getString(R.string.dest_deposit));
        amountEditText.setIcon(R.drawable.amount);
        amountEditText.setHint(getString(R.string.amount));
        amountEditText.enableAmountInput();
        amountEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        amountEditText.setHumanReadable(true);
        srcEditText.setIcon(R.drawable.note);
        srcEditText.setHint(getString(R.string.src));
        destinationEditText.setIcon(R.drawable.note);
        destinationEditText.setHint(getString(R.string.destination));


        // Validates the destination and amount, checks the amount against the cached balance, and
        // then either fetches the ticket threshold or goes straight to the confirm dialog.
        depositSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ignores presses while the button is disabled.
                if (!depositSubmitButton.isEnabled())
                    return;

                // The destination must be present and not empty.
                if (destDepositEdit.getValue() == null || destDepositEdit.getValue().length() <= 0) {
                    AppUtils.showMessage(getActivity(), getString(R.string.error_empty_destination), Toast.LENGTH_LONG);
                    return;
                }

                // Transferring to the source deposit itself is rejected, compared without regard
                // to case.
                if (destDepositEdit.getValue().equalsIgnoreCase(selectedDeposit.getNumber())) {

                    AppUtils.showMessageRes(getActivity(), R.string.error_dest_host, Toast.LENGTH_LONG);
                    return;
                }

                // The amount must not be empty.
                if (amountEditText.getText().length() <= 0) {

                    amountEditText.setError(getString(R.string.error_empty));
                    return;
                }
                // Compares the amount with the balance last loaded into selectedDeposit. If either
                // value fails to parse, the exception is logged and the transfer goes on without
                // this check.
                try {

                    // Drops the fractional part and the separators. "1,250,000.50" gives
                    // "1,250,000" and then "1250000".
                    String amount = selectedDeposit.getAvailableBalance();
                    // indexOf > 0 cuts only when a '.' appears after the first character.
                    amount = amount.indexOf(".") > 0 ? amount.substring(0, amount.indexOf(".")) : amount;
                    // Commas are removed before parsing.
                    amount = amount.replaceAll(",", "");
                    String amount2 = amountEditText.getText();
                    amount2 = amount2.replaceAll(",", "");

                    // A typed "1,300,000" gives 1300000, which is more than 1250000, so the field
                    // shows the not-available error.
                    if (Long.parseLong(amount) < Long.parseLong(amount2)) {
                        amountEditText.setError(getString(R.string.amount_not_available));
                        return;
                    }
                } catch (Exception e) {

                    // A failed parse skips the balance check and continues.
                    AppUtils.logException(e);
                }

                // Loading stays until the confirm dialog opens or the owner lookup fails.
                depositSubmitButton.showLoadingKeepText();

                // The unformatted amount is the one passed along to the confirm and transfer
                // steps.
                final String amount = amountEditText.getText().replaceAll(",", "");

                // While the threshold is still the default 1 or lower, it is fetched first. Once
                // fetched, it is reused for later transfers in this fragment.
                if (minTicketAmount <= 1) {
                    checkMinTicketAmount(amount);
                } else {
                    // A threshold fetched earlier skips the network call.
                    showConfirmTransfer(amount);
                }
            }
        });

        // Lets the user pick another source deposit from the deposits chosen in settings.
        TextView chooseButton = (TextView) d.findViewById(R.id.choose);
        chooseButton.setText(getString(R.string.choose_deposit));
        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog d = AppUtils.createAndShowDialog(getActivity(), R.layout.dialog_dashboard_choose, true, false);

                ListView listView = (ListView) d.findViewById(R.id.listview);
                listView.setAdapter(new DepositChoiceAdapter(getActivity(), R.layout.row_spinner2, getDepositsForChoice()));

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        DepositRoom deposit = (DepositRoom) parent.getItemAtPosition(position);

                        // The picked deposit becomes the source, and its balance is refreshed into
                        // the same balance view.
                        selectedDeposit = deposit;

                        txtFrom.setText(deposit.getNumber());

                        // Final alias of the balance view for the runnable.
                        final AnsarTextView balanceTxv = balance;

                        // Refreshes the new deposit's balance. Failures are ignored.
                        TaskRunner.enqueue(new BackgroundTask() {
                            @Override
                            public void run() {
                                try {

                                    BankService.getInstance(getActivity()).updateDepositBalance(selectedDeposit);

                                    TaskRunner.runOnUi(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            String balance = selectedDeposit.getAvailableBalance() + " \u0631\u06cc\u0627\u0644";
                                            balanceTxv.setText(balance);
                                        }
                                    });
                                } catch (ServiceException ignored) {
                                }
                            }
                        });

                        d.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Opens the mobile top-up dialog, which has a deposit tab and a card tab. The deposit tab buys
     * the charge directly from the deposit. The card tab adds CVV2, expiry, PIN and OTP. A chosen
     * deposit and a chosen card are both required before the dialog opens.
     */
    private void showChargeDialog() {

        // Both tabs are built up front, so both a deposit and a card must be chosen.
        selectedDeposit = getChosenDeposit();
        if (selectedDeposit == null) {
            AppUtils.showMessageRes(getActivity(), R.string.error_deposit_not_selected_dashboard, Toast.LENGTH_LONG);
            return;
        }

        // The card is checked after the deposit. The first missing one shows its message.
        selectedCard = getChosenCard();
        if (selectedCard == null) {
            AppUtils.showMessageRes(getActivity(), R.string.error_card_not_selected_dashboard, Toast.LENGTH_LONG);
            return;
        }

        // The dialog is kept in a final local because the tab and choose handlers below refer to
        // its views.
        final Dialog d = AppUtils.createDialog(getActivity(), R.layout.dialog_dashboard_charge_deposit_card, true);

        AnsarTextView title = (AnsarTextView) d.findViewById(R.id.cleardataTitle);
        title.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));

        // deposit
        final AnsarTextView txtFrom = (AnsarTextView) d.findViewById(R.id.from);
        txtFrom.setText(selectedDeposit.getNumber());
        final AnsarTextView balance = (AnsarTextView) d.findViewById(R.id.balance);
        txtFrom.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
        balance.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));

        final AnsarTextView balanceTxv = balance;

        // Refreshes the deposit's balance for the deposit tab. Failures are ignored.
        TaskRunner.enqueue(new BackgroundTask() {
            @Override
            public void run() {
                try {

                    BankService.getInstance(getActivity()).updateDepositBalance(selectedDeposit);

                    TaskRunner.runOnUi(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            String balance = selectedDeposit.getAvailableBalance() + " \u0631\u06cc\u0627\u0644";
                            balanceTxv.setText(balance);
                        }
                    });
                } catch (ServiceException ignored) {
                }
            }
        });

        // Views of the deposit tab.
        final AnsarButton submitButton = (AnsarButton) d.findViewById(R.id.submit);
        final AnsarButton contactButton = (AnsarButton) d.findViewById(R.id.contacts);
        final AnsarSpinnerView spinner = (AnsarSpinnerView) d.findViewById(R.id.amount_spinner);
        // Stored in a field because the contact picker result writes the chosen number into it.
        chargeMobileEdit = (AnsarEditTextView) d.findViewById(R.id.mobile);
        submitButton.setIcon(R.drawable.confirm);
        submitButton.setText(getString(R.string.buy));
        contactButton.hideIconAndProgress();
        contactButton.setText(getString(R.string.contacts));
        // The contacts button sets the target to the first field and then asks for the contacts
        // permission. The picker itself is started elsewhere.
        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the target before the permission request, because onActivityResult reads it
                // later.
                useSecondField = false;
                PermissionRequester.requestContactsPermission(DashboardFragment.this);
            }
        });
        spinner.setIcon(R.drawable.amount2);
        spinner.setText(getString(R.string.charge_amount));
        spinner.applyStyle();
        chargeMobileEdit.setIcon(R.drawable.mobile);
        chargeMobileEdit.setHint(getString(R.string.mobile_number));
        // The mobile number is limited to 11 digits, prefilled with "09" and with the cursor
        // placed after it.
        chargeMobileEdit.setMax(11);
        chargeMobileEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The prefix is prefilled because numbers are required to start with "09".
        chargeMobileEdit.setText("09");
        // Moves the cursor after the prefill, so typing continues from there.
        chargeMobileEdit.setSelection(chargeMobileEdit.getText().length());
        chargeMobileEdit.enableMobileInput();

        // Fixed charge amounts shown in the spinner, written with separators. The first one is
        // selected by default.
        final List<String> amounts = new ArrayList<>();
        amounts.add("10,000");
        amounts.add("20,000");
        amounts.add("50,000");
        amounts.add("100,000");
        amounts.add("200,000");

        StringAdapter spinnerArrayAdapter = new StringAdapter(getActivity(), R.layout.row_spinner, amounts);
        spinner.setAdapter(spinnerArrayAdapter);
        // Selects the first amount by default.
        spinner.setSelection(0);

        // Validates the mobile number and opens the confirm dialog. The confirm button makes the
        // deposit charge purchase in the background.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!submitButton.isEnabled())
                    return;

                // The number must have at least 11 characters, which with the 11-digit limit means
                // exactly 11, and must start with "09".
                String mobile = chargeMobileEdit.getText();


                // Too short is rejected.
                if (mobile.length() < 11) {
                    chargeMobileEdit.setError(getString(R.string.error_mobile_num));
                    return;
                }

                // A wrong prefix is rejected with the same error.
                if (!mobile.startsWith("09")) {

                    chargeMobileEdit.setError(getString(R.string.error_mobile_num));
                    return;
                }

                // Loading stays until the confirm dialog's cancel or confirm restores the icon.
                submitButton.showLoadingKeepText();

                AppUtils.dismissDialog(getActivity());

                // The plain confirm layout, without a name row.
                final Dialog dialogConfirm = AppUtils.createDialog(getActivity(), R.layout.dialog_confirm, false);

                final AnsarTextView txtFrom = (AnsarTextView) dialogConfirm.findViewById(R.id.fromTextView);
                final AnsarTextView txtTo = (AnsarTextView) dialogConfirm.findViewById(R.id.toTextView);
                final AnsarTextView txtAmount = (AnsarTextView) dialogConfirm.findViewById(R.id.amount);
                LinearLayout saveCardLayout = (LinearLayout) dialogConfirm.findViewById(R.id.saveCardLayout);
                // The save-card row is hidden here.
                saveCardLayout.setVisibility(View.GONE);
                txtFrom.setText(selectedDeposit.getNumber());
                txtTo.setText(mobile);
                txtAmount.setText(spinner.getSelectedItem() + " " + getString(R.string.rial));

                // Cancel closes the confirm dialog and restores the submit icon.
                final AnsarButton cancelButton = (AnsarButton) dialogConfirm.findViewById(R.id.returnButton);
                cancelButton.setText(getString(R.string.cancel));
                cancelButton.setBackground(R.attr.background_rect11);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Closes the confirm dialog through AppUtils.
                        AppUtils.dismissDialog(getActivity());

                        // Restores the top-up submit icon.
                        submitButton.showIcon();
                    }
                });

                // Confirm restores the tab's submit icon, shows loading on itself and runs the
                // purchase in the background.
                final AnsarButton confirmButton = (AnsarButton) dialogConfirm.findViewById(R.id.submitButton);
                confirmButton.setText(getString(R.string.confirm));
                confirmButton.setIcon(R.drawable.confirm);
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (!confirmButton.isEnabled())
                            return;

                        // The tab's submit icon returns as soon as the purchase starts.
                        submitButton.showIcon();
                        confirmButton.showLoadingKeepText();

                        // The purchase runs in the background.
                        TaskRunner.execute(new BackgroundTask() {
                            @Override
                            public void run() {

                                try {

                                    // Deposit purchase: the first argument is false, and the card
                                    // and PIN are null. The mobile number and amount are read back
                                    // from the confirm dialog's text views, with commas removed.
                                    final Pair pair =
                                            BankService.getInstance(getActivity()).buyCharge(false,
                                                    null,
                                                    null,
                                                    selectedDeposit,
                                                    txtTo.getText().toString(),
                                                    txtAmount.getText().toString().replaceAll(",", ""));

                                    // On success the report dialog shows pair.second with a share
                                    // option, and the mobile field is cleared.
                                    TaskRunner.runOnUi(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {

                                            AppUtils.dismissDialog(getActivity());
                                            confirmButton.showIcon();
                                            cancelButton.setEnabled(true);

                                            // The report uses the shareable layout.
                                            Dialog reportDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report3, true);
                                            AppUtils.setupShareDialog(getActivity(), reportDialog, (List) pair.second);

                                            // Clears the number so the next purchase starts empty.
                                            chargeMobileEdit.setText("");
                                        }
                                    });
                                } catch (final ServiceException e) {
                                    // On failure the confirm dialog stays open with its buttons
                                    // restored.
                                    TaskRunner.runOnUi(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {

                                            confirmButton.showIcon();
                                            cancelButton.setEnabled(true);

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

        // Views of the card tab, which pays from selectedCard.
        final AnsarTextView fromTextView = (AnsarTextView) d.findViewById(R.id.from2);
        fromTextView.setText(selectedCard.getPan());
        fromTextView.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));

        final AnsarButton submitButton2 = (AnsarButton) d.findViewById(R.id.submit2);
        final AnsarButton contactButton2 = (AnsarButton) d.findViewById(R.id.contacts2);
        final AnsarSpinnerView spinner2 = (AnsarSpinnerView) d.findViewById(R.id.amount_spinner2);
        // Second mobile field, filled by the contact picker when useSecondField is true.
        chargeMobileEdit2 = (AnsarEditTextView) d.findViewById(R.id.mobile2);
        submitButton2.setIcon(R.drawable.confirm);
        submitButton2.setText(getString(R.string.buy));
        contactButton2.hideIconAndProgress();
        contactButton2.setText(getString(R.string.contacts));
        // Same as the first contacts button, but targets the second field.
        contactButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sets the target to the card tab's field before the permission request.
                useSecondField = true;
                PermissionRequester.requestContactsPermission(DashboardFragment.this);
            }
        });
        spinner2.setIcon(R.drawable.amount2);
        spinner2.setText(getString(R.string.charge_amount));
        spinner2.applyStyle();
        chargeMobileEdit2.setIcon(R.drawable.mobile);
        chargeMobileEdit2.setHint(getString(R.string.mobile_number));
        chargeMobileEdit2.setMax(11);
        chargeMobileEdit2.setInputType(InputType.TYPE_CLASS_NUMBER);
        chargeMobileEdit2.setText("09");
        chargeMobileEdit2.setSelection(chargeMobileEdit.getText().length());
        chargeMobileEdit2.enableMobileInput();

        final List<String> amounts2 = new ArrayList<>();
        amounts2.add("10,000");
        amounts2.add("20,000");
        amounts2.add("50,000");
        amounts2.add("100,000");
        amounts2.add("200,000");

        StringAdapter spinnerArrayAdapter2 = new StringAdapter(getActivity(), R.layout.row_spinner, amounts2);
        spinner2.setAdapter(spinnerArrayAdapter2);
        spinner2.setSelection(0);

        // Reassigns the shared PIN field, so an OTP fills this tab's PIN.
        pinEditText = (AnsarEditTextView) d.findViewById(R.id.pin);
        final AnsarEditTextView cvv2EditText = (AnsarEditTextView) d.findViewById(R.id.cvv2);
        final AnsarEditTextView exptextEditText = (AnsarEditTextView) d.findViewById(R.id.expdate);
        final AnsarButtonDynamicPass dynamicPass = (AnsarButtonDynamicPass) d.findViewById(R.id.dynamicPass);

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
        // CVV2 and expiry are prefilled from selectedCard through decryptSecureValue.
        cvv2EditText.setText(AppUtils.decryptSecureValue(selectedCard.getCvv2()));
        cvv2EditText.setMax(4);
        exptextEditText.setIcon(R.drawable.expdate);
        exptextEditText.setHint(getString(R.string.expdate));
        exptextEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        exptextEditText.setInfo(getString(R.string.expdate_info));
        exptextEditText.enableDateInput();
        exptextEditText.setText(AppUtils.decryptSecureValue(selectedCard.getExpireDate()));
        dynamicPass.setText(getString(R.string.get_dynamic_pass));
        // Requests an OTP for the card purchase. The mobile number is validated first, because it
        // is sent as the request's MOBILE parameter.
        dynamicPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!dynamicPass.isEnabled()) return;

                // The same 11-digit and "09" checks as the submit button.
                String mobile = chargeMobileEdit2.getText();

                if (mobile.length() < 11) {
                    chargeMobileEdit2.setError(getString(R.string.error_mobile_num));
                    return;
                }

                if (!mobile.startsWith("09")) {

                    chargeMobileEdit2.setError(getString(R.string.error_mobile_num));
                    return;
                }

                // Switches the receiver to OTP codes and routes the code to pinEditText.
                smsReceiver.setCodeType(SMSCodeType.SMS_OTP);

                pinMode = true;

                // This request passes the card's pan with spaces removed instead of the card
                // object, the spinner amount without commas, a PAYMENT operation and the mobile
                // number.
                dynamicPass.requestDynamicPass(selectedCard.getPan().replaceAll(" ", ""),
                        spinner2.getSelectedItem().toString().replaceAll(",", ""),
                        DynamicPassType.PAYMENT.toString(),
                        OTPParameterType.MOBILE.name(),
                        chargeMobileEdit2.getText(),
                        new DynamicPassCallback() {
                            @Override
                            public void onSuccess() {

                                // Success and error messages are both posted to the UI thread.
                                TaskRunner.runOnUi(getContext(), new Runnable() {
                                    @Override
                                    public void run() {
                                        AppUtils.showTitledMessage(getActivity(),
                                                getString(R.string.success),
                                                getString(R.string.success_get_otp),
                                                Toast.LENGTH_LONG);
                                    }
                                });
                            }

                            @Override
                            public void onError(final ServiceException e) {

                                TaskRunner.runOnUi(getContext(), new Runnable() {
                                    @Override
                                    public void run() {

                                        AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                    }
                                });
                            }
                        }, false);
            }
        });

        // Validates the mobile number and the card fields, then opens the confirm dialog. The
        // confirm button saves the encrypted card fields and buys the charge with the card.
        submitButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!submitButton2.isEnabled())
                    return;

                final String mobile = chargeMobileEdit2.getText();

                if (mobile.length() < 11) {
                    chargeMobileEdit2.setError(getString(R.string.error_mobile_num));
                    return;
                }

                if (!mobile.startsWith("09")) {

                    chargeMobileEdit2.setError(getString(R.string.error_mobile_num));
                    return;
                }

                // After the mobile checks, the card fields are checked in order: CVV2 at least 3
                // characters, expiry not empty, PIN at least 5.
                final String cvv2 = cvv2EditText.getText();
                final String expdate = exptextEditText.getText();
                final String pin = pinEditText.getText();

                if (cvv2.length() < 3) {
                    cvv2EditText.setError(getString(R.string.error_cvv2));

                    return;
                }

                if (expdate.length() <= 0) {

                    exptextEditText.setError(getString(R.string.error_empty));
                    return;
                }

                if (pin.length() < 5) {
                    pinEditText.setError(getString(R.string.error_password_length));
                    return;
                }

                // Loading stays until cancel or confirm.
                submitButton2.showLoadingKeepText();

                AppUtils.dismissDialog(getActivity());

                // Confirm dialog showing the card pan, the mobile number and the spinner amount.
                final Dialog dialogConfirm2 = AppUtils.createDialog(getActivity(), R.layout.dialog_confirm, false);

                final AnsarTextView txtFrom2 = (AnsarTextView) dialogConfirm2.findViewById(R.id.fromTextView);
                final AnsarTextView txtTo2 = (AnsarTextView) dialogConfirm2.findViewById(R.id.toTextView);
                final AnsarTextView txtAmount2 = (AnsarTextView) dialogConfirm2.findViewById(R.id.amount);
                LinearLayout saveCardLayout = (LinearLayout) dialogConfirm2.findViewById(R.id.saveCardLayout);
                saveCardLayout.setVisibility(View.GONE);
                txtFrom2.setText(selectedCard.getPan());
                txtTo2.setText(mobile);
                txtAmount2.setText(spinner2.getSelectedItem() + " " + getString(R.string.rial));

                final AnsarButton cancelButton2 = (AnsarButton) dialogConfirm2.findViewById(R.id.returnButton);
                cancelButton2.setText(getString(R.string.cancel));
                cancelButton2.setBackground(R.attr.background_rect11);
                cancelButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        AppUtils.dismissDialog(getActivity());

                        submitButton2.showIcon();
                    }
                });

                final AnsarButton confirmButton2 = (AnsarButton) dialogConfirm2.findViewById(R.id.submitButton);
                confirmButton2.setText(getString(R.string.confirm));
                confirmButton2.setIcon(R.drawable.confirm);
                // Confirm runs the card purchase in the background.
                confirmButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (!confirmButton2.isEnabled())
                            return;

                        submitButton2.showIcon();
                        confirmButton2.showLoadingKeepText();

                        TaskRunner.execute(new BackgroundTask() {
                            @Override
                            public void run() {

                                // The typed CVV2 and expiry (digits only) are written into
                                // selectedCard, encrypted, before the service call.
                                selectedCard.setCvv2(AppUtils.encryptSecureValue(cvv2EditText.getText()));
                                selectedCard.setExpireDate(
                                        AppUtils.encryptSecureValue(AppUtils.extractDigits(exptextEditText.getText())));

                                try {

                                    // Card purchase: the first argument is true, with the card and
                                    // PIN and no deposit. The mobile number and amount are again
                                    // read from the confirm dialog's text views.
                                    final Pair pair =
                                            BankService.getInstance(getActivity()).buyCharge(true,
                                                    selectedCard,
                                                    pinEditText.getText(),
                                                    null,
                                                    txtTo2.getText().toString(),
                                                    txtAmount2.getText().toString().replaceAll(",", ""));

                                    TaskRunner.runOnUi(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {

                                            AppUtils.dismissDialog(getActivity());
                                            confirmButton2.showIcon();
                                            cancelButton2.setEnabled(true);

                                            Dialog reportDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report3, true);
                                            AppUtils.setupShareDialog(getActivity(), reportDialog, (List) pair.second);

                                            // On success the mobile field, the card fields and the
                                            // OTP button are all reset.
                                            chargeMobileEdit2.setText("");

                                            pinEditText.setText("");
                                            cvv2EditText.setText("");
                                            exptextEditText.setText("");
                                            dynamicPass.reset();
                                        }
                                    });
                                } catch (final ServiceException e) {
                                    TaskRunner.runOnUi(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {

                                            confirmButton2.showIcon();
                                            cancelButton2.setEnabled(true);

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

        // Tab header views. Clicking a tab shows its layout, colors its underline, relabels the
        // choose button and hides the keyboard.
        final RelativeLayout byCardLayout = (RelativeLayout) d.findViewById(R.id.by_card);
        final ImageView lineView1 = (ImageView) d.findViewById(R.id.card_line);
        final RelativeLayout byDepositLayout = (RelativeLayout) d.findViewById(R.id.by_deposit);
        final ImageView lineView2 = (ImageView) d.findViewById(R.id.deposit_line);
        final RelativeLayout chargeDepositLayout = (RelativeLayout) d.findViewById(R.id.deposit);
        final RelativeLayout chargeCardLayout = (RelativeLayout) d.findViewById(R.id.card);
        final TextView chooseButton = (TextView) d.findViewById(R.id.choose);

        // Card tab: shows the card layout and switches the choose button to card selection.
        byCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                chargeDepositLayout.setVisibility(View.GONE);
                chargeCardLayout.setVisibility(View.VISIBLE);

                lineView1.setBackgroundColor(AppUtils.getThemeAttrValue(getContext(), R.attr.colorPrimary));
                lineView2.setBackgroundColor(getResources().getColor(android.R.color.transparent));

                chooseButton.setText(getString(R.string.choose_card));

                AppUtils.hideKeyboardDelayed(submitButton);
            }
        });


        // Deposit tab: shows the deposit layout and switches the choose button to deposit
        // selection.
        byDepositLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                chargeDepositLayout.setVisibility(View.VISIBLE);
                chargeCardLayout.setVisibility(View.GONE);

                lineView2.setBackgroundColor(AppUtils.getThemeAttrValue(getContext(), R.attr.colorPrimary));
                lineView1.setBackgroundColor(getResources().getColor(android.R.color.transparent));

                chooseButton.setText(getString(R.string.choose_deposit));

                AppUtils.hideKeyboardDelayed(submitButton);
            }
        });

        // The list shown depends on which tab layout is visible. Deposits update selectedDeposit
        // and refresh the balance. Cards update selectedCard and refill CVV2 and expiry.
        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog d = AppUtils.createAndShowDialog(getActivity(), R.layout.dialog_dashboard_choose, true, false);

                ListView listView = (ListView) d.findViewById(R.id.listview);

                // The visible layout decides whether deposits or cards are listed.
                if (chargeDepositLayout.getVisibility() == View.VISIBLE) {

                    listView.setAdapter(new DepositChoiceAdapter(getActivity(), R.layout.row_spinner2, getDepositsForChoice()));

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            DepositRoom deposit = (DepositRoom) parent.getItemAtPosition(position);

                            selectedDeposit = deposit;

                            txtFrom.setText(deposit.getNumber());

                            final AnsarTextView balanceTxv = balance;

                            TaskRunner.enqueue(new BackgroundTask() {
                                @Override
                                public void run() {
                                    try {

                                        BankService.getInstance(getActivity()).updateDepositBalance(selectedDeposit);

                                        TaskRunner.runOnUi(getActivity(), new Runnable() {
                                            @Override
                                            public void run() {
                                                String balance = selectedDeposit.getAvailableBalance() + " \u0631\u06cc\u0627\u0644";
                                                balanceTxv.setText(balance);

                                            }
                                        });
                                    } catch (ServiceException ignored) {
                                    }
                                }
                            });

                            d.dismiss();
                        }
                    });
                } else {

                    // Card branch: the picked card becomes selectedCard.
                    listView.setAdapter(new CardChoiceAdapter(getActivity(), R.layout.row_spinner2, getCardsForChoice()));

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            CardRoom card = (CardRoom) parent.getItemAtPosition(position);

                            selectedCard = card;

                            fromTextView.setText(card.getPan());
                            cvv2EditText.setText(AppUtils.decryptSecureValue(selectedCard.getCvv2()));
                            exptextEditText.setText(AppUtils.decryptSecureValue(selectedCard.getExpireDate()));

                            d.dismiss();
                        }
                    });
                }
            }
        });

        // Opens the dialog on the deposit tab.
        byDepositLayout.performClick();
    }

    /**
     * Deposits marked as chosen, queried on the calling thread. Used to fill the choose lists.
     */
    private List<DepositRoom> getDepositsForChoice() {

        return HamrahBankAnsarApplication.getInstance()
                .getDatabase()
                .depositDao()
                .selectChosen();
    }

    /**
     * Cards marked as chosen, queried on the calling thread. Used to fill the choose lists.
     */
    private List<CardRoom> getCardsForChoice() {

        return HamrahBankAnsarApplication.getInstance()
                .getDatabase()
                .cardDao()
                .selectChosen();
    }

    /**
     * Opens the bill payment dialog with a deposit tab and a card tab. Each tab builds a one-bill
     * BillAdapter from its bill and payment id fields, shows a confirm dialog with the total, and
     * pays with payBillsByDeposit or payBillByCard. After success the bill id is stored as a
     * favorite if it is not stored yet.
     */
    private void showBillDepositDialog() {

        selectedDeposit = getChosenDeposit();
        if (selectedDeposit == null) {
            AppUtils.showMessageRes(getActivity(), R.string.error_deposit_not_selected_dashboard, Toast.LENGTH_LONG);
            return;
        }

        selectedCard = getChosenCard();
        if (selectedCard == null) {
            AppUtils.showMessageRes(getActivity(), R.string.error_card_not_selected_dashboard, Toast.LENGTH_LONG);
            return;
        }

        // Both tabs read selectedDeposit or selectedCard, so both must be chosen before the dialog
        // opens.
        final Dialog d = AppUtils.createDialog(getActivity(), R.layout.dialog_dashboard_bill_deposit, true);

        AnsarTextView title = (AnsarTextView) d.findViewById(R.id.cleardataTitle);
        title.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));

        // Submit button of the deposit tab.
        final AnsarButton billSubmitButton1 = (AnsarButton) d.findViewById(R.id.submit);
        billSubmitButton1.setIcon(R.drawable.confirm);
        billSubmitButton1.setText(getString(R.string.pay));

        // deposit
        final AnsarTextView txtFrom = (AnsarTextView) d.findViewById(R.id.from);
        txtFrom.setText(selectedDeposit.getNumber());
        final AnsarTextView balance = (AnsarTextView) d.findViewById(R.id.balance);
        txtFrom.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
        balance.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));

        final AnsarTextView balanceTxv = balance;

        TaskRunner.enqueue(new BackgroundTask() {
            @Override
            public void run() {
                try {

                    BankService.getInstance(getActivity()).updateDepositBalance(selectedDeposit);

                    TaskRunner.runOnUi(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            String balance = selectedDeposit.getAvailableBalance() + " \u0631\u06cc\u0627\u0644";
                            balanceTxv.setText(balance);
                        }
                    });
                } catch (ServiceException ignored) {
                }
            }
        });

        // Stored in fields so that the barcode result and the bill builders can read them.
        payIdEditText = (AnsarEditTextView) d.findViewById(R.id.payid);

        final ImageView cameraButton = (ImageView) d.findViewById(R.id.camera);

        // The bill id field holds up to 13 digits and is set to the bill favorite type.
        billIdEditText = (AnsarBillFavoriteEditTextView) d.findViewById(R.id.billid);
        billIdEditText.setIcon(R.drawable.billid);
        billIdEditText.setHint(getString(R.string.billid));
        billIdEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Payment id is also limited to 13 digits.
        billIdEditText.setMax(13);
        billIdEditText.setType(AnsarFavoriteEditText.TYPE_BILL);

        payIdEditText.setIcon(R.drawable.payid);
        payIdEditText.setHint(getString(R.string.payid));
        payIdEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        payIdEditText.setMax(13);

        // The camera button targets the first pair and asks for the camera permission. The scanner
        // is started elsewhere.
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useSecondField = false;
                PermissionRequester.requestCameraPermission(DashboardFragment.this);
            }
        });

        // Builds the bill from the fields if needed, shows the confirm dialog with the total, and
        // pays from the deposit when confirmed.
        billSubmitButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!billSubmitButton1.isEnabled())
                    return;

                // The bill is rebuilt only when no adapter or an empty adapter exists. Once the
                // adapter holds a bill, later field edits are not read again until a tab switch
                // sets billAdapter to null.
                if (billAdapter == null || billAdapter.getCount() <= 0)
                    billInfo = buildDepositBillInfo();

                // A null billInfo means the builder failed or has already shown its own field
                // error.
                if (billInfo == null) {
                    AppUtils.showMessageRes(getActivity(), R.string.error_no_bills_added, Toast.LENGTH_LONG);
                    return;
                }

                // The dialog is dismissed before the confirm dialog is built.
                AppUtils.dismissDialog(getActivity());

                final Dialog dialogConfirm = AppUtils.createDialog(getActivity(), R.layout.dialog_bill_confirm, false);

                billCancelButton = (AnsarButton) dialogConfirm.findViewById(R.id.returnButton);
                billSubmitButton = (AnsarButton) dialogConfirm.findViewById(R.id.submitButton);
                billFromText = (AnsarTextView) dialogConfirm.findViewById(R.id.fromTextView);
                billAmountText = (AnsarTextView) dialogConfirm.findViewById(R.id.amount);
                LinearLayout saveCardLayout = (LinearLayout) dialogConfirm.findViewById(R.id.saveCardLayout);
                saveCardLayout.setVisibility(View.GONE);

                confirmListView = (ListView) dialogConfirm.findViewById(R.id.confirmListView);

                billCancelButton.setText(getString(R.string.cancel));
                billCancelButton.setBackground(R.attr.background_rect11);
                billSubmitButton.setText(getString(R.string.confirm));
                billSubmitButton.setIcon(R.drawable.confirm);
                billFromText.setText(selectedDeposit.getNumber());

                // The confirm list shows the same Bill objects as billAdapter, using the row_bill2
                // layout.
                confirmBillAdapter = new BillAdapter(getActivity(), R.layout.row_bill2, billAdapter.getItems(), confirmListView);

                confirmListView.setAdapter(confirmBillAdapter);

                // Sums the bill amounts. Any amount that fails to parse shows the input error and
                // stops before loading starts.
                int totalPrice = 0;
                List<Bill> billRooms = billAdapter.getItems();

                for (int i = 0; i < billRooms.size(); i++) {

                    try {

                        // Each amount is parsed as a long and the running total is cast back to
                        // int. With one bill of "120000" the total is 120000.
                        totalPrice = (int) (totalPrice + Long.parseLong(billRooms.get(i).getAmount()));
                    } catch (Exception e) {

                        AppUtils.logException(e);
                        // Parse errors show a generic input error and stop.
                        AppUtils.showMessageRes(getActivity(), R.string.error_input, Toast.LENGTH_LONG);
                        return;
                    }
                }

                // The total is shown with separators and a fixed unit suffix.
                billAmountText.setText(AppUtils.formatWithThousandsSeparator("" + totalPrice) + " \u0631\u06cc\u0627\u0644");

                // The tab's submit button shows loading until cancel restores it.
                billSubmitButton1.showLoadingKeepText();

                billCancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        AppUtils.dismissDialog(getActivity());

                        billSubmitButton1.showIcon();
                    }
                });

                // Pays the single bill from selectedDeposit in the background.
                billSubmitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (!billSubmitButton.isEnabled())
                            return;

                        billSubmitButton.showLoadingKeepText();

                        // The payment runs in the background.
                        TaskRunner.execute(new BackgroundTask() {
                            @Override
                            public void run() {

                                String src = selectedDeposit.getNumber();
                                final List<Bill> billList = billAdapter.getItems();

                                // Only a single bill is paid. With any other count the task ends
                                // without calling the service.
                                if (billList.size() != 1) {
                                    return;
                                }

                                // payBillsByDeposit takes arrays, so the bill's id, payment id,
                                // type and amount are each wrapped in a one-element array.
                                String[] billId = new String[]{billList.get(0).getBillId()};

                                String[] payId = new String[]{billList.get(0).getPayId()};

                                String[] type = new String[]{billList.get(0).getType()};

                                String[] amount = new String[]{billList.get(0).getAmount()};

                                try {

                                    // Deposit payment. Its pair.second goes to the shareable
                                    // report dialog.
                                    final Pair pair =
                                            BankService.getInstance(getActivity()).payBillsByDeposit(billId,
                                                    payId,
                                                    src,
                                                    type,
                                                    amount);

                                    TaskRunner.runOnUi(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {

                                            AppUtils.dismissDialog(getActivity());

                                            Dialog reportDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report3, true);
                                            // The report dialog shows pair.second with a share
                                            // option.
                                            AppUtils.setupShareDialog(getActivity(), reportDialog, (List) pair.second);

                                            billIdEditText.setText("");
                                            payIdEditText.setText("");

                                            // Starts with an empty list, so a failed lookup still
                                            // leads to a favorite insert.
                                            List<FavoriteRoom> billFavorites = new ArrayList<>();

                                            try {

                                                // Checks whether this bill id is already a favorite.
                                                billFavorites = HamrahBankAnsarApplication.getInstance()
                                                        .getDatabase()
                                                        .favoriteDao()
                                                        .selectBillById(billId[0]);
                                            } catch (Exception e) {

                                                AppUtils.logException(e);
                                            }

                                            // Inserts a BILL favorite with an empty third value
                                            // when none exists for this bill id.
                                            if (billFavorites.size() == 0) {
                                                // Builds the new BILL favorite from the bill id and
                                                // type.
                                                FavoriteRoom favoriteRoom = new FavoriteRoom(
                                                        billId[0],
                                                        type[0],
                                                        "",
                                                        FavoriteRoom.Type.BILL.name());

                                                // The insert runs inside the UI runnable.
                                                HamrahBankAnsarApplication.getInstance()
                                                        .getDatabase()
                                                        .favoriteDao()
                                                        .insert(favoriteRoom);
                                            }
                                        }
                                    });
                                } catch (final ServiceException e) {
                                    TaskRunner.runOnUi(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {

                                            billSubmitButton.showIcon();
                                            billCancelButton.setEnabled(true);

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

        // Submit button of the card tab.
        final AnsarButton submitButton = (AnsarButton) d.findViewById(R.id.submit2);
        submitButton.setIcon(R.drawable.confirm);
        submitButton.setText(getString(R.string.pay));

        // card
        final AnsarTextView txtFromCard = (AnsarTextView) d.findViewById(R.id.from2);
        txtFromCard.setText(selectedCard.getPan());
        txtFromCard.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));

        // Second pair of bill fields, filled by the barcode result when useSecondField is true.
        billIdEditText2 = (AnsarBillFavoriteEditTextView) d.findViewById(R.id.billid2);

        payIdEditText2 = (AnsarEditTextView) d.findViewById(R.id.payid2);

        final ImageView cameraButton2 = (ImageView) d.findViewById(R.id.camera2);

        final AnsarButtonDynamicPass dynamicPass = (AnsarButtonDynamicPass) d.findViewById(R.id.dynamicPass);

        billIdEditText2.setIcon(R.drawable.billid);
        billIdEditText2.setHint(getString(R.string.billid));
        billIdEditText2.setInputType(InputType.TYPE_CLASS_NUMBER);
        billIdEditText2.setMax(13);
        billIdEditText2.setType(AnsarFavoriteEditText.TYPE_BILL);

        payIdEditText2.setIcon(R.drawable.payid);
        payIdEditText2.setHint(getString(R.string.payid));
        payIdEditText2.setInputType(InputType.TYPE_CLASS_NUMBER);
        payIdEditText2.setMax(13);

        // Sets the target to the second pair before asking for the camera permission.
        cameraButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                useSecondField = true;

                PermissionRequester.requestCameraPermission(DashboardFragment.this);
            }
        });

        // Reassigns the shared PIN field, so an OTP fills the card tab's PIN.
        pinEditText = (AnsarEditTextView) d.findViewById(R.id.pin);
        final AnsarEditTextView cvv2EditText = (AnsarEditTextView) d.findViewById(R.id.cvv2);
        final AnsarEditTextView exptextEditText = (AnsarEditTextView) d.findViewById(R.id.expdate);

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
        cvv2EditText.setText(AppUtils.decryptSecureValue(selectedCard.getCvv2()));
        cvv2EditText.setMax(4);
        exptextEditText.setIcon(R.drawable.expdate);
        exptextEditText.setHint(getString(R.string.expdate));
        exptextEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        exptextEditText.setInfo(getString(R.string.expdate_info));
        exptextEditText.enableDateInput();
        exptextEditText.setText(AppUtils.decryptSecureValue(selectedCard.getExpireDate()));
        dynamicPass.setText(getString(R.string.get_dynamic_pass));

        // Requests an OTP for paying the bill by card. The request carries the bill total and the
        // first bill's type.
        dynamicPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!dynamicPass.isEnabled())
                    return;

                // Builds the bill from the card tab's fields when no adapter holds a bill yet.
                if (billAdapter == null || billAdapter.getCount() <= 0)
                    billInfo = buildCardBillInfo();

                if (billInfo == null) {
                    AppUtils.showMessageRes(getActivity(), R.string.error_no_bills_added, Toast.LENGTH_LONG);
                    return;
                }

                // The total is summed the same way as in the deposit confirm.
                List<Bill> billRooms = billAdapter.getItems();

                int totalPrice = 0;

                for (int i = 0; i < billRooms.size(); i++) {

                    try {

                        totalPrice = (int) (totalPrice + Long.parseLong(billRooms.get(i).getAmount()));
                    } catch (Exception e) {

                        AppUtils.logException(e);
                        AppUtils.showMessageRes(getActivity(), R.string.error_input, Toast.LENGTH_LONG);
                        return;
                    }
                }

                // The type of the first bill is sent as the TEXT parameter, or an empty string
                // when it is null.
                String billType = "";

                // Reads the type only when the adapter holds at least one bill.
                if (billAdapter.getItems().size() != 0) {

                    if (billAdapter.getItems().get(0).getType() != null) {
                        billType = billAdapter.getItems().get(0).getType();
                    }
                }

                // Switches the receiver to OTP codes and routes the code to the PIN field.
                smsReceiver.setCodeType(SMSCodeType.SMS_OTP);
                pinMode = true;

                // The total goes out as a decimal string, for example "120000", with a PAYMENT
                // operation.
                dynamicPass.requestDynamicPass(selectedCard,
                        String.valueOf(totalPrice),
                        DynamicPassType.PAYMENT.toString(),
                        OTPParameterType.TEXT.name(),
                        billType,
                        new DynamicPassCallback() {
                            @Override
                            public void onSuccess() {
                                AppUtils.showTitledMessage(getActivity(),
                                        getString(R.string.success),
                                        getString(R.string.success_get_otp),
                                        Toast.LENGTH_LONG);
                            }

                            @Override
                            public void onError(final ServiceException e) {
                                TaskRunner.runOnUi(getContext(), new Runnable() {
                                    @Override
                                    public void run() {

                                        AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                    }
                                });
                            }
                        }, false);
            }
        });

        // Validates the card fields, builds the bill if needed, shows the confirm dialog with the
        // total, and pays by card when confirmed.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!submitButton.isEnabled())
                    return;

                final String cvv2 = cvv2EditText.getText();
                final String expdate = exptextEditText.getText();
                final String pin = pinEditText.getText();

                if (cvv2.length() < 3) {
                    cvv2EditText.setError(getString(R.string.error_cvv2));

                    return;
                }

                if (expdate.length() <= 0) {

                    exptextEditText.setError(getString(R.string.error_empty));
                    return;
                }

                if (pin.length() < 5) {
                    pinEditText.setError(getString(R.string.error_password_length));
                    return;
                }

                // Same rule as on the deposit tab: the bill is rebuilt only when the adapter is
                // null or empty.
                if (billAdapter == null || billAdapter.getCount() <= 0)
                    billInfo = buildCardBillInfo();

                if (billInfo == null) {
                    AppUtils.showMessageRes(getActivity(), R.string.error_no_bills_added, Toast.LENGTH_LONG);
                    return;
                }

                AppUtils.dismissDialog(getActivity());

                final Dialog dialogConfirm = AppUtils.createDialog(getActivity(), R.layout.dialog_bill_confirm, false);

                billCancelButton = (AnsarButton) dialogConfirm.findViewById(R.id.returnButton);
                billSubmitButton = (AnsarButton) dialogConfirm.findViewById(R.id.submitButton);
                billFromText = (AnsarTextView) dialogConfirm.findViewById(R.id.fromTextView);
                billAmountText = (AnsarTextView) dialogConfirm.findViewById(R.id.amount);
                LinearLayout saveCardLayout = (LinearLayout) dialogConfirm.findViewById(R.id.saveCardLayout);
                saveCardLayout.setVisibility(View.GONE);

                confirmListView = (ListView) dialogConfirm.findViewById(R.id.confirmListView);

                billCancelButton.setText(getString(R.string.cancel));
                billCancelButton.setBackground(R.attr.background_rect11);
                billSubmitButton.setText(getString(R.string.confirm));
                billSubmitButton.setIcon(R.drawable.confirm);
                billFromText.setText(selectedCard.getPan());

                // The confirm list shares the bill items of billAdapter.
                confirmBillAdapter = new BillAdapter(getActivity(), R.layout.row_bill2, billAdapter.getItems(), confirmListView);

                confirmListView.setAdapter(confirmBillAdapter);

                // The total is computed again for display. A parse error stops before loading
                // starts.
                int totalPrice = 0;
                List<Bill> billRooms = billAdapter.getItems();

                for (int i = 0; i < billRooms.size(); i++) {

                    try {

                        totalPrice = (int) (totalPrice + Long.parseLong(billRooms.get(i).getAmount()));
                    } catch (Exception e) {

                        AppUtils.logException(e);
                        AppUtils.showMessageRes(getActivity(), R.string.error_input, Toast.LENGTH_LONG);
                        return;
                    }
                }

                billAmountText.setText(AppUtils.formatWithThousandsSeparator("" + totalPrice) + " " + getString(R.string.rial));

                // The card tab's submit shows loading until cancel restores it.
                submitButton.showLoadingKeepText();

                billCancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.dismissDialog(getActivity());
                        submitButton.showIcon();
                    }
                });

                billSubmitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (!billSubmitButton.isEnabled())
                            return;

                        billSubmitButton.showLoadingKeepText();

                        TaskRunner.execute(new BackgroundTask() {
                            @Override
                            public void run() {

                                // Only one bill is paid, as on the deposit tab.
                                final List<Bill> billList = billAdapter.getItems();

                                if (billList.size() != 1) {

                                    return;
                                }

                                // The typed CVV2 and expiry are stored, encrypted, into
                                // selectedCard before the card payment.
                                selectedCard.setCvv2(AppUtils.encryptSecureValue(cvv2EditText.getText()));
                                selectedCard.setExpireDate(
                                        AppUtils.encryptSecureValue(AppUtils.extractDigits(exptextEditText.getText())));

                                final String billId = billList.get(0).getBillId();

                                final String payId = billList.get(0).getPayId();

                                final String type = billList.get(0).getType();

                                try {

                                    // Card payment with the bill id, payment id, card, PIN and
                                    // billInfo.
                                    final Pair pair =
                                            BankService.getInstance(getActivity()).payBillByCard(billId,
                                                    payId,
                                                    selectedCard,
                                                    pinEditText.getText(),
                                                    billInfo);

                                    TaskRunner.runOnUi(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {

                                            AppUtils.dismissDialog(getActivity());

                                            Dialog reportDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report3, true);
                                            AppUtils.setupShareDialog(getActivity(), reportDialog, (List) pair.second);

                                            // Stores the bill id as a favorite if it is not stored
                                            // yet, then clears the card tab's bill and card
                                            // inputs.
                                            List<FavoriteRoom> billFavorites = new ArrayList<>();

                                            try {

                                                billFavorites = HamrahBankAnsarApplication.getInstance()
                                                        .getDatabase()
                                                        .favoriteDao()
                                                        .selectBillById(billId);
                                            } catch (Exception e) {

                                                AppUtils.logException(e);
                                            }

                                            if (billFavorites.size() == 0) {
                                                FavoriteRoom favoriteRoom = new FavoriteRoom(
                                                        billId,
                                                        type,
                                                        "",
                                                        FavoriteRoom.Type.BILL.name());

                                                HamrahBankAnsarApplication.getInstance()
                                                        .getDatabase()
                                                        .favoriteDao()
                                                        .insert(favoriteRoom);
                                            }

                                            // Clears the card tab's bill fields and card fields
                                            // and resets the OTP button.
                                            billIdEditText2.setText("");
                                            payIdEditText2.setText("");

                                            pinEditText.setText("");
                                            cvv2EditText.setText("");
                                            exptextEditText.setText("");
                                            dynamicPass.reset();
                                        }
                                    });
                                } catch (final ServiceException e) {
                                    TaskRunner.runOnUi(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {

                                            billSubmitButton.showIcon();
                                            billCancelButton.setEnabled(true);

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

        // Tab header views. Each tab click also sets billAdapter to null, so the next submit
        // builds the bill from the newly visible tab's fields.
        final RelativeLayout byCardLayout = (RelativeLayout) d.findViewById(R.id.by_card);
        final ImageView lineView1 = (ImageView) d.findViewById(R.id.card_line);
        final RelativeLayout byDepositLayout = (RelativeLayout) d.findViewById(R.id.by_deposit);
        final ImageView lineView2 = (ImageView) d.findViewById(R.id.deposit_line);
        final RelativeLayout depositLayout = (RelativeLayout) d.findViewById(R.id.deposit);
        final RelativeLayout cardLayout = (RelativeLayout) d.findViewById(R.id.card);
        final TextView chooseButton = (TextView) d.findViewById(R.id.choose);

        // Card tab.
        byCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Drops any bill built on the other tab.
                billAdapter = null;

                depositLayout.setVisibility(View.GONE);
                cardLayout.setVisibility(View.VISIBLE);

                lineView1.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                lineView2.setBackgroundColor(getResources().getColor(android.R.color.transparent));

                chooseButton.setText(getString(R.string.choose_card));

                AppUtils.hideKeyboardDelayed(billSubmitButton1);
            }
        });


        // Deposit tab.
        byDepositLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Drops any bill built on the other tab.
                billAdapter = null;

                depositLayout.setVisibility(View.VISIBLE);
                cardLayout.setVisibility(View.GONE);

                lineView2.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                lineView1.setBackgroundColor(getResources().getColor(android.R.color.transparent));

                chooseButton.setText(getString(R.string.choose_deposit));

                AppUtils.hideKeyboardDelayed(billSubmitButton1);
            }
        });

        // The visible tab decides whether the list offers deposits or cards, as in the charge
        // dialog.
        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog d = AppUtils.createAndShowDialog(getActivity(), R.layout.dialog_dashboard_choose, true, false);

                ListView listView = (ListView) d.findViewById(R.id.listview);

                // The deposit branch refreshes the balance. The card branch refills CVV2 and
                // expiry.
                if (depositLayout.getVisibility() == View.VISIBLE) {

                    listView.setAdapter(new DepositChoiceAdapter(getActivity(), R.layout.row_spinner2, getDepositsForChoice()));

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            DepositRoom deposit = (DepositRoom) parent.getItemAtPosition(position);

                            selectedDeposit = deposit;

                            txtFrom.setText(deposit.getNumber());

                            final AnsarTextView balanceTxv = balance;

                            TaskRunner.enqueue(new BackgroundTask() {
                                @Override
                                public void run() {
                                    try {

                                        BankService.getInstance(getActivity()).updateDepositBalance(selectedDeposit);

                                        TaskRunner.runOnUi(getActivity(), new Runnable() {
                                            @Override
                                            public void run() {
                                                String balance = selectedDeposit.getAvailableBalance() + " \u0631\u06cc\u0627\u0644";
                                                balanceTxv.setText(balance);
                                            }
                                        });
                                    } catch (ServiceException ignored) {
                                    }
                                }
                            });

                            d.dismiss();
                        }
                    });
                } else {

                    listView.setAdapter(new CardChoiceAdapter(getActivity(), R.layout.row_spinner2, getCardsForChoice()));

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            CardRoom card = (CardRoom) parent.getItemAtPosition(position);

                            selectedCard = card;

                            txtFromCard.setText(card.getPan());
                            cvv2EditText.setText(AppUtils.decryptSecureValue(selectedCard.getCvv2()));
                            exptextEditText.setText(AppUtils.decryptSecureValue(selectedCard.getExpireDate()));

                            d.dismiss();
                        }
                    });
                }
            }
        });

        // Opens on the deposit tab, which also sets billAdapter to null.
        byDepositLayout.performClick();
    }

    /**
     * Opens the penalty payment dialog for the chosen card. It builds the penalty bill from the
     * first pair of bill fields, collects a mobile number and an optional email, and pays with
     * payPenalty after a confirm step. An OTP can be requested for the bill amount.
     */
    private void showPenaltyDialog() {

        selectedCard = getChosenCard();
        if (selectedCard == null) {
            AppUtils.showMessageRes(getActivity(), R.string.error_card_not_selected_dashboard, Toast.LENGTH_LONG);
            return;
        }

        // Only a card is needed. The dialog has no deposit tab.
        final Dialog d = AppUtils.createDialog(getActivity(), R.layout.dialog_dashboard_penalty_card, true);

        AnsarTextView title = (AnsarTextView) d.findViewById(R.id.cleardataTitle);
        title.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));

        // card
        final AnsarTextView txtFromCard = (AnsarTextView) d.findViewById(R.id.from);
        txtFromCard.setText(selectedCard.getPan());
        txtFromCard.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));

        // This button is the penalty dialog's submit. The name is shared with a local in the bill
        // dialog.
        final AnsarButton billSubmitButton1 = (AnsarButton) d.findViewById(R.id.button);
        billSubmitButton1.setIcon(R.drawable.confirm);
        billSubmitButton1.setText(getString(R.string.pay));

        final ImageView cameraButton = (ImageView) d.findViewById(R.id.camera);

        // Assigns the shared first bill pair, so the barcode result fills this dialog when
        // useSecondField is false.
        billIdEditText = (AnsarBillFavoriteEditTextView) d.findViewById(R.id.billid);

        payIdEditText = (AnsarEditTextView) d.findViewById(R.id.payid);

        // Reassigns the shared PIN field for OTP routing.
        pinEditText = (AnsarEditTextView) d.findViewById(R.id.pin);
        final AnsarEditTextView cvv2EditText = (AnsarEditTextView) d.findViewById(R.id.cvv2);
        final AnsarEditTextView exptextEditText = (AnsarEditTextView) d.findViewById(R.id.expdate);

        // Mobile number and email sent with the penalty payment.
        final AnsarEditTextView mobileEditText = (AnsarEditTextView) d.findViewById(R.id.mobile);
        final AnsarEditTextView emailEditText = (AnsarEditTextView) d.findViewById(R.id.email);

        final AnsarButtonDynamicPass dynamicPass = (AnsarButtonDynamicPass) d.findViewById(R.id.dynamicPass);

        billIdEditText.setIcon(R.drawable.billid);
        billIdEditText.setHint(getString(R.string.billid));
        billIdEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        billIdEditText.setMax(13);
        // Here the bill id field is set to the barcode type, unlike the bill dialog's bill type.
        billIdEditText.setType(AnsarFavoriteEditText.TYPE_BARCODE);

        payIdEditText.setIcon(R.drawable.payid);
        payIdEditText.setHint(getString(R.string.payid));
        payIdEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        payIdEditText.setMax(13);

        mobileEditText.setIcon(R.drawable.mobile);
        mobileEditText.setHint(getString(R.string.mobile_number));
        mobileEditText.setMax(11);
        mobileEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The mobile number is prefilled with "09" and limited to 11 digits, as in the charge
        // dialog.
        mobileEditText.setText("09");
        mobileEditText.setSelection(mobileEditText.getText().length());
        mobileEditText.enableMobileInput();

        emailEditText.setIcon(R.drawable.email);
        emailEditText.setHint(getString(R.string.email));
        emailEditText.setMax(50);
        emailEditText.resetFont();
        // Email field with up to 50 characters and an email keyboard. resetFont is applied to it.
        emailEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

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
        cvv2EditText.setText(AppUtils.decryptSecureValue(selectedCard.getCvv2()));
        cvv2EditText.setMax(4);
        exptextEditText.setIcon(R.drawable.expdate);
        exptextEditText.setHint(getString(R.string.expdate));
        exptextEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        exptextEditText.setInfo(getString(R.string.expdate_info));
        exptextEditText.enableDateInput();
        exptextEditText.setText(AppUtils.decryptSecureValue(selectedCard.getExpireDate()));

        // Targets the first pair and asks for the camera permission.
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useSecondField = false;
                PermissionRequester.requestCameraPermission(DashboardFragment.this);
            }
        });

        dynamicPass.setText(getString(R.string.get_dynamic_pass));

        // Builds the penalty bill from the fields and requests an OTP for its amount.
        dynamicPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!dynamicPass.isEnabled())
                    return;

                // Rebuilt on each request so the OTP matches the current fields.
                penaltyBill = buildPenaltyBill();

                // A null bill means a field error was already shown.
                if (penaltyBill == null)
                    return;

                smsReceiver.setCodeType(SMSCodeType.SMS_OTP);
                pinMode = true;

                // Commas are removed from the amount, which buildPenaltyBill formats with
                // separators. The bill's type is sent as the TEXT parameter.
                dynamicPass.requestDynamicPass(selectedCard,
                        penaltyBill.getAmount().replaceAll(",", ""),
                        DynamicPassType.PAYMENT.toString(),
                        OTPParameterType.TEXT.name(),
                        penaltyBill.getType(),
                        new DynamicPassCallback() {
                            @Override
                            public void onSuccess() {
                                AppUtils.showTitledMessage(getActivity(),
                                        getString(R.string.success),
                                        getString(R.string.success_get_otp),
                                        Toast.LENGTH_LONG);
                            }

                            @Override
                            public void onError(final ServiceException e) {
                                TaskRunner.runOnUi(getContext(), new Runnable() {
                                    @Override
                                    public void run() {

                                        AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                    }
                                });
                            }
                        }, false);
            }
        });

        // Validates the contact and card fields, builds the penalty bill, and shows the confirm
        // dialog. The confirm button pays the penalty.
        billSubmitButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!billSubmitButton1.isEnabled())
                    return;

                // The mobile number must be 11 digits starting with "09". The email is optional
                // but must be valid when given.
                final String mobile = mobileEditText.getText();
                final String email = emailEditText.getText();

                if (mobile.length() < 11) {
                    mobileEditText.setError(getString(R.string.error_mobile_num));
                    return;
                }

                if (!mobile.startsWith("09")) {

                    mobileEditText.setError(getString(R.string.error_mobile_num));
                    return;
                }

                // An empty email passes. A non-empty one must pass AppUtils.isValidEmail.
                if (email.length() > 0 && !AppUtils.isValidEmail(email)) {

                    emailEditText.setError(getString(R.string.error_email_invalid));
                    return;
                }

                // Card fields are checked in order: CVV2 at least 3 characters, expiry not empty,
                // PIN at least 5.
                final String cvv2 = cvv2EditText.getText();
                final String expdate = exptextEditText.getText();
                final String pin = pinEditText.getText();

                if (cvv2.length() < 3) {
                    cvv2EditText.setError(getString(R.string.error_cvv2));

                    return;
                }

                if (expdate.length() <= 0) {

                    exptextEditText.setError(getString(R.string.error_empty));
                    return;
                }

                if (pin.length() < 5) {
                    pinEditText.setError(getString(R.string.error_password_length));
                    return;
                }

                // The bill is rebuilt from the current fields. On null the dialog stays open with
                // the builder's error.
                penaltyBill = buildPenaltyBill();

                if (penaltyBill == null)
                    return;

                // The dialog is dismissed before the confirm dialog is built.
                AppUtils.dismissDialog(getActivity());

                final Dialog dialogConfirm = AppUtils.createDialog(getActivity(), R.layout.dialog_confirm, false);

                final AnsarTextView txtFrom2 = (AnsarTextView) dialogConfirm.findViewById(R.id.fromTextView);
                final AnsarTextView txtTo2 = (AnsarTextView) dialogConfirm.findViewById(R.id.toTextView);
                final AnsarTextView txtAmount2 = (AnsarTextView) dialogConfirm.findViewById(R.id.amount);
                LinearLayout saveCardLayout = (LinearLayout) dialogConfirm.findViewById(R.id.saveCardLayout);
                saveCardLayout.setVisibility(View.GONE);
                txtFrom2.setText(selectedCard.getPan());
                // The confirm shows the bill's type as the target and its formatted amount.
                txtTo2.setText(penaltyBill.getType());
                txtAmount2.setText(penaltyBill.getAmount() + " " + getString(R.string.rial));

                final AnsarButton cancelButton2 = (AnsarButton) dialogConfirm.findViewById(R.id.returnButton);
                cancelButton2.setText(getString(R.string.cancel));
                cancelButton2.setBackground(R.attr.background_rect11);
                cancelButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        AppUtils.dismissDialog(getActivity());

                        billSubmitButton1.showIcon();
                    }
                });

                // Confirm button of the penalty confirm dialog.
                final AnsarButton confirmButton2 = (AnsarButton) dialogConfirm.findViewById(R.id.submitButton);
                confirmButton2.setText(getString(R.string.confirm));
                confirmButton2.setIcon(R.drawable.confirm);

                // Loading starts only after the confirm dialog is built. Cancel restores it.
                billSubmitButton1.showLoadingKeepText();

                confirmButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (!confirmButton2.isEnabled())
                            return;

                        // The submit icon returns as soon as the payment starts.
                        billSubmitButton1.showIcon();
                        confirmButton2.showLoadingKeepText();

                        TaskRunner.execute(new BackgroundTask() {
                            @Override
                            public void run() {

                                // The typed CVV2 and expiry are stored, encrypted, into
                                // selectedCard before payPenalty.
                                selectedCard.setCvv2(AppUtils.encryptSecureValue(cvv2EditText.getText()));
                                selectedCard.setExpireDate(
                                        AppUtils.encryptSecureValue(AppUtils.extractDigits(exptextEditText.getText())));

                                String billId = penaltyBill.getBillId();
                                String payId = penaltyBill.getPayId();
                                // The email is read again from the field. The mobile number is the
                                // value captured at validation.
                                String email = emailEditText.getText();

                                try {

                                    // Penalty payment. The built Bill is passed along with its
                                    // ids.
                                    final Pair pair =
                                            BankService.getInstance(getActivity()).payPenalty(billId,
                                                    payId,
                                                    mobile,
                                                    email,
                                                    selectedCard,
                                                    pinEditText.getText(),
                                                    penaltyBill);

                                    TaskRunner.runOnUi(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {

                                            AppUtils.dismissDialog(getActivity());

                                            Dialog reportDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report3, true);
                                            AppUtils.setupShareDialog(getActivity(), reportDialog, (List) pair.second);

                                            // On success all inputs are cleared and the OTP button
                                            // is reset.
                                            billIdEditText.setText("");
                                            payIdEditText.setText("");

                                            mobileEditText.setText("");
                                            emailEditText.setText("");

                                            pinEditText.setText("");
                                            cvv2EditText.setText("");
                                            exptextEditText.setText("");

                                            dynamicPass.reset();
                                        }
                                    });

                                } catch (final ServiceException e) {
                                    TaskRunner.runOnUi(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {

                                            AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                            confirmButton2.showIcon();
                                            cancelButton2.setEnabled(true);
                                        }
                                    });
                                }
                            }
                        });
                    }
                });
            }
        });

        // Lets the user pick another chosen card as the source, refilling CVV2 and expiry from it.
        TextView chooseButton = (TextView) d.findViewById(R.id.choose);
        chooseButton.setText(getString(R.string.choose_card));
        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog d = AppUtils.createAndShowDialog(getActivity(), R.layout.dialog_dashboard_choose, true, false);

                ListView listView = (ListView) d.findViewById(R.id.listview);
                listView.setAdapter(new CardChoiceAdapter(getActivity(), R.layout.row_spinner2, getCardsForChoice()));

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        CardRoom card = (CardRoom) parent.getItemAtPosition(position);

                        selectedCard = card;

                        txtFromCard.setText(card.getPan());
                        cvv2EditText.setText(AppUtils.decryptSecureValue(selectedCard.getCvv2()));
                        exptextEditText.setText(AppUtils.decryptSecureValue(selectedCard.getExpireDate()));

                        d.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Validates the deposit tab's bill fields and wraps the bill in a one-item billAdapter.
     * Returns its title and amount, or null after showing an error. The amount comes from the
     * payment id through AppUtils.parseBillTimestamp.
     */
    private BillInfo buildDepositBillInfo() {

        String totalAmount = "";
        String title = "";

        // This branch adds nothing and returns an empty BillInfo. The shown callers only call this
        // method when the adapter is null or empty.
        if (billAdapter != null && billAdapter.getCount() > 0) {

        } else {
            List<Bill> list = new ArrayList<>();
            // An empty bill id shows the empty-bill error.
            if (billIdEditText.getValue().length() <= 0) {

                billIdEditText.setError(getString(R.string.error_bill_empty));
                return null;
            }

            // A short id is padded with AppUtils.padWithZerosTo13 and written back to the field,
            // so every later getValue sees the padded value.
            if (billIdEditText.getValue().length() < 13)
                billIdEditText.setText(AppUtils.padWithZerosTo13(billIdEditText.getValue()));


            // The padded bill id must pass AppUtils.isValidBillId.
            if (!AppUtils.isValidBillId(billIdEditText.getValue())) {

                billIdEditText.setError(getString(R.string.error_billId));
                return null;
            }

            // Payment ids shorter than 5 characters are rejected before the pair check.
            if (payIdEditText.getText().length() < 5) {

                payIdEditText.setError(getString(R.string.error_payId));
                return null;
            }

            // The bill id and payment id are then validated together.
            if (!AppUtils.isValidBillNumber(billIdEditText.getValue(), payIdEditText.getText())) {

                payIdEditText.setError(getString(R.string.error_payId));
                return null;
            }

            // The title is derived from the bill id.
            title = AppUtils.getBillTitle(billIdEditText.getValue(), getContext());
            // The amount is read from the payment id. Zero is treated as invalid input.
            long amount = AppUtils.parseBillTimestamp(payIdEditText.getText());
            // A zero amount shows the generic input error and returns null.
            if (amount == 0) {
                AppUtils.showMessageRes(getActivity(), R.string.error_input, Toast.LENGTH_LONG);
                return null;
            } else
                totalAmount = amount + "";

            // Single Bill holding the padded bill id, the payment id, the title and the amount as
            // a plain digit string.
            list.add(0, new Bill(billIdEditText.getValue(), payIdEditText.getText(), title, totalAmount));

            // A null list view is passed to the adapter, which is used here only as a holder of
            // the bill.
            billAdapter = new BillAdapter(getActivity(), R.layout.row_bill, list, null);
        }
        // The returned BillInfo carries the same title and amount as the Bill.
        return new BillInfo(title, totalAmount);
    }

    /**
     * Same as buildDepositBillInfo but reads the card tab's second pair of fields.
     */
    private BillInfo buildCardBillInfo() {

        String totalAmount = "";
        String title = "";

        if (billAdapter != null && billAdapter.getCount() > 0) {

        } else {
            List<Bill> list = new ArrayList<>();
            // The same validation sequence as above: not empty, padded to 13, valid id, payment id
            // at least 5, valid pair, nonzero amount.
            if (billIdEditText2.getValue().length() <= 0) {

                billIdEditText2.setError(getString(R.string.error_bill_empty));
                return null;
            }

            if (billIdEditText2.getValue().length() < 13)
                billIdEditText2.setText(AppUtils.padWithZerosTo13(billIdEditText2.getValue()));


            if (!AppUtils.isValidBillId(billIdEditText2.getValue())) {

                billIdEditText2.setError(getString(R.string.error_billId));
                return null;
            }

            if (payIdEditText2.getText().length() < 5) {

                payIdEditText2.setError(getString(R.string.error_payId));
                return null;
            }

            if (!AppUtils.isValidBillNumber(billIdEditText2.getValue(), payIdEditText2.getText())) {

                payIdEditText2.setError(getString(R.string.error_payId));
                return null;
            }

            title = AppUtils.getBillTitle(billIdEditText2.getValue(), getContext());
            long amount = AppUtils.parseBillTimestamp(payIdEditText2.getText());
            if (amount == 0) {
                AppUtils.showMessageRes(getActivity(), R.string.error_input, Toast.LENGTH_LONG);
                return null;
            } else
                totalAmount = amount + "";

            // The bill is built from the second pair of fields.
            list.add(0, new Bill(billIdEditText2.getValue(), payIdEditText2.getText(), title, totalAmount));

            // Stores the single-bill adapter that the card tab reuses.
            billAdapter = new BillAdapter(getActivity(), R.layout.row_bill, list, null);
        }
        return new BillInfo(title, totalAmount);
    }

    /**
     * Validates the penalty dialog's bill fields and returns a Bill, or null after showing an
     * error. Unlike the bill builders, it does not touch billAdapter, and it formats the amount
     * with separators.
     */
    private Bill buildPenaltyBill() {

        // An empty id shows the bill-id error here, not the empty-bill error.
        if (billIdEditText.getValue().length() == 0) {

            billIdEditText.setError(getString(R.string.error_billId));
            return null;
        }

        // A short id is padded and written back, as in the bill builders.
        if (billIdEditText.getValue().length() < 13)
            billIdEditText.setText(AppUtils.padWithZerosTo13(billIdEditText.getValue()));

        if (!AppUtils.isValidBillId(billIdEditText.getValue())) {

            billIdEditText.setError(getString(R.string.error_billId));
            return null;
        }

        if (payIdEditText.getText().length() < 5) {

            payIdEditText.setError(getString(R.string.error_payId));
            return null;
        }

        if (!AppUtils.isValidBillNumber(billIdEditText.getValue(), payIdEditText.getText())) {

            payIdEditText.setError(getString(R.string.error_payId));
            return null;
        }

        // The title is the fixed penalty string, not one derived from the bill id.
        String title = getString(R.string.penalty_bill);

        // A zero amount from the payment id shows the input error.
        long amount = AppUtils.parseBillTimestamp(payIdEditText.getText());

        if (amount == 0) {
            AppUtils.showMessageRes(getActivity(), R.string.error_input, Toast.LENGTH_LONG);
            return null;
        }

        String totalAmount = amount + "";
        // Stored formatted, for example "1,200,000", so callers remove the commas before sending
        // it.
        final String formattedAmount = AppUtils.formatWithThousandsSeparator(totalAmount);

        // Built from the padded bill id, the payment id, the penalty title and the formatted
        // amount.
        return new Bill(billIdEditText.getValue(), payIdEditText.getText(), title, formattedAmount);
    }

    /**
     * Shows the merge-token notice until the user presses either of its buttons, which both set
     * MERGE_TOKEN_DIALOG_SEEN. Closing the dialog any other way leaves the flag false, so the
     * notice appears again the next time the view is created.
     */
    private void showMergeTokenDialog() {

        // Read from secure preferences. Defaults to false, so new installs see the notice.
        boolean mergeTokenDialogSeen = HamrahBankAnsarApplication.getInstance()
                .getSecurePreferences()
                .getBoolean("MERGE_TOKEN_DIALOG_SEEN", false);

        // Nothing is shown once the flag is set.
        if (!mergeTokenDialogSeen) {

            Dialog d = AppUtils.createDialog(getActivity(), R.layout.dialog_general_scrollable, true);

            AnsarTextView title = (AnsarTextView) d.findViewById(R.id.delete_title);
            title.setText(getActivity().getString(R.string.important_notic));

            AnsarTextView details = (AnsarTextView) d.findViewById(R.id.delete_desc);

            // The message joins six string resources with line breaks.
            String msg = "";

            msg += getString(R.string.merge_token_dialog_desc1) + "\n\n";
            msg += getString(R.string.merge_token_dialog_desc2) + "\n";
            msg += getString(R.string.merge_token_dialog_desc3) + "\n";
            msg += getString(R.string.merge_token_dialog_desc4) + "\n";
            msg += getString(R.string.merge_token_dialog_desc5) + "\n";
            msg += getString(R.string.merge_token_dialog_desc6) + "\n";

            details.setText(msg);

            AnsarButton getButton = (AnsarButton) d.findViewById(R.id.getToken);
            getButton.setText(getString(R.string.merge_bank_title));

            AnsarButton okButton = (AnsarButton) d.findViewById(R.id.ok);
            okButton.setText(getString(R.string.close));
            okButton.setBackground(R.attr.background_rect11);

            // The get-token button marks the notice as seen and opens the merger code screen.
            getButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // apply saves the flag asynchronously.
                    HamrahBankAnsarApplication.getInstance()
                            .getSecurePreferences()
                            .edit()
                            .putBoolean("MERGE_TOKEN_DIALOG_SEEN", true)
                            .apply();

                    AppUtils.dismissDialog(getActivity());

                    // Opens MergerCodeFragment with its title.
                    showFragment(new MergerCodeFragment(), getString(R.string.merge_bank_title));
                }
            });

            // Close also marks the notice as seen.
            okButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    HamrahBankAnsarApplication.getInstance()
                            .getSecurePreferences()
                            .edit()
                            .putBoolean("MERGE_TOKEN_DIALOG_SEEN", true)
                            .apply();

                    AppUtils.dismissDialog(getActivity());
                }
            });
        }
    }

    /**
     * Starts the barcode scanner. Request code 1001 is the one onActivityResult matches to fill
     * the bill fields from the scan.
     */
    public void openBarcodeScanner() {

        Intent i = new Intent(getActivity(), BarcodeScannerActivity.class);
        // Started from the fragment, so the result comes back to this fragment's onActivityResult.
        startActivityForResult(i, 1001);
        // Applies the enter and exit animations to the transition.
        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * Called by smsReceiver with the parsed code. pinMode sends it to the PIN field of the last
     * card dialog or to the ticket field.
     */
    @Override
    public void onTextEntered(String msg) {

        // pinMode was set by the most recent OTP request or ticket dialog.
        if (pinMode) {

            assert pinEditText != null;

            // Fills the PIN of whichever card dialog last assigned pinEditText.
            pinEditText.setText(msg);

            AppUtils.logDebug("sms code pin dashboard received");
        } else {

            // Ticket path for deposit transfers.
            assert ticketEditText != null;

            ticketEditText.setText(msg);

            AppUtils.logDebug("sms code ticket dashboard received");
        }
    }

    /**
     * Shows the short permission-needed message.
     */
    public void showPermissionNeeded() {

        AppUtils.showMessageRes(getActivity(), R.string.permission_needed, Toast.LENGTH_LONG);
    }

    /**
     * Shows the dialog used when a permission was denied.
     */
    public void showPermissionNeverAsk() {

        AppUtils.showPermissionDeniedDialog(getActivity());
    }

    /**
     * Asks the bank for a recommendation and, when it has a description, adds it as a dashboard
     * notification in the host activity's list and refreshes the pager.
     */
    public void fetchRecommendation() {

        // Queued as a background task.
        TaskRunner.enqueue(new BackgroundTask() {
            @Override
            public void run() {
                try {

                    // A network call. A failure is only logged.
                    RecommendBean recommendBean = BankService.getInstance(getActivity()).getRecommendation();

                    // Stops when there is no recommendation or the description is null or the
                    // literal text "null".
                    if (recommendBean == null ||
                            recommendBean.getDesc() == null ||
                            recommendBean.getDesc().equals("null"))
                        return;

                    // Wraps the description in a notification bean and attaches the recommendation
                    // to it.
                    DashboardNotifBean newNotif = new DashboardNotifBean(1, recommendBean.getDesc());
                    newNotif.setRecommend(recommendBean);

                    ((MainActivity) getActivity())
                            .getDashboardNotifications()
                            .add(newNotif);

                    // The item is added on the background thread. refreshNotifications then posts
                    // the list to the adapter on the UI thread.
                    refreshNotifications("recommender");
                } catch (ServiceException e) {

                    // A failed fetch leaves the notifications unchanged.
                    AppUtils.logException(e);
                }
            }
        });
    }

    /**
     * Opens a phone contact picker. Request code 1000 is matched in onActivityResult to fill a
     * charge mobile field.
     */
    public void pickContact() {

        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);

        // The picker starts only if some activity can handle the intent. Otherwise nothing
        // happens.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null)
            startActivityForResult(intent, 1000);
    }

    /**
     * Menu callback, registered through setMenuListener in onCreateView. Position 0 reloads the
     * dashboard data and position 1 opens dashboard settings.
     */
    @Override
    public void onPosition(int position) {

        switch (position) {
            // Reload: the deposit pager, the loan pager and the limits refresh in one background
            // task, with isDefault set to true and a server update of the constraints.
            case 0:
                // The loaders query the database on the calling thread, so they run inside a
                // background task.
                TaskRunner.execute(new BackgroundTask() {
                    @Override
                    public void run() {
                        loadDepositCards(true);
                        loadLoanCards(true);
                        loadConstraints(true);
                    }
                });
                break;

            // Settings: opens SettingsFragment with isFromDashboard set to true.
            case 1:

                SettingsFragment settingsFragment = new SettingsFragment();

                Bundle bundle = new Bundle();
                // Marks that settings were opened from the dashboard.
                bundle.putBoolean("isFromDashboard", true);
                settingsFragment.setArguments(bundle);

                showFragment(settingsFragment, getString(R.string.dashboard_settings));
                break;
        }
    }

    /**
     * Shows the same short message as showPermissionNeeded.
     */
    public void showPermissionDenied() {

        AppUtils.showMessageRes(getActivity(), R.string.permission_needed, Toast.LENGTH_LONG);
    }

    public void showPermissionDeniedForever() {

        AppUtils.showPermissionDeniedDialog(getActivity());
    }

    /**
     * Handles the barcode scan (1001) and the contact pick (1000). Both fill fields of the dialog
     * built last, choosing the first or second set by useSecondField. Results other than RESULT_OK
     * are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results change nothing.
        if (resultCode == Activity.RESULT_OK) {

            // Barcode scan result.
            if (requestCode == 1001) {

                // The scan is used only after a bill or penalty dialog has assigned the first pair
                // of fields.
                if (billIdEditText != null && payIdEditText != null) {

                    // Get the string data from the Intent
                    String str = data.getStringExtra("SCAN_RESULT");

                    // A scan shorter than 26 characters is ignored.
                    if (str.length() >= 26) {

                        AppUtils.logDebug("onActivityResult ok");

                        // The first 13 characters are the bill id and the rest is the payment id.
                        // A 26-character scan gives 13 and 13.
                        String id = str.substring(0, 13);
                        // A longer scan puts all characters after the thirteenth into the payment
                        // id.
                        String pay = str.substring(13);

                        // Writes into the second pair when the card tab's camera started the scan.
                        if (useSecondField) {

                            billIdEditText2.setText(id);
                            payIdEditText2.setText(pay);
                        } else {

                            billIdEditText.setText(id);
                            payIdEditText.setText(pay);
                        }
                    }
                }

            } else if (requestCode == 1000) {

                // Contact pick result. Ignored when there is no data URI.
                if (data != null && data.getData() != null) {

                    // The pick is used only after a charge dialog has assigned its mobile field.
                    if (chargeMobileEdit == null)
                        return;

                    Uri uri = data.getData();

                    String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};

                    // Reads only the phone number column of the picked contact.
                    Cursor cursor = getActivity().getContentResolver().query(
                            uri,
                            projection,
                            null,
                            null,
                            null);

                    // The cursor is closed in finally, whatever branch runs.
                    try {
                    if (cursor != null && cursor.moveToFirst()) {

                        String mobileNumber = cursor.getString(
                                cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                        // clean from extra characters
                        mobileNumber = mobileNumber.replaceAll("[^\\d]", "");

                        // After non-digits are removed, only numbers starting with "09" or "989"
                        // are accepted. Any other number resets the target field to "09".
                        if (!(mobileNumber.startsWith("09") || mobileNumber.startsWith("989"))) {

                            AppUtils.showMessageRes(getActivity(), R.string.error_mobile_num, Toast.LENGTH_SHORT);
                            if (useSecondField)
                                chargeMobileEdit2.setText("09");
                            else
                                chargeMobileEdit.setText("09");
                        } else {

                            // Converts "989…" to "09…". "989000000000" becomes "09" + "000000000"
                            // = "09000000000", which is 11 digits.
                            if (mobileNumber.startsWith("989"))
                                mobileNumber = "09" + mobileNumber.substring(3);

                            // Only exactly 11 digits fill the field. Otherwise the error is shown
                            // and the field is reset to "09".
                            if (mobileNumber.length() == 11) {

                                if (useSecondField)
                                    chargeMobileEdit2.setText(mobileNumber);
                                else
                                    chargeMobileEdit.setText(mobileNumber);

                            } else {
                                AppUtils.showMessageRes(getActivity(), R.string.error_mobile_num, Toast.LENGTH_SHORT);
                                if (useSecondField)
                                    chargeMobileEdit2.setText("09");
                                else
                                    chargeMobileEdit.setText("09");
                            }
                        }

                    }
                    } finally {
                        // Closes the cursor if the query returned one.
                        if (cursor != null)
                            cursor.close();
                    }
                }
            }
        }
    }

    /**
     * Builds the dashboard view, sets up the SMS receiver, the pagers and the service shortcuts,
     * and then starts a background task. That task hides disabled shortcuts and loads the
     * deposits, loans and limits, either fresh or from cache depending on the "refresh" argument.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);

        // The receiver is created here and registered in onResume. It starts in ticket mode.
        smsReceiver = new SMSCodeReceiver();
        smsReceiver.setListener(this);
        // Ticket mode until an OTP request switches it.
        smsReceiver.setCodeType(SMSCodeType.SMS_SECURITY_TICKET);

        depositPager = (ViewPager) view.findViewById(R.id.deposit_pager);
        loanPager = (ViewPager) view.findViewById(R.id.loan_pager);
        loansLayout = (RelativeLayout) view.findViewById(R.id.loans_rel);
        depositsLayout = (RelativeLayout) view.findViewById(R.id.deposits_rel);
        notifPager = (ViewPager) view.findViewById(R.id.notif_pager);
        currencyPager = (ViewPager) view.findViewById(R.id.currency_pager);
        indicatorTop = (PageIndicatorView) view.findViewById(R.id.indicator4);
        indicatorMiddle = (PageIndicatorView) view.findViewById(R.id.indicator3);

        // The notification adapter starts with an empty list and is filled at once from
        // MainActivity.
        notifAdapter = new NotifPagerAdapter(getChildFragmentManager(),
                getActivity(),
                new ArrayList<>());

        notifPager.setAdapter(notifAdapter);
        indicatorMiddle.setViewPager(notifPager);

        // Shows the notifications the host activity already holds.
        refreshNotifications("features");

        // Runs before the shortcuts are set up. It does nothing once the notice has been seen.
        showMergeTokenDialog();

        mergeTokenSetting = (AnsarSettingView) view.findViewById(R.id.merger_token);
        mergeTokenSetting.setImageResource(R.drawable.menu_favorite);
        mergeTokenSetting.setText(getString(R.string.merge_bank_title));
        mergeTokenSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showFragment(new MergerCodeFragment(), getString(R.string.merge_bank_title));
            }
        });

        chargeSetting = (AnsarSettingView) view.findViewById(R.id.dashboard_charge);
        chargeSetting.setImageResource(R.drawable.dashboard_services_charge);
        chargeSetting.setText(getString(R.string.dashboard_charge));
        chargeSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showChargeDialog();
            }
        });

        transferSetting = (AnsarSettingView) view.findViewById(R.id.dashboard_transfer);
        transferSetting.setImageResource(R.drawable.dashboard_services_transfer);
        transferSetting.setText(getString(R.string.dashboard_transfer));
        transferSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showDepositTransferDialog();
            }
        });

        cardSetting = (AnsarSettingView) view.findViewById(R.id.dashboard_card);
        cardSetting.setImageResource(R.drawable.dashboard_services_card);
        cardSetting.setText(getString(R.string.dashboard_card));
        cardSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showCardToCardDialog();
            }
        });

        billSetting = (AnsarSettingView) view.findViewById(R.id.dashboard_bill);
        billSetting.setImageResource(R.drawable.dashboard_services_bill);
        billSetting.setText(getString(R.string.dashboard_bill));
        billSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showBillDepositDialog();
            }
        });

        penaltySetting = (AnsarSettingView) view.findViewById(R.id.dashboard_penalty);
        penaltySetting.setImageResource(R.drawable.dashboard_services_car);
        penaltySetting.setText(getString(R.string.dashboard_penalty));
        penaltySetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showPenaltyDialog();
            }
        });

        currencyLayout = (RelativeLayout) view.findViewById(R.id.currency_rel);

        AnsarTextView servicesText = (AnsarTextView) view.findViewById(R.id.services_tv);
        servicesText.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
        AnsarTextView footerText = (AnsarTextView) view.findViewById(R.id.footer_tv);
        footerText.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.white));
        AnsarTextView maxText = (AnsarTextView) view.findViewById(R.id.max_tv);
        maxText.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.blue1));
        AnsarTextView monthText = (AnsarTextView) view.findViewById(R.id.month_tv);
        monthText.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.blue1));
        AnsarTextView dayText = (AnsarTextView) view.findViewById(R.id.day_tv);
        dayText.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.blue1));

        maxLimitText = (AnsarTextView) view.findViewById(R.id.max);
        monthLimitText = (AnsarTextView) view.findViewById(R.id.month);
        dayLimitText = (AnsarTextView) view.findViewById(R.id.day);

        maxLimitText.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.white));
        monthLimitText.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.white));
        dayLimitText.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.white));

        footerLayout = (LinearLayout) view.findViewById(R.id.footer_lin);
        loadingProgress = (CircularProgress) view.findViewById(R.id.progressbar);
        loadingProgress.setVisibility(View.GONE);

        AnsarTextView dasboard_title = (AnsarTextView) view.findViewById(R.id.notifs_tv);

        dasboard_title.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));

        // The service settings and the initial data load run off the UI thread. The shortcut
        // visibility is posted back.
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public void run() {
                try {

                    final List<DashboardSettingRoom> services =
                            HamrahBankAnsarApplication.getInstance()
                                    .getDatabase()
                                    .dashboardSettingDao()
                                    .selectServices();

                    TaskRunner.runOnUi(getActivity(), new Runnable() {
                        @Override
                        public void run() {

                            // Each settings entry's desc is compared as a string. Unselected
                            // entries "1" to "5" hide charge, transfer, card, bill and penalty in
                            // that order. A selected "6" shows the currency section and loads it.
                            // Other values are ignored.
                            for (DashboardSettingRoom s : services) {

                                String desc = s.getDesc();

                                // Shortcuts are only hidden here. None is made visible by this
                                // loop.
                                if (desc.equals("1") && !s.isSelected())
                                    chargeSetting.setVisibility(View.GONE);

                                if (desc.equals("2") && !s.isSelected())
                                    transferSetting.setVisibility(View.GONE);

                                if (desc.equals("3") && !s.isSelected())
                                    cardSetting.setVisibility(View.GONE);

                                if (desc.equals("4") && !s.isSelected())
                                    billSetting.setVisibility(View.GONE);

                                if (desc.equals("5") && !s.isSelected())
                                    penaltySetting.setVisibility(View.GONE);

                                // Currencies are loaded only when that section is enabled.
                                if (desc.equals("6") && s.isSelected()) {
                                    currencyLayout.setVisibility(View.VISIBLE);
                                    loadCurrencyPager();
                                }
                            }
                        }
                    });

                    // The "refresh" argument decides between a full reload and a cache-first load.
                    if (getArguments() != null) {

                        boolean refresh = getArguments().getBoolean("refresh", false);
                        // Clearing the bundle means a later onCreateView finds no "refresh" flag
                        // and takes the cache-first path. getArguments stays non-null, and
                        // getBoolean then returns false.
                        getArguments().clear();

                        // Full reload: limits from the server, loans and deposits with isDefault
                        // true, and a fresh recommendation.
                        if (refresh) {

                            loadConstraints(true);

                            loadLoanCards(true);

                            loadDepositCards(true);

                            fetchRecommendation();
                        } else {

                            loadLoanCards(false);

                            // The limits come from the server only when no daily limit is cached
                            // yet. Otherwise the cached values are shown.
                            String transferPreferenceValue = HamrahBankAnsarApplication.getInstance()
                                    .getSecurePreferences()
                                    .getString("DAILY_TRANSFER_CONSTRAINT", "");

                            // An empty cached value triggers the server update.
                            if (transferPreferenceValue.equals(""))
                                loadConstraints(true);
                            else
                                loadConstraints(false);

                            loadDepositCards(false);
                        }
                    } else {

                        // Without arguments, the same cache-first load as the non-refresh branch.
                        loadLoanCards(false);

                        String transferPreferenceValue = HamrahBankAnsarApplication.getInstance()
                                .getSecurePreferences()
                                .getString("DAILY_TRANSFER_CONSTRAINT", "");

                        if (transferPreferenceValue.equals(""))
                            loadConstraints(true);
                        else
                            loadConstraints(false);

                        loadDepositCards(false);
                    }
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
            }
        });

        // Sets the refresh and settings icons of the base fragment.
        setPrimaryIcon(R.drawable.ic_refresh);
        setSecondaryIcon(R.drawable.ic_settings);
        // Registers this fragment for the menu positions that onPosition handles.
        setMenuListener(DashboardFragment.this);
        // Clears any back handler for this screen.
        setBackHandler((BackListener) null);
        return view;
    }

    /**
     * Unregisters the SMS receiver that onResume registered. The two must stay paired, because
     * unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(smsReceiver);
    }

    /**
     * Passes the permission results to PermissionRequester, which started the camera and contacts
     * requests from the dialogs' buttons.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the request code and grant results on to PermissionRequester.
        PermissionRequester.onRequestPermissionsResult(DashboardFragment.this, requestCode, grantResults);
    }

    /**
     * Registers the SMS receiver only while the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Uses the SMS-received filter created with this fragment.
        getActivity().registerReceiver(smsReceiver, smsFilter);
    }
}
