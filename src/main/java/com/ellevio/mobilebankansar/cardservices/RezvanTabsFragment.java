/*
 * Hosts the two Rezvan entry tabs, the no-deposit path and the card-holder path, in a ViewPager
 * whose TabLayout is kept in sync in both directions. The card-holder tab is selected when the
 * screen opens. Back from here returns to the card-service loan plans screen, and the deposits
 * fragment uses this screen as its own back target.
 */
package com.ellevio.mobilebankansar.cardservices;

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
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.CircularProgress;

/**
 * کارت خدمات - خدمات دارندگان کارت - فراهم آوری تسهیلات رزوا
 *
 */
public final class RezvanTabsFragment extends BaseFragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private CircularProgress progressBar;
    private FloatingActionButton fab;
    /**
     * Kept as fields only so the pager adapter and this fragment refer to the same two instances.
     */
    private RezvanWithoutDepositFragment nonCustomersFragment;
    private RezvanWithCardFragment withCardFragment;

    /**
     * Pages are added in order, so the no-deposit tab is index 0 and the card-holder tab is index
     * 1. The child fragment manager ties the pages' lifecycle to this fragment.
     */
    private void setupPager(ViewPager viewPager) {
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager());
        withCardFragment = new RezvanWithCardFragment();
        nonCustomersFragment = new RezvanWithoutDepositFragment();
        adapter.addFragment(nonCustomersFragment, getString(R.string.card_services_loan_plan_rezvan_non_customers));
        adapter.addFragment(withCardFragment, getString(R.string.card_services_loan_plan_rezvan_customers));
        viewPager.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_with_tabs, container, false);
        viewPager = v.findViewById(R.id.viewpager);
        setupPager(viewPager);
        progressBar = v.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        tabLayout = v.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Swipes update the selected tab, and the tab listener below moves the pager when a tab is
        // tapped.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Opens on index 1, the card-holder tab, after the tabs are linked so the selected tab
        // matches.
        viewPager.setCurrentItem(1);
        AppUtils.applyTabTypeface(tabLayout);
        fab = v.findViewById(R.id.fab);
        // The shared tabbed layout includes a floating action button that this screen does not
        // use.
        fab.hide();

        setBackHandler(new BackListener() {
            @Override
            public void doBack() {
                showFragment(new CardServiceLoanPlansFragment(), getString(R.string.card_services_tab14));
            }
        });
        // Clears toolbar action items left by a previous screen.
        clearActionItems();
        return v;
    }
}
