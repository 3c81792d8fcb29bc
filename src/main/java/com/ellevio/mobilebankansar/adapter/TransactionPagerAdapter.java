package com.ellevio.mobilebankansar.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ellevio.mobilebankansar.cardservices.TransactionDetailFragment;
import com.ellevio.mobilebankansar.model.room.TransactionRoom;

import java.util.ArrayList;

/**
 * Pager adapter for viewing transaction details.
 * Allows users to swipe through multiple transaction details.
 */
public final class TransactionPagerAdapter extends FragmentPagerAdapter {


    private Context context;
    private ArrayList<TransactionRoom> transactions;

    /**
     * Constructor for TransactionPagerAdapter.
     *
     * @param fm The fragment manager
     * @param context The context
     * @param transactions List of transactions to display
     */
    public TransactionPagerAdapter(FragmentManager fm, Context context, ArrayList<TransactionRoom> transactions) {
        super(fm);
        this.context = context;
        this.transactions = transactions;
    }


    /**
     * Each page gets a new fragment with its transaction under the key "transaction". The fragment
     * must read that same key.
     */
    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        args.putParcelable("transaction", transactions.get(position));
        Fragment detailFragment = new TransactionDetailFragment();
        detailFragment.setArguments(args);
        return detailFragment;

    }


    @Override
    public int getCount() {
        // The list is kept by reference, so the page count follows its current size.
        return transactions.size();
    }
}
