/*
 * Collects a period and an amount for a loan plan, validates both, and asks the bank service for a
 * loan calculation. Validation runs on the UI thread in the click handler; when it passes, the
 * button shows a loading state, a repayment rate is picked from the period, and the request runs
 * in a background task. The response is passed back to the UI thread, where it either fills the
 * hidden result panel and scrolls down to it or shows a message. Both the success path and the
 * ServiceException path restore the button's icon.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.RezvanWithoutDepositBean;
import com.ellevio.mobilebankansar.model.RezvanWithoutDepositResponseBean;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;

public final class RezvanWithoutDepositFragment extends BaseFragment {

    private AnsarEditTextView pointInput, amountInput;
    private AnsarButton submitButton;
    private RelativeLayout resultLayout;
    private TextView loanTypeView, loanAmountView, repaymentAmountView, loanPieceView, returnMonthView, returnRateView, returnWageMonthView, returnOriginMonthView;
    private ScrollView scrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_loanplan_rezvan_without_deposit, container, false);

        pointInput = (AnsarEditTextView) v.findViewById(R.id.point);
        amountInput = (AnsarEditTextView) v.findViewById(R.id.amount);
        submitButton = (AnsarButton) v.findViewById(R.id.button);
        resultLayout = (RelativeLayout) v.findViewById(R.id.result_rel);
        scrollView = (ScrollView) v.findViewById(R.id.scrollView);
        loanTypeView = (TextView) v.findViewById(R.id.loanType);
        loanAmountView = (TextView) v.findViewById(R.id.loanAmount);
        repaymentAmountView = (TextView) v.findViewById(R.id.repaymentAmount);
        loanPieceView = (TextView) v.findViewById(R.id.loanPiece);
        returnMonthView = (TextView) v.findViewById(R.id.return_month);
        returnRateView = (TextView) v.findViewById(R.id.return_rate);
        returnWageMonthView = (TextView) v.findViewById(R.id.return_wage_month);
        returnOriginMonthView = (TextView) v.findViewById(R.id.return_origin_month);
        // Each result view gets the colour that AppUtils resolves from the theme's black attribute
        // for this context.
        loanTypeView.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
        loanAmountView.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
        repaymentAmountView.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
        loanPieceView.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
        returnMonthView.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
        returnRateView.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
        returnWageMonthView.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
        returnOriginMonthView.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));

        // Results stay hidden until a non-null response arrives.
        resultLayout.setVisibility(View.GONE);

        pointInput.setIcon(R.drawable.date);
        pointInput.setHint(getString(R.string.rezvan_point));
        pointInput.setMax(2);
        // The preset "3" is the smallest period the submit check accepts.
        pointInput.setText("3");
        pointInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        amountInput.setIcon(R.drawable.amount);
        amountInput.setHint(getString(R.string.rezvan_amount));
        amountInput.enableAmountInput();
        amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        amountInput.setHumanReadable(true);
        submitButton.setIcon(R.drawable.get_info);
        submitButton.setText(getString(R.string.get_info));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks that arrive while the button is disabled are dropped before any
                // validation.
                if (!submitButton.isEnabled()) {
                    return;
                }

                Long period;
                try {
                    // The period must parse as a long from 3 to 30 inclusive: "2" and "31" are
                    // rejected, "30" passes. Empty or non-numeric text throws
                    // NumberFormatException, which ends in the same error.
                    period = Long.parseLong(pointInput.getText());
                    if (period > 30 || period < 3) {
                        pointInput.setError(getString(R.string.error_invalid_rezvanpoint));
                        return;
                    }
                } catch (Exception e) {
                    pointInput.setError(getString(R.string.error_invalid_rezvanpoint));
                    AppUtils.logException(e);
                    return;
                }

                // Empty input is checked separately so it gets the generic empty error instead of
                // the invalid-amount one.
                if (amountInput.getText().length() <= 0) {
                    amountInput.setError(getString(R.string.error_empty));
                    return;
                }

                try {
                    // Separators are removed before parsing, so "10,000,000" becomes 10000000 and
                    // passes, while "9,999,999" is rejected; digits beyond the long range throw
                    // and show the invalid-amount error.
                    Long amount = Long.parseLong(AppUtils.extractDigits(amountInput.getText()));
                    if (amount < 10000000) {
                        amountInput.setError(getString(R.string.error_invalid_rezvanamount));
                        return;
                    }
                } catch (Exception e) {
                    amountInput.setError(getString(R.string.error_invalid_rezvanamount));
                    AppUtils.logException(e);
                    return;
                }

                // Loading starts only after every check has passed; each later path calls showIcon
                // to end it.
                submitButton.showLoadingKeepText();
                final int rate;
                // Period 3 gives rate 60 and period 4 gives 80; every other accepted period, 5 to
                // 30, gives 100. For example, 12 gives 100.
                switch (period.intValue()) {
                    case 3:
                        rate = 60;
                        break;
                    case 4:
                        rate = 80;
                        break;
                    default:
                        rate = 100;
                        break;
                }
                TaskRunner.runInBackground(new BackgroundTask() {
                    @Override
                    public void run() {
                        // The amount text is read again and reduced to digits inside the task, so
                        // the request uses the field's contents when the task runs.
                        final RezvanWithoutDepositBean requestBean = new RezvanWithoutDepositBean(amountInput.getText().replaceAll("[^\\d]", ""), period.intValue(), rate, 2);
                        try {
                            // The service call runs on the background thread; view updates are
                            // posted back with runOnUiThread because views may be touched only
                            // from the UI thread.
                            final RezvanWithoutDepositResponseBean bean = BankService.getInstance(getActivity()).getRezvanWithoutDepositLoan(requestBean);
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    submitButton.showIcon();
                                    // A null response means no loan was returned, so only a
                                    // message is shown and the result panel stays as it was.
                                    if (bean == null) {
                                        AppUtils.showMessageRes(getActivity(), R.string.error_no_rezvan_loan, Toast.LENGTH_LONG);
                                    } else {
                                        // The scroll is posted so it runs after the panel becomes
                                        // visible and is laid out; an immediate fullScroll would
                                        // measure the content without the results.
                                        scrollView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                scrollView.fullScroll(View.FOCUS_DOWN);
                                            }
                                        });
                                        resultLayout.setVisibility(View.VISIBLE);

                                        loanTypeView.setText("\u0642\u0631\u0636 \u0627\u0644\u062d\u0633\u0646\u0647");
                                        // Amounts are shown with thousands separators followed by
                                        // the rial label.
                                        loanAmountView.setText(AppUtils.formatWithThousandsSeparator(bean.getLoanAmount()) + " " + getString(R.string.rial));
                                        loanPieceView.setText(AppUtils.formatWithThousandsSeparator(bean.getPremiumAmount()) + " " + getString(R.string.rial));
                                        repaymentAmountView.setText(AppUtils.formatWithThousandsSeparator(bean.getRepaymentAmount()) + " " + getString(R.string.rial));
                                        // The three month counts relate as follows: with a
                                        // repayment period of 12 and 3 wage amounts, the views
                                        // show 12, 3 and 12 − 3 = 9.
                                        returnOriginMonthView.setText(bean.getRepaymentPeriod() + " \u0645\u0627\u0647");
                                        returnWageMonthView.setText(bean.getWageAmounts().size() + " \u0645\u0627\u0647");
                                        returnMonthView.setText((bean.getRepaymentPeriod() - bean.getWageAmounts().size()) + " \u0645\u0627\u0647");
                                        returnRateView.setText(bean.getOutputRate() + "%");
                                    }
                                }
                            });
                        } catch (final ServiceException e) {
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.logException(e);
                                    AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                    submitButton.showIcon();
                                }
                            });
                        }
                    }
                });
            }
        });

        return v;
    }
}
