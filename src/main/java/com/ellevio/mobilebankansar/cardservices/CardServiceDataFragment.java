package com.ellevio.mobilebankansar.cardservices;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.activity.CardServiceChargeDataActivity;

/**
 * Card-service entry for buying an internet package. The purchase runs in
 * CardServiceChargeDataActivity; this entry starts it and puts the card-services list back
 * underneath, so returning from the activity lands on that list.
 */
public final class CardServiceDataFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(getContext());
        startActivity(new Intent(getActivity(), CardServiceChargeDataActivity.class));
        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
        showFragment(new CardServiceFragment(), getString(R.string.card_services));
        return view;
    }
}
