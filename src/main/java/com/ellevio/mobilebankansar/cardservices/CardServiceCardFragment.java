/*
 * Lists the saved card-service cards that are flagged as source, and lets the user add, edit or
 * delete them in dialogs. Every change goes through the favorite DAO and is followed by a reload
 * of the list. The add dialog's camera button goes through CardScanPermissionRequester to
 * startCardScanner. onActivityResult then writes a scanned number into that dialog's number field,
 * which is why the add dialog's fields are members, while the edit dialog uses local ones.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.ellevio.creditcardscanner.CardScanner;
import com.ellevio.creditcardscanner.ScanResult;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.FavoriteRoomAdapter;
import com.ellevio.mobilebankansar.adapter.StringAdapter;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.model.room.FavoriteRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.ArrayList;
import java.util.List;

public final class CardServiceCardFragment extends BaseFragment {

    private ListView listView;
    private FloatingActionButton addButton;
    /**
     * Number field of the most recent add dialog; it is reassigned each time that dialog opens and
     * is also where onActivityResult writes scanned numbers.
     */
    private AnsarEditTextView cardNumberEdit;
    private AnsarEditTextView cardNameEdit;
    private AnsarButton confirmButton;

    /**
     * Sets the screen title 100 ms later through a Handler bound to the calling thread's looper,
     * which is the main thread here because onCreateView calls it.
     */
    private void showTitleDelayed(final String title) {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setScreenTitle(title);
            }
        }, 100);
    }

    /**
     * Rebuilds the list from the database and reinstalls its click handler. onCreateView calls it
     * first, and each add, edit or delete calls it again so the list shows the stored state.
     */
    private void loadFavoriteCards() {
        List<FavoriteRoom> list = HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao()
                .selectCardServiceCards();
        List<FavoriteRoom> sourceList = new ArrayList<>();
        for (FavoriteRoom f : list) {
            // Only cards flagged as source are shown: if the query returns three cards and two
            // have isSrc set, the list holds two rows.
            if (f.isSrc) {
                sourceList.add(f);
            }
        }
        FavoriteRoomAdapter adapter = new FavoriteRoomAdapter(getActivity()
                , R.layout.row_spinner3, sourceList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                // Kept final so both dialog handlers act on this same object; the edit handler
                // changes it before writing it back.
                final FavoriteRoom favorite = (FavoriteRoom) adapterView.getItemAtPosition(index);
                Dialog dialog = AppUtils.createDialog(getActivity()
                        , R.layout.dialog_edit_card_cardservice, true);
                AnsarTextView modelView = dialog.findViewById(R.id.delete_title);
                modelView.setText(getString(R.string.edit_card_title));
                // These local fields shadow the members, so a scan result from onActivityResult
                // goes to the add dialog's field and never to this edit dialog.
                final AnsarEditTextView cardNumberEdit = dialog.findViewById(R.id.card_number);
                cardNumberEdit.setIcon(R.drawable.card_detail);
                cardNumberEdit.setHint(getString(R.string.add_card_number));
                cardNumberEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                cardNumberEdit.enableCardNumberInput();
                // Confirm accepts only text that is exactly 19 characters long; spaces count
                // toward that length and are removed before saving.
                cardNumberEdit.setMax(19);
                cardNumberEdit.setText(AppUtils.groupIntoFives(favorite.getNumber()));
                final AnsarEditTextView cardNameEdit = dialog.findViewById(R.id.card_name);
                cardNameEdit.setIcon(R.drawable.current_username);
                cardNameEdit.setHint(getString(R.string.add_card_name));
                cardNameEdit.setMax(50);
                cardNameEdit.setText(favorite.getName());
                AnsarButton confirmButton = dialog.findViewById(R.id.edit);
                confirmButton.setText(getString(R.string.edit));
                confirmButton.setIcon(R.drawable.confirm);
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Checks run in order: null text returns silently, empty text shows
                        // error_empty, and any length other than 19 shows
                        // error_invalid_card_number. For example, "1234 5678 9012 3456" is 19
                        // characters long and is saved as "1234567890123456".
                        if (cardNumberEdit.getText() == null)
                            return;
                        if (cardNumberEdit.getText().length() <= 0) {
                            cardNumberEdit.setError(getString(R.string.error_empty));
                            return;
                        }
                        if (cardNumberEdit.getText().length() != 19) {
                            cardNumberEdit.setError(getString(R.string.error_invalid_card_number));
                            return;
                        }
                        String number = cardNumberEdit.getText().replace(" ", "");
                        String name = cardNameEdit.getText();
                        favorite.setNumber(number);
                        favorite.setName(name);
                        // The same row is updated in place; unlike the add dialog, this path looks
                        // up no other card with the same number.
                        HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().update(favorite);
                        // Closes the dialog through AppUtils, then reloads so the edited card
                        // shows its new values.
                        AppUtils.dismissDialog(getActivity());
                        loadFavoriteCards();
                    }
                });
                AnsarButton deleteButton = dialog.findViewById(R.id.delete);
                deleteButton.setText(getString(R.string.delete));
                deleteButton.setBackground(R.attr.background_rect7);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deletion happens at once on tap, with no second prompt, and the reload
                        // drops the card from the list.
                        HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().delete(favorite);
                        AppUtils.dismissDialog(getActivity());
                        loadFavoriteCards();
                    }
                });
            }
        });
    }

    /**
     * Public because CardScanPermissionRequester calls it once the camera permission is held. The
     * host activity must be an AppCompatActivity, or the cast throws ClassCastException.
     */
    public void startCardScanner() {
        Intent intent = CardScanner.getScanIntent((AppCompatActivity) getActivity());
        // onActivityResult recognizes the result through CardScanner.isScanRequest rather than by
        // comparing this code.
        startActivityForResult(intent, 51234);
    }

    /**
     * Called by CardScanPermissionRequester after a denial when a rationale should be shown; it
     * shows a long toast.
     */
    public void showPermissionNeeded() {
        AppUtils.showMessageRes(getActivity(), R.string.permission_needed, Toast.LENGTH_LONG);
    }

    /**
     * Called by CardScanPermissionRequester when the user chose not to be asked again.
     */
    public void showPermissionDenied() {
        AppUtils.showPermissionDeniedDialog(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (CardScanner.isScanRequest(requestCode)) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ScanResult scanResult = CardScanner.getScanResult(data);
                // A scanned number is used only when it is exactly 16 characters long; otherwise
                // nothing is written and no message appears.
                if (scanResult.cardNumber.length() == 16)
                    cardNumberEdit.setText(scanResult.cardNumber);
            } else if (resultCode == Activity.RESULT_CANCELED && data != null
                    && data.getBooleanExtra(CardScanner.EXTRA_SCAN_ERROR, false)) {
                // A cancel that carries the scan-error extra shows scan_error; a plain cancel, or
                // one without data, shows nothing.
                AppUtils.showMessage(getActivity(), getString(R.string.scan_error), Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_card_service_card, group, false);

        showTitleDelayed(getString(R.string.card_services_tab12));

        listView = view.findViewById(R.id.listview);
        addButton = view.findViewById(R.id.fab);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap builds a fresh add dialog and rebinds cardNumberEdit, cardNameEdit and
                // confirmButton to it.
                Dialog dialog = AppUtils.createDialog(getActivity()
                        , R.layout.dialog_add_card_cardservice, true);
                AnsarTextView modelView = dialog.findViewById(R.id.delete_title);
                modelView.setText(getString(R.string.add_card_title));
                cardNumberEdit = dialog.findViewById(R.id.card_number);
                cardNumberEdit.setIcon(R.drawable.card_detail);
                cardNumberEdit.setHint(getString(R.string.add_card_number));
                cardNumberEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                cardNumberEdit.enableCardNumberInput();
                cardNumberEdit.setMax(19);
                cardNameEdit = dialog.findViewById(R.id.card_name);
                cardNameEdit.setIcon(R.drawable.current_username);
                cardNameEdit.setHint(getString(R.string.add_card_name));
                cardNameEdit.setMax(50);
                // The type spinner is filled with source and destination entries, set to the first
                // one and then hidden. Its value is never read, and each new card is saved as a
                // source.
                AnsarSpinnerView cardTypeSpinner = dialog.findViewById(R.id.card_type);
                cardTypeSpinner.setIcon(R.drawable.card_detail);
                cardTypeSpinner.setTextVisible(false);
                ArrayList<String> depositsList = new ArrayList<>();
                depositsList.add(getString(R.string.card_src));
                depositsList.add(getString(R.string.card_dest));
                StringAdapter adapter = new StringAdapter(getActivity(), R.layout.row_spinner, depositsList);
                cardTypeSpinner.setAdapter(adapter);
                cardTypeSpinner.setSelection(0);
                cardTypeSpinner.setVisibility(View.GONE);
                confirmButton = dialog.findViewById(R.id.yes);
                confirmButton.setText(getString(R.string.confirm));
                confirmButton.setIcon(R.drawable.confirm);
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (cardNumberEdit.getText() == null)
                            return;
                        if (cardNumberEdit.getText().length() <= 0) {
                            cardNumberEdit.setError(getString(R.string.error_empty));
                            return;
                        }
                        if (cardNumberEdit.getText().length() != 19) {
                            cardNumberEdit.setError(getString(R.string.error_invalid_card_number));
                            return;
                        }
                        // Check if already exists
                        String number = cardNumberEdit.getText().replace(" ", "");
                        // Duplicates are found by the number without spaces, so "1234 5678 9012
                        // 3456" matches a stored "1234567890123456". Any match blocks the insert
                        // with error_repeated_card_number.
                        List<FavoriteRoom> list = HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao()
                                .selectCardServiceCardsByNumber(number);
                        if (list.size() > 0) {
                            cardNumberEdit.setError(getString(R.string.error_repeated_card_number));
                            return;
                        }
                        String name = cardNameEdit.getText();
                        FavoriteRoom favoriteRoom = new FavoriteRoom(number,
                                name, "", FavoriteRoom.Type.CARDSERVICE_CARD.name());
                        // Marked as source so that loadFavoriteCards, which shows only source
                        // cards, lists it.
                        favoriteRoom.setSrc(true);
                        HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().insert(favoriteRoom);
                        AppUtils.dismissDialog(getActivity());
                        loadFavoriteCards();
                    }
                });

                // The camera button appears only in the add dialog; its scan goes through the
                // permission check and then into onActivityResult.
                ImageView scanButton = dialog.findViewById(R.id.camera);
                scanButton.setVisibility(View.VISIBLE);
                scanButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CardScanPermissionRequester.requestCameraPermission(CardServiceCardFragment.this);
                    }
                });
            }
        });

        // Fills the list once, then clears the screen's action items and makes Back return to
        // CardServiceFragment under the card_services title.
        loadFavoriteCards();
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwards the result so the helper can start the scanner or explain the denial; the
        // helper acts only on request code 9.
        CardScanPermissionRequester.handleCameraPermissionResult(CardServiceCardFragment.this,
                requestCode, grantResults);
    }
}
