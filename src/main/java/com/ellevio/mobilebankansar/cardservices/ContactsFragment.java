/*
 * Lists the user's saved contacts with their mobile, deposit, card, IBAN and loan details, and
 * lets the user search, add, edit and delete both contacts and details through dialogs. Each write
 * goes to BankService on a background thread and is followed by fetchContacts. Then, on the UI
 * thread, refreshList(false) rebuilds the in-memory list from the local database, so the list is
 * always drawn from that database. The dialogs bind shared fields such as nameEdit and cardEdit,
 * which the text watchers and onActivityResult read later, so those callbacks act on whichever
 * dialog was opened most recently. The fragment passes itself to ContactBeanAdapter, and its
 * MessageDisplayer methods open the add, edit and delete dialogs for a given contact or detail id.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.FloatingActionButton;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellevio.creditcardscanner.CardScanner;
import com.ellevio.creditcardscanner.ScanResult;
import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.ContactBeanAdapter;
import com.ellevio.mobilebankansar.adapter.ContactDetailTypeAdapter;
import com.ellevio.mobilebankansar.callback.MessageDisplayer;
import com.ellevio.mobilebankansar.callback.PositionListener;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.ContactBeanRoom;
import com.ellevio.mobilebankansar.model.ContactDetailBeanRoom;
import com.ellevio.mobilebankansar.model.room.ContactDetailRoom;
import com.ellevio.mobilebankansar.model.room.ContactRoom;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarCardFavoriteEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarDepositLoanEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarMobileFavoriteEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarShabaFavoriteEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.CircularProgress;
import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements MessageDisplayer so the contact adapter, which receives this fragment, has a target
 * for the dialog requests. PositionListener is registered through setMenuListener in onCreateView.
 */
public final class ContactsFragment extends MainBaseFragment implements MessageDisplayer, PositionListener {

    /**
     * Shown while a background fetch or delete runs. Each background path that shows it hides it
     * again in both its success branch and its failure branch.
     */
    private CircularProgress progressBar;
    private ListView listView;
    /**
     * Shown instead of the list and the search box when the database holds no contacts. Tapping it
     * retries reloadContacts.
     */
    private RelativeLayout noDataView;
    private AnsarEditTextView searchEdit;
    /**
     * These dialog fields point at views of the most recently opened dialog. They are rebound
     * every time a dialog opens and stay null until then, which is why the watchers check them for
     * null before trimming.
     */
    private AnsarEditTextView nameEdit;
    private AnsarEditTextView familyEdit;
    private AnsarEditTextView emailEdit;
    private AnsarEditTextView titleEdit;
    private AnsarEditTextView descEdit;
    private FloatingActionButton fab;
    /**
     * Value widgets of the detail dialog. Only one is meant to be visible at a time, chosen by the
     * type spinner, and save reads only the one that matches the selected type.
     */
    private AnsarCardFavoriteEditTextView cardEdit;
    private AnsarDepositLoanEditTextView depositEdit;
    private AnsarShabaFavoriteEditTextView ibanEdit;
    private AnsarMobileFavoriteEditTextView mobileEdit;
    /**
     * Detail passed in the fragment arguments under the key contactDetail. Whenever an arguments
     * bundle exists, showContactDetailDialog prefills from it instead of loading the row by
     * detailId.
     */
    private ContactDetailRoom contactDetail;

    /**
     * Container of the card widget. Card visibility is switched on this layout, not on cardEdit
     * itself.
     */
    private ConstraintLayout sourceCardLayout;

    /**
     * Full list rebuilt by refreshList(false) from the database. applySearchFilter reads it, so a
     * search only sees contacts loaded by the latest refresh.
     */
    List<ContactBeanRoom> contacts = new ArrayList<>();
    /**
     * Cleared and refilled by each applySearchFilter call and drawn by refreshList(true). It holds
     * references to the same beans as contacts.
     */
    List<ContactBeanRoom> filteredContacts = new ArrayList<>();

    /**
     * Pattern 0 is shared by the name and title watchers. Family and description use pattern 1,
     * through isValidFamilyInput and isValidDescriptionInput, and email uses pattern 2. The whole text must
     * match, not just the new character.
     */
    private boolean isValidNameInput(CharSequence text) {
        return AppUtils.getInputPattern(0).matcher(text).matches();
    }

