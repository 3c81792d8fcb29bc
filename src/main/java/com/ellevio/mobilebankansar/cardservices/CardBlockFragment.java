/*
 * Blocks the card held by the host CardDetailTabActivity after the user confirms in a dialog.
 * Confirming calls BankService.blockCard in a background task. On success it marks the card
 * "blocked" on the UI thread, saves it through the card DAO, dismisses the dialog and finishes the
 * activity. A ServiceException instead shows its message, logs it and restores the button, leaving
 * the stored card unchanged.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.activity.CardDetailTabActivity;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.room.CardRoom;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

public final class CardBlockFragment extends MainBaseFragment {
    private AnsarButton blockButton;
    private AnsarTextView cardNumberView;
    private CardRoom card;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_card_block, container, false);

        cardNumberView = (AnsarTextView) v.findViewById(R.id.card_number);
        cardNumberView = (AnsarTextView) v.findViewById(R.id.card_number);
        blockButton = (AnsarButton) v.findViewById(R.id.button);

        // The cast requires the fragment to be hosted by a CardDetailTabActivity; the same card
        // object is later mutated and saved.
        card = ((CardDetailTabActivity) getActivity()).getCard();
        cardNumberView.setText(card.getPan());
        cardNumberView.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
        blockButton.setIcon(R.drawable.confirm);
        blockButton.setText(getString(R.string.block_card_title));
        blockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while the button is disabled.
                if (!blockButton.isEnabled()) {
                    return;
                }

                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);

                AnsarTextView deleteTitle = (AnsarTextView) dialog.findViewById(R.id.delete_title);
                deleteTitle.setText(getString(R.string.block_card_title));

                AnsarTextView deleteDesc = (AnsarTextView) dialog.findViewById(R.id.delete_desc);
                // The description embeds the card's PAN between line breaks so the user sees which
                // card will be blocked.
                deleteDesc.setText("آیا میخواهید کارت \n" + card.getPan() + "\nمسدود گردد؟");

                AnsarTextView yesView = (AnsarTextView) dialog.findViewById(R.id.yes);
                yesView.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.green2));
                AnsarTextView noView = (AnsarTextView) dialog.findViewById(R.id.no);

                yesView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button shows a loading state while keeping its label; showIcon
                        // restores it in both the success and the failure path.
                        blockButton.showLoadingKeepText();

                        TaskRunner.runInBackground(new BackgroundTask() {
                            @Override
                            public void run() {
                                try {
                                    BankService.getInstance(getActivity()).blockCard(card);

                                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            // The status is changed and persisted only after
                                            // blockCard returns without throwing, so a failed
                                            // request leaves the database record as it was.
                                            card.setStatus("blocked");
                                            blockButton.showIcon();
                                            HamrahBankAnsarApplication.getInstance().getDatabase().cardDao().update(card);
                                            AppUtils.dismissDialog(getActivity());
                                            getActivity().finish();
                                            AppUtils.showMessageRes(getActivity(), R.string.success_card_block, Toast.LENGTH_SHORT);
                                        }
                                    });
                                } catch (final ServiceException exception) {
                                    // Only ServiceException is caught; the message is shown to the
                                    // user and also logged.
                                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            AppUtils.showMessage(getActivity(), exception.getMessage(), Toast.LENGTH_LONG);
                                            AppUtils.logException(exception);

                                            blockButton.showIcon();
                                        }
                                    });
                                }
                            }
                        });
                    }
                });
                // Declining only dismisses the dialog; the card and the button are untouched.
                noView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.dismissDialog(getActivity());
                    }
                });
            }
        });

        return v;
    }
}
