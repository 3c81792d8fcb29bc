/*
 * Collects a point count and a loan amount, checks them, and asks the bank service for a loan plan
 * that needs no deposit, then shows the plan's figures in a hidden result panel. The point count
 * also picks the percent sent with the request. The service call runs through TaskRunner.execute,
 * off the activity thread. Its result, or its ServiceException, is then handed back with
 * TaskRunner.runOnActivity before any view is touched. The submit button shows a loading state
 * from the moment a request starts until either outcome restores its icon.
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
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.model.RezvanWithoutDepositResponseBean;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;

/**
 * The view fields are bound once in onCreateView, and the click handler's background and
 * activity-thread callbacks read them later.
 */
public final class LoanPlanWithoutDepositFragment extends MainBaseFragment {
    private AnsarEditTextView pointInput, amountInput;
    private AnsarButton submitButton;
    private RelativeLayout resultLayout;
    private TextView loanTypeView, loanAmountView, loanPieceView, repaymentAmountView, returnMonthView, returnRateView, returnWageMonthView, returnOriginMonthView;
    private ScrollView resultScrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, as Fragment.onCreateView requires, because
        // the fragment manager adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_loanplan_rezvan_without_deposit, container, false);

        pointInput = (AnsarEditTextView) view.findViewById(R.id.point);
        amountInput = (AnsarEditTextView) view.findViewById(R.id.amount);
        submitButton = (AnsarButton) view.findViewById(R.id.button);
        resultLayout = (RelativeLayout) view.findViewById(R.id.result_rel);
        resultScrollView = (ScrollView) view.findViewById(R.id.scrollView);
        loanTypeView = (TextView) view.findViewById(R.id.loanType);
        loanAmountView = (TextView) view.findViewById(R.id.loanAmount);
        repaymentAmountView = (TextView) view.findViewById(R.id.repaymentAmount);
        loanPieceView = (TextView) view.findViewById(R.id.loanPiece);
        returnMonthView = (TextView) view.findViewById(R.id.return_month);
        returnRateView = (TextView) view.findViewById(R.id.return_rate);
        returnWageMonthView = (TextView) view.findViewById(R.id.return_wage_month);
        returnOriginMonthView = (TextView) view.findViewById(R.id.return_origin_month);

