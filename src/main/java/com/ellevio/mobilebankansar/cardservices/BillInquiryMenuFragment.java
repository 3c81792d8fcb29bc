/*
 * Shows the entry menu for bill inquiries as a list of three services: phone bill, utility bills
 * and car penalties. A tap opens the matching fragment through the inherited showFragment. If the
 * fragment's arguments carry a bill reminder, it skips the menu and goes straight to the utility
 * bills screen with that reminder.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.CardServiceAdapter;
import com.ellevio.mobilebankansar.model.BillReminderNotification;
import com.ellevio.mobilebankansar.model.CardServiceBean;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.CircularProgress;

import java.util.ArrayList;

public class BillInquiryMenuFragment extends BillInquiryFragment {
    private ListView listView;
    private CircularProgress progressBar;
    private RelativeLayout noDataView;

    private BillReminderNotification reminder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listview, container, false);
        listView = (ListView) view.findViewById(R.id.listview);
        progressBar = (CircularProgress) view.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        noDataView = (RelativeLayout) view.findViewById(R.id.no_data);
        noDataView.setVisibility(View.GONE);
        // Each bean gets an id, a label, an icon and a target fragment class, in the order the
        // list shows them. The click handler below does not read these values; it goes only by row
        // position, so a reordered list must also change the switch.
        ArrayList<CardServiceBean> beans = new ArrayList<>();
        beans.add(new CardServiceBean(0, getString(R.string.card_services_phone_bill), R.drawable.ic_inquiry_phone,
                PhoneBillFragment.class));
        beans.add(new CardServiceBean(1, getString(R.string.card_services_bills), R.drawable.ic_inquiry_bill,
                UtilityBillsFragment.class));
        beans.add(new CardServiceBean(2, getString(R.string.card_services_cars_penalty), R.drawable.ic_inquiry_car_bill,
                CarInquiryFragment.class));
        CardServiceAdapter adapter = new CardServiceAdapter(getActivity(), R.layout.row_card_service, beans);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CardServiceBean value = (CardServiceBean) parent.getItemAtPosition(position);
                // Position 0 opens the phone bill screen, 1 the utility bills screen and 2 the car
                // penalty screen, each titled with the same string as its row. No other positions
                // exist here, so the missing default branch does nothing.
                switch (position) {
                    case 0: {
                        // Any exception from building or showing the fragment is logged and the
                        // tap is ignored, so the menu stays usable.
                        try {
                            showFragment(new PhoneBillFragment(), getString(R.string.card_services_phone_bill));
                        } catch (Exception e) {
                            AppUtils.logException(e);
                        }
                        break;
                    }
                    case 1: {
                        try {
                            showFragment(new UtilityBillsFragment(), getString(R.string.card_services_bills));
                        } catch (Exception e) {
                            AppUtils.logException(e);
                        }
                        break;
                    }
                    case 2: {
                        try {
                            showFragment(new CarInquiryFragment(), getString(R.string.card_services_cars_penalty));
                        } catch (Exception e) {
                            AppUtils.logException(e);
                        }
                        break;
                    }
                }
            }
        });
        // A reminder passed under "bill_reminder" is forwarded under the same key to
        // UtilityBillsFragment, which opens immediately.
        if (getArguments() != null)
            reminder = getArguments().getParcelable("bill_reminder");
        // When arguments are absent, the field keeps its earlier value, which is null on a new
        // instance. The forward happens inside onCreateView, before this menu's view is returned.
        if (reminder != null) {
            Bundle args = new Bundle();
            args.putParcelable("bill_reminder", reminder);
            UtilityBillsFragment billServicesFragment = new UtilityBillsFragment();
            billServicesFragment.setArguments(args);
            showFragment(billServicesFragment, getString(R.string.card_services_bills));
        }
        // The toolbar's action items are cleared and a null toolbar listener is passed, while the
        // gas bill screen passes a listener that goes back to utility bills.
        clearActionItems();
        setToolbarListener(null);
        return view;
    }

}
