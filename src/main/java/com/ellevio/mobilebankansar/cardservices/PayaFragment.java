package com.ellevio.mobilebankansar.cardservices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.PayaAdapter;
import com.ellevio.mobilebankansar.callback.Refreshable;
import com.ellevio.mobilebankansar.callback.StringValueListener;
import com.ellevio.mobilebankansar.model.room.PayaRoom;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;

import java.util.List;

/**
 * The PAYA tab of TransferTabsFragment: the PAYA orders sent from this app (the paya table that
 * PayaTransferFragment fills), newest first. Detail shares an order's text.
 */
public final class PayaFragment extends MainBaseFragment implements Refreshable, StringValueListener {

    private ListView listView;
    private View noData;
    private View progressBar;
    private List<PayaRoom> orders;

    @Override
    public void onRefresh() {
        if (listView == null)
            return;
        progressBar.setVisibility(View.VISIBLE);
        TaskRunner.runInBackground(new BackgroundTask() {
            @Override
            public void run() {
                final List<PayaRoom> items = HamrahBankAnsarApplication.getInstance().getDatabase().payaDao().select();
                TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        orders = items;
                        progressBar.setVisibility(View.GONE);
                        noData.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                        listView.setAdapter(new PayaAdapter(getActivity(), R.layout.row_auto_transfer_paya, items, PayaFragment.this));
                    }
                });
            }
        });
    }

    /**
     * The cancel control of PayaAdapter is always hidden, so nothing calls this.
     */
    @Override
    public void onValueSelected(String referenceId) {
    }

    @Override
    public void onValueIndexSelected(String referenceId, int index) {
        PayaRoom order = orders.get(index);
        AppUtils.shareText(getActivity(), getString(R.string.paya), order.getSrc_iban() + " \u2190 " + order.getDest_iban()
                + "\n" + order.getIban_owner() + "\n" + order.getAmount() + " " + getString(R.string.rial)
                + "\n" + order.getRegisterDate() + "\n" + order.getReferenceId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listview, container, false);
        listView = view.findViewById(R.id.listview);
        noData = view.findViewById(R.id.no_data);
        progressBar = view.findViewById(R.id.progressbar);
        onRefresh();
        return view;
    }
}
