/*
 * Hosts the screens shown after login: a toolbar with a subtitle and up to three menu icons, a
 * side drawer whose item ids map to fragments, and a voice button whose recognized command ids are
 * sent to onItemRemoved. The drawer, voice commands and other callers all swap screens into
 * home_container through showFragmentWithNavIndex. onCreate reads any pending bill extras and then
 * either runs the paged first-time fetch of deposits, cards, loans and cheques behind a progress
 * dialog, or goes straight to the dashboard; both routes end in showDashboardWithPendingBill. The
 * contact helpers query local tables and call BankService on background tasks, reporting back
 * through DoneCallback. Fragments register backHandler and menuListener, which the back key and
 * the menu icons consult.
 */
package com.ellevio.mobilebankansar.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.ContactRoomAdapter;
import com.ellevio.mobilebankansar.adapter.NavigationDrawerAdapter;
import com.ellevio.mobilebankansar.callback.DoneCallback;
import com.ellevio.mobilebankansar.callback.PageActionListener;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.callback.PositionListener;
import com.ellevio.mobilebankansar.cardservices.CardsTabFragment;
import com.ellevio.mobilebankansar.cardservices.ChargeTabsFragment;
import com.ellevio.mobilebankansar.cardservices.CharityFragment;
import com.ellevio.mobilebankansar.cardservices.ChequeServiceMenuFragment;
import com.ellevio.mobilebankansar.cardservices.CommentsFragment;
import com.ellevio.mobilebankansar.cardservices.ContactsFragment;
import com.ellevio.mobilebankansar.cardservices.DashboardFragment;
import com.ellevio.mobilebankansar.cardservices.DepositsFragment;
import com.ellevio.mobilebankansar.cardservices.BillListFragment;
import com.ellevio.mobilebankansar.cardservices.MainTabsFragment;
import com.ellevio.mobilebankansar.cardservices.LoanPlansFragment;
import com.ellevio.mobilebankansar.cardservices.LoanTabFragment;
import com.ellevio.mobilebankansar.cardservices.PushMessageListFragment;
import com.ellevio.mobilebankansar.cardservices.DepositListFragment;
import com.ellevio.mobilebankansar.cardservices.PfmFragment;
import com.ellevio.mobilebankansar.cardservices.BillsFragment;
import com.ellevio.mobilebankansar.cardservices.InstitutionalFragment;
import com.ellevio.mobilebankansar.cardservices.PenaltyCardFragment;
import com.ellevio.mobilebankansar.cardservices.ReminderFragment;
import com.ellevio.mobilebankansar.cardservices.TransferTabsFragment;
import com.ellevio.mobilebankansar.cardservices.AppSettingsFragment;
import com.ellevio.mobilebankansar.cardservices.ToolsFragment;
import com.ellevio.mobilebankansar.cardservices.TransactionLogFragment;
import com.ellevio.mobilebankansar.cardservices.SmsTransferFragment;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.model.BillNotification;
import com.ellevio.mobilebankansar.model.BillReminderNotification;
import com.ellevio.mobilebankansar.model.DashboardNotifBean;
import com.ellevio.mobilebankansar.model.DepositStatus;
import com.ellevio.mobilebankansar.model.FeatureBean;
import com.ellevio.mobilebankansar.model.NavigationDrawerBean;
import com.ellevio.mobilebankansar.model.VoiceCommandBean;
import com.ellevio.mobilebankansar.model.room.ContactDetailRoom;
import com.ellevio.mobilebankansar.model.room.ContactRoom;
import com.ellevio.mobilebankansar.model.room.DataTotalCountRoom;
import com.ellevio.mobilebankansar.model.room.FavoriteRoom;
import com.ellevio.mobilebankansar.model.room.LoanRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.utils.PersianDate;
import com.ellevio.mobilebankansar.utils.VoiceCommandRecognizer;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ly.count.android.sdk.Countly;

// This is the main activity of the application that is shown after logging in
public final class MainActivity extends BaseVoiceActivity implements PageActionListener {
    /**
     * Registered by the current fragment through setBackHandler. onBackPressed hands the back key
     * to it whenever the drawer is closed. onDestroy clears it.
     */
    protected BackListener backHandler;
    /**
     * Receives position 0, 1 or 2 from the three toolbar icons. It is read at click time, so a
     * fragment that registers later still gets clicks on icons that were set earlier. When it is
     * null, a click only plays the fade.
     */
    protected PositionListener menuListener;
    /**
     * One shared fade from full to half opacity, started on whichever toolbar icon is clicked.
     */
    private AlphaAnimation clickAnimation = new AlphaAnimation(1.0f, 0.5f);
    private DrawerLayout drawerLayout;
    private ListView drawerListView;
    private NavigationView navigationView;
    private AnsarTextView subtitleView;
    /**
     * Created by fetchInitialData. The background fetch later finds its four check images,
     * clear_image_1 to clear_image_4, and ticks them in the order deposits, cards, loans, cheques.
     */
    private Dialog firstTimeDialog;
    /**
     * Taken from the launching intent in onCreate. showDashboardWithPendingBill opens the pay
     * screen for it, and it wins over pendingBillReminder when both are set.
     */
    private BillNotification pendingBill;
    private BillReminderNotification pendingBillReminder;
    /**
     * Found in the custom action bar in onCreate. Each icon becomes visible when its setter runs,
     * and hideMenuIcons sets all three to GONE.
     */
    private ImageView firstMenuIcon, secondMenuIcon, thirdMenuIcon;
    /**
     * Holds the drawer items. highlightDrawerItem flips their selected flags and then refreshes
     * this adapter.
     */
    private NavigationDrawerAdapter drawerAdapter;
    private Toolbar toolbar;
    private ViewGroup actionBarView;
    private View actionBarDivider;
    private FloatingActionButton voiceButton;
    private TextView customerNameView;
    private TextView customerNumberView;
    private TextView customerMobileView;
    /**
     * Filled by the last-login entry in onCreate and then by buildDashboardNotifications, in that
     * order. getDashboardNotifications hands out this same list.
     */
    private ArrayList<DashboardNotifBean> dashboardNotifications = new ArrayList<>();

    /**
     * Matches on drawer item ids, not list positions: loan plans has id 23 but sits at position 7.
     * The item whose id equals navIndex becomes selected and every other item is unselected, so an
     * index that matches no id clears all highlights. A negative index, which showFragment passes
     * as -1, leaves the current highlight unchanged.
     */
    private void highlightDrawerItem(int navIndex) {
        if (navIndex < 0) return;
        for (NavigationDrawerBean bean : drawerAdapter.getItems()) {
            bean.setSelected(bean.getId() == navIndex);
        }
        drawerAdapter.notifyDataSetChanged();
    }

