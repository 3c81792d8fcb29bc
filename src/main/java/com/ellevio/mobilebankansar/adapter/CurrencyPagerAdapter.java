package com.ellevio.mobilebankansar.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ellevio.mobilebankansar.cardservices.CurrencyCellFragment;
import com.ellevio.mobilebankansar.model.CurrencyBean;

import java.util.ArrayList;

/**
 * Adapter to populate ViewPager with currency pages
 **/
public final class CurrencyPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

    private Context context;
    private ArrayList<CurrencyBean> currencies;

    public CurrencyPagerAdapter(FragmentManager fm, Context context, ArrayList<CurrencyBean> currencies) {

        super(fm);
        this.context = context;
        this.currencies = currencies;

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
        // A fresh fragment is built per call and receives its currency as a Parcelable under
        // "currency". The position must be below the list size, or get throws.
        args.putParcelable("currency", currencies.get(position));
        Fragment fragment = new CurrencyCellFragment();
        fragment.setArguments(args);
        return fragment;

    }

    // page count
    @Override
    public int getCount() {

        return currencies.size();

    }

}
