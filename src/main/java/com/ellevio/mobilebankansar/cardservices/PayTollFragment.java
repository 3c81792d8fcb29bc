package com.ellevio.mobilebankansar.cardservices;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.PayWaysLoadedListener;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.CardServicesRahvarFine;
import com.ellevio.mobilebankansar.model.CardServicesRahvarInquiryResponse;
import com.ellevio.mobilebankansar.model.PayWayDetailBean;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The pay-toll tab of BillPaymentTabsFragment: looks up what a plate owes and hands the debts, as
 * pay ways, to the listener, which opens the payment screen.
 */
public class PayTollFragment extends BaseFragment {

    private AnsarEditTextView plateField;
    private AnsarButton inquiryButton;
    private PayWaysLoadedListener payWaysLoadedListener;

    public void setPayWaysLoadedListener(PayWaysLoadedListener listener) {
        this.payWaysLoadedListener = listener;
    }

    /**
     * Each toll of the plate (its traffic fines are paid elsewhere) becomes a pay way: where it was
     * incurred, when, its amount and bill id.
     */
    static PayWayDetailBean[] toPayWays(CardServicesRahvarInquiryResponse response) {
        JsonArray payWays = new JsonArray();
        if (response.getFine_list() != null)
            for (CardServicesRahvarFine fine : response.getFine_list()) {
                if (!"TOLL".equals(fine.getType()))
                    continue;
                JsonObject payWay = new JsonObject();
                payWay.addProperty("freeway", fine.getLocation() != null ? fine.getLocation() : fine.getType());
                payWay.addProperty("traverseDate", fine.getDate());
                payWay.addProperty("amount", String.valueOf(fine.getAmount()));
                payWay.addProperty("billId", fine.getBill_id());
                payWays.add(payWay);
            }
        return new Gson().fromJson(payWays, PayWayDetailBean[].class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay_toll, container, false);
        plateField = view.findViewById(R.id.plate);
        inquiryButton = view.findViewById(R.id.button);
        plateField.setIcon(R.drawable.card_freeway_new);
        plateField.setHint(getString(R.string.plate_number));
        plateField.setInputType(InputType.TYPE_CLASS_TEXT);
        inquiryButton.setIcon(R.drawable.confirm);
        inquiryButton.setText(getString(R.string.inquiry));
        inquiryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!inquiryButton.isEnabled())
                    return;
                final String plate = plateField.getText().trim();
                if (plate.length() == 0) {
                    plateField.setError(getString(R.string.error_empty));
                    return;
                }
                inquiryButton.showLoadingKeepText();
                TaskRunner.runInBackground(new BackgroundTask() {
                    @Override
                    public void run() {
                        try {
                            final PayWayDetailBean[] payWays = toPayWays(BankService.getInstance(getActivity()).inquireRahvar(plate));
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    inquiryButton.showIcon();
                                    if (payWays.length == 0)
                                        AppUtils.showMessage(getActivity(), getString(R.string.plate_not_debt), Toast.LENGTH_LONG);
                                    else if (payWaysLoadedListener != null)
                                        payWaysLoadedListener.onPayWaysLoaded(payWays, plate);
                                }
                            });
                        } catch (final ServiceException e) {
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    inquiryButton.showIcon();
                                    AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                }
                            });
                        }
                    }
                });
            }
        });
        return view;
    }
}
