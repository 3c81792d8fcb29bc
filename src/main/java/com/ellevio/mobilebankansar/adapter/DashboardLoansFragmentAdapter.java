/*
 * Supplies a pager with one DashboardLoanFragment for each loan in the list given to the
 * four-argument constructor, and the page count is that list's size. Each page gets its loan and
 * the shared fetch flag as fragment arguments. getItemPosition makes every page be rebuilt after
 * notifyDataSetChanged, and getIconResId passes the page index back unchanged to the indicator.
 */
package com.ellevio.mobilebankansar.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ellevio.mobilebankansar.fragment.DashboardLoanFragment;
import com.ellevio.mobilebankansar.model.Loan;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;

/**
 * Fragment adapter for dashboard
 */
public class DashboardLoansFragmentAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {
    private Context mContext;
    private ArrayList<Loan> loans;
    private boolean fetch;

    public DashboardLoansFragmentAdapter(FragmentManager fm, Context context, ArrayList<Loan> loans, boolean fetch) {
        super(fm);
        mContext = context;
        this.loans = loans;
        this.fetch = fetch;
    }

    public DashboardLoansFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is made on each call and gets its data only through this bundle, under
        // the keys "loan" and "fetch", so the fragment must read those same keys. Arguments
        // survive when the pager recreates fragments from saved state.
        Bundle bundle = new Bundle();
        bundle.putParcelable("loan", loans.get(position));
		bundle.putBoolean("fetch", fetch);
        DashboardLoanFragment dashboardLoanFragment = new DashboardLoanFragment();
        dashboardLoanFragment.setArguments(bundle);
        return dashboardLoanFragment;
    }

    @Override
    public int getCount() {
        return loans.size();
    }

    @Override
    public int getIconResId(int index) {
        return index;
    }

    @Override
    public int getItemPosition(Object item) {
        // Causes adapter to reload all Fragments when
        // notifyDataSetChanged is called
        return POSITION_NONE;
    }
}
