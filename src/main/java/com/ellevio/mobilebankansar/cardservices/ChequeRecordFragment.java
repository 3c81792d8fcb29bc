/*
 * Collects the data needed to register a new Sayyad cheque: a 16-digit id, an amount, a due date
 * picked from a Persian calendar dialog, an optional description, a destination Sheba and one or
 * more receivers. Receivers are entered in a separate dialog and are added to and removed from the
 * adapter's holder list. openPreview checks the fields in a fixed order and stops at the first
 * failure, marking that field with an error. When every check passes, it packs everything into a
 * Bundle for ChequeRecordPreviewFragment. Back returns to ChequeMenuFragment.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.SayyadChequeHolderAdapter;
import com.ellevio.mobilebankansar.adapter.StringAdapter;
import com.ellevio.mobilebankansar.callback.DeleteListener;
import com.ellevio.mobilebankansar.model.SayyadChequeHolder;
import com.ellevio.mobilebankansar.model.SayyadPersonalityType;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.utils.PersianDate;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarShabaFavoriteEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.calendar.CalendarDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class ChequeRecordFragment extends BaseFragment {
    private AnsarEditTextView sayyadChequeIdView;
    private AnsarEditTextView amountView;
    private AnsarEditTextView deadlineView;
    private AnsarEditTextView descriptionView;
    private AnsarShabaFavoriteEditTextView shabaView;
    private RecyclerView receiverList;
    private SayyadChequeHolderAdapter receiverAdapter;
    /**
     * This is the backing list given to receiverAdapter; rows are added and removed through
     * receiverAdapter.getHolders().
     */
    List<SayyadChequeHolder> holders = new ArrayList<>();
    /**
     * Created in onCreateView and updated on every calendar pick, so reopening the calendar starts
     * at the last chosen date.
     */
    private PersianDate selectedDate;

    private View.OnClickListener dateClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // A new CalendarDialog is built on each tap and seeded with selectedDate; cancel only
            // dismisses it and leaves the field unchanged.
            CalendarDialog dialog = new CalendarDialog(getActivity(), selectedDate, new CalendarDialog.CalendarDialogListener() {
                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onDateSelected(Dialog dialog, PersianDate date) {
                    dialog.dismiss();
                    // Copies year, month and day into the existing selectedDate instead of
                    // replacing the object, then shows the formatted date in the read-only field.
                    selectedDate.setDate(date.getYear(), date.getMonth(), date.getDay());
                    deadlineView.setText(date.getFormattedDate());
                }
            }, getString(R.string.date));

            // The dialog is only shown while an activity exists and is not finishing, so no window
            // is opened for a closing activity.
            if (getActivity() != null && !getActivity().isFinishing()) {
                dialog.show();
            }
        }
    };


    /**
     * Builds and wires the add-receiver dialog; a receiver is appended only when confirm passes
     * validation, and the dialog is then dismissed.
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
        name.setInfoVisible(false);
        name.setMax(50);
        name.setInputType(InputType.TYPE_CLASS_TEXT);
        name.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!isNationalCode(s)) {
                    if (name.getEditText() != null && name.getEditText().getText().toString().length() > 0) {
                        name.getEditText().setText(name.getEditText().getText().toString().substring(0, name.getEditText().getText().toString().length() - 1));
                        name.getEditText().setSelection(name.getEditText().getText().toString().length());
                    }
                }
            }
        });

        idCard.setIcon(R.drawable.cheque_number);
        idCard.setInfoVisible(false);
        idCard.setInputType(InputType.TYPE_CLASS_NUMBER);
        citizensId.setHint(getString(R.string.citizens_id));
        citizensId.setIcon(R.drawable.cheque_number);
        citizensId.setInfoVisible(false);
        citizensId.setMax(12);
        citizensId.setInputType(InputType.TYPE_CLASS_NUMBER);
        realLegal.setIcon(R.drawable.pfm_type);
        realLegal.setTextVisible(false);
        // A single-element array lets the anonymous spinner listener change the chosen type, which
        // the confirm listener then reads.
        final SayyadPersonalityType[] type = new SayyadPersonalityType[1];
        ArrayList<String> subjects = new ArrayList<>();
        // Spinner order matters: position 0 is ACTUAL and position 1 is LEGAL, matching the index
        // test in onItemSelected.
        subjects.add(SayyadPersonalityType.ACTUAL.toString());
        subjects.add(SayyadPersonalityType.LEGAL.toString());
        realLegal.setAdapter(new StringAdapter(getActivity(), R.layout.row_spinner, subjects));
        realLegal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Switching the type clears the id field and changes its hint and length limit, to
                // 10 digits for ACTUAL (national code) or 12 for LEGAL (legal id).
                if (i == 0) {
                    type[0] = SayyadPersonalityType.ACTUAL;
                    idCard.setHint(getString(R.string.national_code));
                    idCard.setText("");
                    idCard.setMax(10);
                } else {
                    type[0] = SayyadPersonalityType.LEGAL;
                    idCard.setHint(getString(R.string.legal_id));
                    idCard.setText("");
                    idCard.setMax(12);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        AnsarButton confirm = dialog.findViewById(R.id.confirm);
        confirm.setIcon(R.drawable.confirm);
        confirm.setText(getString(R.string.confirm));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: the name must not be empty, the id must not be empty, and
                // only for ACTUAL must the id be a valid national code; a LEGAL id passes with any
                // non-empty value, and the citizens id is not checked.
                if (name.getText().length() <= 0) {
                    name.setError(getString(R.string.error_empty));
                    return;
                }
                if (idCard.getText().length() <= 0) {
                    idCard.setError(getString(R.string.error_empty));
                    return;
                }
                if (type[0] == SayyadPersonalityType.ACTUAL) {
                    if (!AppUtils.isValidNationalCode(idCard.getText())) {
                        idCard.setError(getString(R.string.error_national_code));
                        return;
                    }
                }
                // The new holder is appended to the adapter's list and the list is redrawn, so it
                // appears at once in receiverList.
                receiverAdapter.getHolders().add(new SayyadChequeHolder(name.getText(), idCard.getText(), type[0], citizensId.getText()));
                receiverAdapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
    }

    /**
     * Stops at the first failing check; for example, a 15-digit id shows the invalid-id error and
     * leaves the amount and the later fields unchecked.
     */
    private void openPreview(View v) {
        if (sayyadChequeIdView.getText().length() == 0) {
            sayyadChequeIdView.setError(getString(R.string.error_empty));
            return;
        }
        if (sayyadChequeIdView.getText().length() != 16) {
            sayyadChequeIdView.setError(getString(R.string.invalid_sayyad_cheque_id));
            return;
        }
        if (amountView.getText().length() == 0) {
            amountView.setError(getString(R.string.error_empty));
            return;
        }
        if (deadlineView.getText().length() == 0) {
            deadlineView.setError(getString(R.string.error_empty));
            return;
        }
        // The description is optional: empty text passes, but non-empty text needs at least 5
        // characters, so "abcd" fails and "abcde" passes.
        if (descriptionView.getText().length() != 0) {
            if (descriptionView.getText().length() < 5) {
                descriptionView.setError(getString(R.string.error_min_lengh_five));
                return;
            }
        }
        // At least one receiver is required, and this is reported as a long toast because it has
        // no single field to mark.
        if (receiverAdapter.getHolders().size() <= 0) {
            AppUtils.showMessage(getActivity(), getString(R.string.error_empty_destination_list), Toast.LENGTH_LONG);
            return;
        }

        // The keys must match what ChequeRecordPreviewFragment reads; the amount and date are
        // passed as the text shown in their fields.
        ChequeRecordPreviewFragment fragment = new ChequeRecordPreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ChequeId", sayyadChequeIdView.getText());
        bundle.putString("Amount", amountView.getText());
        bundle.putString("Date", deadlineView.getText());
        bundle.putString("Description", descriptionView.getText());
        bundle.putString("Shaba", shabaView.getValue());
        // getItems is cast to ArrayList, so the adapter must return an ArrayList of Parcelable
        // holders or the cast fails at runtime.
        bundle.putParcelableArrayList("List", (ArrayList<? extends Parcelable>) receiverAdapter.getItems());
        fragment.setArguments(bundle);
        showFragment(fragment, getString(R.string.record_preview));
    }

    /**
     * Matches the whole input against the pattern AppUtils returns for 11; matches() is false for
     * a partial match.
     */
    private boolean isPhoneNumber(CharSequence str) {
        Pattern pattern = AppUtils.getInputPattern(11);
        return pattern.matcher(str).matches();
    }

    /**
     * Back goes to ChequeMenuFragment with an empty title, and that menu sets its own title after
     * a short delay.
     */
    private void openChequeMenu() {
        showFragment(new ChequeMenuFragment(), "");
    }

    private void openAddReceiver(View v) {
        showAddReceiverDialog();
    }

    /**
     * Matches the whole input against the pattern AppUtils returns for 10, with the same
     * whole-string rule as isPhoneNumber.
     */
    private boolean isNationalCode(CharSequence str) {
        Pattern pattern = AppUtils.getInputPattern(10);
        return pattern.matcher(str).matches();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_card_sayyad_chaque_record, container, false);

        // Clears any action items from the previous screen before this screen installs its own
        // back handler.
        clearActionItems();
        final ChequeRecordFragment mFragment = this;
        setBackHandler(() -> mFragment.openChequeMenu());

        sayyadChequeIdView = rootView.findViewById(R.id.sayyad_cheque_id);
        amountView = rootView.findViewById(R.id.amount);
        deadlineView = rootView.findViewById(R.id.deadline);
        descriptionView = rootView.findViewById(R.id.description);
        shabaView = rootView.findViewById(R.id.shaba);
        receiverList = rootView.findViewById(R.id.listview);

        sayyadChequeIdView.setIcon(R.drawable.billid);
        sayyadChequeIdView.setHint(getString(R.string.sayyad_cheque_id));
        sayyadChequeIdView.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The 16-character limit agrees with the exact length that openPreview requires.
        sayyadChequeIdView.setMax(16);

        amountView.setIcon(R.drawable.amount);
        amountView.setHint(getString(R.string.amount));
        // Amount input is enabled and shown in human-readable form.
        amountView.enableAmountInput();
        amountView.setInputType(InputType.TYPE_CLASS_NUMBER);
        amountView.setHumanReadable(true);

        deadlineView.setIcon(R.drawable.date);
        deadlineView.setHint(getString(R.string.date));
        deadlineView.setInputType(InputType.TYPE_CLASS_NUMBER);
        deadlineView.setHumanReadable(true);
        // The date field is read-only, and both the wrapper and its inner EditText open the
        // calendar, so a tap anywhere on the field picks a date.
        deadlineView.makeReadOnly();
        deadlineView.setOnClickListener(dateClickListener);
        deadlineView.getEditText().setOnClickListener(dateClickListener);
        // selectedDate must exist before the calendar can open, because the click listener passes
        // it to CalendarDialog and writes into it.
        selectedDate = new PersianDate();

        descriptionView.setIcon(R.drawable.letter);
        descriptionView.setHint(getString(R.string.comment2));
        // Up to 150 characters are allowed, while openPreview requires at least 5 when the field
        // is not empty.
        descriptionView.setMax(150);
        descriptionView.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!isPhoneNumber(s)) {
                    if (descriptionView.getEditText() != null && descriptionView.getEditText().getText().toString().length() > 0) {
                        descriptionView.getEditText().setText(descriptionView.getEditText().getText().toString().substring(0, descriptionView.getEditText().getText().toString().length() - 1));
                        descriptionView.getEditText().setSelection(descriptionView.getEditText().getText().toString().length());
                    }
                }
            }
        });

        // Unlike the accept-or-reject preview, this adapter gets true as its fourth argument;
        // deleting removes the row at that index from the adapter's list and redraws it.
        receiverAdapter = new SayyadChequeHolderAdapter(getContext(), R.layout.row_sayad_cheque_holder, holders, true, new DeleteListener() {
            @Override
            public void onDelete(int index) {
                receiverAdapter.getHolders().remove(index);
                receiverAdapter.notifyDataSetChanged();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // With stack-from-end, receivers fill from the bottom of the list area.
        layoutManager.setStackFromEnd(true);
        receiverList.setLayoutManager(layoutManager);
        receiverList.setAdapter(receiverAdapter);

        shabaView.setIcon(R.drawable.deposit_detail_shaba);
        shabaView.setText(getString(R.string.dest_shaba));

        AnsarButton button = rootView.findViewById(R.id.add_new_receiver);
        button.setText(getString(R.string.add_new_receiver));
        button.setIcon(R.drawable.ic_add);
        button.setBackground(R.attr.background_rect1);
        // Opens the add-receiver dialog, which is the only place receivers are added.
        button.setOnClickListener((View v) -> {
            mFragment.openAddReceiver(v);
        });

        AnsarButton previewButton = rootView.findViewById(R.id.preview);
        previewButton.setText(getString(R.string.preview_show));
        previewButton.setBackground(R.attr.background_rect1);
        previewButton.setOnClickListener(view -> mFragment.openPreview(view));

        return rootView;
    }
}
