/*
 * Shows a fixed menu of three card-service inquiries (phone bill, bills, traffic fines) as a list
 * and swaps in the matching inquiry fragment when a row is tapped. The rows are built in
 * onCreateView, handed to CardServiceAdapter, and a click listener maps the tapped position to a
 * new fragment passed to the base class's replaceFragment. When the fragment's arguments carry a
 * "bill_reminder" parcelable, it skips the menu and opens the bills fragment straight away,
 * passing the reminder along under the same key.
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
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.model.BillReminderNotification;
import com.ellevio.mobilebankansar.model.CardServiceBean;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.CircularProgress;

import java.util.ArrayList;

public class CardServicesFragment extends CardServicesBillInquiryBaseFragment {


    private CircularProgress progressBar;
    private RelativeLayout noDataLayout;
    private BillReminderNotification billReminder;

    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The shared list layout has a progress bar and a no-data panel; both are hidden because
        // the rows here are built locally and never loaded or empty.
        View rootView = inflater.inflate(R.layout.fragment_listview, container, false);
        listView = (ListView) rootView.findViewById(R.id.listview);
        this.progressBar = (CircularProgress) rootView.findViewById(R.id.progressbar);
        this.progressBar.setVisibility(View.GONE);
        this.noDataLayout = (RelativeLayout) rootView.findViewById(R.id.no_data);
        this.noDataLayout.setVisibility(View.GONE);
        // The row order must match the switch in the click listener, which goes by list position:
        // moving a row here without moving its case would open the wrong fragment.
        final ArrayList<CardServiceBean> list = new ArrayList<>();
        list.add(new CardServiceBean(0, getString(R.string.card_services_phone_bill), R.drawable.ic_inquiry_phone, PhoneBillInquiryFragment.class));
        list.add(new CardServiceBean(1, getString(R.string.card_services_bills), R.drawable.ic_inquiry_bill, CardServicesBillsFragment.class));
        list.add(new CardServiceBean(2, getString(R.string.card_services_cars_penalty), R.drawable.ic_inquiry_car_bill, CarBillInquiryFragment.class));
        final CardServiceAdapter adapter = new CardServiceAdapter(getActivity(), R.layout.row_card_service, list);
        listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                CardServiceBean cardServiceBean = (CardServiceBean) adapterView.getItemAtPosition(i);
                // The chosen fragment comes from the position alone; the bean read above is not
                // consulted, so a position past 2 falls through to the default and does nothing.
                switch (i) {
                    case 0:
                        try {
                            replaceFragment(new PhoneBillInquiryFragment(), getString(R.string
                                .card_services_phone_bill));
                            return;
                        } catch (Exception e) {
                            AppUtils.logException(e);
                            return;
                        }


                    case 1:
                        try {
                            replaceFragment(new CardServicesBillsFragment(), getString(R.string.card_services_bills));
                            return;
                        } catch (Exception e) {
                            AppUtils.logException(e);
                            return;
                        }


                    case 2:
                        try {
                            replaceFragment(new CarBillInquiryFragment(), getString(R.string.card_services_cars_penalty));
                            return;
                        } catch (Exception e) {
                            AppUtils.logException(e);
                            return;
                        }


                    default:
                        return;
                }
            }
        });
        // A reminder in the arguments is copied into a fresh Bundle for CardServicesBillsFragment,
        // so tapping a bill notification lands on the bills screen, not on this menu.
        if (getArguments() != null) {
            billReminder = getArguments().getParcelable("bill_reminder");
        }
        if (billReminder != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("bill_reminder", billReminder);
            CardServicesBillsFragment fragment = new CardServicesBillsFragment();
            fragment.setArguments(bundle);
            replaceFragment(fragment, getString(R.string.card_services_bills));
        }
        clearActionItems();
        setBackListener((BackListener) null);
        return rootView;
    }
}
