package com.ellevio.mobilebankansar.cardservices;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.activity.OpenDepositActivity;
import com.ellevio.mobilebankansar.adapter.OpenDepositAdapter;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.OpenDepositBean;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.CircularProgress;

import java.util.List;

/**
 * The deposit types the bank lets the customer open (drawer 19). A tap opens OpenDepositActivity
 * for that type. With a "code" argument (a recommended type), that type opens at once.
 */
public final class DepositListFragment extends MainBaseFragment {
    private ListView listView;
    private CircularProgress progressBar;
    private View noDataLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_listview, container, false);
        listView = rootView.findViewById(R.id.listview);
        progressBar = rootView.findViewById(R.id.progressbar);
        noDataLayout = rootView.findViewById(R.id.no_data);
        noDataLayout.setVisibility(View.GONE);
        clearActionItems();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                open((OpenDepositBean) adapterView.getItemAtPosition(i));
            }
        });
        setBackHandler(new BackListener() {
            @Override
            public void doBack() {
                showFragment(new DashboardFragment(), getString(R.string.dashboard));
            }
        });
        load();
        return rootView;
    }

    private void load() {
        progressBar.setVisibility(View.VISIBLE);
        TaskRunner.runInBackground(new BackgroundTask() {
            @Override
            public void run() {
                try {
                    final List<OpenDepositBean> types = BankService.getInstance(getActivity()).getDepositTypes();
                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) return;
                            progressBar.setVisibility(View.GONE);
                            noDataLayout.setVisibility(types.isEmpty() ? View.VISIBLE : View.GONE);
                            listView.setAdapter(new OpenDepositAdapter(getActivity(), R.layout.row_open_deposit, types));
                            String code = getArguments() == null ? null : getArguments().getString("code");
                            for (OpenDepositBean type : types)
                                if (type.getCode().equals(code)) open(type);
                        }
                    });
                } catch (final ServiceException e) {
                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) return;
                            progressBar.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                            AppUtils.showMessage(getActivity(), e.getMessage(), 1);
                        }
                    });
                }
            }
        });
    }

    private void open(OpenDepositBean type) {
        Intent intent = new Intent(getActivity(), OpenDepositActivity.class);
        intent.putExtra("deposit", type);
        startActivity(intent);
    }
}
