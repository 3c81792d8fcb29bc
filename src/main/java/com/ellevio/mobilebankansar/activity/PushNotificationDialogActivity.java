/*
 * Shows one incoming notification payload as a dialog-styled activity. onCreate reads the "push"
 * parcelable and the "notif_id" int from the launching intent's extras, picks one of four layouts
 * by the payload's runtime type, and wires that layout's buttons. Each button that closes the
 * dialog sets dismissed, finishes this activity (or the whole task via finishAffinity when handing
 * off to LoginActivity or MainActivity), and cancels the system notification with the same id, so
 * the tray entry goes away together with the dialog. Paying a bill reminder picks one of three
 * routes, depending on whether a bank session exists and whether a card-service token is stored.
 */
package com.ellevio.mobilebankansar.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.TransactionPagerAdapter;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.BillNotification;
import com.ellevio.mobilebankansar.model.BillReminderNotification;
import com.ellevio.mobilebankansar.model.PFMNotification;
import com.ellevio.mobilebankansar.model.room.PFMCategoryRoom;
import com.ellevio.mobilebankansar.model.room.TransactionRoom;
import com.ellevio.mobilebankansar.service.PushNotificationHandler;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.rd.PageIndicatorView;

import java.util.List;

public final class PushNotificationDialogActivity extends BaseVoiceActivity {

    /**
     * Set to true as soon as a close path starts; onResume clears it again each time the activity
     * comes to the foreground.
     */
    private boolean dismissed = false;
    private int defaultTimeout = 5;

