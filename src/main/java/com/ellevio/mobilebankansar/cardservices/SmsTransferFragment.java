/*
 * Hosts six money-transfer screens as tabs in a ViewPager and relays security codes that arrive by
 * SMS to whichever screen asked for one. A child screen calls onSmsCodeRequested to set the
 * receiver's code type and record its transaction type. The receiver then hands the text to
 * onTextEntered, which routes it to that screen by the recorded type. The receiver is registered
 * in onResume and unregistered in onPause, so codes only arrive while the screen is in the
 * foreground. The Paya and Satna reason lists are fetched on a background task and handed to their
 * screens on the main thread.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.FragmentPagerAdapter;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.callback.SmsCodeListener;
import com.ellevio.mobilebankansar.callback.TextEnteredListener;
import com.ellevio.mobilebankansar.model.SMSCodeTransactionType;
import com.ellevio.mobilebankansar.model.SMSCodeType;
import com.ellevio.mobilebankansar.service.SMSCodeReceiver;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.CircularProgress;
import com.ellevio.mobilebankansar.BankService;

import java.util.ArrayList;

public final class SmsTransferFragment extends MainBaseFragment implements TextEnteredListener, SmsCodeListener {
    /**
     * Matches the system broadcast for incoming SMS messages; smsReceiver is registered with it in
     * onResume.
     */
    private IntentFilter smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
    private PayaTransferFragment payaFragment;
    private CircularProgress progressBar;
    private AutoTransferFragment autoFragment;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FloatingActionButton fab;
    private SatnaTransferFragment satnaFragment;
    private TransferNormalFragment normalFragment;
    private CardToCardFragment cardToCardFragment;
    private CardToDepositFragment cardToDepositFragment;
    private SMSCodeReceiver smsReceiver;
    /**
     * Stays null until a child screen requests a code, and onTextEntered ignores any text until
     * then.
     */
    private SMSCodeTransactionType transactionType;

    /**
     * Tab order is fixed by the addFragment calls: 0 card-to-deposit, 1 auto, 2 Satna, 3 Paya, 4
     * card-to-card, 5 normal. mapVoiceIdToTabIndex and the default tab in onCreateView depend on
     * this order.
     */
    private void setupViewPager(ViewPager pager) {
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager());
        satnaFragment = new SatnaTransferFragment();
        payaFragment = new PayaTransferFragment();
        cardToDepositFragment = new CardToDepositFragment();
        cardToCardFragment = new CardToCardFragment();
        normalFragment = new TransferNormalFragment();
        autoFragment = new AutoTransferFragment();
        // Every child screen gets this fragment as its listener, so each one can request a code
        // and receive it later through onTextEntered.
        normalFragment.setSmsListener(this);
        satnaFragment.setSmsListener(this);
        payaFragment.setListener(this);
        cardToDepositFragment.setListener(this);
        cardToCardFragment.setListener(this);
        autoFragment.setSecurityTicketListener(this);
        adapter.addFragment(cardToDepositFragment, getString(R.string.transfer_tab3));
        adapter.addFragment(autoFragment, getString(R.string.auto_transfer_title));
        adapter.addFragment(satnaFragment, getString(R.string.transfer_tab5));
        adapter.addFragment(payaFragment, getString(R.string.transfer_tab4));
        adapter.addFragment(cardToCardFragment, getString(R.string.transfer_tab2));
        adapter.addFragment(normalFragment, getString(R.string.transfer_tab1));
        pager.setAdapter(adapter);
        // Six pages minus one gives a limit of 5, so every page stays alive. This keeps the stored
        // fragment references valid when reasons or codes are pushed to tabs that are not on
        // screen.
        pager.setOffscreenPageLimit(adapter.getCount() - 1);
    }

    public void loadPayaItems() {
        // The service call runs off the main thread, and both the result and the error message are
        // posted back with runOnMainThread because they touch views.
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public void run() {
                try {
                    final ArrayList items = BankService.getInstance(getActivity()).getPayaItems();
                    TaskRunner.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            // The items are passed to the Paya screen only if its fragment
                            // reference has been set.
                            if (payaFragment != null) payaFragment.setReasons(items);
                        }
                    });
                } catch (final ServiceException ex) {
                    TaskRunner.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.logException(ex);
                            // Service failures are logged and shown to the user, and the Paya
                            // screen keeps whatever reasons it had.
                            AppUtils.showMessage(getActivity(), ex.getMessage(), 1);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onSmsCodeRequested(SMSCodeType type, SMSCodeTransactionType transactionType) {
        // Uses smsReceiver, which is only created in onCreateView, so a code request must come
        // after the view exists.
        smsReceiver.setCodeType(type);
        this.transactionType = transactionType;
    }

    @Override
    public void onTextEntered(String message) {
        AppUtils.logDebug("sms code transfer = " + message);
        if (transactionType == null) return;
        // Normal, Satna, Paya and auto transfers receive the text as a ticket, while the two card
        // transfers receive it as a PIN.
        switch (transactionType) {
            case NORMAL:
                normalFragment.setTicketCode(message);
                break;
            case SATNA:
                satnaFragment.setTicketCode(message);
                break;
            case PAYA:
                payaFragment.setTicketText(message);
                break;
            case CARD_TO_DEPOSIT:
                cardToDepositFragment.setPin(message);
                break;
            case CARD_TO_CARD:
                cardToCardFragment.setPin(message);
                break;
            case AUTO:
                autoFragment.setTicketText(message);
                break;
        }
    }

    public void loadSatnaItems() {
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public void run() {
                try {
                    // Follows the same background-fetch and main-thread hand-off as loadPayaItems,
                    // but for the Satna screen.
                    final ArrayList items = BankService.getInstance(getActivity()).getSatnaItems();
                    TaskRunner.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            if (satnaFragment != null) satnaFragment.setReasons(items);
                        }
                    });
                } catch (final ServiceException ex) {
                    TaskRunner.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.logException(ex);
                            AppUtils.showMessage(getActivity(), ex.getMessage(), 1);
                        }
                    });
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_with_tabs, container, false);

        // A new receiver is created with each view and starts expecting a security ticket until a
        // child screen asks for another code type.
        smsReceiver = new SMSCodeReceiver();
        smsReceiver.setListener(this);
        smsReceiver.setCodeType(SMSCodeType.SMS_SECURITY_TICKET);

        viewPager = view.findViewById(R.id.viewpager);
        // Child fragments are created here, before loadPayaItems and loadSatnaItems run, so the
        // reason lists have targets when they arrive.
        setupViewPager(viewPager);

        progressBar = view.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);

        tabLayout = view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Also keeps the selected tab in step when the user swipes between pages.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Hides the keyboard from the field that had focus so it does not stay open over
                // the newly selected tab.
                AppUtils.hideKeyboardDelayed(getActivity().getCurrentFocus());

                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // With no arguments the normal-transfer tab (index 5) opens. With arguments but no
        // positive voice_id, the default of -1 falls back to 5 as well. A voice_id of 7 maps to
        // index 3, the Paya tab.
        int voiceId = 5;
        if (getArguments() != null) {
            voiceId = getArguments().getInt("voice_id", -1);
            if (voiceId > 0) voiceId = mapVoiceIdToTabIndex(voiceId);
            else voiceId = 5;
        }
        viewPager.setCurrentItem(voiceId);

        AppUtils.applyTabTypeface(tabLayout);

        fab = view.findViewById(R.id.fab);
        fab.hide();
        loadPayaItems();
        loadSatnaItems();

        // Runs after the tabs are set up, and clears the back handler and action items inherited
        // from the base fragment for this screen.
        setBackHandler((BackListener) null);
        clearActionItems();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is registered only between
        // resume and pause.
        getActivity().unregisterReceiver(smsReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(smsReceiver, smsFilter);
    }

    // Maps a voice command id to the index of the matching transfer tab.
    private int mapVoiceIdToTabIndex(int voiceId) {
        // Ids 5 to 9 map to tab indices 5 down to 1. Any other value, including a positive id such
        // as 3, falls to index 0, the card-to-deposit tab.
        switch (voiceId) {
            case 5:
                return 5;
            case 6:
                return 4;
            case 7:
                return 3;
            case 8:
                return 2;
            case 9:
                return 1;
            default:
                return 0;
        }
    }
}
