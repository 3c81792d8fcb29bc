package com.ellevio.mobilebankansar.cardservices;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.activity.BillInquiryActivity;
import com.ellevio.mobilebankansar.activity.PayBillActivity;
import com.ellevio.mobilebankansar.adapter.CardServiceAdapter;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.model.CardServiceBean;
import com.ellevio.mobilebankansar.utils.AppUtils;

import java.util.ArrayList;

/**
 * Bills (drawer 5): pay a bill, look bills up, and the saved bills with their reminders. The rows
 * are dispatched by position, so their order must match the switch below.
 */
public final class BillsFragment extends MainBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_listview, container, false);
        ListView listView = rootView.findViewById(R.id.listview);
        rootView.findViewById(R.id.progressbar).setVisibility(View.GONE);
        rootView.findViewById(R.id.no_data).setVisibility(View.GONE);
        ArrayList<CardServiceBean> list = new ArrayList<>();
        list.add(new CardServiceBean(0, getString(R.string.dashboard_bill), R.drawable.menu_bill, PayBillActivity.class));
        list.add(new CardServiceBean(1, getString(R.string.bill_inqiry), R.drawable.ic_inquiry_bill, BillInquiryActivity.class));
        list.add(new CardServiceBean(2, getString(R.string.bill_management), R.drawable.menu_bill_managment_new_2, BillListFragment.class));
        listView.setAdapter(new CardServiceAdapter(getActivity(), R.layout.row_card_service, list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                switch (position) {
                    case 0:
                    case 1:
                        CardServiceBean bean = (CardServiceBean) adapterView.getItemAtPosition(position);
                        AppUtils.startActivitySafely(getActivity(), new Intent(getActivity(), bean.getFragment()));
                        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                        break;
                    case 2:
                        showFragment(new BillListFragment(), getString(R.string.bill_management));
                        break;
                }
            }
        });
        setBackHandler((BackListener) null);
        clearActionItems();
        return rootView;
    }
}
