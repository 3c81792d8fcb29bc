/*
 * Shows a cheque services menu with two entries. The first entry starts SayyadChequeActivity with
 * the app's enter and exit animations. Any other position shows a ChequesTabFragment titled with
 * the my_cheque string, through showFragment from MainBaseFragment. While building the view it
 * also hides the shared progress and no-data views and resets the action items and back handling.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.activity.SayyadChequeActivity;
import com.ellevio.mobilebankansar.adapter.CardServiceAdapter;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.model.CardServiceBean;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.CircularProgress;

import java.util.ArrayList;

public class ChequeServiceMenuFragment extends MainBaseFragment {
    private ListView listView;
    private CircularProgress progressBar;
    private RelativeLayout noDataLayout;

    public void openSayadCheque() {
        Intent intent = new Intent(getActivity(), SayyadChequeActivity.class);
        // The launch goes through startActivitySafely, and the transition override then applies to
        // that start.
        AppUtils.startActivitySafely(getActivity(), intent);
        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listview, container, false);
        listView = (ListView) view.findViewById(R.id.listview);
        progressBar = (CircularProgress) view.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        noDataLayout = (RelativeLayout) view.findViewById(R.id.no_data);
        noDataLayout.setVisibility(View.GONE);
        ArrayList<CardServiceBean> listItems = new ArrayList<>();
        // The ids 0 and 1 match the list positions, but the click handler switches on position,
        // not on the bean's id.
        listItems.add(new CardServiceBean(0, getString(R.string.sayad_cheque_menu2), R.drawable.ic_sayad_cheque, null));
        listItems.add(new CardServiceBean(1, getString(R.string.my_cheque), R.drawable.ic_my_cheque, null));

        CardServiceAdapter cardServiceAdapter = new CardServiceAdapter(getActivity(), R.layout.row_card_service, listItems);
        listView.setAdapter(cardServiceAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CardServiceBean bean = (CardServiceBean) parent.getItemAtPosition(position);
                switch (position) {
                    case 0:
                        openSayadCheque();
                        break;
                    case 1:
                    // Because case 1 falls through to default, any position other than 0 opens the
                    // cheque tabs.
                    default:
                        showFragment(new ChequesTabFragment(), getString(R.string.my_cheque));
                        break;
                }
            }
        });
        // Clears the action items and passes a null back handler, cast to BackListener to select
        // that overload.
        clearActionItems();
        setBackHandler((BackListener) null);
        return view;
    }


}
