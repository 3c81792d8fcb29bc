/*
 * Shows two tabs in a ViewPager, a bill inquiry page and a toll payment page, and opens the plate
 * inquiry detail screen once the toll page reports loaded payment options. onCreateView inflates
 * the layout, builds the pager through setupViewPager, links the TabLayout to it and opens on the
 * toll page. The fragment registers itself as the toll page's PayWaysLoadedListener, so that child
 * page is what calls onPayWaysLoaded. Selecting a tab hides the keyboard, clears action items and
 * speaks the tab title.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gata.gatatts.CGataTTS;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.activity.PlateInquityDetailActivity;
import com.ellevio.mobilebankansar.adapter.FragmentPagerAdapter;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.callback.PayWaysLoadedListener;
import com.ellevio.mobilebankansar.model.PayWayDetailBean;
import com.ellevio.mobilebankansar.model.PayWayDetailListBean;
import com.ellevio.mobilebankansar.utils.AppUtils;

import java.util.Arrays;

public class BillPaymentTabsFragment extends BaseFragment implements PayWaysLoadedListener{

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private PayTollFragment payTollFragment;
    private CardServiceInquiryFragment inquiryBillFragment;

    private void setupViewPager(ViewPager viewPager) {
        // The child fragment manager is used because both pages are nested inside this fragment
        // rather than added to the activity.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager());
        payTollFragment = new PayTollFragment();
        inquiryBillFragment = new CardServiceInquiryFragment();
        payTollFragment.setPayWaysLoadedListener(this);
        // The order of the two addFragment calls fixes the page positions: inquiry is 0 and pay
        // toll is 1. The switch in onTabSelected and setCurrentItem(1) both depend on this order.
        adapter.addFragment(inquiryBillFragment, getString(R.string.inquiry_bill));
        adapter.addFragment(payTollFragment, getString(R.string.pay_toll));
        viewPager.setAdapter(adapter);
        // With only two pages, a limit of 2 keeps the off-screen page alive, so neither page's
        // state is rebuilt when switching tabs.
        viewPager.setOffscreenPageLimit(2);
    }

    @Override
    public void onPayWaysLoaded(PayWayDetailBean[] payWayDetailBeans, String plateNumber) {
        // The array is wrapped in a list bean so it can travel as a single extra. The cast picks
        // the Parcelable overload of putExtra.
        PayWayDetailListBean payWayDetailListBean = new PayWayDetailListBean(Arrays.asList(payWayDetailBeans));
        Intent intent = new Intent(getActivity(), PlateInquityDetailActivity.class);
        // The receiving activity must read the same "payWayDetails" and "plateNumber" keys.
        intent.putExtra("payWayDetails", (Parcelable) payWayDetailListBean);
        intent.putExtra("plateNumber", plateNumber);
        AppUtils.startActivitySafely(getActivity(), intent);
        // This must follow the start call so the enter and exit animations apply to this
        // transition.
        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_card_service_pay_toll, container, false);
        viewPager = view.findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // This keeps the tab indicator in step when the user swipes between pages instead of
        // tapping a tab.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                AppUtils.hideKeyboardDelayed(getActivity().getCurrentFocus());
                int position = tab.getPosition();
                viewPager.setCurrentItem(position);

                switch (position) {
                    case 0:
                        clearActionItems();
                        CGataTTS.getInstance().speak(getString(R.string.inquiry_bill));
                        break;
                    case 1:
                        clearActionItems();
                        CGataTTS.getInstance().speak(getString(R.string.pay_toll));
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // This runs after the tab-selected listener is attached, so the switch can trigger it and
        // announce the pay-toll title.
        viewPager.setCurrentItem(1);

        AppUtils.applyTabTypeface(tabLayout);
        // Back navigation returns to the card services screen rather than popping this fragment.
        setBackHandler(new BackListener() {
            @Override
            public void doBack() {
                showFragment(new CardServiceFragment(), getString(R.string.card_services));
            }
        });
        clearActionItems();
        return view;
    }
}