    /**
     * Generic message layout with a title in the Btitr typeface, body text and a close icon. The
     * cast relies on onCreate having already checked instanceof PushNotificationHandler.
     */
    private void showPushDialog(Parcelable push, final int notifId) {
        setContentView(R.layout.dialog_notif_push);
        final PushNotificationHandler pushNotificationHandler = (PushNotificationHandler) push;
        String title = pushNotificationHandler.getTitle();
        final TextView pushTitle = findViewById(R.id.push_title);
        pushTitle.setTypeface(AppUtils.getBtitrTypeface(this));
        pushTitle.setText(title);
        String text = pushNotificationHandler.getText();
        final AnsarTextView pushText = findViewById(R.id.push_text);
        pushText.setText(text);
        ImageView close = findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissed = true;
                finish();
                // finish only schedules teardown, so the statements after it in this handler still
                // run and the notification is cancelled.
                HamrahBankAnsarApplication.getInstance().getNotificationManager().cancel(notifId);
            }
        });
        AnsarButton openCard = findViewById(R.id.push_button_open);
        openCard.setText(getString(R.string.open_link));
        // Hidden by default, so a payload without a link shows only the close icon; it is made
        // visible below only when hasLink reports true.
        openCard.setVisibility(View.GONE);
        if (pushNotificationHandler.hasLink()) {
            openCard.setVisibility(View.VISIBLE);
            openCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissed = true;
                    finish();
                    String link = pushNotificationHandler.getLink();
                    if (!link.startsWith("http"))
                        link = "http://" + link;
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    startActivity(browserIntent);
                    HamrahBankAnsarApplication.getInstance().getNotificationManager().cancel(notifId);
                }
            });
        }
    }

    /**
     * Shared by both bill-payment buttons. finishAffinity closes this activity and the ones below
     * it in the same task, then LoginActivity receives the bill and the isCard flag: true for card
     * payment, false for deposit payment.
     */
    private void openLogin(Parcelable bill, boolean isCard, final int notifId) {
        dismissed = true;
        finishAffinity();
        Intent loginIntent = new Intent(PushNotificationDialogActivity.this, LoginActivity.class);
        loginIntent.putExtra("bill", bill);
        loginIntent.putExtra("isCard", isCard);
        startActivity(loginIntent);
        HamrahBankAnsarApplication.getInstance().getNotificationManager().cancel(notifId);
    }

    /**
     * Bill layout showing the type, bill id and pay id, plus the amount with thousands separators
     * followed by the rial label. The bill id and pay id are written into the views with ids date
     * and deposit.
     */
    private void showBillDialog(final Parcelable bill, final int notifId) {
        setContentView(R.layout.dialog_notif_bill_normal);
        BillNotification billNotification = (BillNotification) bill;
        String title = billNotification.getTitle();
        final TextView billTitle = findViewById(R.id.push_title);
        billTitle.setTypeface(AppUtils.getBtitrTypeface(this));
        billTitle.setText(title);
        AnsarTextView _type = findViewById(R.id.type);
        AnsarTextView _billId = findViewById(R.id.date);
        AnsarTextView _payId = findViewById(R.id.deposit);
        AnsarTextView _desc = findViewById(R.id.desc);
        _type.setText(billNotification.getType());
        _billId.setText(billNotification.getBillId());
        _payId.setText(billNotification.getPayId());
        _desc.setText(AppUtils.formatWithThousandsSeparator(billNotification.getAmount()) + " " + getString(R.string.rial));
        ImageView close = findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissed = true;
                finish();
                HamrahBankAnsarApplication.getInstance().getNotificationManager().cancel(notifId);
            }
        });
        AnsarButton openDeposit = findViewById(R.id.open_deposit);
        openDeposit.setText(getString(R.string.bill_pay_deposit));
        // The deposit and card buttons differ only in the isCard value they pass to openLogin.
        openDeposit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLogin(bill, false, notifId);
            }
        });
        AnsarButton openCard = findViewById(R.id.open_card);
        openCard.setText(getString(R.string.bill_pay_card));
        openCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLogin(bill, true, notifId);
            }
        });
    }

    /**
     * Shows the payload's transactions as pager pages with a page indicator bound to the pager.
     * Submit closes the dialog only once the local database has none of them left in the unknown
     * category; otherwise it shows an error and stays open.
     */
    private void showPfmDialog(Parcelable pfm, final int notifId) {
        setContentView(R.layout.dialog_notif_pfm);
        final PFMNotification pfmNotification = (PFMNotification) pfm;
        final String title = pfmNotification.getTitle();
        final TextView pfmTitle = findViewById(R.id.push_title);
        pfmTitle.setTypeface(AppUtils.getBtitrTypeface(this));
        pfmTitle.setText(title);
        ImageView close = findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissed = true;
                finish();
                HamrahBankAnsarApplication.getInstance().getNotificationManager().cancel(notifId);
            }
        });
        ViewPager viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(new TransactionPagerAdapter(getSupportFragmentManager(), this, pfmNotification.getTransactions()));
        PageIndicatorView pageIndicator = findViewById(R.id.indicator);
        pageIndicator.setViewPager(viewPager);
        AnsarButton submit = findViewById(R.id.submit);
        submit.setIcon(R.drawable.confirm);
        submit.setText(getString(R.string.pfm_submit));
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean problem = false;
                PFMCategoryRoom room = HamrahBankAnsarApplication.getInstance().getDatabase().pfmCategoryDao().selectUnknownCategory();
                // If no unknown-category row exists, unknownId falls back to 0, and any
                // transaction whose stored pfm_id is 0 then counts as uncategorized.
                int unknownId = room != null ? room.getId() : 0;
                // every transaction must have been moved out of the unknown category
                for (TransactionRoom item : pfmNotification.getTransactions()) {
                    // The check uses the row currently stored in the database, not the copy inside
                    // the notification, so categories saved while the dialog is open count. A
                    // transaction with no stored row (empty list) does not block submit.
                    List<TransactionRoom> trans = HamrahBankAnsarApplication.getInstance().getDatabase().transactionDao().selectById(item.getId());
                    if (trans.size() > 0 && trans.get(0).getPfm_id() == unknownId) {
                        problem = true;
                        break;
                    }
                }
                if (problem) {
                    AppUtils.showMessageRes(PushNotificationDialogActivity.this, R.string.error_not_all_transcations_pfms_set, 1);
                } else {
                    dismissed = true;
                    finish();
                    HamrahBankAnsarApplication.getInstance().getNotificationManager().cancel(notifId);
                }
            }
        });
    }

    /**
     * Reminder layout showing the type, bill id (in the view with id date) and reminder date. The
     * inquiry-and-payment button goes through handleBillReminder; cancel and the close icon both
     * just dismiss.
     */
    private void showBillReminderDialog(final Parcelable reminder, final int notifId) {
        setContentView(R.layout.dialog_notif_bill_reminder);
        final BillReminderNotification billReminderNotification = (BillReminderNotification) reminder;
        final String title = billReminderNotification.getTitle();
        final TextView reminderTitle = findViewById(R.id.push_title);
        reminderTitle.setTypeface(AppUtils.getBtitrTypeface(this));
        reminderTitle.setText(title);
        AnsarTextView reminderType = findViewById(R.id.type);
        AnsarTextView reminderId = findViewById(R.id.date);
        AnsarTextView reminderDate = findViewById(R.id.reminder_date);
        reminderType.setText(billReminderNotification.getType());
        reminderId.setText(billReminderNotification.getBillId());
        reminderDate.setText(billReminderNotification.getDate());
        ImageView close = findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissed = true;
                finish();
                HamrahBankAnsarApplication.getInstance().getNotificationManager().cancel(notifId);
            }
        });
        AnsarButton openDeposit = findViewById(R.id.inquiry_and_payment);
        openDeposit.setText(getString(R.string.inquiry_and_pay2));
        openDeposit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBillReminder(reminder, notifId);
            }
        });
        AnsarButton cancel = findViewById(R.id.cancel);
        cancel.setText(getString(R.string.cancel));
        cancel.setBackground(R.attr.background_rect11);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissed = true;
                finish();
                HamrahBankAnsarApplication.getInstance().getNotificationManager().cancel(notifId);
            }
        });
    }

    /**
     * Picks a route. Scenario 1: a session exists, so MainActivity opens with the reminder.
     * Scenario 3: there is no session and no stored token, so a confirmation dialog offers
     * LoginActivity. Scenario 2: there is no session but a token is stored, so LoginActivity opens
     * in card mode. If getSession throws ServiceException, it is only logged and the reminder
     * dialog stays open.
     */
    private void handleBillReminder(final Parcelable reminder, final int notifId) {
        try {
            if (BankService.getInstance(HamrahBankAnsarApplication.getContext()).getSession() != null) {//1
                AppUtils.logDebug("go to scenario 1");
                dismissed = true;
                finishAffinity();
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("bill_reminder", reminder);
                startActivity(intent);
                HamrahBankAnsarApplication.getInstance().getNotificationManager().cancel(notifId);
            } else {
                String t = HamrahBankAnsarApplication.getInstance().getSecurePreferences()
                        .getString("CARD_SERVICE_TOKEN3", "");
                if (t.length() == 0) {//3
                    AppUtils.logDebug("go to scenario 3");
                    AppUtils.dismissDialog(this);
                    final Dialog dlg = AppUtils.createDialog(this, R.layout.dialog_general, true);
                    AnsarTextView delTitle = dlg.findViewById(R.id.delete_title);
                    delTitle.setText(getString(R.string.inquiry_and_pay));
                    AnsarTextView delDesc = dlg.findViewById(R.id.delete_desc);
                    delDesc.setText(getString(R.string.bill_reminder_route_text));
                    AnsarTextView yesBtn = dlg.findViewById(R.id.yes);
                    yesBtn.setText(getString(R.string.ok));
                    yesBtn.setTextColor(AppUtils.getThemeAttrValue(this, R.attr.green2));
                    AnsarTextView noBtn = dlg.findViewById(R.id.no);
                    noBtn.setText(getString(R.string.cancel));
                    // Yes sends the reminder to LoginActivity without an isCard extra, unlike
                    // scenario 2. No closes the task and cancels the notification without opening
                    // anything.
                    yesBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.dismissDialog(PushNotificationDialogActivity.this);
                            dismissed = true;
                            finishAffinity();
                            Intent loginIntent = new Intent(PushNotificationDialogActivity.this, LoginActivity.class);
                            loginIntent.putExtra("bill_reminder", reminder);
                            startActivity(loginIntent);
                            HamrahBankAnsarApplication.getInstance().getNotificationManager().cancel(notifId);
                        }
                    });
                    noBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.dismissDialog(PushNotificationDialogActivity.this);
                            dismissed = true;
                            finishAffinity();
                            HamrahBankAnsarApplication.getInstance().getNotificationManager().cancel(notifId);
                        }
                    });
                    // Returning here keeps scenario 2 from running while the confirmation dialog
                    // waits for an answer.
                    return;
                }
                AppUtils.logDebug("go to scenario 2");
                dismissed = true;
                finishAffinity();
                Intent loginIntent = new Intent(PushNotificationDialogActivity.this, LoginActivity.class);
                loginIntent.putExtra("bill_reminder", reminder);
                loginIntent.putExtra("isCard", true);
                startActivity(loginIntent);
                HamrahBankAnsarApplication.getInstance().getNotificationManager().cancel(notifId);
            }
        } catch (ServiceException e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Layers PushTheme over the base theme with force set to true, so its attributes override the
     * inherited ones. This is applied on every call to getTheme.
     */
    @Override
    public Resources.Theme getTheme() {
        Resources.Theme theme = super.getTheme();
        theme.applyStyle(R.style.PushTheme, true);
        return theme;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        super.onCreate(savedInstanceState);
        // Portrait is forced on every API level except exactly API 26 (O); on O the orientation is
        // left unset.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Bundle b = getIntent().getExtras();
        // With no extras there is nothing to show and no notification id to cancel, so the
        // activity closes at once.
        if (b == null) {
            dismissed = true;
            finish();
            return;
        }
        final Parcelable push = b.getParcelable("push");
        // getInt returns 0 when the key is absent, so the close paths would then cancel
        // notification id 0.
        final int notifId = b.getInt("notif_id");
        // A payload of any other type, or a null one, falls through to the last branch and closes
        // without showing a dialog.
        if (push instanceof PushNotificationHandler) {
            showPushDialog(push, notifId);
        } else if (push instanceof BillNotification) {
            showBillDialog(push, notifId);
        } else if (push instanceof PFMNotification) {
            showPfmDialog(push, notifId);
        } else if (push instanceof BillReminderNotification) {
            showBillReminderDialog(push, notifId);
        } else {
            dismissed = true;
            finish();
        }
        // Touches outside the window do not finish the activity, so it closes only through its
        // buttons or the back key.
        setFinishOnTouchOutside(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        dismissed = false;
    }
}
