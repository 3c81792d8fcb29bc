/*
 * Shows a menu of three utility bill types, water, electricity and gas, and opens the inquiry
 * fragment tied to the chosen row. Each CardServiceBean carries a fragment class; a row click
 * instantiates it by reflection and hands it to showFragment with the row title. The toolbar back
 * action returns to BillInquiryMenuFragment. When a "bill_reminder" argument is present, the
 * fragment goes straight to the power or water inquiry for that bill and forwards the reminder to
 * it.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.ellevio.mobilebankansar.model.BillType;
import com.ellevio.mobilebankansar.model.CardServiceBean;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.CircularProgress;

import java.util.ArrayList;

public class UtilityBillsFragment extends BillInquiryFragment {

    private ListView listView;
    private CircularProgress progressBar;
    private RelativeLayout noDataView;

    /**
     * This is read from the arguments on every onCreateView, so the redirect below runs again each
     * time this view is created with the same arguments.
     */
    private BillReminderNotification billReminder;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_listview, container, false);

        listView = (ListView) v.findViewById(R.id.listview);

        progressBar = (CircularProgress) v.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        noDataView = (RelativeLayout) v.findViewById(R.id.no_data);
        noDataView.setVisibility(View.GONE);

        ArrayList<CardServiceBean> items = new ArrayList<>();
        // The first argument is the row id, 0 to 2. The last is the fragment class opened on
        // click, so each class needs a public no-argument constructor.
        items.add(new CardServiceBean(0, getString(R.string.water_bill), R.drawable.bill_water, WaterBillListFragment.class));
        items.add(new CardServiceBean(1, getString(R.string.elec_bill), R.drawable.bill_power, PowerBillInquiryFragment.class));
        items.add(new CardServiceBean(2, getString(R.string.gas_bill), R.drawable.bill_gas, GasBillListFragment.class));

        CardServiceAdapter adapter = new CardServiceAdapter(getActivity(), R.layout.row_card_service, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This is the adapter's item at the tapped position; its fragment class and title
                // drive the navigation.
                CardServiceBean item = (CardServiceBean) parent.getItemAtPosition(position);
                Fragment f = null;
                try {
                    // Any failure to create the fragment, such as a missing public no-argument
                    // constructor or a class that is not a Fragment, is logged and nothing is
                    // shown.
                    f = (Fragment) item.getFragment().newInstance();
                    showFragment(f, item.getTitle());
                } catch (Exception e1) {
                    AppUtils.logException(e1);
                }

            }
        });

        // The toolbar back action leaves this list for the bill inquiry menu, titled with
        // inquiry_and_pay.
        setToolbarListener(new BackListener() {
            @Override
            public void doBack() {
                showFragment(new BillInquiryMenuFragment(), getString(R.string.inquiry_and_pay));
            }
        });

        // in case a bill reminder is passed to this fragment, open the matching inquiry
        if (getArguments() != null)
            billReminder = getArguments().getParcelable("bill_reminder");

        // The reminder is copied into a fresh bundle under the same key, so the target fragment
        // finds it in its arguments as "bill_reminder".
        if (billReminder != null) {
            Bundle b = new Bundle();
            b.putParcelable("bill_reminder", billReminder);

            Fragment f = null;

            // The bill type comes from the bill id alone. Only POWER and WATER open a screen; any
            // other type, gas included, leaves this list in view.
            BillType billType = AppUtils.getBillType(billReminder.getBillId());
            if (billType == BillType.POWER) {
                f = new PowerBillInquiryFragment();
                f.setArguments(b);
                showFragment(f, getString(R.string.elec_bill));
            } else if (billType == BillType.WATER) {
                f = new WaterBillListFragment();
                f.setArguments(b);
                showFragment(f, getString(R.string.water_bill));
            }

        }

        clearActionItems();

        return v;
    }
}