    // each watcher drops the last typed character when the text no longer matches its input pattern
    private TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Only one character is removed per pass, and it is always taken from the end of the
            // text. For example, if "abc" fails the pattern, the field becomes "ab".
            if (!isValidNameInput(editable)) {
                if (nameEdit != null) {
                    // The length guard stops substring(0, -1) from throwing when the field is
                    // already empty.
                    if (nameEdit.getText().length() > 0) {
                        nameEdit.setText(nameEdit.getText().substring(0, nameEdit.getText().length() - 1));
                        // Replacing the text resets the caret, so it is moved back to the end to
                        // let typing continue.
                        nameEdit.setSelection(nameEdit.getText().length());
                    }
                }
            }
        }
    };

    /**
     * Same trimming rule as nameWatcher, applied to the family field.
     */
    private TextWatcher familyWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (!isValidFamilyInput(editable)) {
                if (familyEdit != null) {
                    if (familyEdit.getText().length() > 0) {
                        familyEdit.setText(familyEdit.getText().substring(0, familyEdit.getText().length() - 1));
                        familyEdit.setSelection(familyEdit.getText().length());
                    }
                }
            }
        }
    };

    private TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        private boolean isValidEmailInput(CharSequence text) {
            return AppUtils.getInputPattern(2).matcher(text).matches();
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Here the null check is folded into the first condition. The trimming itself is the
            // same as in the other watchers.
            if (!isValidEmailInput(editable) && emailEdit != null) {
                if (emailEdit.getText().length() > 0) {
                    emailEdit.setText(emailEdit.getText().substring(0, emailEdit.getText().length() - 1));
                    emailEdit.setSelection(emailEdit.getText().length());
                }
            }
        }
    };

    /**
     * Guards the title field of the detail dialog; showContactDetailDialog attaches it each time
     * that dialog opens.
     */
    private TextWatcher titleWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        private boolean isValidTitleInput(CharSequence text) {
            return AppUtils.getInputPattern(0).matcher(text).matches();
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (!isValidTitleInput(editable)) {
                if (titleEdit != null) {
                    if (titleEdit.getText().length() > 0) {
                        titleEdit.setText(titleEdit.getText().substring(0, titleEdit.getText().length() - 1));
                        titleEdit.setSelection(titleEdit.getText().length());
                    }
                }
            }
        }
    };

    /**
     * Used only by familyWatcher.
     */
    private boolean isValidFamilyInput(CharSequence text) {
        return AppUtils.getInputPattern(1).matcher(text).matches();
    }

    /**
     * Guards the description field of the detail dialog, with the same end-trimming rule as the
     * other watchers.
     */
    private TextWatcher descWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        private boolean isValidDescriptionInput(CharSequence text) {
            return AppUtils.getInputPattern(1).matcher(text).matches();
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (!isValidDescriptionInput(editable)) {
                if (descEdit != null && descEdit.getText().length() > 0) {
                    descEdit.setText(descEdit.getText().substring(0, descEdit.getText().length() - 1));
                    descEdit.setSelection(descEdit.getText().length());
                }
            }
        }
    };

    /**
     * Runs only on the keyboard's search action. Clearing the box is handled by the watcher in
     * onCreateView, which calls refreshList(false) instead.
     */
    private void applySearchFilter() {

        filteredContacts.clear();
        String inputText = searchEdit.getText();
        boolean isFiltered = false;
        // Empty input leaves filteredContacts empty and passes false, so refreshList reloads the
        // full list from the database.
        if (inputText.length() != 0) {
            // Only the converted text is compared. contains() is a case-sensitive substring test,
            // so searching "ali" does not match "Ali".
            String text = AppUtils.persianToEnglishDigits(inputText);
            for (ContactBeanRoom contact : contacts) {
                // A contact whose own name, family, phone or email matches is added without
                // looking at its details.
                if (contact.getName().contains(text) ||
                        contact.getFamily().contains(text) ||
                        contact.getPhone().contains(text) ||
                        contact.getEmail().contains(text)) {
                    filteredContacts.add(contact);
                } else {
                    for (ContactDetailBeanRoom detail : contact.getContactDetails()) {
                        if (detail.getTitle().contains(text) ||
                                detail.getValue().contains(text) ||
                                detail.getDescription().contains(text)) {
                            filteredContacts.add(contact);
                            // The break stops at the first matching detail, so a contact is added
                            // once. For example, two details that both contain "6037" still yield
                            // one entry.
                            break;
                        }
                    }
                }
            }
            // Set only for non-empty input. refreshList then draws filteredContacts even when
            // nothing matched, which hides the list but leaves the search box shown.
            isFiltered = true;
        }
        refreshList(isFiltered);
    }

    /**
     * A null contactId opens the add form, and a non-null one loads that contact for editing. On
     * save the input is validated locally, saveContact runs on a background thread, the contacts
     * are refetched, and a new contact then goes on to the detail dialog with the id the service
     * returned.
     */
    private void showContactDialog(final String contactId) {

        final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_add_contact, true);

        AnsarTextView message = dialog.findViewById(R.id.title);
        message.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
        message.setText(getString(contactId == null ? R.string.add_contact : R.string.edit_contact));

        AnsarTextView fromContacts = dialog.findViewById(R.id.from_contacts);
        fromContacts.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.green1));
        // Both the label and its icon launch the system phone picker. The picked row comes back to
        // onActivityResult under request code 1000, which fills in the name and family.
        fromContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK);
                contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                // resolveActivity returns null when no app can handle the pick, and in that case
                // the tap does nothing.
                if (contactPickerIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivityForResult(contactPickerIntent, 1000);
                }
            }
        });

        ImageView fromContactsImage = dialog.findViewById(R.id.from_contacts_iv);
        fromContactsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK);
                contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                if (contactPickerIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivityForResult(contactPickerIntent, 1000);
                }
            }
        });


        nameEdit = dialog.findViewById(R.id.name);
        nameEdit.setIcon(R.drawable.current_username);
        nameEdit.setHint(getString(R.string.name));
        nameEdit.setMax(30);

        familyEdit = dialog.findViewById(R.id.family);
        familyEdit.setIcon(R.drawable.current_username);
        familyEdit.setHint(getString(R.string.family));
        familyEdit.setMax(30);

        emailEdit = dialog.findViewById(R.id.email);
        emailEdit.setIcon(R.drawable.email);
        emailEdit.setHint(getString(R.string.email));
        emailEdit.setMax(30);
        emailEdit.resetFont();
        // Sets the email keyboard type only; the address format is checked on save through
        // AppUtils.isValidEmail.
        emailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        // The watcher objects are shared fields, so the same instances are added to the new views
        // each time the dialog opens. They are attached before the stored values are filled in
        // below.
        nameEdit.getEditText().addTextChangedListener(nameWatcher);
        familyEdit.getEditText().addTextChangedListener(familyWatcher);
        emailEdit.getEditText().addTextChangedListener(emailWatcher);

        if (contactId != null) {
            // Reads the local database on the calling thread. If no row matches, the fields stay
            // empty but contactId is still non-null, so saving sends an update for that id.
            List<ContactRoom> contacts =
                    HamrahBankAnsarApplication.getInstance().getDatabase().contactDao().selectById(contactId);
            if (contacts.size() > 0) {
                ContactRoom contact = contacts.get(0);
                nameEdit.setText(contact.getName());
                familyEdit.setText(contact.getFamily());
                emailEdit.setText(contact.getEmail());
            }
        }

        final AnsarButton saveButton = dialog.findViewById(R.id.exitYes);
        saveButton.setText(getString(R.string.contact_save));
        saveButton.setIcon(R.drawable.save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final String name = nameEdit.getText();
                final String family = familyEdit.getText();
                final String email = emailEdit.getText();
                // Checks run in the order name, family, email and stop at the first failure, so
                // only one error shows at a time. For example, an empty name together with an
                // empty family marks only the name.
                if (name.length() == 0) {
                    nameEdit.setError(getString(R.string.error_empty));
                    return;
                }
                if (family.length() == 0) {
                    familyEdit.setError(getString(R.string.error_empty));
                    return;
                }
                // Email is optional, and empty text skips the format check.
                if (email.length() > 0 && !AppUtils.isValidEmail(email)) {
                    emailEdit.setError(getString(R.string.error_email_invalid));
                    return;
                }
                // Duplicates are checked only when adding. The match must be exact on both fields,
                // so an existing "A B" blocks another "A B" but not "A Bb".
                if (contactId == null) {
                    List<ContactRoom> contacts = HamrahBankAnsarApplication.getInstance().getDatabase().contactDao().select();
                    boolean duplicate = false;
                    for (ContactRoom contact : contacts) {
                        if (contact.getName().equals(name) && contact.getFamily().equals(family)) {
                            duplicate = true;
                            familyEdit.setError(getString(R.string.error_duplicate_contacts));
                            break;
                        }
                    }
                    if (duplicate) {
                        return;
                    }
                }
                // The button stays in its loading state while the request runs. Both the success
                // callback and the error callback restore its icon.
                saveButton.showLoadingKeepText();
                TaskRunner.runInBackground(new BackgroundTask() {
                    String newContactId;

                    @Override
                    public void run() {
                        // The fragment may be detached by the time the task runs, and BankService
                        // needs an activity, so the task stops there.
                        if (getActivity() == null)
                            return;

                        try {
                            // "-1" is sent in place of an id when adding, and an existing id is
                            // sent when editing. The returned id is kept for the follow-up detail
                            // dialog.
                            newContactId = BankService.getInstance(getActivity()).
                                    saveContact(name, family, email, "",
                                            contactId != null ? contactId : "-1");

                            // fetchContacts runs before refreshList(false), and refreshList(false)
                            // reads the local database.
                            BankService.getInstance(getActivity()).fetchContacts();
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    saveButton.showIcon();
                                    AppUtils.dismissDialog(getActivity());
                                    refreshList(false);
                                    if (contactId == null) {// a new contact goes straight on to adding its first detail
                                        // The heading gets name and family joined by a single
                                        // space, for example "A B".
                                        showContactDetailDialog(name + " " + family, newContactId, null);
                                    }
                                }
                            });

                        } catch (final ServiceException exception) {
                            // A service error shows the server's message and restores the button.
                            // The dialog stays open, so the user can retry.
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.showMessage(getActivity(), exception.getMessage(), 1);
                                    saveButton.showIcon();
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Opens the add or edit form for one detail of contactId, where a null detailId means add. The
     * type spinner decides which value widget is visible and which one save validates. A
     * successful save triggers a full reloadContacts.
     */
    private void showContactDetailDialog(final String fullName, final String contactId,
                                         final String detailId) {
        final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_add_contact_detail, true);

        AnsarTextView title = dialog.findViewById(R.id.name);
        title.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
        // fullName is appended to a fixed prefix to form the dialog heading.
        title.setText("اطلاعات " + fullName);

        final AnsarSpinnerView type = dialog.findViewById(R.id.type);
        type.setIcon(R.drawable.cheque_number);
        type.setText(getString(R.string.contact_detail_type));
        // The order of typeList fixes the spinner positions used by setSelection further down:
        // MOBILE 0, DEPOSIT 1, CARD 2, IBAN 3, LOAN 4. Reordering this list means changing those
        // numbers too.
        List<ContactDetailRoom.ContactDetailType> typeList = new ArrayList<>();
        typeList.add(ContactDetailRoom.ContactDetailType.MOBILE);
        typeList.add(ContactDetailRoom.ContactDetailType.DEPOSIT);
        typeList.add(ContactDetailRoom.ContactDetailType.CARD);
        typeList.add(ContactDetailRoom.ContactDetailType.IBAN);
        typeList.add(ContactDetailRoom.ContactDetailType.LOAN);
        ContactDetailTypeAdapter cdta = new ContactDetailTypeAdapter(getActivity(), R.layout.row_spinner, typeList);
        type.setAdapter(cdta);
        // Position 0 makes MOBILE the default type for a new detail.
        type.setSelection(0);

        titleEdit = dialog.findViewById(R.id.title);
        titleEdit.setIcon(R.drawable.deposit_detail_number);
        titleEdit.setHint(getString(R.string.title));
        titleEdit.setMax(20);
        titleEdit.getEditText().addTextChangedListener(titleWatcher);

        sourceCardLayout = dialog.findViewById(R.id.source_card);
        // The card layout starts as GONE, so it takes no space until CARD is picked. The listener
        // below switches it between VISIBLE and INVISIBLE.
        sourceCardLayout.setVisibility(View.GONE);
        cardEdit = dialog.findViewById(R.id.card);
        cardEdit.setIcon(R.drawable.shaba_payid);
        cardEdit.setText(getString(R.string.number));
        cardEdit.resetType();
        depositEdit = dialog.findViewById(R.id.deposit);
        depositEdit.setIcon(R.drawable.shaba_payid);
        depositEdit.setText(getString(R.string.number));
        depositEdit.clearFields();
        ibanEdit = dialog.findViewById(R.id.iban);
        ibanEdit.setIcon(R.drawable.deposit_detail_number);
        ibanEdit.setText(getString(R.string.number));
        ibanEdit.resetType();
        mobileEdit = dialog.findViewById(R.id.phone);
        mobileEdit.resetType();
        mobileEdit.setIcon(R.drawable.mobile);
        mobileEdit.setHint(getString(R.string.phone_mobile));
        mobileEdit.setMax(11);
        // The mobile field starts with the 09 prefix and the caret after it. Save later requires
        // exactly 11 characters that begin with 09.
        mobileEdit.setText("09");
        mobileEdit.moveCursorToEnd();
        mobileEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

        // Deposit and loan share depositEdit and differ only in their separator: dash for DEPOSIT,
        // dot for LOAN. Each case shows its own widget and hides the other three.
        type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ContactDetailRoom.ContactDetailType t = (ContactDetailRoom.ContactDetailType) parent.getItemAtPosition(position);
                switch (t) {
                    case DEPOSIT:
                        depositEdit.setVisibility(View.VISIBLE);
                        depositEdit.useDashSeparator();
                        sourceCardLayout.setVisibility(View.INVISIBLE);
                        ibanEdit.setVisibility(View.INVISIBLE);
                        mobileEdit.setVisibility(View.INVISIBLE);
                        break;
                    case CARD:
                        sourceCardLayout.setVisibility(View.VISIBLE);
                        depositEdit.setVisibility(View.INVISIBLE);
                        ibanEdit.setVisibility(View.INVISIBLE);
                        mobileEdit.setVisibility(View.INVISIBLE);
                        break;
                    case LOAN:
                        depositEdit.setVisibility(View.VISIBLE);
                        depositEdit.useDotSeparator();
                        sourceCardLayout.setVisibility(View.INVISIBLE);
                        ibanEdit.setVisibility(View.INVISIBLE);
                        mobileEdit.setVisibility(View.INVISIBLE);
                        break;
                    case IBAN:
                        ibanEdit.setVisibility(View.VISIBLE);
                        depositEdit.setVisibility(View.INVISIBLE);
                        sourceCardLayout.setVisibility(View.INVISIBLE);
                        mobileEdit.setVisibility(View.INVISIBLE);
                        break;
                    case MOBILE:
                        mobileEdit.setVisibility(View.VISIBLE);
                        depositEdit.setVisibility(View.INVISIBLE);
                        sourceCardLayout.setVisibility(View.INVISIBLE);
                        ibanEdit.setVisibility(View.INVISIBLE);
                        break;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        descEdit = dialog.findViewById(R.id.desc);
        descEdit.setIcon(R.drawable.note);
        descEdit.setHint(getString(R.string.desc));
        descEdit.setMax(20);
        descEdit.getEditText().addTextChangedListener(descWatcher);

        ImageView scan = dialog.findViewById(R.id.scan_card);
        scan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Camera permission is requested through CameraPermissionHelper, and
                // onRequestPermissionsResult hands the answer back to that helper.
                CameraPermissionHelper.requestCameraPermission(ContactsFragment.this);
            }
        });

        // Whenever the fragment has an arguments bundle, this branch is taken, even for an edit
        // with a detailId, and the stored row is not loaded. In that case title and description
        // stay empty.
        if (getArguments() != null) {
            contactDetail = getArguments().getParcelable("contactDetail");
            if (contactDetail != null) {
                // Each case shows the widget for the stored type, puts the stored value into it,
                // and moves the spinner to the position that type has in typeList.
                switch (contactDetail.getType()) {
                    case DEPOSIT:
                        depositEdit.setVisibility(View.VISIBLE);
                        depositEdit.useDashSeparator();
                        sourceCardLayout.setVisibility(View.INVISIBLE);
                        ibanEdit.setVisibility(View.INVISIBLE);
                        depositEdit.setSelection(contactDetail.getValue());
                        type.setSelection(1);
                        break;
                    case CARD:
                        sourceCardLayout.setVisibility(View.VISIBLE);
                        depositEdit.setVisibility(View.INVISIBLE);
                        ibanEdit.setVisibility(View.INVISIBLE);
                        cardEdit.setSelection(contactDetail.getValue());
                        type.setSelection(2);
                        break;
                    case LOAN:
                        depositEdit.setVisibility(View.VISIBLE);
                        depositEdit.useDotSeparator();
                        sourceCardLayout.setVisibility(View.INVISIBLE);
                        ibanEdit.setVisibility(View.INVISIBLE);
                        depositEdit.setSelection(contactDetail.getValue());
                        type.setSelection(4);
                        break;
                    case IBAN:
                        ibanEdit.setVisibility(View.VISIBLE);
                        depositEdit.setVisibility(View.INVISIBLE);
                        sourceCardLayout.setVisibility(View.INVISIBLE);
                        ibanEdit.setSelection(contactDetail.getValue());
                        type.setSelection(3);
                        break;
                    case MOBILE:
                        ibanEdit.setVisibility(View.INVISIBLE);
                        depositEdit.setVisibility(View.INVISIBLE);
                        sourceCardLayout.setVisibility(View.INVISIBLE);
                        mobileEdit.setText(contactDetail.getValue());
                        mobileEdit.setVisibility(View.VISIBLE);
                        type.setSelection(0);
                        break;
                }
            }
        } else if (detailId != null) {
            // Edit path: the detail is loaded by id from the local database. If nothing is found,
            // the form stays blank but save still sends detailId, so the save updates rather than
            // adds.
            List<ContactDetailRoom> contactDetails =
                    HamrahBankAnsarApplication.getInstance().getDatabase().contactDetailDao().selectById(detailId);
            if (contactDetails.size() > 0) {
                ContactDetailRoom contactDetail = contactDetails.get(0);
                titleEdit.setText(contactDetail.getTitle());
                descEdit.setText(contactDetail.getDescription());
                switch (contactDetail.getType()) {
                    case DEPOSIT:
                        depositEdit.setVisibility(View.VISIBLE);
                        depositEdit.useDashSeparator();
                        sourceCardLayout.setVisibility(View.INVISIBLE);
                        ibanEdit.setVisibility(View.INVISIBLE);
                        depositEdit.setSelection(contactDetail.getValue());
                        type.setSelection(1);
                        break;
                    case CARD:
                        sourceCardLayout.setVisibility(View.VISIBLE);
                        depositEdit.setVisibility(View.INVISIBLE);
                        ibanEdit.setVisibility(View.INVISIBLE);
                        cardEdit.setSelection(contactDetail.getValue());
                        type.setSelection(2);
                        break;
                    case LOAN:
                        depositEdit.setVisibility(View.VISIBLE);
                        depositEdit.useDotSeparator();
                        sourceCardLayout.setVisibility(View.INVISIBLE);
                        ibanEdit.setVisibility(View.INVISIBLE);
                        depositEdit.setSelection(contactDetail.getValue());
                        type.setSelection(4);
                        break;
                    case IBAN:
                        ibanEdit.setVisibility(View.VISIBLE);
                        depositEdit.setVisibility(View.INVISIBLE);
                        sourceCardLayout.setVisibility(View.INVISIBLE);
                        ibanEdit.setSelection(contactDetail.getValue());
                        type.setSelection(3);
                        break;
                    case MOBILE:
                        ibanEdit.setVisibility(View.INVISIBLE);
                        depositEdit.setVisibility(View.INVISIBLE);
                        sourceCardLayout.setVisibility(View.INVISIBLE);
                        mobileEdit.setSelection(0);
                        mobileEdit.setVisibility(View.VISIBLE);
                        mobileEdit.setText(contactDetail.getValue());
                        type.setSelection(0);
                        break;
                }
            }
        }

        final AnsarButton saveButton = dialog.findViewById(R.id.exitYes);
        saveButton.setText(getString(R.string.contact_detail_save));
        saveButton.setIcon(R.drawable.save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String value = "";
                boolean duplicate = false;
                // The enum name, for example "CARD", is the type string sent to saveContactDetail.
                final String type_ = ((ContactDetailRoom.ContactDetailType) type.getSelectedItem()).name();
                final String title = titleEdit.getText();
                final String desc = descEdit.getText();
                // A title is required for every type, while the description may be empty.
                if (title.length() == 0) {
                    titleEdit.setError(getString(R.string.error_empty));
                    return;
                }
                // Only the widget that matches the selected type is read; hidden widgets keep
                // whatever they held.
                switch ((ContactDetailRoom.ContactDetailType) type.getSelectedItem()) {
                    case DEPOSIT:
                    case LOAN:
                        if (depositEdit.getValue().length() > 0) {
                            value = depositEdit.getValue();
                        } else {
                            depositEdit.setError(getString(R.string.error_empty));
                            return;
                        }
                        break;

                    case CARD:
                        if (cardEdit.getValue().length() > 0) {
                            // The length is measured on the spaced value before the spaces are
                            // stripped. So a 19-character value such as "1234 5678 9012 3456",
                            // holding 16 digits, is the accepted form.
                            if (cardEdit.getValue().length() != 19) {
                                cardEdit.setError(getString(R.string.error_invalid_card_number));
                                return;
                            }
                            // The Luhn checksum runs on the digits only. A value of the right
                            // length that fails the checksum gets the same invalid-card error.
                            if (!AppUtils.isValidLuhn(cardEdit.getValue().replaceAll(" ", ""))) {
                                cardEdit.setError(getString(R.string.error_invalid_card_number));
                                return;
                            }
                            // Stored without spaces, so "1234 5678 9012 3456" is saved as
                            // "1234567890123456".
                            value = cardEdit.getValue().replaceAll(" ", "");
                        } else {
                            cardEdit.setError(getString(R.string.error_empty));
                            return;
                        }
                        break;
                    case IBAN:
                        if (ibanEdit.getValue().length() > 0) {
                            // Only the length is checked here, at 26 characters, and the widget's
                            // value is saved as it is.
                            if (ibanEdit.getValue().length() != 26) {
                                ibanEdit.setError(getString(R.string.error_invalid_sheba_number));
                                return;
                            }
                            value = ibanEdit.getValue();
                        } else {
                            ibanEdit.setError(getString(R.string.error_empty));
                            return;
                        }
                        break;
                    case MOBILE:
                        if (mobileEdit.getText().length() > 0) {
                            // For example, "09123456789" passes, while "9123456789" (10
                            // characters) and "08123456789" both fail.
                            if (mobileEdit.getText().length() != 11 || !mobileEdit.getText().startsWith("09")) {
                                mobileEdit.setError(getString(R.string.error_invalid_mobile));
                                return;
                            }
                            value = mobileEdit.getText();
                        } else {
                            mobileEdit.setError(getString(R.string.error_empty));
                            return;
                        }
                        break;
                }

                // Each case above either sets value or returns, so this return is reached only
                // when the selected type matched none of the cases.
                if (value.equals("")) {
                    return;
                }

                // Duplicates are checked only when adding. The comparison uses the value alone,
                // across every saved detail of every contact and of any type, while the error text
                // follows the selected type. For example, a number already saved under another
                // contact blocks adding it again.
                if (detailId == null) {
                    List<ContactDetailRoom> allDetails = HamrahBankAnsarApplication.getInstance().getDatabase().contactDetailDao().select();
                    for (ContactDetailRoom detail : allDetails) {
                        if (detail.getValue().equals(value)) {
                            switch ((ContactDetailRoom.ContactDetailType) type.getSelectedItem()) {
                                case DEPOSIT:
                                    duplicate = true;
                                    depositEdit.setError(getString(R.string.error_duplicate_deposit));
                                    break;
                                case CARD:
                                    duplicate = true;
                                    cardEdit.setError(getString(R.string.error_duplicate_card));
                                    break;
                                case LOAN:
                                    duplicate = true;
                                    depositEdit.setError(getString(R.string.error_duplicate_loan));
                                    break;
                                case IBAN:
                                    duplicate = true;
                                    ibanEdit.setError(getString(R.string.error_duplicate_iban));
                                    break;
                                case MOBILE:
                                    duplicate = true;
                                    mobileEdit.setError(getString(R.string.error_duplicate_phone_number));
                                    break;
                                default:
                                    duplicate = true;
                                    break;
                            }
                            // Stops at the first clash, because the inner break only leaves the
                            // switch.
                            break;
                        }
                    }
                    if (duplicate) {
                        return;
                    }
                }

                saveButton.showLoadingKeepText();

                // The keyboard is hidden once before the request starts, and again after the
                // dialog closes on success.
                AppUtils.hideKeyboardDelayed(getActivity().getCurrentFocus());

                // Copied into a final local because value is reassigned above, and the anonymous
                // task can only capture final or effectively final variables.
                final String finalValue = value;
                TaskRunner.runInBackground(new BackgroundTask() {
                    @Override
                    public void run() {
                        try {
                            if (getActivity() == null)
                                return;

                            AppUtils.logDebug("detail === " + detailId + "   --  " + contactId);
                            // "-1" is sent in place of the detail id when adding, and contactId
                            // ties the detail to its owning contact.
                            BankService.getInstance(getActivity()).
                                    saveContactDetail(contactId, detailId != null ? detailId : "-1",
                                            title, finalValue,
                                            type_, desc);

                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    saveButton.showIcon();
                                    AppUtils.dismissDialog(getActivity());
                                    AppUtils.hideKeyboardDelayed(getActivity().getCurrentFocus());
                                    // reloadContacts refetches and calls refreshList(false), so
                                    // the full list is shown again.
                                    reloadContacts();
                                }
                            });

                        } catch (final ServiceException exception) {
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.showMessage(getActivity(), exception.getMessage(), 1);
                                    saveButton.showIcon();
                                }
                            });
                        }
                    }
                });
            }
        });

    }

    /**
     * Fetches the contacts from the service in the background, then redraws the full list from the
     * local database on the UI thread. On failure the previous list stays and the error message is
     * shown.
     */
    public void reloadContacts() {
        progressBar.setVisibility(View.VISIBLE);

        TaskRunner.runInBackground(new BackgroundTask() {
            @Override
            public void run() {
                if (getActivity() == null)
                    return;

                try {
                    BankService.getInstance(getActivity()).fetchContacts();
                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            refreshList(false);
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    });
                } catch (final ServiceException e) {
                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.INVISIBLE);
                            AppUtils.showMessage(getActivity(), e.getMessage(), 1);
                        }
                    });
                }
            }
        });
    }


    /**
     * Opens a confirmation dialog for deleting the contact with contactId. Confirming deletes it
     * through BankService, refetches, and redraws the full list; cancelling only closes the
     * dialog.
     */
    @Override
    public void showMessage(final String contactId) {
        final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);

        AnsarTextView title = dialog.findViewById(R.id.delete_title);
        title.setText(getString(R.string.contact_delete));

        AnsarTextView desc = dialog.findViewById(R.id.delete_desc);
        desc.setText(getString(R.string.contact_delete_desc));

        AnsarTextView delete = dialog.findViewById(R.id.yes);
        delete.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.green2));
        AnsarTextView cancel = dialog.findViewById(R.id.no);

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes first; the progress indicator then stays on the list until the
                // task ends either way.
                AppUtils.dismissDialog(getActivity());
                progressBar.setVisibility(View.VISIBLE);

                TaskRunner.runInBackground(new BackgroundTask() {
                    @Override
                    public void run() {
                        if (getActivity() == null)
                            return;

                        try {
                            // Delete and fetch run back to back. If fetch throws after a
                            // successful delete, the error message is shown and the list is not
                            // redrawn.
                            BankService.getInstance(getActivity()).deleteContact(contactId);
                            BankService.getInstance(getActivity()).fetchContacts();

                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    refreshList(false);
                                    progressBar.setVisibility(View.INVISIBLE);
                                }
                            });
                        } catch (final ServiceException exception) {
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.INVISIBLE);
                                    AppUtils.showMessage(getActivity(), exception.getMessage(), 1);
                                }
                            });
                        }
                    }
                });
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.dismissDialog(getActivity());
            }
        });
    }


    /**
     * Entry point for adding a detail. It counts the contact's details in the local database and
     * refuses at 20 or more: for example, 19 existing details open the dialog, while 20 show the
     * limit message.
     */
    @Override
    public void showTitledMessage(String title, final String contactId) {
        List<ContactDetailRoom> contactDetails =
                HamrahBankAnsarApplication.getInstance().getDatabase().contactDetailDao().selectByIdContact(contactId);
        if (contactDetails.size() >= 20) {
            AppUtils.showMessage(getActivity(), getString(R.string.error_max_number_of_contacts_Details), 1);
        } else {
            showContactDetailDialog(title, contactId, null);
        }
    }

    /**
     * Opens the detail dialog in edit mode for detailId.
     */
    @Override
    public void showDetailedMessage(String title, final String contactId, String detailId) {
        showContactDetailDialog(title, contactId, detailId);
    }

    /**
     * false rebuilds contacts from the database and replaces the adapter. true draws
     * filteredContacts as applySearchFilter left it.
     */
    public void refreshList(boolean isFiltered) {
        if (!isFiltered) {
            List<ContactRoom> contactList =
                    HamrahBankAnsarApplication.getInstance().getDatabase().contactDao().select();
            List<ContactDetailRoom> contactDetails =
                    HamrahBankAnsarApplication.getInstance().getDatabase().contactDetailDao().select();
            contacts.clear();
            // Details are joined to a contact by comparing each detail's contact id with the
            // contact's uid, scanning all details for every contact. Details whose contact id
            // matches no contact are left out.
            for (ContactRoom contactRoom : contactList) {
                List<ContactDetailBeanRoom> detailList = new ArrayList<>();
                for (ContactDetailRoom contactDetail : contactDetails) {
                    if (contactDetail.getContactId().equals(contactRoom.getUid())) {
                        detailList.add(
                                new ContactDetailBeanRoom(contactDetail.getContactId(),
                                        contactDetail.getUid(), contactDetail.getType(),
                                        contactDetail.getValue(), contactDetail.getTitle(),
                                        contactDetail.getDescription()));
                    }
                }
                ContactBeanRoom contactBean = new ContactBeanRoom(contactRoom.getUid(),
                        contactRoom.getName(), contactRoom.getFamily(), contactRoom.getEmail(), contactRoom.getPhone(), detailList);
                contacts.add(contactBean);
            }
            if (contacts.size() > 0) {
                AppUtils.logDebug("size = " + contacts.size());
                // A fresh adapter is built on every refresh with this fragment as its callback,
                // and it is wrapped so the R.id.toggle view of a row expands its R.id.expandable
                // area.
                ContactBeanAdapter contactBeanAdapter = new ContactBeanAdapter(getActivity(), contacts, this);
                SlideExpandableListAdapter slideExpandableListAdapter = new SlideExpandableListAdapter(contactBeanAdapter, R.id.toggle, R.id.expandable, null);
                listView.setAdapter(slideExpandableListAdapter);
                listView.setVisibility(View.VISIBLE);
                searchEdit.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.INVISIBLE);
            } else {
                noDataView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.INVISIBLE);
                searchEdit.setVisibility(View.INVISIBLE);
            }
        } else {
            if (filteredContacts.size() > 0) {
                AppUtils.logDebug("size = " + filteredContacts.size());
                ContactBeanAdapter contactBeanAdapter = new ContactBeanAdapter(getActivity(), filteredContacts, this);
                SlideExpandableListAdapter slideExpandableListAdapter = new SlideExpandableListAdapter(contactBeanAdapter, R.id.toggle, R.id.expandable, null);
                listView.setAdapter(slideExpandableListAdapter);
                listView.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Starts the card scanner, which needs the host activity to be an AppCompatActivity because of
     * the cast. The result comes back to onActivityResult, where CardScanner.isScanRequest
     * recognises it.
     */
    public void scanCard() {
        Intent scanIntent = CardScanner.createScanIntent((android.support.v7.app.AppCompatActivity) getActivity());
        startActivityForResult(scanIntent, 51234);
    }


    /**
     * Opens the contact dialog in edit mode for contactId.
     */
    @Override
    public void showError(String contactId) {
        showContactDialog(contactId);
    }

    /**
     * Asks for confirmation, then deletes the single detail detailId of contactId, followed by a
     * refetch and a full redraw. Cancelling only closes the dialog.
     */
    @Override
    public void showTitledError(final String contactId, final String detailId) {
        final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);

        AnsarTextView title = dialog.findViewById(R.id.delete_title);
        title.setText(getString(R.string.contact_delete));

        AnsarTextView desc = dialog.findViewById(R.id.delete_desc);
        desc.setText(getString(R.string.contact_delete_desc));

        AnsarTextView delete = dialog.findViewById(R.id.yes);
        delete.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.green2));
        AnsarTextView cancel = dialog.findViewById(R.id.no);

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.dismissDialog(getActivity());
                progressBar.setVisibility(View.VISIBLE);
                TaskRunner.runInBackground(new BackgroundTask() {
                    @Override
                    public void run() {
                        if (getActivity() == null)
                            return;

                        try {
                            BankService.getInstance(getActivity()).deleteContactDetail(contactId, detailId);

                            BankService.getInstance(getActivity()).fetchContacts();

                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    refreshList(false);
                                    progressBar.setVisibility(View.INVISIBLE);
                                }
                            });

                        } catch (final ServiceException exception) {
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.INVISIBLE);
                                    AppUtils.showMessage(getActivity(), exception.getMessage(), 1);
                                }
                            });
                        }
                    }
                });
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.dismissDialog(getActivity());
            }
        });
    }

    public void showPermissionNeeded() {
        AppUtils.showMessageRes(getActivity(), R.string.permission_needed, 1);
    }

    /**
     * Shows the permission-denied dialog from AppUtils.
     */
    public void hideKeyboard() {
        AppUtils.showPermissionDeniedDialog(getActivity());
    }

    /**
     * Only position 0 triggers reloadContacts; any other position is ignored.
     */
    @Override
    public void onPosition(int pos) {
        if (pos == 0) {
            reloadContacts();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result from the contact picker. It writes into nameEdit and familyEdit, so it relies on
        // the contact dialog having bound those fields.
        if (requestCode == 1000
                && resultCode == Activity.RESULT_OK) {
            if (data == null || data.getData() == null) {
                return;
            }
            Uri uriContact = data.getData();

            // Columns are requested by raw name from the picked phone row. display_name fills the
            // name and data3 fills the family.
            String[] fields = {"data1", "display_name", "data3", "data1"};

            Cursor cursor = getActivity().getContentResolver().query(uriContact, fields, null, null, null);
            // moveToFirst returns false for an empty result, which leaves both fields unchanged.
            if (cursor != null && cursor.moveToFirst()) {

                String phone = cursor.getString(cursor.getColumnIndex("data1"));
                if (phone != null) {
                    phone = phone.replaceAll("[^\\d]", "");
                }
                phone = cursor.getString(cursor.getColumnIndex("display_name"));
                nameEdit.setText(phone);

                phone = cursor.getString(cursor.getColumnIndex("data3"));
                familyEdit.setText(phone);
            }
            // The cursor is closed on every path where the query returned one, including an empty
            // one.
            if (cursor != null) {
                cursor.close();
            }
        }

        // Checked separately from the picker branch, and the scanner's request code is recognised
        // by CardScanner.
        if (CardScanner.isScanRequest(requestCode)) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ScanResult scanResult = CardScanner.getScanResult(data);
                // Only 16-character numbers are placed into cardEdit. Any other length is dropped
                // without a message.
                if (scanResult.cardNumber.length() == 16) {
                    cardEdit.setSelection(scanResult.cardNumber);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancel shows the scan error only when the scanner flagged a failure; any other
                // cancel is silent.
                if (data != null && data.getBooleanExtra(CardScanner.EXTRA_SCAN_FAILED, false)) {
                    AppUtils.showMessage(getActivity(), getString(R.string.scan_error), 1);
                }
            }
        }
    }   // onActivityResult

    /**
     * Binds the views and wires up search, the no-data retry, the add button and the scroll
     * behaviour, then starts the first reloadContacts. The views must be bound before that call
     * because its callbacks use them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_contacts, container, false);

        listView = view.findViewById(R.id.listview);

        searchEdit = view.findViewById(R.id.search_edittext);
        searchEdit = (AnsarEditTextView) view.findViewById(R.id.search_edittext);
        searchEdit.setHint(getString(R.string.search));
        searchEdit.setIcon(R.drawable.log_search);
        // The keyboard's search key triggers the filter; typing alone never filters.
        searchEdit.getEditText().setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
        searchEdit.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    applySearchFilter();
                    AppUtils.hideKeyboardDelayed(view);
                    return true;
                }
                return false;
            }
        });
        searchEdit.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the box brings back the full list straight from the database.
                if (searchEdit.getEditText().length() <= 0) {
                    refreshList(false);
                }
            }
        });

        noDataView = view.findViewById(R.id.no_data);
        noDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadContacts();
            }
        });

        progressBar = view.findViewById(R.id.progressbar);
        // Hidden at the start; reloadContacts below shows it at once.
        progressBar.setVisibility(View.GONE);


        fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding is capped at 1000 contacts counted in the local database; at 1000 or more
                // the add dialog does not open.
                if (HamrahBankAnsarApplication.getInstance().getDatabase().contactDao().select().size() >= 1000) {

                    AppUtils.showMessage(getActivity(),
                            getString(R.string.error_max_number_of_contacts),
                            1);
                } else {
                    showContactDialog(null);
                }
            }
        });

        // Hides the add button while scrolling down and shows it while scrolling up, judged by the
        // first visible row. For example, moving from row 3 to row 5 hides it, moving from 5 to 2
        // shows it, and an unchanged row does nothing.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastFirstVisible = 0;

            @Override
            public void onScrollStateChanged(AbsListView v, int state) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisible, int visibleCount, int totalCount) {
                if (lastFirstVisible < firstVisible) {
                    if (fab.isShown()) {
                        fab.hide();
                    }
                }
                if (lastFirstVisible > firstVisible) {
                    if (!fab.isShown()) {
                        fab.show();
                    }
                }
                lastFirstVisible = firstVisible;
            }
        });

        // Registers this fragment as the menu listener, so menu positions reach onPosition.
        setPrimaryIcon(R.drawable.ic_refresh);
        setMenuListener(this);

        // First load: noDataView appears if the database holds no contacts after the fetch.
        reloadContacts();

        if (getArguments() != null) {
            contactDetail = getArguments().getParcelable("contactDetail");
        }

        return view;
    }

    /**
     * Forwards each permission result, with its request code, to CameraPermissionHelper along with
     * this fragment.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CameraPermissionHelper.onCameraPermissionResult(this, requestCode, grantResults);
    }


}
