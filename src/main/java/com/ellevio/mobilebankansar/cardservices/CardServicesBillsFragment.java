package com.ellevio.mobilebankansar.cardservices;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.CardServiceAdapter;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.model.BillReminderNotification;
import com.ellevio.mobilebankansar.model.CardServiceBean;
import com.ellevio.mobilebankansar.utils.AppUtils;

import java.util.ArrayList;

/**
 * Card-service bill inquiries: water, electricity and gas. Opened with a bill reminder it forwards
 * the reminder to the electricity inquiry, the one that reads it.
 */
public class CardServicesBillsFragment extends CardServicesBillInquiryBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_listview, container, false);
        ListView listView = rootView.findViewById(R.id.listview);
        rootView.findViewById(R.id.progressbar).setVisibility(View.GONE);
        rootView.findViewById(R.id.no_data).setVisibility(View.GONE);
        ArrayList<CardServiceBean> list = new ArrayList<>();
        list.add(new CardServiceBean(0, getString(R.string.bill_water_inquiry), R.drawable.bill_water, WaterBillInquiryFragment.class));
        list.add(new CardServiceBean(1, getString(R.string.bill_power_inquiry), R.drawable.bill_power, PowerBillListFragment.class));
        list.add(new CardServiceBean(2, getString(R.string.bill_gas_inquiry), R.drawable.bill_gas, GasBillInquiryFragment.class));
        listView.setAdapter(new CardServiceAdapter(getActivity(), R.layout.row_card_service, list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                CardServiceBean bean = (CardServiceBean) adapterView.getItemAtPosition(i);
                try {
                    replaceFragment((Fragment) bean.getFragment().newInstance(), bean.getTitle());
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
            }
        });
        BillReminderNotification billReminder = getArguments() != null ? (BillReminderNotification) getArguments().getParcelable("bill_reminder") : null;
        if (billReminder != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("bill_reminder", billReminder);
            PowerBillListFragment fragment = new PowerBillListFragment();
            fragment.setArguments(bundle);
            replaceFragment(fragment, getString(R.string.bill_power_inquiry));
        }
        clearActionItems();
        setBackListener(new BackListener() {
            @Override
            public void doBack() {
                replaceFragment(new CardServicesFragment(), getString(R.string.card_services));
            }
        });
        return rootView;
    }
}
