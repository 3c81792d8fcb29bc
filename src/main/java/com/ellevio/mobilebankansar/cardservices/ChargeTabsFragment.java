/*
 * Hosts four charge screens in swipeable tabs and routes SMS codes into them. setupTabs creates
 * the child fragments in this order: pin card, deposit, card top-up, other. It keeps all of them
 * alive offscreen. The SMS receiver is registered in onResume and removed in onPause. It reports a
 * received code to onTextEntered, which passes it to the top-up or pin fragment depending on the
 * transaction type last set by onSmsCodeRequested.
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
import com.ellevio.mobilebankansar.callback.SmsCodeListener;
import com.ellevio.mobilebankansar.callback.TextEnteredListener;
import com.ellevio.mobilebankansar.model.SMSCodeTransactionType;
import com.ellevio.mobilebankansar.model.SMSCodeType;
import com.ellevio.mobilebankansar.service.SMSCodeReceiver;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.CircularProgress;

public final class ChargeTabsFragment extends MainBaseFragment implements
        TextEnteredListener, SmsCodeListener {

    private FloatingActionButton fab;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private CircularProgress progressBar;

    private ChargeCardFragment topUpFragment;
    private ChargeDepositFragment depositFragment;
    private ChargeOtherFragment otherFragment;
    private ChargePinCardFragment pinFragment;

    private SMSCodeReceiver smsReceiver;
    private SMSCodeTransactionType transactionType;
    /**
     * Matches the system broadcast for incoming SMS, which the receiver is registered with while
     * the fragment is resumed.
     */
    private IntentFilter smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_with_tabs, container, false);

        smsReceiver = new SMSCodeReceiver();
        smsReceiver.setListener(this);
        smsReceiver.setCodeType(SMSCodeType.SMS_SECURITY_TICKET);

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        setupTabs(viewPager);

        progressBar = (CircularProgress) view.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);

        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Keeps the tab strip and the pager in step both ways. Selecting a tab also hides the
        // keyboard after a delay.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (getActivity() != null) {
                    AppUtils.hideKeyboardDelayed(getActivity().getCurrentFocus());
                }

                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // By default the pager opens at index 3, the "other" tab in the order used by setupTabs. A
        // positive "voice_id" argument overrides this through tabIndexForVoiceId, while a missing
        // or non-positive value keeps 3.
        int start_at = 3;
        if (getArguments() != null) {
            int voiceId = getArguments().getInt("voice_id", -1);
            if (voiceId > 0) {
                start_at = tabIndexForVoiceId(voiceId);
            }
        }

        viewPager.setCurrentItem(start_at);

        AppUtils.applyTabTypeface(tabLayout);

        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.hide();

        setBackHandler(null);

        clearActionItems();

        return view;
    }

    /**
     * Maps 13 to index 3 and 14 to index 1, the deposit tab. Any other id gives 0, the pin card
     * tab.
     */
    private int tabIndexForVoiceId(int voiceId) {
        switch (voiceId) {
            case 13:
                return 3;
            case 14:
                return 1;
        }

        return 0;
    }

    private void setupTabs(ViewPager viewPager) {
        FragmentPagerAdapter charge = new FragmentPagerAdapter(getChildFragmentManager());
        pinFragment = new ChargePinCardFragment();
        otherFragment = new ChargeOtherFragment();
        depositFragment = new ChargeDepositFragment();
        topUpFragment = new ChargeCardFragment();
        // Only the top-up and pin fragments get this fragment as their listener, and they are the
        // only targets onTextEntered can fill.
        topUpFragment.setListener(this);
        pinFragment.setListener(this);

        charge.addFragment(pinFragment, getString(R.string.charge_tab4));
        charge.addFragment(depositFragment, getString(R.string.charge_tab3));
        charge.addFragment(topUpFragment, getString(R.string.charge_tab2));
        charge.addFragment(otherFragment, getString(R.string.charge_tab1));

        viewPager.setAdapter(charge);
        // A limit of the count minus one, which is 3 for four tabs, keeps every page alive. The
        // stored fragment fields therefore stay attached when a code arrives for a tab that is not
        // showing.
        viewPager.setOffscreenPageLimit(charge.getCount() - 1);
    }

    @Override
    public void onSmsCodeRequested(SMSCodeType codeType, SMSCodeTransactionType transactionType) {
        // The requested code type replaces the receiver's default, and the transaction type
        // decides where the next code goes.
        smsReceiver.setCodeType(codeType);
        this.transactionType = transactionType;
    }

    @Override
    public void onTextEntered(String code) {
        AppUtils.logDebug("sms code charge = " + code);

        // A code that arrives before onSmsCodeRequested has set transactionType is ignored. Other
        // transaction types are ignored too.
        if (this.transactionType == null) {
            return;
        }
        // CHARGE_TOP_UP sets the pin on the top-up fragment and CHARGE_PIN sets the pin text on
        // the pin fragment. Other values match no case and are ignored.
        switch (this.transactionType) {
            case CHARGE_TOP_UP:
                topUpFragment.setPin(code);
                break;
            case CHARGE_PIN:
                pinFragment.setPinText(code);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registering on resume and unregistering on pause keeps the two calls paired. Codes that
        // arrive while the fragment is paused are not received.
        getActivity().registerReceiver(smsReceiver, smsFilter);
    }

    @Override
    public void onPause() {
        super.onPause();

        getActivity().unregisterReceiver(smsReceiver);
    }
}