    // Fetches initial data from server - on first login or when no open deposits are stored yet
    private void fetchInitialData() {

        // The dialog's layout supplies the four check images that the UI runnables below tick. The
        // same field is read from those runnables, so it must be assigned before the background
        // task starts.
        firstTimeDialog = AppUtils.createDialog(this, R.layout.dialog_first_time_get_data, false);

        // All four sections run one after another on this single background task. Each section
        // posts its own tick to the UI thread. After that, dashboard settings are synced, and a
        // last post dismisses the dialog and shows the dashboard.
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public void run() {
                // Fetches deposits
                List deposits = HamrahBankAnsarApplication.getInstance().getDatabase().depositDao().selectByStatus(DepositStatus.OPEN.name());
                // offset is the start of the next page of 10, and totalCount is -1 until the
                // server total is found in the local total-count table. retries allows three
                // failed calls: failures raise it from 1 to 4, and the fourth failure sees 4 > 3
                // and breaks out of the loop.
                int offset = 0;
                int totalCount = -1;
                int retries = 1;
                boolean dataCompletelyFetched = false;
                boolean stalled = false;
                AppUtils.logDebug("deposit_pagination ---> first offset = " + offset);

                // The loop runs while the server total exceeds the rows stored locally and the
                // last successful call still moved the offset. If no
                // total has been stored, the condition is -1 > size, which is false. The loop then
                // ends after one pass, even when that pass failed.
                do {
                    try {
                        AppUtils.logDebug("start deposit");
                        // The page result is not taken from a return value. The next lines read
                        // both the stored total and the stored rows back from the local database,
                        // so loadDeposits must have written them before it returns.
                        BankService.getInstance(MainActivity.this).loadDeposits(DepositStatus.OPEN.name(), offset, 10, false);
                        List<DataTotalCountRoom> totalCountSet = HamrahBankAnsarApplication.getInstance().getDatabase().dataTotalCountDao().selectByStatus(DepositStatus.OPEN.name());
                        // Only the first total-count row stored under the OPEN status name is
                        // used. If no row exists, totalCount keeps its previous value.
                        if (totalCountSet.size() > 0)
                            totalCount = totalCountSet.get(0).getTotalCount();
                        AppUtils.logDebug("deposit_pagination ---> total count = " + totalCount);
                        deposits = HamrahBankAnsarApplication.getInstance().getDatabase().depositDao().selectByStatus(DepositStatus.OPEN.name());
                        int previousOffset = offset;
                        // The offset moves forward only when some rows are stored, and it is
                        // clamped to the total. With a total of 23, the offsets go 0, 10, 20, 23,
                        // and the loop ends once 23 rows are stored locally.
                        if (deposits.size() > 0) {
                            offset = Math.min(offset + 10, totalCount);
                        }
                        // True when a pass did not move the offset. With a total of 23 and 20 rows
                        // stored, a pass at offset 20 moves it to 23; the next pass at 23 stores
                        // nothing new, min(33, 23) is still 23, so the pass counts as stalled and
                        // the loop ends. A failed pass leaves stalled at its previous value.
                        stalled = offset == previousOffset;
                    } catch (ServiceException e) {
                        AppUtils.logException(e);
                        if (retries <= 3) {
                            retries++;
                        } else {
                            break;
                        }
                    }
                    AppUtils.logDebug("deposit_pagination ---> new deposit size = " + deposits.size() + " -- status = " + DepositStatus.OPEN.name() + "  -- offset = " + offset);
                    // Set only when a total is known and the local rows reach it. It decides
                    // whether the first check image is ticked; a partial fetch leaves the image
                    // unticked and the flow goes on anyway.
                    if (totalCount >= 0 && totalCount <= deposits.size()) {
                        dataCompletelyFetched = true;

                    }
                } while (totalCount > deposits.size() && !stalled);


                // Copied into a final local because the anonymous Runnable can capture only
                // effectively final variables, and dataCompletelyFetched is reassigned by the
                // later sections.
                final boolean finalDataCompletelyFetched = dataCompletelyFetched;
                // The dialog's views are touched only from the UI thread, so the tick is posted
                // rather than set here on the background thread.
                TaskRunner.runOnUiThread(MainActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.logDebug("end deposit");
                        if (finalDataCompletelyFetched) {
                            ((ImageView) firstTimeDialog.findViewById(R.id.clear_image_1)).setImageResource(R.drawable.checkbox_check);
                        }
                    }
                });

                // Fetches cards
                List cards = HamrahBankAnsarApplication.getInstance().getDatabase().cardDao().select();
                // The shared loop variables are reset for the cards section, but stalled is not. A
                // failed first pass, however, leaves totalCount at -1, and -1 is never greater
                // than a list size, so the loop still ends.
                offset = 0;
                totalCount = -1;
                retries = 1;
                dataCompletelyFetched = false;
                AppUtils.logDebug("card_pagination ---> first offset = " + offset);

                do {
                    try {
                        AppUtils.logDebug("start card");
                        // Cards are paged with no status filter. Their total is stored under the
                        // CARD key of DataTotalCountRoom.DataStatus, which is read just below.
                        BankService.getInstance(MainActivity.this).loadCards(offset, 10, false);
                        List<DataTotalCountRoom> totalCountSet = HamrahBankAnsarApplication.getInstance().getDatabase().dataTotalCountDao().selectByStatus(DataTotalCountRoom.DataStatus.CARD.name());
                        if (totalCountSet.size() > 0)
                            totalCount = totalCountSet.get(0).getTotalCount();
                        AppUtils.logDebug("card_pagination ---> total count = " + totalCount);
                        cards = HamrahBankAnsarApplication.getInstance().getDatabase().cardDao().select();
                        int previousOffset = offset;
                        if (cards.size() > 0) {
                            offset = Math.min(offset + 10, totalCount);
                        }
                        stalled = offset == previousOffset;
                    } catch (ServiceException e) {
                        AppUtils.logException(e);
                        if (retries <= 3) {
                            retries++;
                        } else {
                            break;
                        }
                    }
                    AppUtils.logDebug("card_pagination ---> new card size = " + cards.size() + " -- status = " + DataTotalCountRoom.DataStatus.CARD.name() + "  -- offset = " + offset);
                    if (totalCount >= 0 && totalCount <= cards.size()) {
                        dataCompletelyFetched = true;
                    }
                } while (totalCount > cards.size() && !stalled);

