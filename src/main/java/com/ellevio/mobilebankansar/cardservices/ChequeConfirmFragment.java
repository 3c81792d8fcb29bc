package com.ellevio.mobilebankansar.cardservices;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.StringAdapter;
import com.ellevio.mobilebankansar.model.SayyadCheque;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;

import java.util.ArrayList;

/**
 * The receiver of a Sayyad cheque picks it by id and chooses to accept or reject it; the bank's
 * details of the cheque go with the choice to the accept/reject preview.
 */
public final class ChequeConfirmFragment extends BaseFragment {
    private AnsarEditTextView sayyadChequeIdView;
    private AnsarSpinnerView acceptRejectView;
    private AnsarEditTextView descriptionView;
    private AnsarButton previewButton;

    private void openPreview(SayyadCheque cheque, String sayyadId, int acceptOrReject, String description) {
        ChequeAcceptOrRejectFragment fragment = new ChequeAcceptOrRejectFragment();
        Bundle bundle = new Bundle();
        bundle.putString("SayyadId", sayyadId);
        bundle.putString("Amount", AppUtils.formatWithThousandsSeparator(cheque.getAmount()));
        bundle.putString("Date", cheque.getDueDate() == null ? "" : cheque.getDueDate().getDate());
        bundle.putString("Description", cheque.getDescription());
        bundle.putString("Description2", description);
        // 0 is accept, as ChequeAcceptOrRejectFragment reads it.
        bundle.putInt("AcceptOrReject", acceptOrReject);
        bundle.putParcelableArrayList("List", (ArrayList<? extends Parcelable>) ChequeReceiverInquiryFragment.holdersOf(cheque));
        ChequeReceiverInquiryFragment.putChequeDetails(bundle, cheque);
        fragment.setArguments(bundle);
        showFragment(fragment, getString(R.string.sayyad_cheque_accept_or_reject));
    }

    private void inquire(View v) {
        if (!previewButton.isEnabled() || !ChequeReceiverInquiryFragment.isValidId(this, sayyadChequeIdView)) {
            return;
        }
        final String sayyadId = sayyadChequeIdView.getText();
        final String description = descriptionView.getText();
        final int acceptOrReject = acceptRejectView.getSelectedItemPosition();
        previewButton.showLoadingKeepText();
        ChequeReceiverInquiryFragment.askBank(this, previewButton::showIcon, (bank, userId, token) -> bank.inquireSayyadCheque(userId, token, sayyadId),
                cheque -> openPreview(cheque, sayyadId, acceptOrReject, description));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sayyad_cheque_inquiry, container, false);

        clearActionItems();
        final ChequeConfirmFragment mFragment = this;
        setBackHandler(() -> mFragment.showFragment(new ChequeMenuFragment(), getString(R.string.card_services_tab22)));

        sayyadChequeIdView = rootView.findViewById(R.id.sayyad_cheque_id);
        ChequeReceiverInquiryFragment.setUpIdView(this, sayyadChequeIdView);

        acceptRejectView = rootView.findViewById(R.id.accept_reject);
        acceptRejectView.setVisibility(View.VISIBLE);
        acceptRejectView.setIcon(R.drawable.pfm_type);
        acceptRejectView.setTextVisible(false);
        ArrayList<String> choices = new ArrayList<>();
        choices.add(getString(R.string.accept));
        choices.add(getString(R.string.reject));
        acceptRejectView.setAdapter(new StringAdapter(getActivity(), R.layout.row_spinner, choices));

        descriptionView = rootView.findViewById(R.id.description);
        descriptionView.setVisibility(View.VISIBLE);
        descriptionView.setIcon(R.drawable.letter);
        descriptionView.setHint(getString(R.string.comment2));
        descriptionView.setMax(150);

        previewButton = rootView.findViewById(R.id.button);
        previewButton.setText(getString(R.string.preview_show));
        previewButton.setOnClickListener(view -> mFragment.inquire(view));
        return rootView;
    }
}
