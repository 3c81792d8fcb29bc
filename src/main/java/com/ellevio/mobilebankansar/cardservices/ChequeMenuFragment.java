/*
 * Acts as the menu of the Sayyad cheque screen. It sets up five buttons, each of which replaces
 * the current fragment with one cheque operation under its own title. It also shows customer
 * details published by CardServicesSayyadChequeActivity. The screen title is set shortly after
 * creation, and pressing back closes the whole activity.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.activity.CardServicesSayyadChequeActivity;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

public final class ChequeMenuFragment extends BaseFragment {
    private AnsarTextView customerNameView;
    private AnsarTextView customerNumberView;
    private AnsarTextView nationalCodeView;

    /**
     * Back from the menu finishes the host activity instead of showing another fragment.
     */
    private void exitScreen() {
        getActivity().finish();
    }

    private void openReceiverInquiry(View v) {
        showFragment(new ChequeReceiverInquiryFragment(), getString(R.string.cheque_receiver_inquiry));
    }

    /**
     * Fills the customer number and national code from public fields of the host activity whenever
     * the observed customer info emits.
     */
    private void showCustomerInfo(CardServicesSayyadChequeActivity act, Boolean state) {
        customerNumberView.setText(act.customerNumber);
        nationalCodeView.setText(act.nationalCode);
    }

    /**
     * Posts the title change to a Handler on the calling thread, to run 100 ms later instead of
     * immediately; the fragment reference is captured so the delayed lambda can call back into it.
     */
    private void showTabDelayed(final String title) {
        final ChequeMenuFragment mFragment = this;
        new android.os.Handler().postDelayed(() -> mFragment.openTabByTitle(title), 100);
    }

    private void openTransferInquiry(View v) {
        showFragment(new ChequeTransferInquiryFragment(), getString(R.string.cheque_transfer_inquiry));
    }

    private void openTabByTitle(String title) {
        setScreenTitle(title);
    }

    private void openConfirm(View v) {
        showFragment(new ChequeConfirmFragment(), getString(R.string.cheque_confirm));
    }

    private void openTransfer(View v) {
        showFragment(new ChequeTransferFragment(), getString(R.string.cheque_transfer));
    }

    private void openRecord(View v) {
        showFragment(new ChequeRecordFragment(), getString(R.string.cheque_record));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_card_sayyad_chaque, container, false);

        showTabDelayed(getString(R.string.card_services_tab22));

        clearActionItems();
        final ChequeMenuFragment mFragment = this;
        // Back is routed to exitScreen, so this screen never navigates to a previous fragment.
        setBackHandler(() -> mFragment.exitScreen());

        // The cast requires the host to be CardServicesSayyadChequeActivity, and any other host
        // throws ClassCastException; customerInfo is observed with this fragment as lifecycle
        // owner and calls showCustomerInfo on each value.
        CardServicesSayyadChequeActivity act = (CardServicesSayyadChequeActivity) getActivity();
        //noinspection ConstantConditions
        act.customerInfo.observe(this, showInfo -> mFragment.showCustomerInfo(act, showInfo));

        // Every button follows the same steps: set its label, hide the icon and progress so only
        // text shows, and route the click to a method that opens the matching fragment.
        final AnsarButton btnRecord = rootView.findViewById(R.id.cheque_record);
        btnRecord.setText(getString(R.string.cheque_record));
        btnRecord.hideIconAndProgress();
        btnRecord.setOnClickListener(view -> mFragment.openRecord(view));

        final AnsarButton btnTransfer = rootView.findViewById(R.id.cheque_transfer);
        btnTransfer.setText(getString(R.string.cheque_transfer));
        btnTransfer.hideIconAndProgress();
        btnTransfer.setOnClickListener(view -> mFragment.openTransfer(view));

        final AnsarButton btnConfirm = rootView.findViewById(R.id.cheque_confirm);
        btnConfirm.setText(getString(R.string.cheque_confirm));
        btnConfirm.hideIconAndProgress();
        btnConfirm.setOnClickListener(view -> mFragment.openConfirm(view));

        final AnsarButton transferInquiryBtn = rootView.findViewById(R.id.cheque_transfer_inquiry);
        transferInquiryBtn.setText(getString(R.string.cheque_transfer_inquiry));
        transferInquiryBtn.hideIconAndProgress();
        transferInquiryBtn.setOnClickListener(view -> mFragment.openTransferInquiry(view));

        final AnsarButton receiverInquiryBtn = rootView.findViewById(R.id.cheque_receiver_inquiry);
        receiverInquiryBtn.setText(getString(R.string.cheque_receiver_inquiry));
        receiverInquiryBtn.hideIconAndProgress();
        receiverInquiryBtn.setOnClickListener(view -> mFragment.openReceiverInquiry(view));

        customerNameView = rootView.findViewById(R.id.customer_name);
        customerNumberView = rootView.findViewById(R.id.customer_number);
        nationalCodeView = rootView.findViewById(R.id.national_code);

        return rootView;
    }
}
