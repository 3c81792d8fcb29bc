/*
 * Shows a one-entry menu of loan plans whose tap opens the fragment class stored in the tapped
 * bean. The fragment is created by reflection and shown with the bean's title through
 * showFragment. The screen title is set 100 ms after view creation, and back returns to a new
 * CardServiceFragment.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.os.Bundle;
import android.os.Handler;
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
import com.ellevio.mobilebankansar.model.CardServiceBean;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.CircularProgress;

import java.util.ArrayList;

public final class CardServiceLoanPlansFragment extends BaseFragment {

    private ListView listView;
    private CircularProgress progressBar;
    private RelativeLayout noDataLayout;

    /**
     * Posted to a main-thread Handler, so the title is applied at least 100 ms after onCreateView
     * returns.
     */
    private void showTitleDelayed(final String title) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setScreenTitle(title);
            }
        }, 100);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_listview, container, false);

        showTitleDelayed(getString(R.string.card_services_tab14));

        listView = (ListView) v.findViewById(R.id.listview);
        progressBar = (CircularProgress) v.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        noDataLayout = (RelativeLayout) v.findViewById(R.id.no_data);
        noDataLayout.setVisibility(View.GONE);

        ArrayList<CardServiceBean> services = new ArrayList<>();
        // The class given here is the one the click handler creates with newInstance, so it needs
        // an accessible no-argument constructor.
        services.add(new CardServiceBean(0, getString(R.string.card_services_loan_plan_rezvan), R.drawable.menu_loan_plans, RezvanTabsFragment.class));
        CardServiceAdapter adapter = new CardServiceAdapter(getActivity(), R.layout.row_card_service, services);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                CardServiceBean item = (CardServiceBean) adapterView.getItemAtPosition(i);
                // Any failure, whether from reflection or a bean without a fragment class, is
                // logged and the tap has no visible effect.
                try {
                    showFragment((Fragment) item.getFragment().newInstance(), item.getTitle());
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
            }
        });


        clearActionItems();

        setBackHandler(new BackListener() {
            @Override
            public void doBack() {
                showFragment(new CardServiceFragment(), getString(R.string.card_services));
            }
        });

        return v;
    }
}
