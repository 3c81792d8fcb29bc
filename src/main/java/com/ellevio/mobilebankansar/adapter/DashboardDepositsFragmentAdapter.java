/*
 * Feeds a ViewPager one DashboardDepositFragment per deposit, passing that deposit and the shared
 * fetch flag as fragment arguments. FragmentStatePagerAdapter calls getItem only when a page must
 * be built, and getItemPosition makes every page rebuild after notifyDataSetChanged.
 */
package com.ellevio.mobilebankansar.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ellevio.mobilebankansar.fragment.DashboardDepositFragment;
import com.ellevio.mobilebankansar.model.Deposit;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;

public class DashboardDepositsFragmentAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {

	private ArrayList<Deposit> deposits;
	/**
	 * Given unchanged to every page under the "fetch" argument key.
	 */
	private boolean fetch;

	private Context mContext;

	public DashboardDepositsFragmentAdapter(android.support.v4.app.FragmentManager fm,Context context, ArrayList<Deposit> depositArrayList, boolean fetchDeposit) {
		super(fm);

		mContext = context;
		deposits = depositArrayList;
		fetch = fetchDeposit;
	}

	public DashboardDepositsFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {

		Bundle bundle = new Bundle();
		bundle.putParcelable("deposit",deposits.get(position));
		bundle.putBoolean("fetch",fetch);
		DashboardDepositFragment dashboardDepositFragment  = new DashboardDepositFragment();
		dashboardDepositFragment.setArguments(bundle);

		return dashboardDepositFragment;
	}

	@Override
	public int getCount() {
		return deposits.size();
	}

	@Override
	public int getIconResId(int index) {
		// Returns the position itself, not a drawable id.
		return index;
	}


	@Override
	public int getItemPosition(Object object){
		// POSITION_NONE marks every existing page stale, so notifyDataSetChanged rebuilds all
		// pages from the current deposits list.
		return POSITION_NONE;
	}
}
