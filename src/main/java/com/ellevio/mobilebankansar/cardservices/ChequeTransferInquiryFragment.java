package com.ellevio.mobilebankansar.cardservices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

/**
 * Inquiry of where the transfer of a Sayyad cheque stands.
 */
public final class ChequeTransferInquiryFragment extends BaseFragment {
    private AnsarEditTextView sayyadChequeIdView;
    private AnsarButton inquiryButton;
    private AnsarTextView resultView;

    private void inquire(View v) {
        if (!inquiryButton.isEnabled() || !ChequeReceiverInquiryFragment.isValidId(this, sayyadChequeIdView)) {
            return;
        }
        final String sayyadId = sayyadChequeIdView.getText();
        inquiryButton.showLoadingKeepText();
        ChequeReceiverInquiryFragment.askBank(this, inquiryButton::showIcon, (bank, userId, token) -> bank.inquireChequeTransfer(userId, token, sayyadId),
                response -> resultView.setText(response.getResult() == null ? getString(R.string.sayyad_no_transfer) : response.getResult().toString()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sayyad_cheque_inquiry, container, false);

        clearActionItems();
        final ChequeTransferInquiryFragment mFragment = this;
        setBackHandler(() -> mFragment.showFragment(new ChequeMenuFragment(), getString(R.string.card_services_tab22)));

        sayyadChequeIdView = rootView.findViewById(R.id.sayyad_cheque_id);
        ChequeReceiverInquiryFragment.setUpIdView(this, sayyadChequeIdView);
        resultView = rootView.findViewById(R.id.result);

        inquiryButton = rootView.findViewById(R.id.button);
        inquiryButton.setText(getString(R.string.inquiry));
        inquiryButton.setOnClickListener(view -> mFragment.inquire(view));
        return rootView;
    }
}
