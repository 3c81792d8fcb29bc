/*
 * Asks the bank service whether a bill payment went through, given a bill id and a reference id,
 * and shows the result in a dialog. onCreateView sets up the two fields and the button. A tap
 * checks both fields, switches the button to its loading state and sends the inquiry on a
 * background thread. The outcome, either the result dialog or the service's error message, is then
 * shown on the UI thread, and the button icon is restored.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.CardServicePaymentInquiry;
import com.ellevio.mobilebankansar.model.CardServicePaymentInquiryBean;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.utils.PersianDate;
import com.ellevio.mobilebankansar.widget.AnsarBillFavoriteEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.AnsarFavoriteEditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CardServiceInquiryFragment extends BaseFragment {
    /**
     * Bill-id field of the favorites kind; its text is read with getValue, while the reference
     * field is read with getText.
     */
    private AnsarBillFavoriteEditTextView billIdField;
    private AnsarEditTextView refIdField;
    private AnsarButton inquiryButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_service_inquiry_toll_bill, container, false);
        billIdField = view.findViewById(R.id.billid);
        refIdField = view.findViewById(R.id.refid);
        inquiryButton = view.findViewById(R.id.button);

        billIdField.setIcon(R.drawable.billid);
        billIdField.setHint(getString(R.string.billid));
        billIdField.setInputType(InputType.TYPE_CLASS_NUMBER);
        billIdField.setMax(13);
        billIdField.setType(AnsarFavoriteEditText.TYPE_BILL);

        refIdField.setIcon(R.drawable.billid);
        refIdField.setHint(getString(R.string.referenceid));
        refIdField.setInputType(InputType.TYPE_CLASS_NUMBER);

        inquiryButton.setIcon(R.drawable.card);
        inquiryButton.setText(getString(R.string.inquiry));
        inquiryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Taps do nothing while the button is disabled.
                if (!inquiryButton.isEnabled()) return;

                // Each field is only checked for being empty. The first empty field gets the
                // error, and no request is sent.
                if (billIdField.getValue().length() == 0) {
                    billIdField.setError(getString(R.string.error_billId));
                    return;
                }

                if (refIdField.getText().length() == 0) {
                    refIdField.setError(getString(R.string.error_refId));
                    return;
                }

                // The button keeps its loading state until one of the result paths calls showIcon.
                inquiryButton.showLoadingKeepText();

                TaskRunner.runInBackground(new BackgroundTask() {
                    @Override
                    public void run() {
                        // The field values are read on the background thread, when the request is
                        // built.
                        final CardServicePaymentInquiry inquiry = new CardServicePaymentInquiry(
                                billIdField.getValue(),
                                refIdField.getText()
                        );
                        try {
                            // Throws ServiceException on failure, which the catch below handles.
                            final CardServicePaymentInquiryBean inquiryResult = BankService.getInstance(getActivity())
                                    .inquireCardServicePayment(inquiry);

                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.dismissDialog(getActivity());
                                    inquiryButton.showIcon();

                                    Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_toll_payment_inquiry, false);
                                    AnsarTextView from = dialog.findViewById(R.id.fromTextView);
                                    AnsarTextView to = dialog.findViewById(R.id.toTextView);
                                    AnsarTextView status = dialog.findViewById(R.id.vaziatTextView);
                                    AnsarButton submit = dialog.findViewById(R.id.submitButton);
                                    // transactionDate is a millisecond timestamp string. It is
                                    // formatted as ISO text, parsed back with the matching pattern
                                    // and turned into a Persian date and time. If parsing fails,
                                    // the stack trace is printed and the from field stays empty.
                                    String timeStamp = AppUtils.formatTimestampIso(
                                            Long.parseLong(inquiryResult.getTransactionDate())
                                    );
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                                    try {
                                        Date date = sdf.parse(timeStamp);
                                        Calendar calendar = Calendar.getInstance();
                                        calendar.setTime(date);
                                        PersianDate persianDate = new PersianDate(calendar);
                                        from.setText(persianDate.toDateString() + " - " + persianDate.getTimeString(calendar));
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    // The amount gets thousands separators, followed by the rial
                                    // label.
                                    to.setText(AppUtils.formatWithThousandsSeparator(inquiryResult.getAmount()) + " " + getString(R.string.rial));

                                    // isSuccess picks between the paid and not-paid status
                                    // strings.
                                    status.setText(inquiryResult.isSuccess() ? getString(R.string.success_payment) : getString(R.string.not_payment));

                                    submit.setText(getString(R.string.ok));

                                    submit.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // OK closes the dialog through AppUtils and resets the
                                            // button icon again.
                                            AppUtils.dismissDialog(getActivity());
                                            inquiryButton.showIcon();
                                        }
                                    });
                                }
                            });
                        } catch (final ServiceException e) {
                            // On a service error the exception is logged, the button icon is
                            // restored and the error message is shown as a long toast.
                            AppUtils.logException(e);
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    inquiryButton.showIcon();
                                    AppUtils.showMessage(
                                            getActivity(),
                                            e.getMessage(), Toast.LENGTH_LONG);
                                }
                            });
                        }
                    }
                });
            }
        });

        showToolbar();

        return view;
    }
}
