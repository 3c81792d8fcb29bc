/*
 * Shows a fixed list of loan plans in a shared list layout. Tapping an entry builds the fragment
 * class stored in that entry by reflection and opens it under the entry's title.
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
import com.ellevio.mobilebankansar.model.CardServiceBean;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.CircularProgress;

import java.util.ArrayList;

public final class LoanPlansFragment extends MainBaseFragment {
    private ListView listView;
    private CircularProgress progressBar;
    private RelativeLayout noDataLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listview, container, false);

        listView = (ListView) view.findViewById(R.id.listview);
        progressBar = (CircularProgress) view.findViewById(R.id.progressbar);
        noDataLayout = (RelativeLayout) view.findViewById(R.id.no_data);

        // The list is built locally rather than loaded, so the progress spinner and the
        // empty-state view are not needed.
        progressBar.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);

        ArrayList<CardServiceBean> list = new ArrayList<>();
        // The only entry has id 0 and holds the class to open, not an instance of it.
        list.add(new CardServiceBean(0, getString(R.string.card_services_loan_plan_rezvan), R.drawable.menu_loan_plans, LoanPlanTabsFragment.class));
        // The item click listener below relies on this adapter returning the CardServiceBean
        // entries themselves from getItemAtPosition.
        CardServiceAdapter adapter = new CardServiceAdapter(getActivity(), R.layout.row_card_service, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CardServiceBean bean = (CardServiceBean) parent.getItemAtPosition(position);
                try {
                    // newInstance needs an accessible no-argument constructor. Any failure to
                    // build or show the fragment is only logged, so the tap does nothing visible.
                    showFragment((Fragment) bean.getFragment().newInstance(), bean.getTitle());
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
            }
        });

        // Clears the action items and sets no back handler, so no settings left by an earlier
        // screen carry over to this one.
        clearActionItems();
        setBackHandler((BackListener) null);
        return view;
    }
}
