package com.ellevio.mobilebankansar.cardservices;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.activity.CardServiceChargeDataActivity;
import com.ellevio.mobilebankansar.adapter.DataInfoArrayAdapter;
import com.ellevio.mobilebankansar.adapter.StringAdapter;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.DataInfoBean;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

/**
 * Card-service entry for buying an internet package: the user picks an operator, then one of its
 * packages (BankService.getDataPackages); the purchase runs in CardServiceChargeDataActivity with
 * the package as its extras, and the card-services list is put back underneath, so returning from
 * the activity lands on that list.
 */
public final class CardServiceDataFragment extends BaseFragment {

    /** Name - code, as the charge screens list the operators. */
    private static final String[][] OPERATORS = {{"همراه اول", "TCI"}, {"ایرانسل", "IRANCELL"}, {"رایتل", "RIGHTEL"}};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ListView list = new ListView(getContext());
        List<String> names = Arrays.asList(OPERATORS[0][0], OPERATORS[1][0], OPERATORS[2][0]);
        // row_branch_phone_list is a one-line row (textView1), as both adapters bind
        list.setAdapter(new StringAdapter(getActivity(), R.layout.row_branch_phone_list, names));
        list.setOnItemClickListener((parent, view, position, id) -> loadPackages(list, OPERATORS[position]));
        setBackHandler(() -> showFragment(new CardServiceFragment(), getString(R.string.card_services)));
        return list;
    }

    private void loadPackages(final ListView list, final String[] operator) {
        TaskRunner.runInBackground(() -> {
            try {
                final List<DataInfoBean> packages = BankService.getInstance(getActivity()).getDataPackages(operator[1]);
                TaskRunner.runOnUiThread(getActivity(), () -> {
                    list.setAdapter(new DataInfoArrayAdapter(getActivity(), R.layout.row_branch_phone_list, packages));
                    list.setOnItemClickListener((parent, view, position, id) -> buy(operator[0], packages.get(position)));
                });
            } catch (final ServiceException e) {
                AppUtils.logException(e);
                TaskRunner.runOnUiThread(getActivity(), () -> AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG));
            }
        });
    }

    private void buy(String operatorName, DataInfoBean item) {
        startActivity(new Intent(getActivity(), CardServiceChargeDataActivity.class)
                .putExtra("durationInHour", item.getDurationInHour())
                .putExtra("symTypeId", item.getSymTypeId())
                .putExtra("name", item.getKey())
                .putExtra("price", item.getPrice())
                .putExtra("operatorName", operatorName)
                // read as a DataConfigBean: its preNumber, the operator's mobile prefixes
                .putExtra("dataConfigBean", new Gson().toJson(item))
                .putExtra("id", Long.parseLong(item.getId())));
        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
        showFragment(new CardServiceFragment(), getString(R.string.card_services));
    }
}
