package com.ellevio.mobilebankansar.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ellevio.mobilebankansar.cardservices.DashboardLoanFragment;
import com.ellevio.mobilebankansar.model.room.LoanRoom;

import java.util.ArrayList;

/**
 * Adapter to populate ViewPager with loan pages
 **/
public final class LoanPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

    private Context context;
    private ArrayList<LoanRoom> loans;
    private boolean fetch;

    public LoanPagerAdapter(FragmentManager fm, Context context, ArrayList<LoanRoom> loans, boolean fetch) {

        super(fm);
        this.context = context;
        this.loans = loans;
        this.fetch = fetch;

    }

    // position none: pages are recreated whenever the data changes
    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every object means no existing page is ever kept in place.
        return POSITION_NONE;
    }

    // page fragment for the given position
    @Override
    public Fragment getItem(final int position) {

        Bundle args = new Bundle();
        // Each page receives its loan under "loan", plus the adapter-wide fetch flag. A position
        // past the list end throws.
        args.putParcelable("loan", loans.get(position));
        args.putBoolean("fetch", fetch);
        Fragment fragment = new DashboardLoanFragment();
        fragment.setArguments(args);
        return fragment;

    }

    // page count
    @Override
    public int getCount() {

        return loans.size();

    }

}
