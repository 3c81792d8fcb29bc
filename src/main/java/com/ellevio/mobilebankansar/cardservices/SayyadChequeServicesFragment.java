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

/**
 * First screen of SayyadChequeActivity: the list of Sayyad cheque services of the logged-in
 * customer. Each entry opens its screen; Back leaves the activity.
 */
public final class SayyadChequeServicesFragment extends MainBaseFragment {

    private ListView listView;
    private CircularProgress progressBar;
    private RelativeLayout noDataLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_listview, container, false);
        listView = (ListView) v.findViewById(R.id.listview);
        progressBar = (CircularProgress) v.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        noDataLayout = (RelativeLayout) v.findViewById(R.id.no_data);
        noDataLayout.setVisibility(View.GONE);

        ArrayList<CardServiceBean> services = new ArrayList<>();
        services.add(new CardServiceBean(0, getString(R.string.cheque_record), R.drawable.ic_sayad_cheque, SayyadChequeRecordFragment.class));
        CardServiceAdapter adapter = new CardServiceAdapter(getActivity(), R.layout.row_card_service, services);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                CardServiceBean item = (CardServiceBean) adapterView.getItemAtPosition(i);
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
                getActivity().finish();
            }
        });
        return v;
    }
}
