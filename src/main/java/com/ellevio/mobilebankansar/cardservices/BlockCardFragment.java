/*
 * Collects a card number, CVV2, expiry date and PIN, checks them, asks for confirmation, then
 * blocks the card through BankService on a background task and reports the outcome on the UI
 * thread. The card number comes from the favorites-backed spinner or from a camera scan. Camera
 * permission goes through CameraPermissionHelper, and the scan result arrives in onActivityResult.
 * After a successful block, promptSaveCard offers to store the card as a card-service favorite
 * unless it is already saved.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.ellevio.creditcardscanner.CardScanner;
import com.ellevio.creditcardscanner.ScanResult;
import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.CardServiceBlockCardBean;
import com.ellevio.mobilebankansar.model.room.FavoriteRoom;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarCardFavoriteEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.AnsarFavoriteEditText;

public final class BlockCardFragment extends BaseFragment {

    private AnsarCardFavoriteEditTextView cardSpinner;
    private AnsarEditTextView pinInput;
    private AnsarEditTextView cvv2Input;
    private AnsarEditTextView expDateInput;
    private AnsarButton confirmButton;

    /**
     * The early return skips the dialog when the database already holds a card-service entry for
     * this number, so duplicates are never offered. The query runs on the calling thread, which is
     * the UI thread in the success path.
     */
    private void promptSaveCard(String card) {
        if (HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().selectCardServiceCardsByNumber(card).size() > 0) return;

        Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);
        ((AnsarTextView) dialog.findViewById(R.id.delete_title)).setText(getString(R.string.save_card));
        ((AnsarTextView) dialog.findViewById(R.id.delete_desc)).setText(getString(R.string.save_card_desc));
        AnsarTextView yes = (AnsarTextView) dialog.findViewById(R.id.yes);
        yes.setTextColor(AppUtils.getThemeAttrValue(getContext(),R.attr.green2));
        AnsarTextView no = (AnsarTextView) dialog.findViewById(R.id.no);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The card is stored with empty values for the other two fields and with the
                // CARDSERVICE_CARD type name, matching the type the spinner is set to.
                FavoriteRoom favoriteRoom = new FavoriteRoom(card, "", "", FavoriteRoom.Type.CARDSERVICE_CARD.name());
                favoriteRoom.setSrc(true);
                HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao()
                        .insert(favoriteRoom);
                cardSpinner.setType(AnsarFavoriteEditText.TYPE_CARD_SERVICE_CARD);
                AppUtils.dismissDialog(getActivity());
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.dismissDialog(getActivity());
            }
        });
    }

    private void fillCardNumberDelayed(final String card_number) {
        // A Handler created here posts to the current thread's looper, so the title is set 100 ms
        // later, after onCreateView has returned. In onCreateView the argument is a title string,
        // not a card number.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setScreenTitle(card_number);
            }
        }, 100);
    }

    public void startCardScan() {
        Intent intent = CardScanner.createScanIntent((AppCompatActivity) getActivity());
        // The result is recognised in onActivityResult through CardScanner.isScanRequest, not by
        // comparing this code directly.
        startActivityForResult(intent, 51234);
    }

    public void showPermissionRationale() {
        AppUtils.showMessageRes(getActivity(), R.string.permission_needed, Toast.LENGTH_LONG);
    }

    public void showPermissionDeniedMessage() {
        AppUtils.showPermissionDeniedDialog(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (CardScanner.isScanRequest(requestCode)) {
            if(resultCode == Activity.RESULT_OK && data != null) {
                ScanResult scanResult = CardScanner.getScanResult(data);

                // Only 16-digit scan results fill the spinner. Any other length is dropped without
                // a message.
                if(scanResult.cardNumber.length() == 16) {
                    cardSpinner.setSelection(scanResult.cardNumber);
                }

            } else if(resultCode == Activity.RESULT_CANCELED && data != null && data.getBooleanExtra(CardScanner.EXTRA_CANCELLED, false)) {
                // The error shows only when the scanner's extras explicitly flag cancellation. A
                // plain cancel with no data shows nothing.
                AppUtils.showMessage(getActivity(), getString(R.string.scan_error), Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_service_block_card, container, false);

        fillCardNumberDelayed(getString(R.string.card_services_tab16));

        cardSpinner = (AnsarCardFavoriteEditTextView) view.findViewById(R.id.card_spinner);
        confirmButton = (AnsarButton) view.findViewById(R.id.button);

        pinInput = (AnsarEditTextView) view.findViewById(R.id.pin);
        cvv2Input = (AnsarEditTextView) view.findViewById(R.id.cvv2);
        expDateInput = (AnsarEditTextView) view.findViewById(R.id.expdate);

        cardSpinner.setIcon(R.drawable.card_detail);
        cardSpinner.showInfo();
        cardSpinner.setText(getString(R.string.ansar_card));
        cardSpinner.setType(AnsarFavoriteEditText.TYPE_CARD_SERVICE_CARD);

        pinInput.setIcon(R.drawable.pin);
        pinInput.setHint(getString(R.string.pin));
        pinInput.maskText();
        // The field is masked and uses a numeric password input type, so the PIN is hidden and
        // only digits are offered.
        pinInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        cvv2Input.setContextDisabled(true);
        cvv2Input.setIcon(R.drawable.cvv2);
        cvv2Input.setHint(getString(R.string.cvv2));
        cvv2Input.maskText();
        cvv2Input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        cvv2Input.setInfo(getString(R.string.cvv2_info));
        cvv2Input.resetInputLayoutFont();
        // The CVV2 field accepts up to 4 characters, and the click handler requires at least 3, so
        // only 3 or 4 pass.
        cvv2Input.setMax(4);

        expDateInput.setIcon(R.drawable.expdate);
        expDateInput.setHint(getString(R.string.expdate));
        expDateInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        expDateInput.setInfo(getString(R.string.expdate_info));
        expDateInput.enableDateInput();
        // Because the expiry field starts as "0000", its empty check passes unless the user clears
        // the field.
        expDateInput.setText("0000");

        confirmButton.setIcon(R.drawable.confirm);
        confirmButton.setText(getString(R.string.block_card_title));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are ignored while the button is disabled.
                if(!confirmButton.isEnabled()) return;

                // The checks run in order, and the first failure marks only that field and stops,
                // so at most one error is shown per tap.
                if (cardSpinner.getValue().length()<=0) {
                    cardSpinner.setError(getString(R.string.error_empty));
                    return;
                }
                else if (cardSpinner.getValue().length()!=19) {
                    cardSpinner.setError(getString(R.string.error_invalid_card_number));
                    return;
                }
                else if (!AppUtils.isAnsarCard(cardSpinner.getValue().replace(" ", ""))) {
                    cardSpinner.setError(getString(R.string.error_card_not_ansar));
                    return;
                }
                else if (cvv2Input.getText().length()<3) {
                    cvv2Input.setError(getString(R.string.error_cvv2));
                    return;
                }
                else if (expDateInput.getText().length()<=0) {
                    expDateInput.setError(getString(R.string.error_empty));
                    return;
                }
                else if (pinInput.getText().length() < 5) {
                    pinInput.setError(getString(R.string.error_password_length));
                    return;
                }

                // The confirmation text asks whether the card, shown without spaces and grouped by
                // groupIntoFives, should be blocked.
                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);
                ((AnsarTextView) dialog.findViewById(R.id.delete_title)).setText(getString(R.string.block_card_title));
                ((AnsarTextView) dialog.findViewById(R.id.delete_desc)).setText(
                    "آیا میخواهید کارت \n"
                    + AppUtils.groupIntoFives(cardSpinner.getValue().replaceAll(" ", ""))
                    + "\nمسدود گردد؟"
                );
                AnsarTextView yes = (AnsarTextView) dialog.findViewById(R.id.yes);
                yes.setTextColor(AppUtils.getThemeAttrValue(getContext(),R.attr.green2));
                AnsarTextView no = (AnsarTextView) dialog.findViewById(R.id.no);
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The button switches to its loading state before the dialog closes, so
                        // the request in flight stays visible.
                        confirmButton.showLoadingKeepText();
                        AppUtils.dismissDialog(getActivity());
                        TaskRunner.execute(new BackgroundTask() {
                            @Override
                            public void run() {
                                // The card number is captured once without spaces and reused for
                                // both the request and the save prompt, after the spinner has been
                                // cleared.
                                final String cardNumber = cardSpinner.getValue().replaceAll(" ","");
                                try {
                                    // CVV2 and expiry are reduced to digits only, which drops any
                                    // separators added by the date input. The PIN is passed as
                                    // typed.
                                    CardServiceBlockCardBean cardServiceBlockCardBean = new CardServiceBlockCardBean(
                                        cardNumber, pinInput.getText(), cvv2Input.getText().replaceAll("[^\\d]", ""), expDateInput.getText().replaceAll("[^\\d]", "")
                                            );

                                    // Only a ServiceException from this call leads to the error
                                    // branch. The success block runs only if the call returns
                                    // normally.
                                    BankService.from(getActivity()).blockCard(cardServiceBlockCardBean);

                                    // Widget updates are posted back to the UI thread because this
                                    // code runs inside a background task.
                                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            /* success */
                                            confirmButton.showIcon();
                                            cardSpinner.clearText();
                                            pinInput.setText("");
                                            // This runs after the spinner is cleared but uses the
                                            // captured cardNumber, so the prompt still knows which
                                            // card was blocked.
                                            promptSaveCard(cardNumber);
                                            cvv2Input.setText("");
                                            expDateInput.setText("");
                                            AppUtils.showMessage(getActivity(), getString(R.string.success_card_block), Toast.LENGTH_SHORT);
                                        }
                                    });
                                } catch (ServiceException ex) {
                                    // On failure, the button's icon returns and the service
                                    // message is shown. The fields keep their values so the user
                                    // can retry.
                                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            /* error */
                                            confirmButton.showIcon();
                                            AppUtils.showMessage(getActivity(), ex.getMessage(), Toast.LENGTH_LONG);
                                        }
                                    });
                                }
                            }
                        });

                    }
                });
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUtils.dismissDialog(getActivity());
                    }
                });
            }
        });

        ImageView scanCard = view.findViewById(R.id.scan_card);
        scanCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Camera access is requested through CameraPermissionHelper, and the outcome
                // returns through onRequestPermissionsResult below.
                CameraPermissionHelper.requestCameraPermission(BlockCardFragment.this);
            }
        });

        clearActionItems();
        setBackHandler(new BackListener() {
            @Override
            public void doBack() {
                showFragment(new CardServiceFragment(), getString(R.string.card_services));
            }
        });
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission result is forwarded to the helper so it can react to the camera request
        // it started.
        CameraPermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }
}
