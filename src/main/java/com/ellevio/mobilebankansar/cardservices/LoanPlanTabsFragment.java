/*
 * Hosts two loan-plan pages in a tabbed pager: the deposit-less plan for non-customers and the
 * with-deposit plan for customers. The tabs and pager stay in sync both ways, and the customers
 * page opens first. Back navigates to the loan plans list.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.os.Bundle;
import android.support.annotation.Nullable;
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

public final class LoanPlanTabsFragment extends MainBaseFragment{
	
	private ViewPager viewPager;

	private TabLayout tabLayout;

	private CircularProgress progressBar;

	private FloatingActionButton fab;
	
	private RezvanWithDepositFragment customersFragment;
	
	private LoanPlanWithoutDepositFragment nonCustomersFragment;

	/**
	 * The order of addFragment fixes the tab positions: non-customers is index 0 and customers is
	 * index 1.
	 */
	private void setupPager(ViewPager viewPager){
		FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager());
		customersFragment = new RezvanWithDepositFragment();
		nonCustomersFragment = new LoanPlanWithoutDepositFragment();
		adapter.addFragment(nonCustomersFragment,getString(R.string.card_services_loan_plan_rezvan_non_customers));
		adapter.addFragment(customersFragment,getString(R.string.card_services_loan_plan_rezvan_customers));
		viewPager.setAdapter(adapter);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_with_tabs, container, false);
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		setupPager(viewPager);
		progressBar = (CircularProgress) view.findViewById(R.id.progressbar);
		progressBar.setVisibility(View.GONE);
		tabLayout = (TabLayout) view.findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);
		// This listener moves the tab indicator when the page is swiped, and the tab listener
		// below moves the pager when a tab is tapped.
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Hides the keyboard of the focused field before switching pages; getCurrentFocus
				// may return null when nothing has focus.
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
		// Index 1 is the customers tab, so that page opens first.
		viewPager.setCurrentItem(1);
		AppUtils.applyTabTypeface(tabLayout);
		fab = (FloatingActionButton) view.findViewById(R.id.fab);
		// The shared tab layout's progress bar and floating button are not used here, so both are
		// hidden.
		fab.hide();
		setBackHandler(new BackListener() {
			@Override
			public void doBack() {
				// Back opens a new LoanPlansFragment rather than popping a back stack.
				showFragment(new LoanPlansFragment(),getString(R.string.loan_plans));
			}
		});
        clearActionItems();
		return view;
	}

}
