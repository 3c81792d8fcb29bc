package com.ellevio.mobilebankansar.cardservices;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.SayyadChequeHolderAdapter;
import com.ellevio.mobilebankansar.adapter.StringAdapter;
import com.ellevio.mobilebankansar.callback.DeleteListener;
import com.ellevio.mobilebankansar.model.SayyadCheque;
import com.ellevio.mobilebankansar.model.SayyadChequeHolder;
import com.ellevio.mobilebankansar.model.SayyadPersonalityType;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarShabaFavoriteEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Form for transferring a Sayyad cheque the user holds: its id, a note, the destination Sheba and
 * the new receivers. The bank's details of the cheque go with them to the transfer preview.
 */
public final class ChequeTransferFragment extends BaseFragment {
    private AnsarEditTextView sayyadChequeIdView;
    private AnsarEditTextView descriptionView;
    private AnsarShabaFavoriteEditTextView shabaView;
    private AnsarButton previewButton;
    private SayyadChequeHolderAdapter receiverAdapter;
    List<SayyadChequeHolder> receivers = new ArrayList<>();

    /**
     * Collects one receiver: name, national code (real person) or legal id, and the optional
     * citizens id.
     */
    private void showAddReceiverDialog() {
        Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_add_sayyad_cheque_receiver, true);
        ((AnsarTextView) dialog.findViewById(R.id.cleardataTitle)).setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
        final AnsarEditTextView name = dialog.findViewById(R.id.name);
        final AnsarEditTextView idCard = dialog.findViewById(R.id.id);
        final AnsarSpinnerView realLegal = dialog.findViewById(R.id.real_legal);
        final AnsarEditTextView citizensId = dialog.findViewById(R.id.citizens_id);
        name.setHint(getString(R.string.costumer_name));
        name.setIcon(R.drawable.pfm_name);
        name.setMax(50);
        idCard.setIcon(R.drawable.cheque_number);
        idCard.setHint(getString(R.string.national_code));
        idCard.setInputType(InputType.TYPE_CLASS_NUMBER);
        idCard.setMax(12);
        citizensId.setHint(getString(R.string.citizens_id));
        citizensId.setIcon(R.drawable.cheque_number);
        citizensId.setMax(12);
        citizensId.setInputType(InputType.TYPE_CLASS_NUMBER);
        realLegal.setIcon(R.drawable.pfm_type);
        realLegal.setTextVisible(false);
        ArrayList<String> subjects = new ArrayList<>();
        subjects.add(SayyadPersonalityType.ACTUAL.toString());
        subjects.add(SayyadPersonalityType.LEGAL.toString());
        realLegal.setAdapter(new StringAdapter(getActivity(), R.layout.row_spinner, subjects));

        AnsarButton confirm = dialog.findViewById(R.id.confirm);
        confirm.setIcon(R.drawable.confirm);
        confirm.setText(getString(R.string.confirm));
        confirm.setOnClickListener(v -> {
            // Position 0 is a real person, whose id is a national code.
            SayyadPersonalityType type = realLegal.getSelectedItemPosition() == 0 ? SayyadPersonalityType.ACTUAL : SayyadPersonalityType.LEGAL;
            if (name.getText().length() <= 0) {
                name.setError(getString(R.string.error_empty));
                return;
            }
            if (idCard.getText().length() <= 0) {
                idCard.setError(getString(R.string.error_empty));
                return;
            }
            if (type == SayyadPersonalityType.ACTUAL && !AppUtils.isValidNationalCode(idCard.getText())) {
                idCard.setError(getString(R.string.error_national_code));
                return;
            }
            receiverAdapter.getHolders().add(new SayyadChequeHolder(name.getText(), idCard.getText(), type, citizensId.getText()));
            receiverAdapter.notifyDataSetChanged();
            dialog.dismiss();
        });
    }

    private void openPreview(SayyadCheque cheque, String sayyadId, String description, String sheba) {
        SayyadChequeTransferPreviewFragment fragment = new SayyadChequeTransferPreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("sayad_id", sayyadId);
        bundle.putString("amount", cheque.getAmount());
        bundle.putString("date", cheque.getDueDate() == null ? "" : cheque.getDueDate().getDate());
        bundle.putString("description", cheque.getDescription());
        bundle.putString("transfer_description", description);
        bundle.putString("sheba", sheba);
        bundle.putParcelableArrayList("holder_list", (ArrayList<? extends Parcelable>) ChequeReceiverInquiryFragment.holdersOf(cheque));
        bundle.putParcelableArrayList("receivers_list", new ArrayList<>(receiverAdapter.getHolders()));
        ChequeReceiverInquiryFragment.putChequeDetails(bundle, cheque);
        fragment.setArguments(bundle);
        showFragment(fragment, getString(R.string.cheque_transfer));
    }

    private void inquire(View v) {
        if (!previewButton.isEnabled() || !ChequeReceiverInquiryFragment.isValidId(this, sayyadChequeIdView)) {
            return;
        }
        if (receiverAdapter.getHolders().size() <= 0) {
            AppUtils.showMessage(getActivity(), getString(R.string.error_empty_destination_list), Toast.LENGTH_LONG);
            return;
        }
        final String sayyadId = sayyadChequeIdView.getText();
        final String description = descriptionView.getText();
        final String sheba = shabaView.getValue();
        previewButton.showLoadingKeepText();
        ChequeReceiverInquiryFragment.askBank(this, previewButton::showText, (bank, userId, token) -> bank.inquireSayyadCheque(userId, token, sayyadId),
                cheque -> openPreview(cheque, sayyadId, description, sheba));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_card_sayyad_chaque_record, container, false);

        clearActionItems();
        final ChequeTransferFragment mFragment = this;
        setBackHandler(() -> mFragment.showFragment(new ChequeMenuFragment(), getString(R.string.card_services_tab22)));

        sayyadChequeIdView = rootView.findViewById(R.id.sayyad_cheque_id);
        ChequeReceiverInquiryFragment.setUpIdView(this, sayyadChequeIdView);
        // The amount and due date are the cheque's own; the bank gives them.
        rootView.findViewById(R.id.amount).setVisibility(View.GONE);
        rootView.findViewById(R.id.deadline).setVisibility(View.GONE);

        descriptionView = rootView.findViewById(R.id.description);
        descriptionView.setIcon(R.drawable.letter);
        descriptionView.setHint(getString(R.string.comment2));
        descriptionView.setMax(150);

        shabaView = rootView.findViewById(R.id.shaba);
        shabaView.setIcon(R.drawable.deposit_detail_shaba);
        shabaView.setText(getString(R.string.dest_shaba));

        receiverAdapter = new SayyadChequeHolderAdapter(getContext(), R.layout.row_sayad_cheque_holder, receivers, true, new DeleteListener() {
            @Override
            public void onDelete(int index) {
                receiverAdapter.getHolders().remove(index);
                receiverAdapter.notifyDataSetChanged();
            }
        });
        RecyclerView receiverList = rootView.findViewById(R.id.listview);
        receiverList.setLayoutManager(new LinearLayoutManager(getActivity()));
        receiverList.setAdapter(receiverAdapter);

        AnsarButton addButton = rootView.findViewById(R.id.add_new_receiver);
        addButton.setText(getString(R.string.add_new_receiver));
        addButton.setIcon(R.drawable.ic_add);
        addButton.setOnClickListener(v -> mFragment.showAddReceiverDialog());

        previewButton = rootView.findViewById(R.id.preview);
        previewButton.setText(getString(R.string.preview_show));
        previewButton.setOnClickListener(view -> mFragment.inquire(view));
        return rootView;
    }
}
