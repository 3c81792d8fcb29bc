package com.ellevio.mobilebankansar.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ellevio.mobilebankansar.cardservices.DepositChartFragment;
import com.ellevio.mobilebankansar.model.room.DepositRoom;

import java.util.ArrayList;

/**
 * Adapter to populate ViewPager with deposit pages
 **/
public final class DepositPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

    private Context context;
    private ArrayList<DepositRoom> deposits;
    private boolean fetch;

    public DepositPagerAdapter(FragmentManager fm, Context context, ArrayList<DepositRoom> deposits, boolean fetch) {

        super(fm);
        this.context = context;
        this.deposits = deposits;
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
        // Each page receives its deposit under "deposit", plus the same fetch flag given to the
        // adapter. A position past the list end throws.
        args.putParcelable("deposit", deposits.get(position));
        args.putBoolean("fetch", fetch);
        Fragment fragment = new DepositChartFragment();
        fragment.setArguments(args);
        return fragment;

    }

    // page count
    @Override
    public int getCount() {

        return deposits.size();

    }

}