                // Same capture step as for deposits. This flag ticks the second image.
                final boolean finalDataCompletelyFetched1 = dataCompletelyFetched;
                TaskRunner.runOnUiThread(MainActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.logDebug("end cards");
                        if (finalDataCompletelyFetched1) {
                            ((ImageView) firstTimeDialog.findViewById(R.id.clear_image_2)).setImageResource(R.drawable.checkbox_check);
                        }
                    }
                });

                // Fetches loans
                List loans = HamrahBankAnsarApplication.getInstance().getDatabase().loanDao().selectByStatus(LoanRoom.Status.ACTIVE.name());
                // Loans are filtered by the ACTIVE status, and their total is stored under that
                // same status name. The paging rules match the deposit loop above.
                offset = 0;
                totalCount = -1;
                retries = 1;
                dataCompletelyFetched = false;
                AppUtils.logDebug("loan_pagination ---> first offset = " + offset);
                do {
                    try {
                        AppUtils.logDebug("start loan");
                        BankService.getInstance(MainActivity.this).loadLoans(LoanRoom.Status.ACTIVE.name(), offset, 10, false);
                        List<DataTotalCountRoom> totalCountSet = HamrahBankAnsarApplication.getInstance().getDatabase().dataTotalCountDao().selectByStatus(LoanRoom.Status.ACTIVE.name());
                        if (totalCountSet.size() > 0)
                            totalCount = totalCountSet.get(0).getTotalCount();
                        AppUtils.logDebug("loan_pagination ---> total count = " + totalCount);
                        loans = HamrahBankAnsarApplication.getInstance().getDatabase().loanDao().selectByStatus(LoanRoom.Status.ACTIVE.name());
                        int previousOffset = offset;
                        if (loans.size() > 0) {
                            offset = Math.min(offset + 10, totalCount);
                        }
                        stalled = offset == previousOffset;
                    } catch (ServiceException e) {
                        AppUtils.logException(e);
                        if (retries <= 3) {
                            retries++;
                        } else {
                            break;
                        }
                    }
                    AppUtils.logDebug("loan_pagination ---> new loan size = " + loans.size() + " -- status = " + LoanRoom.Status.ACTIVE.name() + "  -- offset = " + offset);
                    if (totalCount >= 0 && totalCount <= loans.size()) {
                        dataCompletelyFetched = true;
                    }
                } while (totalCount > loans.size() && !stalled);

                // Ticks the third image when the loan total was reached.
                final boolean finalDataCompletelyFetched2 = dataCompletelyFetched;
                TaskRunner.runOnUiThread(MainActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.logDebug("end loan");
                        if (finalDataCompletelyFetched2) {
                            ((ImageView) firstTimeDialog.findViewById(R.id.clear_image_3)).setImageResource(R.drawable.checkbox_check);
                        }
                    }
                });

                // Fetches cheques
                List checks = HamrahBankAnsarApplication.getInstance().getDatabase().chequeBookDao().select();
                // Cheque books are paged with no status filter. Their total is stored under the
                // CHEQUE key, and the paging rules match the loops above.
                offset = 0;
                totalCount = -1;
                retries = 1;
                dataCompletelyFetched = false;
                AppUtils.logDebug("cheque_pagination ---> first offset = " + offset);
                do {
                    try {
                        AppUtils.logDebug("start checks");
                        BankService.getInstance(MainActivity.this).loadCheques(offset, 10, false);
                        List<DataTotalCountRoom> totalCountSet = HamrahBankAnsarApplication.getInstance().getDatabase().dataTotalCountDao().selectByStatus(DataTotalCountRoom.DataStatus.CHEQUE.name());
                        if (totalCountSet.size() > 0)
                            totalCount = totalCountSet.get(0).getTotalCount();
                        AppUtils.logDebug("cheque_pagination ---> total count = " + totalCount);
                        checks = HamrahBankAnsarApplication.getInstance().getDatabase().chequeBookDao().select();
                        int previousOffset = offset;
                        if (checks.size() > 0) {
                            offset = Math.min(offset + 10, totalCount);
                        }
                        stalled = offset == previousOffset;
                    } catch (ServiceException e) {
                        AppUtils.logException(e);
                        if (retries <= 3) {
                            retries++;
                        } else {
                            break;
                        }
                    }
                    AppUtils.logDebug("cheque_pagination ---> new cheque size = " + checks.size() + " -- status = " + DataTotalCountRoom.DataStatus.CHEQUE.name() + "  -- offset = " + offset);
                    if (totalCount >= 0 && totalCount <= checks.size()) {
                        dataCompletelyFetched = true;
                    }
                } while (totalCount > checks.size() && !stalled);

                // Ticks the fourth image when the cheque total was reached.
                final boolean finalDataCompletelyFetched3 = dataCompletelyFetched;
                TaskRunner.runOnUiThread(MainActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.logDebug("end checks");
                        if (finalDataCompletelyFetched3) {
                            ((ImageView) firstTimeDialog.findViewById(R.id.clear_image_4)).setImageResource(R.drawable.checkbox_check);
                        }
                    }
                });


                // Fetches and saves dashboard settings
                HamrahBankAnsarApplication.getInstance().syncDashboardSettings();

                // The last UI step. The dismissal helper receives the activity rather than the
                // dialog field, and the dashboard is then shown together with any pending bill
                // screen.
                TaskRunner.runOnUiThread(MainActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        if (firstTimeDialog != null) AppUtils.dismissDialog(MainActivity.this);
                        showDashboardWithPendingBill();
                    }
                });
            }
        });
    }

    /**
     * Appends promotional entries after the last-login entry that onCreate already added. Entries
     * of type 2 carry a FeatureBean that names a fragment class and a title to open; the entries
     * of types 3 and 4 carry none. On API 23 and above, a missing USE_FINGERPRINT permission makes
     * the method request it and return early. A null fingerprint manager does the same. In both
     * cases the PFM, SMS-reader and last two settings entries are not added during that call.
     */
    private void buildDashboardNotifications() {
        // Added only when the SMS_CODE_READER preference is false or absent.
        if (!HamrahBankAnsarApplication.getInstance().getSecurePreferences().getBoolean("SMS_CODE_READER", false)) {
            DashboardNotifBean bean4 = new DashboardNotifBean(2, getString(R.string.new_feature16));
            bean4.setFeature(new FeatureBean(AppSettingsFragment.class, getString(R.string.settings)));
            getDashboardNotifications().add(bean4);
        }

        // From here to the fingerprint block, every entry is added on every call.
        DashboardNotifBean bean4 = new DashboardNotifBean(2, getString(R.string.add_sayad_text));
        bean4.setFeature(new FeatureBean(ChequeServiceMenuFragment.class, getString(R.string.cheques)));
        getDashboardNotifications().add(bean4);

        DashboardNotifBean bean5 = new DashboardNotifBean(2, getString(R.string.change_theme_text));
        bean5.setFeature(new FeatureBean(AppSettingsFragment.class, getString(R.string.settings)));
        getDashboardNotifications().add(bean5);

        DashboardNotifBean bean5_1 = new DashboardNotifBean(2, getString(R.string.reminder_on_calendar));
        bean5_1.setFeature(new FeatureBean(ReminderFragment.class, getString(R.string.reminder_facilities_cheque)));
        getDashboardNotifications().add(bean5_1);


        DashboardNotifBean bean6 = new DashboardNotifBean(2, getString(R.string.add_inquiry_bill));
        bean6.setFeature(new FeatureBean(BillsFragment.class, getString(R.string.bills)));
        getDashboardNotifications().add(bean6);

        DashboardNotifBean bean6_1 = new DashboardNotifBean(2, getString(R.string.new_feature14));
        bean6_1.setFeature(new FeatureBean(ContactsFragment.class, getString(R.string.contacts)));
        getDashboardNotifications().add(bean6_1);

        // Types 3 and 4 get no FeatureBean, unlike the type-2 entries around them.
        DashboardNotifBean bean7 = new DashboardNotifBean(3, getString(R.string.new_feature12));
        getDashboardNotifications().add(bean7);

        DashboardNotifBean bean8 = new DashboardNotifBean(4, getString(R.string.new_feature13));
        getDashboardNotifications().add(bean8);

        // FingerprintManager exists only from API 23, which is why this whole block is gated on
        // Build.VERSION_CODES.M.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = null;
            fingerprintManager = HamrahBankAnsarApplication.getInstance().getFingerprintManager();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                // Request code 12345 is attached to this request. The early return that follows
                // skips every entry below it.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.USE_FINGERPRINT}, 12345);
                return;
            }
            if (fingerprintManager == null) return;
            if (fingerprintManager.isHardwareDetected()) {
                // The fingerprint entry is added only when hardware is present and no non-empty
                // FINGER_PRINT value is stored.
                if (!(HamrahBankAnsarApplication.getInstance().getSecurePreferences().getString("FINGER_PRINT", "").length() > 0)) {
                    DashboardNotifBean bean = new DashboardNotifBean(2, getString(R.string.new_feature1));
                    bean.setFeature(new FeatureBean(AppSettingsFragment.class, getString(R.string.settings)));
                    getDashboardNotifications().add(bean);
                }
            }
        }

        // Added only while the PFM preference is false or absent.
        if (!HamrahBankAnsarApplication.getInstance().getSecurePreferences().getBoolean("PFM", false)) {
            DashboardNotifBean bean1 = new DashboardNotifBean(2, getString(R.string.new_feature5));
            bean1.setFeature(new FeatureBean(AppSettingsFragment.class, getString(R.string.settings)));
            getDashboardNotifications().add(bean1);
        }

        // Added only while the SMS_READER preference is false or absent.
        if (!HamrahBankAnsarApplication.getInstance().getSecurePreferences().getBoolean("SMS_READER", false)) {
            DashboardNotifBean bean2 = new DashboardNotifBean(2, getString(R.string.new_feature7));
            bean2.setFeature(new FeatureBean(AppSettingsFragment.class, getString(R.string.settings)));
            getDashboardNotifications().add(bean2);
        }

        // These last two settings entries are added unconditionally, provided the fingerprint
        // block did not return early.
        DashboardNotifBean bean2 = new DashboardNotifBean(2, getString(R.string.new_feature2));
        bean2.setFeature(new FeatureBean(AppSettingsFragment.class, getString(R.string.settings)));
        getDashboardNotifications().add(bean2);

        DashboardNotifBean bean3 = new DashboardNotifBean(2, getString(R.string.new_feature3));
        bean3.setFeature(new FeatureBean(AppSettingsFragment.class, getString(R.string.settings)));
        getDashboardNotifications().add(bean3);
    }

    /**
     * Fakes a click on list position 0 so that the drawer listener does the work: it highlights id
     * 0 and shows the dashboard. This depends on the dashboard staying first in navItems.
     */
    private void selectFirstNavItem() {
        drawerListView.performItemClick(drawerListView, 0, drawerListView.getItemIdAtPosition(0));
    }

    /**
     * Shows the dashboard with a refresh=true argument, then starts at most one bill screen.
     * pendingBill goes to PayBillActivity. Otherwise a reminder whose getIsInquiry() is nonzero
     * goes to BillInquiryActivity with fragmentNumber 0, and a reminder whose value is zero goes
     * to PayBillActivity. The pending fields are not cleared here.
     */
    private void showDashboardWithPendingBill() {
        DashboardFragment fragment = new DashboardFragment();
        Bundle b = new Bundle();
        b.putBoolean("refresh", true);
        fragment.setArguments(b);
        // showFragment only posts the swap, so the bill activity below is started before the
        // dashboard is actually committed.
        showFragment(fragment, getString(R.string.dashboard));
        if (pendingBill != null) {
            // activity is the base-class field that onCreate sets to this activity.
            Intent intent = new Intent(activity, PayBillActivity.class);
            intent.putExtra("bill", pendingBill);
            AppUtils.startActivitySafely(activity, intent);
            activity.overridePendingTransition(R.anim.enter, R.anim.exit);
            return;
        }
        if (pendingBillReminder == null) return;
        Intent intent;
        if (pendingBillReminder.getIsInquiry() != 0) {
            intent = new Intent(activity, BillInquiryActivity.class);
            intent.putExtra("fragmentNumber", 0);
        } else {
            intent = new Intent(activity, PayBillActivity.class);
        }
        intent.putExtra("bill_reminder", pendingBillReminder);
        AppUtils.startActivitySafely(activity, intent);
        activity.overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * Passes -1, so the drawer highlight is left as it was.
     */
    public void showFragment(Fragment fragment, String title) {
        this.showFragmentWithNavIndex(fragment, title, -1);
    }

    /**
     * Replaces the content of home_container. When drawerLayout.isDrawerOpen(Gravity.END) is true,
     * drawerLayout.closeDrawers() is called and the swap is posted 300 ms later. Otherwise it is posted with
     * no delay, but still runs later rather than inline. new Handler() binds to the calling
     * thread's looper, so this must be called from the UI thread.
     */
    public void showFragmentWithNavIndex(final Fragment fragment, final String title, final int navIndex) {
        int delayMillis = 0;
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawers();
            delayMillis = 300;
        }
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // A null fragment does nothing: no swap, no subtitle change, no analytics event.
                if (fragment != null) {
                    // While sessionActive is false, asking for a fragment whose class is already
                    // visible is ignored. The lookup uses the class-name tag set a few lines
                    // below. While the session is active, a new instance always replaces the
                    // current one.
                    if (!HamrahBankAnsarApplication.getInstance().sessionActive) {
                        Fragment fr = getSupportFragmentManager().findFragmentByTag(fragment.getClass().getCanonicalName());
                        if (fr != null && fr.isVisible()) return;
                    }

                    AppUtils.hideKeyboardDelayed(getCurrentFocus());

                    highlightDrawerItem(navIndex);

                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit);
                    // The tag is the fragment's canonical class name. The visibility check above
                    // and onBackPressed, when it looks for the dashboard, both depend on this tag.
                    fragmentTransaction.replace(R.id.home_container, fragment, fragment.getClass().getCanonicalName());
                    fragmentTransaction.commit();
                    // The subtitle changes at swap time, which may be up to 300 ms after the call,
                    // not at the moment of the call.
                    subtitleView.setText(title);

                    // Records one Countly event per swap, named by the fragment's canonical class,
                    // and only when the SDK is initialized.
                    if (Countly.sharedInstance().isInitialized()) {
                        Countly.sharedInstance().recordEvent(fragment.getClass().getCanonicalName());
                    }
                }
            }

        }, delayMillis);
    }

    // Sets fragment's backHandler
    public void setBackHandler(BackListener handler) {
        this.backHandler = handler;
    }

    // Sets fragment's menuListener
    public void setMenuListener(PositionListener menuListener) {
        this.menuListener = menuListener;
    }

    /**
     * Creates the fragment by reflection, so the class needs an accessible no-argument constructor
     * and must extend the support Fragment. Any failure, including a failed cast, is only logged,
     * and nothing is shown.
     */
    public void showFragmentClass(Class fragmentClass, String title) {
        try {
            Fragment fragment = (Fragment) fragmentClass.newInstance();
            showFragment(fragment, title);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Writes the text into the toolbar subtitle.
     */
    public void setSubtitle(final String subtitle) {
        // Android runtimes do not enable Java assertions by default. A null subtitleView, before
        // onCreate has run, would fail on the next line instead.
        assert subtitleView != null;
        subtitleView.setText(subtitle);
    }

    /**
     * With a null status no Bundle is attached, so transactionStatus is ignored as well. When a
     * status is given, it goes under "code" and transactionStatus under "title". The toolbar title
     * is the open-deposit-list string in both cases.
     */
    public void showDepositList(String status, String transactionStatus) {
        DepositListFragment depositListFragment = new DepositListFragment();
        if (status != null) {
            Bundle b = new Bundle();
            b.putString("code", status);
            b.putString("title", transactionStatus);
            depositListFragment.setArguments(b);
        }
        showFragment(depositListFragment, getString(R.string.open_deposit_list));
    }

    /**
     * Attaches destination to a contact the user picks. For CARD and CARDSERVICE_CARD types, every
     * space is stripped before lookup and save. If the value already belongs to any contact, a
     * message names that contact and done runs. If no contacts exist, the method returns without
     * calling either callback. The lookups run on the calling thread. done must not be null on
     * these paths, since it is called without a null check.
     */
    public void attachDetailToContact(final String destinationType, final String destination, final DoneCallback done, final DoneCallback finished) {

        List<ContactDetailRoom> contactDetails =
                HamrahBankAnsarApplication.getInstance().getDatabase().contactDetailDao().selectByValue(destinationType.equals(FavoriteRoom.Type.CARD.name()) || destinationType.equals(FavoriteRoom.Type.CARDSERVICE_CARD.name()) ? destination.replaceAll(" ", "") : destination);
        if (contactDetails.size() > 0) {
            // Uses the first stored detail that matches, and the first contact row for its contact
            // id.
            ContactRoom contact = HamrahBankAnsarApplication.getInstance().getDatabase().contactDao().selectById(contactDetails.get(0).getContactId()).get(0);
            AppUtils.showMessage(activity, " این اطلاعات برای مخاطب " + contact.getName() + " موجود است.", Toast.LENGTH_SHORT);
            TaskRunner.runOnUiThread(activity, new Runnable() {
                @Override
                public void run() {
                    done.onDone();
                }
            });
            return;
        }

        final List<ContactRoom> contacts = HamrahBankAnsarApplication.getInstance().getDatabase().contactDao().select();

        if (contacts.size() > 0) {
            // Reuses the charge-confirm dialog layout, with its title replaced by the
            // choose-contact string.
            final Dialog dialog = AppUtils.createAndShowDialog(activity, R.layout.dialog_chargedata_confirm, true, false);
            AnsarTextView title = ((AnsarTextView) dialog.findViewById(R.id.title));
            title.setText(getString(R.string.choose_contact));
            final ListView view = (ListView) dialog.findViewById(R.id.confirmListView);
            // Backing out of the picker only dismisses it; neither callback runs.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });

            final ContactRoomAdapter adapter = new ContactRoomAdapter(activity, R.layout.row_spinner, contacts);
            TaskRunner.runOnUiThread(activity, new Runnable() {
                @Override
                public void run() {
                    view.setAdapter(adapter);
                }
            });

            view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> adapterView, View itemView, int i, long l) {
                    // The contact is taken from the adapter at the tapped position. The dialog is
                    // dismissed before the save starts.
                    final ContactRoom item = (ContactRoom) view.getAdapter().getItem(i);
                    dialog.dismiss();
                    TaskRunner.execute(new BackgroundTask() {
                        @Override
                        public void run() {
                            try {
                                // Despite its name, this holds the value, with spaces stripped for
                                // card types, not the type.
                                final String type = destinationType.equals(FavoriteRoom.Type.CARD.name()) || destinationType.equals(FavoriteRoom.Type.CARDSERVICE_CARD.name()) ? destination.replaceAll(" ", "") : destination;
                                final String inputCode = AppUtils.replaceNonAllowedWithSpace(type, destinationType);
                                // The value is cleaned and then truncated by helpers keyed on
                                // destinationType, and only that result is saved. The raw
                                // destination appears only in the debug logs.
                                String inputDescriptionRaw = AppUtils.truncateByInputType(inputCode, destinationType);
                                AppUtils.logDebug("saaveeee detailValue = " + destination);
                                AppUtils.logDebug("saaveeee detailType = " + destinationType);
                                AppUtils.logDebug("saaveeee cleanedValue = " + inputCode);
                                // Throws ServiceException on failure, which skips the success
                                // message, the sync and finished.
                                BankService.getInstance(activity).saveContactDetail(item.getUid(), "-1", "", inputDescriptionRaw, destinationType, "");
                                // done runs on the UI thread right after the save, before the
                                // contact sync starts. finished runs on the sync's background
                                // thread only if syncContacts succeeds, and finished may be null.
                                TaskRunner.runOnUiThread(activity, new Runnable() {
                                    @Override
                                    public void run() {
                                        AppUtils.showMessage(activity, "اطلاعات مخاطب " + item.getName() + " به روز رسانی شد.", Toast.LENGTH_SHORT);
                                        done.onDone();
                                    }
                                });
                                TaskRunner.execute(new BackgroundTask() {
                                    @Override
                                    public void run() {
                                        try {
                                            BankService.getInstance(activity).syncContacts();
                                            if (finished != null) finished.onDone();
                                        } catch (ServiceException e) {
                                            AppUtils.logException(e);
                                        }
                                    }
                                });
                            } catch (final ServiceException e1) {
                                TaskRunner.runOnUiThread(activity, new Runnable() {
                                    @Override
                                    public void run() {
                                        AppUtils.showMessage(activity, e1.getMessage(), Toast.LENGTH_LONG);
                                        done.onDone();
                                    }
                                });
                            }
                        }
                    });

                }
            });
        }
    }

    // Add contact
    public void addNewContact(final String name, final String detailType, final String detailValue, final DoneCallback done, final DoneCallback finished) {
        // Duplicate check: each contact's name and family are joined with no separator, all spaces
        // are removed, and the result is compared exactly with the spaceless input. Name "Ab "
        // with family "Cd" gives "AbCd", the same as the input "Ab Cd", so it is rejected. The
        // comparison is case-sensitive.
        List<ContactRoom> contacts = HamrahBankAnsarApplication.getInstance().getDatabase().contactDao().select();
        for (ContactRoom item : contacts) {
            if ((item.getName() + item.getFamily()).replaceAll(" ", "").equals(name.replaceAll(" ", ""))) {
                AppUtils.showMessage(activity, "مخاطب تکراری است", Toast.LENGTH_SHORT);
                TaskRunner.runOnUiThread(activity, new Runnable() {
                    @Override
                    public void run() {
                        if (done != null) done.onDone();
                    }
                });
                return;
            }
        }

        // Two background steps. createContact returns the new uid, and only then is a second task
        // queued that saves the detail under that uid. The name passes through the same cleaning
        // and truncation helpers, keyed by "NAME".
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public void run() {
                try {
                    String clearedName = AppUtils.replaceNonAllowedWithSpace(name, "NAME");
                    String rawDescription = AppUtils.truncateByInputType(clearedName, "NAME");
                    AppUtils.logDebug("saaveeee name = " + name);
                    AppUtils.logDebug("saaveeee clearedName = " + clearedName);
                    final String uid = BankService.getInstance(activity).createContact(rawDescription, "", "", "", "-1");
                    // Runs only if creation succeeded. If creation throws, the outer catch shows
                    // the message and calls done, and no detail is saved.
                    TaskRunner.execute(new BackgroundTask() {
                        @Override
                        public void run() {
                            try {
                                // Card types lose every space, just as in attachDetailToContact,
                                // before the value is cleaned and truncated.
                                String type = detailType.equals(FavoriteRoom.Type.CARD.name()) || detailType.equals(FavoriteRoom.Type.CARDSERVICE_CARD.name()) ? detailValue.replaceAll(" ", "") : detailValue;
                                final String inputCode = AppUtils.replaceNonAllowedWithSpace(type, detailType);
                                final String inputDescriptionRaw = AppUtils.truncateByInputType(inputCode, detailType);
                                AppUtils.logDebug("saaveeee detailValue = " + detailValue);
                                AppUtils.logDebug("saaveeee detailType = " + detailType);
                                AppUtils.logDebug("saaveeee cleanedValue = " + inputCode);
                                BankService.getInstance(activity).saveContactDetail(uid, "-1", "", inputDescriptionRaw, detailType, "");
                                // Unlike attachDetailToContact, every call to done in this method
                                // is null-checked, so callers may pass null here.
                                TaskRunner.runOnUiThread(activity, new Runnable() {
                                    @Override
                                    public void run() {
                                        AppUtils.showMessage(activity, getString(R.string.contact_added), Toast.LENGTH_SHORT);
                                        if (done != null) done.onDone();
                                    }
                                });
                                // finished is reported from the background sync thread, and only
                                // when the sync succeeds.
                                TaskRunner.execute(new BackgroundTask() {
                                    @Override
                                    public void run() {
                                        try {
                                            BankService.getInstance(activity).syncContacts();
                                            if (finished != null) finished.onDone();
                                        } catch (ServiceException e1) {
                                            AppUtils.logException(e1);
                                        }
                                    }
                                });
                            } catch (final ServiceException e1) {
                                TaskRunner.runOnUiThread(activity, new Runnable() {
                                    @Override
                                    public void run() {
                                        AppUtils.showMessage(activity, e1.getMessage(), Toast.LENGTH_LONG);
                                        if (done != null) done.onDone();
                                    }
                                });
                            }
                        }
                    });
                } catch (final ServiceException e) {
                    TaskRunner.runOnUiThread(activity, new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showMessage(activity, e.getMessage(), Toast.LENGTH_LONG);
                            if (done != null) done.onDone();
                        }
                    });
                }
            }
        });
    }

    /**
     * Strips every space whatever the detail type, so "1234 5678" is looked up as "12345678". The
     * query runs on the calling thread.
     */
    public boolean hasContactDetail(String detailValue) {
        List<ContactDetailRoom> contactDetails =
                HamrahBankAnsarApplication.getInstance().getDatabase().contactDetailDao().selectByValue(detailValue.replaceAll(" ", ""));
        return contactDetails.size() > 0;
    }

    /**
     * Sets the image and makes the icon visible. Each call replaces the click listener, which
     * fades the icon and reports position 0 to whichever menuListener is set at click time.
     */
    public void setFirstMenuIcon(int res) {
        assert firstMenuIcon != null;
        firstMenuIcon.setImageResource(res);
        firstMenuIcon.setVisibility(View.VISIBLE);
        firstMenuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickAnimation != null) firstMenuIcon.startAnimation(clickAnimation);
                if (menuListener != null) menuListener.onPosition(0);
            }
        });
    }

    /**
     * Same as the first icon, but reports position 1.
     */
    public void setSecondMenuIcon(int res) {
        assert secondMenuIcon != null;
        secondMenuIcon.setImageResource(res);
        secondMenuIcon.setVisibility(View.VISIBLE);
        secondMenuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickAnimation != null) secondMenuIcon.startAnimation(clickAnimation);
                if (menuListener != null) menuListener.onPosition(1);
            }
        });
    }

    /**
     * Same as the first icon, but reports position 2.
     */
    public void setThirdMenuIcon(int res) {
        assert thirdMenuIcon != null;
        thirdMenuIcon.setImageResource(res);
        thirdMenuIcon.setVisibility(View.VISIBLE);
        thirdMenuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickAnimation != null) thirdMenuIcon.startAnimation(clickAnimation);
                if (menuListener != null) menuListener.onPosition(2);
            }
        });
    }

    /**
     * Dispatches a recognized voice command id from the list built in onTop. Voice ids and drawer
     * ids are separate numbering schemes: voice 28 opens the information tabs with drawer index
     * 18, while drawer id 28 is contacts. The voice_id Bundle is attached only for the transfer (5
     * to 9), charge (13, 14) and information (28, 30, 31) screens. An id with no case, such as 24,
     * does nothing.
     */
    @Override
    public void onItemRemoved(int command) {
        AppUtils.logDebug("command = " + command);
        Bundle b = new Bundle();
        b.putInt("voice_id", command);
        switch (command) {
            case 1:
                showFragmentWithNavIndex(new DashboardFragment(), getString(R.string.dashboard), 0);
                break;
            case 2:
                showFragmentWithNavIndex(new DepositsFragment(), getString(R.string.deposits), 1);
                break;
            case 3:
                showFragmentWithNavIndex(new CardsTabFragment(), getString(R.string.cards), 2);
                break;
            case 4:
                showFragmentWithNavIndex(new LoanTabFragment(), getString(R.string.loans), 3);
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                SmsTransferFragment fragment = new SmsTransferFragment();
                fragment.setArguments(b);
                showFragmentWithNavIndex(fragment, getString(R.string.transfer), 4);
                break;
            case 10:
                // Voice 10 opens reports and highlights drawer id 20.
                showFragmentWithNavIndex(new TransferTabsFragment(), getString(R.string.reports), 20);
                break;
            case 11:
                // Goes through showFragment with index -1, so the drawer highlight is not updated.
                // The same holds for cases 36, 37 and 40 below.
                showDepositList(null, null);
                break;
            case 12:
            case 38:
                showFragmentWithNavIndex(new BillsFragment(), getString(R.string.bills), 5);
                break;
            case 13:
            case 14:
                ChargeTabsFragment chargeTabsFragment = new ChargeTabsFragment();
                chargeTabsFragment.setArguments(b);
                showFragmentWithNavIndex(chargeTabsFragment, getString(R.string.charge), 6);
                break;
            case 15:
                showFragmentWithNavIndex(new CharityFragment(), getString(R.string.charity), 7);
                break;
            case 16:
            case 39:
                showFragmentWithNavIndex(new ChequeServiceMenuFragment(), getString(R.string.cheques), 9);
                break;
            case 17:
                showFragmentWithNavIndex(new InstitutionalFragment(), getString(R.string.institutional), 21);
                break;
            case 18:
                // Opens LoginActivity in card mode, then resets this activity to the dashboard
                // underneath it. Cases 23 and 35 follow the same pattern for the branch and
                // chatbot modes.
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("isCard", true);
                AppUtils.startActivitySafely(this, intent);
                selectFirstNavItem();
                break;
            case 19:
                showFragmentWithNavIndex(new PenaltyCardFragment(), getString(R.string.penalty), 11);
                break;
            case 20:
                showFragmentWithNavIndex(new PfmFragment(), getString(R.string.pfm), 22);
                break;
            case 21:
                showFragmentWithNavIndex(new LoanPlansFragment(), getString(R.string.loan_plans), 23);
                break;
            case 22:
                showFragmentWithNavIndex(new TransactionLogFragment(), getString(R.string.archives), 12);
                break;
            case 23:
                intent = new Intent(this, LoginActivity.class);
                intent.putExtra("isBranch", true);
                AppUtils.startActivitySafely(this, intent);
                selectFirstNavItem();
                break;
            case 25:
                showFragmentWithNavIndex(new PushMessageListFragment(), getString(R.string.messages), 15);
                break;
            case 26:
                showFragmentWithNavIndex(new AppSettingsFragment(), getString(R.string.settings), 16);
                break;
            case 27:
                showFragmentWithNavIndex(new ToolsFragment(), getString(R.string.tools), 17);
                break;
            case 28:
            case 30:
            case 31:
                MainTabsFragment mainTabsFragment = new MainTabsFragment();
                mainTabsFragment.setArguments(b);
                showFragmentWithNavIndex(mainTabsFragment, getString(R.string.information), 18);
                break;
            case 29:
                showFragmentWithNavIndex(new CommentsFragment(), getString(R.string.comments), 25);
                break;
            case 33:
                // Voice 33 opens the charge tabs with no voice_id argument, unlike 13 and 14.
                showFragmentWithNavIndex(new ChargeTabsFragment(), getString(R.string.charge), 6);
                break;
            case 35:
                intent = new Intent(this, LoginActivity.class);
                intent.putExtra("isChatbot", true);
                AppUtils.startActivitySafely(this, intent);
                selectFirstNavItem();
                break;
            case 36:
                showFragment(new ContactsFragment(), getString(R.string.contacts));
                break;
            case 37:
                showFragment(new BillListFragment(), getString(R.string.bill_management));
                break;
            case 40:
                showFragment(new ReminderFragment(), getString(R.string.reminder_facilities_cheque));
                break;
        }
    }

    /**
     * Also clears the application-wide sessionActive flag. That flag decides whether onCreate
     * shows this button and whether showFragmentWithNavIndex skips re-showing a fragment that is
     * already visible.
     */
    public void hideVoiceButton() {
        HamrahBankAnsarApplication.getInstance().sessionActive = false;
        voiceButton.hide();
    }

    /**
     * Back-key order: when drawerLayout.isDrawerOpen(Gravity.END) is true, call drawerLayout.closeDrawers(). Otherwise
     * the current fragment's backHandler handles it. With no handler, the dashboard asks to exit,
     * and any other screen returns to the dashboard.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawers();
        } else {
            if (backHandler != null) {

                // The handler takes full charge of the key; nothing else runs afterwards.
                backHandler.doBack();

            } else {
                // Finds the dashboard through the class-name tag set in showFragmentWithNavIndex.
                Fragment dashboardFragment = getSupportFragmentManager().findFragmentByTag(DashboardFragment.class.getCanonicalName());
                if (dashboardFragment != null && dashboardFragment.isVisible()) {

                    // Uses the general dialog layout and fills its delete_title and delete_desc
                    // views with the exit texts.
                    final Dialog dialog = AppUtils.createDialog(this, R.layout.dialog_general, true);
                    AnsarTextView txt_title = dialog.findViewById(R.id.delete_title);
                    txt_title.setText(getString(R.string.exit_title));

                    AnsarTextView txt_desc = dialog.findViewById(R.id.delete_desc);
                    txt_desc.setText(getString(R.string.exit));

                    AnsarTextView yes = dialog.findViewById(R.id.yes);
                    yes.setTextColor(AppUtils.getThemeAttrValue(MainActivity.this, R.attr.green2));
                    AnsarTextView no = dialog.findViewById(R.id.no);
                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // clearCache and then logout run in the background. The activity does
                            // not wait for them, and a failure is only logged.
                            TaskRunner.executeInBackground(new BackgroundTask() {
                                @Override
                                public void run() {
                                    try {
                                        BankService.getInstance(MainActivity.this).clearCache();
                                        BankService.getInstance(MainActivity.this).logout();
                                    } catch (ServiceException e1) {
                                        AppUtils.logException(e1);
                                    }
                                }
                            });
                            AppUtils.dismissDialog(MainActivity.this);
                            // finishAffinity closes this activity and those below it in the task
                            // that share its affinity.
                            MainActivity.this.finishAffinity();
                        }
                    });

                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppUtils.dismissDialog(MainActivity.this);
                        }
                    });

                } else {
                    // On any screen other than the dashboard, the back key with no handler does
                    // the same as selectFirstNavItem and returns to the dashboard.
                    drawerListView.performItemClick(drawerListView, 0, drawerListView.getItemIdAtPosition(0));
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the inherited field is non-null from the very start,
        // including during the superclass call.
        activity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // Each extra is removed right after it is read, so the intent no longer carries it. The
        // stored value is consumed later by showDashboardWithPendingBill.
        pendingBill = getIntent().getParcelableExtra("bill");
        getIntent().removeExtra("bill");

        pendingBillReminder = getIntent().getParcelableExtra("bill_reminder");
        getIntent().removeExtra("bill_reminder");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBarView = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_actionbar_main, null);

        AnsarTextView title = (AnsarTextView) actionBarView.findViewById(R.id.actionbar_title);
        title.setText(getString(R.string.app_name));
        title.setTypeface(AppUtils.getBtitrTypeface(this));

        subtitleView = (AnsarTextView) actionBarView.findViewById(R.id.actionbar_subtitle);
        // The subtitle shows the app name until the first fragment swap replaces it.
        subtitleView.setText(getString(R.string.app_name));

        actionBar.setCustomView(actionBarView);
        // The actionbar_up icon calls drawerLayout.openDrawer(Gravity.END) and drops keyboard and view
        // focus.
        ImageView menuIcon = (ImageView) actionBarView.findViewById(R.id.actionbar_up);
        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (drawerLayout != null) drawerLayout.openDrawer(Gravity.END);
                AppUtils.hideKeyboardDelayed(getCurrentFocus());
                AppUtils.clearViewFocus(getCurrentFocus());
            }
        });
        // These icons keep their layout visibility until setFirstMenuIcon and the other setters
        // run.
        firstMenuIcon = (ImageView) actionBarView.findViewById(R.id.actionbar_menu);
        secondMenuIcon = (ImageView) actionBarView.findViewById(R.id.actionbar_menu2);
        thirdMenuIcon = (ImageView) actionBarView.findViewById(R.id.actionbar_menu3);

        actionBarDivider = actionBarView.findViewById(R.id.view);
        // Voice Button

        voiceButton = (FloatingActionButton) findViewById(R.id.voice);
        // The voice button starts hidden and is shown only while sessionActive is true. Each click
        // rebuilds the command list through onTop.
        voiceButton.hide();
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTop();
            }
        });

        if (HamrahBankAnsarApplication.getInstance().sessionActive) {
            voiceButton.show();
            onTop();
        }

        // Navigation Drawer
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        navigationView = (NavigationView) findViewById(R.id.nav_view);

        // The header views are looked up inside the NavigationView, not in the activity layout.
        drawerListView = navigationView.findViewById(R.id.nav_drawer_listView);
        customerNameView = (TextView) navigationView.findViewById(R.id.nav_customer_name);
        customerNumberView = (TextView) navigationView.findViewById(R.id.nav_customer_number);
        customerMobileView = (TextView) navigationView.findViewById(R.id.nav_mobile);

        View footerView = getLayoutInflater().inflate(R.layout.nav_footer, null);
        // The footer shows "v" followed by the version name. Its own click listener opens a web
        // page through ACTION_VIEW.
        drawerListView.addFooterView(footerView);
        TextView versionTextView = (TextView) footerView.findViewById(R.id.nav_drawer_version);
        versionTextView.setText("v" + HamrahBankAnsarApplication.getInstance().getVersionName());
        TextView footerTextView = (TextView) footerView.findViewById(R.id.nav_drawer_desc);
        footerTextView.setTypeface(AppUtils.getBtitrTypeface(this));
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.bank.example"));
                startActivity(i);
            }
        });

        // Drawer ids are neither contiguous nor equal to list positions. Position 0 must stay the
        // dashboard with id 0, because selectFirstNavItem and the back-key fallback click position
        // 0. The dashboard entry starts selected.
        ArrayList<NavigationDrawerBean> navItems = new ArrayList<>();

        navItems.add(new NavigationDrawerBean(0, getString(R.string.dashboard), R.drawable.menu_dashboard, true));
        navItems.add(new NavigationDrawerBean(1, getString(R.string.deposits), R.drawable.menu_deposit, false));
        navItems.add(new NavigationDrawerBean(2, getString(R.string.cards), R.drawable.menu_card, false));
        navItems.add(new NavigationDrawerBean(3, getString(R.string.loans), R.drawable.menu_loans, false));
        navItems.add(new NavigationDrawerBean(4, getString(R.string.transfer), R.drawable.menu_transfer, false));
        navItems.add(new NavigationDrawerBean(5, getString(R.string.bills), R.drawable.menu_bill, false));
        navItems.add(new NavigationDrawerBean(6, getString(R.string.charge), R.drawable.menu_charge, false));
        navItems.add(new NavigationDrawerBean(23, getString(R.string.loan_plans), R.drawable.menu_loan_plans, false));
        navItems.add(new NavigationDrawerBean(9, getString(R.string.cheques), R.drawable.menu_cheque, false));
        navItems.add(new NavigationDrawerBean(11, getString(R.string.penalty), R.drawable.menu_penalty, false));
        navItems.add(new NavigationDrawerBean(7, getString(R.string.charity), R.drawable.menu_charity, false));
        navItems.add(new NavigationDrawerBean(19, getString(R.string.open_deposit), R.drawable.menu_open_deposit, false));

        navItems.add(new NavigationDrawerBean(22, getString(R.string.pfm), R.drawable.menu_pfm, false));
        navItems.add(new NavigationDrawerBean(31, getString(R.string.reminder_facilities_cheque), R.drawable.menu_reminder, false));
        navItems.add(new NavigationDrawerBean(20, getString(R.string.reports), R.drawable.menu_reports, false));
        navItems.add(new NavigationDrawerBean(17, getString(R.string.tools), R.drawable.menu_tools, false));
        navItems.add(new NavigationDrawerBean(21, getString(R.string.institutional), R.drawable.menu_instutional, false));
        navItems.add(new NavigationDrawerBean(28, getString(R.string.contacts), R.drawable.menu_contacts_new_2, false));
        navItems.add(new NavigationDrawerBean(10, getString(R.string.card_services), R.drawable.menu_special, false));
        navItems.add(new NavigationDrawerBean(25, getString(R.string.comments), R.drawable.menu_comment, false));
        navItems.add(new NavigationDrawerBean(27, getString(R.string.chatbot), R.drawable.icon_chatbot, false));

        navItems.add(new NavigationDrawerBean(12, getString(R.string.archives), R.drawable.menu_archive, false));
        navItems.add(new NavigationDrawerBean(16, getString(R.string.settings), R.drawable.menu_setting, false));
        navItems.add(new NavigationDrawerBean(13, getString(R.string.branches), R.drawable.menu_branch, false));
        navItems.add(new NavigationDrawerBean(15, getString(R.string.messages), R.drawable.menu_notifications, false));
        navItems.add(new NavigationDrawerBean(18, getString(R.string.information), R.drawable.menu_info, false));

        drawerAdapter = new NavigationDrawerAdapter(this, navItems);
        drawerListView.setAdapter(drawerAdapter);
        drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                NavigationDrawerBean item = (NavigationDrawerBean) adapterView.getItemAtPosition(i);
                highlightDrawerItem(item.getId());
                Intent intent;
                switch (item.getId()) {
                    case 0:
                        showFragment(new DashboardFragment(), getString(R.string.dashboard));
                        break;
                    case 1:
                        showFragment(new DepositsFragment(), getString(R.string.deposits));
                        break;
                    case 2:
                        showFragment(new CardsTabFragment(), getString(R.string.cards));
                        break;
                    case 3:
                        showFragment(new LoanTabFragment(), getString(R.string.loans));
                        break;
                    case 4:
                        showFragment(new SmsTransferFragment(), getString(R.string.transfer));
                        break;
                    case 5:
                        showFragment(new BillsFragment(), getString(R.string.bills));
                        break;
                    case 6:
                        showFragment(new ChargeTabsFragment(), getString(R.string.charge));
                        break;
                    case 7:
                        showFragment(new CharityFragment(), getString(R.string.charity));
                        break;
                    case 9:
                        showFragment(new ChequeServiceMenuFragment(), getString(R.string.cheques));
                        break;
                    case 10:
                        intent = new Intent(MainActivity.this, LoginActivity.class);
                        intent.putExtra("isCard", true);
                        AppUtils.startActivitySafely(MainActivity.this, intent);
                        selectFirstNavItem();
                        break;
                    case 11:
                        showFragment(new PenaltyCardFragment(), getString(R.string.penalty));
                        break;
                    case 12:
                        showFragment(new TransactionLogFragment(), getString(R.string.archives));
                        break;
                    case 13:
                        intent = new Intent(MainActivity.this, LoginActivity.class);
                        intent.putExtra("isBranch", true);
                        AppUtils.startActivitySafely(MainActivity.this, intent);
                        selectFirstNavItem();
                        break;
                    case 15:
                        showFragment(new PushMessageListFragment(), getString(R.string.messages));
                        break;
                    case 16:
                        showFragment(new AppSettingsFragment(), getString(R.string.settings));
                        break;
                    case 17:
                        showFragment(new ToolsFragment(), getString(R.string.tools));
                        break;
                    case 18:
                        showFragment(new MainTabsFragment(), getString(R.string.information));
                        break;
                    // Drawer id 19 opens the deposit list with no filter arguments.
                    case 19:
                        showDepositList(null, null);
                        break;
                    case 20:
                        showFragment(new TransferTabsFragment(), getString(R.string.reports));
                        break;
                    case 21:
                        showFragment(new InstitutionalFragment(), getString(R.string.institutional));
                        break;
                    case 22:
                        showFragment(new PfmFragment(), getString(R.string.pfm));
                        break;
                    case 23:
                        showFragment(new LoanPlansFragment(), getString(R.string.loan_plans));
                        break;
                    case 25:
                        showFragment(new CommentsFragment(), getString(R.string.comments));
                        break;
                    case 27:
                        intent = new Intent(MainActivity.this, LoginActivity.class);
                        intent.putExtra("isChatbot", true);
                        AppUtils.startActivitySafely(MainActivity.this, intent);
                        selectFirstNavItem();
                        break;
                    case 28:
                        showFragment(new ContactsFragment(), getString(R.string.contacts));
                        break;
                    case 31:
                        showFragment(new ReminderFragment(), getString(R.string.reminder_facilities_cheque));
                        break;
                }
            }
        });

        // The name comes from the secure preferences and defaults to an empty string.
        String name = HamrahBankAnsarApplication.getInstance().getSecurePreferences().getString("CUSTOMER_NAME", "");
        customerNameView.setText(name);

        // Both values share one try block, so if reading the customer number throws, the mobile
        // line is skipped as well.
        try {
            String number = BankService.getInstance(this).getCustomerNumber();
            customerNumberView.setText(getString(R.string.customer_number) + " " + number);

            String mobile = BankService.getInstance(this).getCustomerMobile();
            customerMobileView.setText(getString(R.string.customer_mobile) + " " + mobile);

        } catch (ServiceException e) {
            AppUtils.logException(e);
        }

        // Shows the last login time on the dashboard
        String lastLogin = getIntent().getStringExtra("last_login");
        if (lastLogin != null) {
            try {
                AppUtils.logDebug("last = " + lastLogin);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                Date d = sdf.parse(lastLogin);
                Calendar cl = Calendar.getInstance();
                cl.setTime(d);
                PersianDate date = new PersianDate(cl);
                String lastloginPersian = date.getWeekdayName() + " " + date.getMonthName() + " " + getString(R.string.clock) + " " + date.formatTime(cl);
                DashboardNotifBean bean = new DashboardNotifBean(0, lastloginPersian);
                getDashboardNotifications().add(bean);
            } catch (Exception e) {
                AppUtils.logException(e);
            }
        }


        // A first_time launch starts the fetch directly. Otherwise a background check looks for
        // stored open deposits: if there are none, the fetch is posted back to the UI thread; if
        // there are some, the dashboard is shown without fetching.
        if (getIntent().getBooleanExtra("first_time", false)) {
            fetchInitialData();
        } else {
            TaskRunner.execute(new BackgroundTask() {
                @Override
                public void run() {
                    List deposits = HamrahBankAnsarApplication.getInstance().getDatabase().depositDao().selectByStatus(DepositStatus.OPEN.name());
                    if (deposits.size() == 0) {
                        TaskRunner.runOnUiThread(MainActivity.this, new Runnable() {
                            @Override
                            public void run() {

                                fetchInitialData();

                            }
                        });

                    } else {

                        // Dashboard settings are synced once, while the SHOULD_REFRESH_DASHBOARD
                        // flag is false or absent. The flag is then set to true, so later launches
                        // skip the sync on this path.
                        if (!HamrahBankAnsarApplication.getInstance().getSecurePreferences().getBoolean("SHOULD_REFRESH_DASHBOARD", false)) {
                            HamrahBankAnsarApplication.getInstance().syncDashboardSettings();
                            HamrahBankAnsarApplication.getInstance().getSecurePreferences().edit().putBoolean("SHOULD_REFRESH_DASHBOARD", true).apply();
                        }

                        TaskRunner.runOnUiThread(MainActivity.this, new Runnable() {
                            @Override
                            public void run() {


                                showDashboardWithPendingBill();

                            }
                        });
                    }
                }
            });
        }

        // Push messaging is set up only when Countly is already initialized, with
        // PushNotificationDialogActivity as the target. Any exception is logged and does not stop
        // onCreate.
        try {
            if (Countly.sharedInstance().isInitialized()) {
                Countly.CountlyMessagingMode productionMode = Countly.CountlyMessagingMode.PRODUCTION;
                Countly.sharedInstance().initMessaging(this, PushNotificationDialogActivity.class, "YOUR_GCM_SENDER_ID", productionMode);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        // Runs synchronously on the UI thread. Every route to the dashboard ends in a posted UI
        // task, so this list is complete before the dashboard fragment is swapped in.
        buildDashboardNotifications();
        HamrahBankAnsarApplication.getInstance().checkForTransactions();
    }

    @Override
    protected void onDestroy() {
        // Drops the references to fragment callbacks, so this activity stops holding them once it
        // is destroyed.
        backHandler = null;
        menuListener = null;
        super.onDestroy();
    }

    /**
     * Returns the live list, not a copy. Entries added by callers are seen by everyone else who
     * holds it.
     */
    public ArrayList<DashboardNotifBean> getDashboardNotifications() {
        return dashboardNotifications;
    }

    /**
     * Only hides the icons. Their click listeners stay attached and work again once a setter makes
     * an icon visible.
     */
    public void hideMenuIcons() {
        assert firstMenuIcon != null;
        firstMenuIcon.setVisibility(View.GONE);
        assert secondMenuIcon != null;
        secondMenuIcon.setVisibility(View.GONE);
        assert thirdMenuIcon != null;
        thirdMenuIcon.setVisibility(View.GONE);
    }

    /**
     * Builds the 38 voice commands (ids 1 to 40, without 24 and 34) and hands them to the shared
     * recognizer singleton with this activity as listener. Recognized ids come back through
     * onItemRemoved. It runs from onCreate when the session is active and on each voice-button
     * click. Because the recognizer is a singleton, this replaces any commands and listener set
     * earlier.
     */
    @Override
    public void onTop() {
        List<VoiceCommandBean> commands = new ArrayList<>();

        // main menu
        commands.add(new VoiceCommandBean(1, "پیشخوان"));
        commands.add(new VoiceCommandBean(2, "سپرده"));
        commands.add(new VoiceCommandBean(3, "کارت"));
        commands.add(new VoiceCommandBean(4, "تسهیلات"));
        commands.add(new VoiceCommandBean(5, "عادی"));
        commands.add(new VoiceCommandBean(6, "کارت به کارت"));
        commands.add(new VoiceCommandBean(7, "پایا"));
        commands.add(new VoiceCommandBean(8, "ساتنا"));
        commands.add(new VoiceCommandBean(9, "مستمر"));
        commands.add(new VoiceCommandBean(10, "گزارشات"));
        commands.add(new VoiceCommandBean(11, "افتتاح حساب"));
        commands.add(new VoiceCommandBean(12, "قبض"));
        commands.add(new VoiceCommandBean(13, "شارژ مستقیم"));
        commands.add(new VoiceCommandBean(14, "کد شارژ"));
        commands.add(new VoiceCommandBean(15, "خیریه"));
        commands.add(new VoiceCommandBean(16, "چک"));
        commands.add(new VoiceCommandBean(17, "شناسه"));
        commands.add(new VoiceCommandBean(18, "خدمات کارت"));
        commands.add(new VoiceCommandBean(19, "جرائم"));
        commands.add(new VoiceCommandBean(20, "مدیریت"));
        commands.add(new VoiceCommandBean(21, "طرح ها"));
        commands.add(new VoiceCommandBean(22, "بایگانی"));
        commands.add(new VoiceCommandBean(23, "شعب"));
        commands.add(new VoiceCommandBean(25, "پیام"));
        commands.add(new VoiceCommandBean(26, "تنظیمات"));
        commands.add(new VoiceCommandBean(27, "ابزار"));
        commands.add(new VoiceCommandBean(28, "درباره"));
        commands.add(new VoiceCommandBean(29, "نظرات"));
        commands.add(new VoiceCommandBean(30, "تغییرات"));
        commands.add(new VoiceCommandBean(31, "راهنما"));
        commands.add(new VoiceCommandBean(32, "نمره"));
        commands.add(new VoiceCommandBean(33, "شارژ"));
        commands.add(new VoiceCommandBean(35, "ربات پاسخگو"));
        commands.add(new VoiceCommandBean(36, "مخاطبین"));
        commands.add(new VoiceCommandBean(37, "مدیریت قبوض"));
        commands.add(new VoiceCommandBean(38, "خلافی"));
        commands.add(new VoiceCommandBean(39, "صیاد"));
        commands.add(new VoiceCommandBean(40, "یادآور"));

        VoiceCommandRecognizer recognizer = VoiceCommandRecognizer.getInstance();
        recognizer.setVoiceCommands(commands);
        recognizer.setListener(this);

        // The recognizer is attached through the base class only after its commands and listener
        // have been set.
        attachRecognitionListener(recognizer);
    }

    @Override
    public void onBottom() {
    }
}
