package com.ellevio.mobilebankansar.cardservices;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Toast;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.activity.CardServicesPayBillActivity;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.BillNotification;
import com.ellevio.mobilebankansar.model.CardServicePhoneInquiryBean;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

/**
 * Card services: the landline bill inquiry. A phone number with its area code and the mid-term or
 * final-term bill are asked of the bank; a bill with something to pay shows its bill id, payment id
 * and amount, and "pay" opens the card-service bill payment with it.
 */
public class PhoneBillInquiryFragment extends CardServicesBillInquiryBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inquiry_phone_bill, container, false);
        setUp(this, view, CardServicesPayBillActivity.class);
        clearActionItems();
        // Back returns to the card-services inquiry menu.
        setBackListener(new BackListener() {
            @Override
            public void doBack() {
                replaceFragment(new CardServicesFragment(), getString(R.string.card_services));
            }
        });
        return view;
    }

    /**
     * The inquiry form of fragment_inquiry_phone_bill and its result; the bill found goes to
     * payActivity as the "bill" extra. PhoneBillFragment shares it.
     */
    static void setUp(final Fragment fragment, View view, final Class<? extends Activity> payActivity) {
        final AnsarEditTextView phoneField = view.findViewById(R.id.phone);
        final RadioButton midterm = view.findViewById(R.id.midterm);
        final AnsarButton inquiryButton = view.findViewById(R.id.button);
        final View result = view.findViewById(R.id.result);
        final AnsarTextView billIdView = view.findViewById(R.id.billId);
        final AnsarTextView payIdView = view.findViewById(R.id.payId);
        final AnsarTextView amountView = view.findViewById(R.id.amount);
        final AnsarButton payButton = view.findViewById(R.id.pay);
        phoneField.setIcon(R.drawable.ic_inquiry_phone);
        phoneField.setHint(fragment.getString(R.string.phone_number_hint));
        phoneField.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneField.setMax(11);
        inquiryButton.setIcon(R.drawable.confirm);
        inquiryButton.setText(fragment.getString(R.string.inquiry));
        payButton.setIcon(R.drawable.confirm);
        payButton.setText(fragment.getString(R.string.pay));
        inquiryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!inquiryButton.isEnabled())
                    return;
                final String phone = AppUtils.persianToEnglishDigits(phoneField.getText()).trim();
                if (!phone.matches("0\\d{10}")) {
                    phoneField.setError(fragment.getString(R.string.error_phone_number));
                    return;
                }
                result.setVisibility(View.GONE);
                inquiryButton.showLoadingKeepText();
                final CardServicePhoneInquiryBean bean = new CardServicePhoneInquiryBean(phone, midterm.isChecked());
                TaskRunner.runInBackground(new BackgroundTask() {
                    @Override
                    public void run() {
                        try {
                            final BillNotification bill = BankService.getInstance(fragment.getActivity()).inquirePhoneBill(bean);
                            TaskRunner.runOnUiThread(fragment.getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    inquiryButton.showIcon();
                                    // A paid bill comes back with amount "0": nothing to pay.
                                    if ("0".equals(bill.getAmount())) {
                                        AppUtils.showMessage(fragment.getActivity(), fragment.getString(R.string.biil_not_debt), Toast.LENGTH_LONG);
                                        return;
                                    }
                                    billIdView.setText(fragment.getString(R.string.billid) + ": " + bill.getBillId());
                                    payIdView.setText(fragment.getString(R.string.payid) + ": " + bill.getPayId());
                                    amountView.setText(fragment.getString(R.string.amount) + ": " + AppUtils.formatWithThousandsSeparator(bill.getAmount()));
                                    result.setVisibility(View.VISIBLE);
                                    payButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(fragment.getActivity(), payActivity);
                                            intent.putExtra("bill", bill);
                                            AppUtils.startActivitySafely(fragment.getActivity(), intent);
                                            fragment.getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                                        }
                                    });
                                }
                            });
                        } catch (final ServiceException e) {
                            AppUtils.logException(e);
                            TaskRunner.runOnUiThread(fragment.getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    inquiryButton.showIcon();
                                    AppUtils.showMessage(fragment.getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                }
                            });
                        }
                    }
                });
            }
        });
    }
}
