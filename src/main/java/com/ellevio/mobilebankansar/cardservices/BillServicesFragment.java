/*
 * Shows a fixed three-entry menu of bill services and routes each tap by its list position. The
 * first two entries start separate activities with a custom transition, and the third replaces the
 * current screen with CardServiceBillListFragment through showFragment. The screen title is
 * applied shortly after the view is created, and the back handler returns to CardServiceFragment.
 * No data is loaded, so the progress and empty-state views stay hidden.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.activity.CardServicesBillInquiryActivity;
import com.ellevio.mobilebankansar.activity.CardServicesPayBillActivity;
import com.ellevio.mobilebankansar.adapter.CardServiceAdapter;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.model.CardServiceBean;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.CircularProgress;

import java.util.ArrayList;

public class BillServicesFragment extends BaseFragment {

    private ListView listView;
    private CircularProgress progressBar;
    private RelativeLayout noDataLayout;

    /**
     * Posts setScreenTitle to a Handler on the calling thread's looper, here the main thread
     * during onCreateView, so the title is set at least 100 ms after the view is returned rather
     * than during inflation.
     */
    private void showTitleDelayed(final String title) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setScreenTitle(title);
            }
        }, 100);
    }

    /**
     * overridePendingTransition has to come right after the activity is started so that Android
     * applies the enter/exit animations to that transition.
     */
    public void openBillInquiry() {
        Intent intent = new Intent(getActivity(), CardServicesBillInquiryActivity.class);
        AppUtils.startActivitySafely(getActivity(), intent);
        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
    }


    public void openPayBill() {
        Intent intent = new Intent(getActivity(), CardServicesPayBillActivity.class);
        AppUtils.startActivitySafely(getActivity(), intent);
        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_listview, container, false);

        showTitleDelayed(getString(R.string.bills));

        listView = (ListView) v.findViewById(R.id.listview);
        progressBar = (CircularProgress) v.findViewById(R.id.progressbar);
        // The list is filled from local data at once, so the loading and no-data views are hidden
        // from the start.
        progressBar.setVisibility(View.GONE);
        noDataLayout = (RelativeLayout) v.findViewById(R.id.no_data);
        noDataLayout.setVisibility(View.GONE);

        // The ids and fragment classes in these beans play no part in routing: taps are dispatched
        // by position, and only the third bean carries a fragment class.
        ArrayList<CardServiceBean> services = new ArrayList<>();
        services.add(new CardServiceBean(0, getString(R.string.pay_by_bill_id), R.drawable.ic_inquiry_service_bill, null));
        services.add(new CardServiceBean(1, getString(R.string.inquiry_and_pay), R.drawable.ic_inquiry_bill, null));
        services.add(new CardServiceBean(2, getString(R.string.bill_management), R.drawable.menu_bill_managment_new_2, CardServiceBillListFragment.class));
        CardServiceAdapter adapter = new CardServiceAdapter(getActivity(), R.layout.row_card_service, services);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                CardServiceBean item = (CardServiceBean) adapterView.getItemAtPosition(i);
                // Cases follow the order of the services.add calls above, so reordering or
                // inserting an entry without changing this switch would open the wrong screen; a
                // position outside 0 to 2 does nothing.
                switch (i) {
                    case 0:
                        openPayBill();
                        break;
                    case 1:
                        openBillInquiry();
                        break;
                    case 2:
                        showFragment(new CardServiceBillListFragment(), getString(R.string.bill_management));
                        break;
                }
            }
        });


        clearActionItems();

        // Back always shows a newly created CardServiceFragment under the card services title.
        setBackHandler(new BackListener() {
            @Override
            public void doBack() {
                showFragment(new CardServiceFragment(), getString(R.string.card_services));
            }
        });

        return v;
    }
}