        // Every result value uses the color of the theme's black attribute, so the text follows
        // the active theme rather than a fixed color.
        loanTypeView.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
        loanAmountView.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
        repaymentAmountView.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
        loanPieceView.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
        returnMonthView.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
        returnRateView.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
        returnWageMonthView.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
        returnOriginMonthView.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));

        // The result panel stays hidden until a non-null plan has been received.
        resultLayout.setVisibility(View.GONE);

        pointInput.setIcon(R.drawable.date);
        pointInput.setHint(getString(R.string.rezvan_point));
        pointInput.setMax(2);
        // The prefilled 3 is the smallest point count the click handler accepts.
        pointInput.setText("3");
        pointInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        amountInput.setIcon(R.drawable.amount);
        amountInput.setHint(getString(R.string.rezvan_amount));
        // Amount text may contain formatting characters, so both the check and the request strip
        // them down to digits before use.
        amountInput.enableAmountInput();
        amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        amountInput.setHumanReadable(true);

        submitButton.setIcon(R.drawable.get_info);
        submitButton.setText(getString(R.string.get_info));

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while the button reports itself disabled.
                if (!submitButton.isEnabled())
                    return;

                final Long point;
                try {
                    // An empty or non-numeric entry makes parseLong throw, which the catch below
                    // turns into the same error as an out-of-range value. Only 3 to 30 inclusive
                    // pass, so 2 and 31 are both rejected.
                    point = Long.parseLong(pointInput.getText());
                    if (point > 30 || point < 3) {
                        pointInput.setError(getString(R.string.error_invalid_rezvanpoint));
                        return;
                    }
                } catch (Exception e) {
                    pointInput.setError(getString(R.string.error_invalid_rezvanpoint));
                    AppUtils.logException(e);
                    return;
                }

                // Empty input gets its own error message here, before parsing would fail with the
                // generic invalid-amount message.
                if (amountInput.getText().length() <= 0) {
                    amountInput.setError(getString(R.string.error_empty));
                    return;
                }

                try {
                    // Separators are removed before parsing, so a displayed 12,000,000 is read as
                    // 12000000. Values under 10000000 are refused, so 9999999 fails and 10000000
                    // passes. Digit strings too long for a long make parseLong throw, and that
                    // case lands in the catch.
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

                // Loading begins only after both checks pass. Each path below calls showIcon to
                // end it.
                submitButton.showLoadingKeepText();
                // percentage depends on the point: 3 -> 60, 4 -> 80, otherwise 100
                int percent = 100;
                // Tracing the comment above: a point of 10 matches no case, so percent stays 100.
                switch (point.intValue()) {
                    case 3:
                        percent = 60;
                        break;
                    case 4:
                        percent = 80;
                        break;
                }

                // The anonymous task can only capture a final local, and percent is reassigned in
                // the switch.
                final int percentFinal = percent;

                TaskRunner.execute(new BackgroundTask() {
                    @Override
                    public void run() {
                        try {
                            // The amount goes out as digits only, cut from the raw field text with
                            // a regex, together with the percent, the fixed value 2 and the point
                            // count.
                            final RezvanWithoutDepositResponseBean bean = BankService.getService(getActivity()).getRezvanWithoutDeposit(
                                    amountInput.getText().replaceAll("[^\\d]", ""),
                                    percentFinal,
                                    2,
                                    point.intValue());

                            // View updates must run on the activity thread, so the result is
                            // handed back through TaskRunner.
                            TaskRunner.runOnActivity(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    submitButton.showIcon();
                                    // A null plan leaves the result panel hidden and shows a
                                    // no-loan message instead.
                                    if (bean == null) {
                                        AppUtils.showMessageRes(getActivity(), R.string.error_no_rezvan_loan, Toast.LENGTH_LONG);
                                    } else {
                                        // Queued on the scroll view so that it runs after this
                                        // runnable has made the result panel visible, which lets
                                        // the scroll reach the newly shown content.
                                        resultScrollView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                resultScrollView.fullScroll(View.FOCUS_DOWN);
                                            }
                                        });
                                        resultLayout.setVisibility(View.VISIBLE);
                                        // The loan type is a fixed label and is not taken from the
                                        // response.
                                        loanTypeView.setText("قرض الحسنه");
                                        loanAmountView.setText(AppUtils.formatWithThousandsSeparator(bean.getLoanAmount()) + " " + getString(R.string.rial));
                                        loanPieceView.setText(AppUtils.formatWithThousandsSeparator(bean.getPremiumAmount()) + " " + getString(R.string.rial));
                                        repaymentAmountView.setText(AppUtils.formatWithThousandsSeparator(bean.getRepaymentAmount()) + " " + getString(R.string.rial));
                                        // The three month figures are derived from each other.
                                        // With a repayment period of 36 and 6 wage amounts, the
                                        // views show 36, 6 and 36 − 6 = 30, each followed by a
                                        // fixed unit suffix.
                                        returnOriginMonthView.setText(bean.getRepaymentPeriod() + " ماه");
                                        returnWageMonthView.setText(bean.getWageAmounts().size() + " ماه");
                                        returnMonthView.setText((bean.getRepaymentPeriod() - bean.getWageAmounts().size()) + " ماه");
                                        // The output rate is shown as returned, with only a
                                        // percent sign appended.
                                        returnRateView.setText(bean.getOutputRate() + "%");
                                    }
                                }
                            });
                        } catch (final ServiceException serviceException) {
                            TaskRunner.runOnActivity(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.logException(serviceException);
                                    AppUtils.showMessage(getActivity(), serviceException.getMessage(), Toast.LENGTH_LONG);
                                    submitButton.showIcon();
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
