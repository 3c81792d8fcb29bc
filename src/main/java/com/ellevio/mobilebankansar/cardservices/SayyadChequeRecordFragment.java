/*
 * Collects a cheque's id, amount, due date, description, shaba and a list of holders, checks them,
 * and passes them to SayyadChequePreviewFragment in a Bundle. Holders are added through a dialog
 * that appends to the adapter's item list; the adapter's delete callback removes rows from that
 * same list. The due date can only be chosen from a CalendarDialog, which updates selected and
 * writes the date text into the read-only deadline field. Text watchers on the name and
 * description fields cut characters until the text matches its input pattern. Back returns to the
 * card services page.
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
import com.ellevio.mobilebankansar.callback.BackListener;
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

public final class SayyadChequeRecordFragment extends MainBaseFragment {

    private AnsarEditTextView chequeIdField;
    private AnsarEditTextView amountField;
    private AnsarEditTextView deadlineField;
    private AnsarEditTextView descriptionField;
    private AnsarShabaFavoriteEditTextView shabaField;
    private RecyclerView listView;
    private SayyadChequeHolderAdapter adapter;

    /**
     * Created in onCreateView and passed to CalendarDialog as its starting date. Each pick
     * overwrites it, so reopening the calendar starts at the last chosen date.
     */
    private PersianDate selected;

    /**
     * The list given to the adapter when it is built; rows are added and removed through
     * adapter.getItems().
     */
    List<SayyadChequeHolder> holders = new ArrayList<>();


    /**
     * Matches the whole text against the pattern AppUtils returns for 11; it is used by the
     * description watcher, while the name watcher uses 10.
     */
    private boolean isDescriptionValid(CharSequence s) {
        return AppUtils.getInputPattern(11).matcher(s).matches();
    }

    private boolean isNameValid(CharSequence s) {
        return AppUtils.getInputPattern(10).matcher(s).matches();
    }


    private void navigateToCardServices() {
        showFragment(new SayyadChequeServicesFragment(), getString(R.string.card_services_tab22));
    }

    /**
     * The clicked view is ignored; each click builds a new dialog.
     */
    private void onAddReceiverClick(View v) {
        showAddReceiverDialog();
    }

    private void showAddReceiverDialog() {
        final Dialog d = AppUtils.createDialog(getActivity(), R.layout.dialog_add_sayyad_cheque_receiver, true);


        AnsarTextView cleardataTitle = (AnsarTextView) d.findViewById(R.id.cleardataTitle);
        cleardataTitle.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));

        final AnsarEditTextView name = (AnsarEditTextView) d.findViewById(R.id.name);
        final AnsarEditTextView customerId = (AnsarEditTextView) d.findViewById(R.id.id);
        final AnsarSpinnerView type = (AnsarSpinnerView) d.findViewById(R.id.real_legal);
        final AnsarEditTextView citizensId = (AnsarEditTextView) d.findViewById(R.id.citizens_id);


        name.setHint(getString(R.string.costumer_name));
        name.setIcon(R.drawable.pfm_name);
        name.setInfoVisible(false);
        name.setMax(50);
        name.setInputType(InputType.TYPE_CLASS_TEXT);
        name.getEditText().addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // Drop the last typed character when the text no longer matches the allowed pattern
                if (!isNameValid(s)) {
                    // The rejected text loses its final character, even if the cursor was
                    // elsewhere. setText fires afterTextChanged again, so trimming repeats until
                    // the text matches or becomes empty.
                    if (name.getEditText() != null && name.getEditText().getText().toString().length() > 0) {
                        name.getEditText().setText(name.getEditText().getText().toString().substring(0, name.getEditText().getText().toString().length() - 1));
                        // setText resets the cursor, so it is moved back to the end.
                        name.getEditText().setSelection(name.getEditText().getText().toString().length());
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }
        });


        customerId.setIcon(R.drawable.cheque_number);
        customerId.setInfoVisible(false);
        // No maximum length is set here; the spinner listener sets it to 10 or 12 according to the
        // chosen type.
        customerId.setInputType(InputType.TYPE_CLASS_NUMBER);


        citizensId.setHint(getString(R.string.citizens_id));
        citizensId.setIcon(R.drawable.cheque_number);
        citizensId.setInfoVisible(false);
        citizensId.setMax(12);
        citizensId.setInputType(InputType.TYPE_CLASS_NUMBER);

        type.setIcon(R.drawable.pfm_type);
        type.setTextVisible(false);

        // A one-element array lets the anonymous listener record the choice. It stays null until
        // the spinner reports a selection.
        final SayyadPersonalityType[] t = {null};

        // The order matters: onItemSelected treats position 0 as ACTUAL and any other position as
        // LEGAL.
        ArrayList<String> v = new ArrayList<>();
        v.add(SayyadPersonalityType.ACTUAL.toString());
        v.add(SayyadPersonalityType.LEGAL.toString());
        type.setAdapter(new StringAdapter(getActivity(), R.layout.row_spinner, v));

        type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                AnsarEditTextView e;
                // Each type change clears the id field and sets its hint and maximum length: 10
                // for ACTUAL and 12 for LEGAL. This keeps a value typed for one type from being
                // kept under the other.
                if (position == 0) {
                    t[0] = SayyadPersonalityType.ACTUAL;
                    customerId.setHint(getString(R.string.national_code));
                    customerId.setText("");
                    e = customerId;
                    e.setMax(10);
                } else {
                    t[0] = SayyadPersonalityType.LEGAL;
                    customerId.setHint(getString(R.string.legal_id));
                    customerId.setText("");
                    e = customerId;
                    e.setMax(12);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        final AnsarButton payment = (AnsarButton) d.findViewById(R.id.confirm);
        payment.setIcon(R.drawable.confirm);
        payment.setText(getString(R.string.confirm));
        payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order; the first failure marks its field and leaves the dialog
                // open. A LEGAL id only has to be non-empty, and the citizens id is not checked at
                // all.
                if (name.getText().length() <= 0) {
                    name.setError(getString(R.string.error_empty));
                    return;
                }
                if (customerId.getText().length() <= 0) {
                    customerId.setError(getString(R.string.error_empty));
                    return;
                }
                if (t[0] == SayyadPersonalityType.ACTUAL && !AppUtils.isValidNationalCode(customerId.getText())) {
                    customerId.setError(getString(R.string.error_national_code));
                    return;
                }

                // The new holder is appended to the adapter's list, and the dialog closes only
                // after all the checks pass.
                adapter.getItems().add(new SayyadChequeHolder(name.getText(), customerId.getText(), t[0], citizensId.getText()));
                adapter.notifyDataSetChanged();
                d.dismiss();

            }
        });

    }

    private void onPreviewClick(View v) {
        // The fields are checked in order, and the first failure marks its field and stops. The id
        // must be exactly 16 characters, the description is optional but needs at least 5
        // characters when given, the shaba is not checked, and at least one holder is required.
        if (chequeIdField.getText().length() == 0) {
            chequeIdField.setError(getString(R.string.error_empty));
            return;
        }
        if (chequeIdField.getText().length() != 16) {
            chequeIdField.setError(getString(R.string.invalid_sayyad_cheque_id));
            return;
        }

        if (amountField.getText().length() == 0) {
            amountField.setError(getString(R.string.error_empty));
            return;
        }

        if (deadlineField.getText().length() == 0) {
            deadlineField.setError(getString(R.string.error_empty));
            return;
        }

        if (descriptionField.getText().length() != 0) {
            if (descriptionField.getText().length() < 5) {
                descriptionField.setError(getString(R.string.error_min_lengh_five));
                return;
            }
        }


        if (adapter.getItems().size() <= 0) {
            AppUtils.showMessage(getActivity(), getString(R.string.error_empty_destination_list), Toast.LENGTH_LONG);
            return;
        }

        SayyadChequePreviewFragment fragment = new SayyadChequePreviewFragment();
        Bundle b = new Bundle();
        // These keys must match the ones SayyadChequePreviewFragment reads from its arguments.
        b.putString("ChequeId", chequeIdField.getText());
        b.putString("Amount", amountField.getText());
        b.putString("Date", deadlineField.getText());
        b.putString("Description", descriptionField.getText());
        b.putString("Shaba", shabaField.getValue());
        b.putParcelableArrayList("List", (ArrayList<? extends Parcelable>) adapter.getHolders());

        fragment.setArguments(b);
        showFragment(fragment, getString(R.string.record_preview));
    }

    private View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CalendarDialog dialog = new CalendarDialog(getActivity(), selected, new CalendarDialog.CalendarDialogListener() {
                @Override
                public void onCancel(Dialog d) {
                    d.dismiss();
                }

                @Override
                public void onDateSelected(Dialog d, PersianDate pd) {
                    // The preview later splits this date text on "/" into year, month and day, so
                    // its layout decides whether a due date is sent.
                    d.dismiss();
                    selected.setDate(pd.getYear(), pd.getMonth(), pd.getDay());
                    deadlineField.setText(pd.getDateString());
                }
            }, getString(R.string.date));

            // The dialog is shown only while the activity exists and is not finishing.
            if (getActivity() != null && !getActivity().isFinishing()) {
                dialog.show();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_card_sayyad_chaque_record, container, false);

        clearActionItems();

        setBackHandler(new BackListener() {
            @Override
            public void doBack() {
                navigateToCardServices();
            }
        });

        chequeIdField = (AnsarEditTextView) view.findViewById(R.id.sayyad_cheque_id);
        amountField = (AnsarEditTextView) view.findViewById(R.id.amount);
        deadlineField = (AnsarEditTextView) view.findViewById(R.id.deadline);
        descriptionField = (AnsarEditTextView) view.findViewById(R.id.description);
        shabaField = (AnsarShabaFavoriteEditTextView) view.findViewById(R.id.shaba);
        listView = (RecyclerView) view.findViewById(R.id.listview);


        chequeIdField.setIcon(R.drawable.billid);
        chequeIdField.setHint(getString(R.string.sayyad_cheque_id));
        chequeIdField.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The maximum of 16 matches the exact length that onPreviewClick requires.
        chequeIdField.setMax(16);

        amountField.setIcon(R.drawable.amount);
        amountField.setHint(getString(R.string.amount));
        amountField.enableAmountInput();
        amountField.setInputType(InputType.TYPE_CLASS_NUMBER);
        amountField.setHumanReadable(true);

        deadlineField.setIcon(R.drawable.date);
        deadlineField.setHint(getString(R.string.date));
        deadlineField.setInputType(InputType.TYPE_CLASS_NUMBER);
        deadlineField.setHumanReadable(true);
        // The field is read-only, so the date can only be set through the calendar. The listener
        // is set on both the wrapper and its inner EditText so a tap on either one opens it.
        deadlineField.makeReadOnly();
        deadlineField.setOnClickListener(dateClickListener);
        deadlineField.getEditText().setOnClickListener(dateClickListener);
        selected = new PersianDate();

        descriptionField.setIcon(R.drawable.letter);
        descriptionField.setHint(getString(R.string.comment2));
        descriptionField.setMax(150);

        descriptionField.getEditText().addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // Drop the last typed character when the text no longer matches the allowed pattern
                if (!isDescriptionValid(s)) {
                    if (descriptionField.getEditText() != null && descriptionField.getEditText().getText().toString().length() > 0) {
                        descriptionField.getEditText().setText(descriptionField.getEditText().getText().toString().substring(0, descriptionField.getEditText().getText().toString().length() - 1));
                        descriptionField.getEditText().setSelection(descriptionField.getEditText().getText().toString().length());
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }
        });

        // The flag is true here and false in the preview. Deletes and dialog additions both go
        // through adapter.getItems(), followed by notifyDataSetChanged.
        adapter = new SayyadChequeHolderAdapter(getContext(), R.layout.row_sayad_cheque_holder, holders, true, new DeleteListener() {
            @Override
            public void onDelete(int position) {
                adapter.getItems().remove(position);
                adapter.notifyDataSetChanged();
            }
        });

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        // Lays out the rows starting from the bottom of the RecyclerView.
        llm.setStackFromEnd(true);
        listView.setLayoutManager(llm);
        listView.setAdapter(adapter);

        shabaField.setIcon(R.drawable.deposit_detail_shaba);
        // Sets the field's label text; the entered value is read later through getValue() in
        // onPreviewClick.
        shabaField.setText(getString(R.string.dest_shaba));


        final AnsarButton addNewReceiver = (AnsarButton) view.findViewById(R.id.add_new_receiver);
        addNewReceiver.setText(getString(R.string.add_new_receiver));
        addNewReceiver.setIcon(R.drawable.ic_add);
        addNewReceiver.setBackground(R.attr.background_rect1);
        addNewReceiver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddReceiverClick(v);
            }
        });

        final AnsarButton preview = (AnsarButton) view.findViewById(R.id.preview);
        preview.setText(getString(R.string.preview_show));
        preview.setBackground(R.attr.background_rect1);
        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPreviewClick(v);
            }
        });

        return view;
    }
}
