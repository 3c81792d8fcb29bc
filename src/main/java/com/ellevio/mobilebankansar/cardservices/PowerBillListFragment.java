/*
 * Keeps a list of saved power bills from the local favorites database, lets the user add, edit and
 * delete them, and runs a power-bill inquiry with the bank service. The inquiry runs either for a
 * tapped entry or for a bill reminder passed in the fragment arguments. onCreateView wires the
 * views, the add dialog and the back handler, then calls refreshBills. refreshBills reloads the
 * list and builds an adapter whose tap, long-press, save and delete handlers write to the database
 * and call refreshBills again. Each inquiry runs its service call on a background task and returns
 * to the UI thread. There a zero amount shows a message, and any other amount opens a details
 * dialog whose confirm button starts the payment activity.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.activity.CardServicesPayBillActivity;
import com.ellevio.mobilebankansar.adapter.InquiryFavoriteAdapter;
import com.ellevio.mobilebankansar.callback.ActionCallback;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.callback.FavoriteClickListener;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.BillNotification;
import com.ellevio.mobilebankansar.model.BillReminderNotification;
import com.ellevio.mobilebankansar.model.BillType;
import com.ellevio.mobilebankansar.model.CardServiceBillInquiryBean;
import com.ellevio.mobilebankansar.model.CardServicePowerBillInquiryResponse;
import com.ellevio.mobilebankansar.model.room.FavoriteRoom;
import com.ellevio.mobilebankansar.service.BillReminderScheduler;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.ArrayList;
import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

/**
 * Shows only saved bills that are power bills, with add, edit, delete and inquiry on them. The two
 * inquiry paths build identical details dialogs, so a change to one usually belongs in both.
 */
public class PowerBillListFragment extends CardServicesBillInquiryBaseFragment {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private FloatingActionButton addButton;
    /**
     * Holds the row callback from the latest click. The UI-thread code after an inquiry ends the
     * loading state through the callback passed with its own click, on both success and failure.
     */
    private ActionCallback actionCallback;
    /**
     * Set from the "bill_reminder" argument in onCreateView. It stays null when no argument was
     * given, and showInquiryDialog reads its bill id without a null check, so that method runs
     * only after this field is set.
     */
    private BillReminderNotification billReminder;

    /**
     * Builds the list screen and attaches its listeners. The list is filled through refreshBills
     * before the method returns. If the fragment was opened with a bill reminder, the inquiry
     * dialog for that bill opens at once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_card_services_inquiry_bill, container, false);
        // The toolbar title is applied through a 100 ms delayed post, so it is set after this
        // method has returned, not during view creation.
        setTitleDelayed(getString(R.string.bill_power_inquiry));
        recyclerView = (RecyclerView) view.findViewById(R.id.listview);
        addButton = (FloatingActionButton) view.findViewById(R.id.fab);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Opens the add dialog. The dialog's confirm handler checks the input, checks for
        // duplicates, inserts the new row, dismisses the dialog and reloads the list.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_edit_bill, true);
                AnsarTextView title = (AnsarTextView) dialog.findViewById(R.id.delete_title);
                title.setText(getString(R.string.add_bill_title));
                final AnsarEditTextView number = (AnsarEditTextView) dialog.findViewById(R.id.card_number);
                number.setIcon(R.drawable.billid);
                number.setHint(getString(R.string.billid));
                number.setInputType(InputType.TYPE_CLASS_NUMBER);
                // The bill id field accepts at most 13 digits, which matches the length ids are
                // padded to before checking.
                number.setMax(13);

                final AnsarEditTextView name = (AnsarEditTextView) dialog.findViewById(R.id.card_name);
                name.setIcon(R.drawable.current_username);
                name.setHint(getString(R.string.name));
                name.setMax(30);

                AnsarButton delete = (AnsarButton) dialog.findViewById(R.id.delete);
                delete.setBackground(R.attr.background_rect11);
                delete.setText(getString(R.string.cancel));
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissal goes through the activity-level helper rather than the local
                        // dialog reference; the add, edit and details dialogs in this class all
                        // close this way.
                        AppUtils.dismissDialog(getActivity());
                    }
                });

                AnsarButton edit = (AnsarButton) dialog.findViewById(R.id.edit);
                edit.setText(getString(R.string.confirm));
                edit.setIcon(R.drawable.confirm);
                edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checks run in a fixed order: name, then bill id presence, padding,
                        // format, power type and duplicates. The first failure sets an error on
                        // its field and stops, so nothing is written.
                        if (name.getText().length() <= 0) {
                            name.setError(getString(R.string.error_empty));
                            return;
                        }
                        if (number.getText() == null) return;
                        if (number.getText().length() <= 0) {
                            number.setError(getString(R.string.error_empty));
                            return;
                        }

                        // Shorter ids are padded to 13 characters before validation, and the
                        // padded text is written back into the field. That padded form is what
                        // gets checked, compared and stored. For example, a 10-digit entry becomes
                        // a 13-character id.
                        if (number.getText().length() < 13)
                            number.setText(AppUtils.padWithZerosTo13(number.getText()));

                        if (!AppUtils.isValidBillId(number.getText())) {
                            number.setError(getString(R.string.error_billId));
                            return;
                        }

                        // A valid id of any other bill type is rejected here, so only power bills
                        // enter this list through the add dialog.
                        if (AppUtils.getBillType(number.getText()) != BillType.POWER) {
                            number.setError(getString(R.string.error_billId_not_power));
                            return;
                        }

                        // The duplicate check runs against every stored bill, not only power ones,
                        // and compares padded ids. So "123" collides with a saved "123" or its
                        // padded form.
                        List<FavoriteRoom> rooms = HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().selectBills();
                        for (FavoriteRoom room : rooms) {
                            if ((room.getNumber().length() < 13 ? AppUtils.padWithZerosTo13(room.getNumber()) : room.getNumber()).equalsIgnoreCase(number.getText())) {
                                number.setError(getString(R.string.error_repeated_bill_id));
                                return;
                            }
                        }

                        // The row's name is the bill title derived from the padded id, and its
                        // description is the user's name text. The type is fixed to BILL, the same
                        // type that selectBills reads back.
                        FavoriteRoom room = new FavoriteRoom(number.getText(), AppUtils.getBillTitle(number.getText(), getActivity()), name.getText(), FavoriteRoom.Type.BILL.name());
                        HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().insert(room);
                        AppUtils.dismissDialog(getActivity());
                        // The list is rebuilt from the database, so the new row appears only if it
                        // passes refreshBills' power-type filter.
                        refreshBills();
                    }
                });


            }
        });

        // The add button hides while the list scrolls and comes back when scrolling stops.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    addButton.show();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Because && binds tighter than ||, this reads as dy > 0 or (dy < 0 and the button
                // is shown). Scrolling down always calls hide, and scrolling up calls it only
                // while the button is visible.
                if (dy > 0 || dy < 0 && addButton.isShown()) {
                    addButton.hide();
                }
            }
        });

        refreshBills();

        // The base class's toolbar action items are cleared, and back navigation is redirected to
        // the bills fragment instead of the default.
        clearActionItems();
        setBackListener(new BackListener() {
            @Override
            public void doBack() {
                replaceFragment(new CardServicesBillsFragment(), getString(R.string.card_services_bills));
            }
        });

        // The reminder is read only when arguments exist. A missing key leaves billReminder null,
        // and no inquiry dialog is shown.
        if (getArguments() != null)
            billReminder = getArguments().getParcelable("bill_reminder");
        if (billReminder != null) {
            showInquiryDialog();
        }
        return view;
    }

    /**
     * Shows the reminder's bill and an inquiry button. The button runs the same power-bill inquiry
     * as a list tap, but ends its loading state by restoring the button icon instead of calling a
     * row callback.
     */
    private void showInquiryDialog() {
        final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_inquiry_bill, true);
        TextView title = (TextView) dialog.findViewById(R.id.push_title);
        title.setText(getString(R.string.bill_inqiry));
        AnsarTextView type = (AnsarTextView) dialog.findViewById(R.id.type);
        AnsarTextView date = (AnsarTextView) dialog.findViewById(R.id.date);
        AnsarTextView reminderDate = (AnsarTextView) dialog.findViewById(R.id.reminder_date);
        AnsarTextView depositNumber = (AnsarTextView) dialog.findViewById(R.id.deposit_tv);
        // INVISIBLE hides the reminder date and deposit views but keeps their space in the layout.
        reminderDate.setVisibility(View.INVISIBLE);
        depositNumber.setVisibility(View.INVISIBLE);
        // The type label is the bill type worked out from the reminder's bill id, and the view
        // named date is filled with the bill id itself.
        type.setText(AppUtils.getBillType(billReminder.getBillId()).toString());
        date.setText(billReminder.getBillId());
        final AnsarButton inquiry = (AnsarButton) dialog.findViewById(R.id.inquiry_and_payment);
        inquiry.setText(getString(R.string.inquiry));
        inquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enabled check and showLoadingKeepText come before the background call.
                // showIcon on both the success and failure paths is what returns the button to its
                // idle look.
                if (!inquiry.isEnabled())
                    return;

                inquiry.showLoadingKeepText();
                // Only the service call runs in the background. Every view change is posted back
                // through TaskRunner.runOnUiThread with the current activity.
                TaskRunner.runInBackground(new BackgroundTask() {
                    @Override
                    public void run() {
                        CardServiceBillInquiryBean parameter = new CardServiceBillInquiryBean(billReminder.getBillId());
                        try {
                            final CardServicePowerBillInquiryResponse cardServicePowerBillInquiryResponse = BankService.getInstance(getActivity()).inquirePowerBill(parameter);
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    inquiry.showIcon();
                                    long amount = cardServicePowerBillInquiryResponse.getAmount();
                                    FragmentActivity activity = getActivity();
                                    // A zero amount means nothing is owed: a long toast is shown
                                    // and no details dialog opens. Any other amount, including a
                                    // negative one, opens the dialog.
                                    if (amount == 0) {
                                        AppUtils.showMessage(activity, getString(R.string.biil_not_debt), Toast.LENGTH_LONG);
                                    } else {

                                        // The false flag here differs from the true used for the
                                        // add and edit dialogs; its effect is decided inside
                                        // AppUtils.createDialog.
                                        final Dialog dialog = AppUtils.createDialog(activity, R.layout.dialog_power_bill_inquiry_confirm, false);
                                        AnsarTextView title = (AnsarTextView) dialog.findViewById(R.id.title);
                                        title.setText(getString(R.string.power_bill_info));
                                        AnsarTextView owner_name = (AnsarTextView) dialog.findViewById(R.id.txtOwnerName);
                                        AnsarTextView bill_id = (AnsarTextView) dialog.findViewById(R.id.billId);
                                        AnsarTextView pay_id = (AnsarTextView) dialog.findViewById(R.id.payId);
                                        AnsarTextView amountTv = (AnsarTextView) dialog.findViewById(R.id.amount);
                                        AnsarTextView date = (AnsarTextView) dialog.findViewById(R.id.date);
                                        AnsarTextView activity_type = (AnsarTextView) dialog.findViewById(R.id.txtActivityType);
                                        AnsarTextView total_day = (AnsarTextView) dialog.findViewById(R.id.txtTotalDay);
                                        AnsarTextView total_consumption = (AnsarTextView) dialog.findViewById(R.id.txtTotalConsumption);
                                        AnsarTextView address = (AnsarTextView) dialog.findViewById(R.id.txtAddress);
                                        AnsarTextView postal_code = (AnsarTextView) dialog.findViewById(R.id.txtPostalCode);
                                        ExpandableLayout expandableLayout = (ExpandableLayout) dialog.findViewById(R.id.expandable_layout);
                                        owner_name.setTextWithDefaultValue(cardServicePowerBillInquiryResponse.getOwner_name());
                                        bill_id.setTextWithDefaultValue(cardServicePowerBillInquiryResponse.getBill_id());
                                        pay_id.setTextWithDefaultValue(cardServicePowerBillInquiryResponse.getPay_id());
                                        // The amount is formatted with thousands separators before
                                        // a fixed suffix is appended. For example, 1250000 is
                                        // shown with its digit groups separated, as in 1,250,000.
                                        amountTv.setTextWithDefaultValue(AppUtils.formatWithThousandsSeparator(String.valueOf(cardServicePowerBillInquiryResponse.getAmount())) + " \u0631\u06cc\u0627\u0644 ");
                                        // The response date is passed through convertSpokenDate
                                        // before display. setTextWithDefaultValue is used for
                                        // every field, so it decides how a missing value is shown.
                                        date.setTextWithDefaultValue(AppUtils.convertSpokenDate(cardServicePowerBillInquiryResponse.getDate()));
                                        activity_type.setTextWithDefaultValue(cardServicePowerBillInquiryResponse.getActivity_type());
                                        total_day.setTextWithDefaultValue(cardServicePowerBillInquiryResponse.getTotal_day());
                                        total_consumption.setTextWithDefaultValue(cardServicePowerBillInquiryResponse.getTotal_consumption());
                                        // Province, city and address are joined with single spaces
                                        // into one line, so a missing part still leaves its
                                        // separating spaces.
                                        address.setTextWithDefaultValue(cardServicePowerBillInquiryResponse.getProvince() + " " + cardServicePowerBillInquiryResponse.getCity() + " " + cardServicePowerBillInquiryResponse.getAddress());
                                        postal_code.setTextWithDefaultValue(cardServicePowerBillInquiryResponse.getPostal_code());

                                        final AnsarButton returnButton = (AnsarButton) dialog.findViewById(R.id.returnButton);
                                        returnButton.setText(getString(R.string.cancel));
                                        returnButton.setBackground(R.attr.background_rect11);
                                        returnButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                AppUtils.dismissDialog(getActivity());
                                            }
                                        });

                                        final AnsarButton submit = (AnsarButton) dialog.findViewById(R.id.submitButton);
                                        submit.setText(getString(R.string.confirm));
                                        submit.setIcon(R.drawable.confirm);
                                        submit.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (!submit.isEnabled())
                                                    return;
                                                // The padded id is used only to look up the bill
                                                // title. The BillNotification still carries the id
                                                // exactly as the service returned it.
                                                String billId = cardServicePowerBillInquiryResponse.getBill_id();
                                                if (cardServicePowerBillInquiryResponse.getBill_id().length() < 13)
                                                    billId = AppUtils.padWithZerosTo13(cardServicePowerBillInquiryResponse.getBill_id());
                                                // The two empty strings fill the first two text
                                                // arguments. The amount is passed as a decimal
                                                // string of the long value.
                                                BillNotification bill = new BillNotification(getContext(), "", "", cardServicePowerBillInquiryResponse.getBill_id(), cardServicePowerBillInquiryResponse.getPay_id(), AppUtils.getBillTitle(billId, getContext()), String.valueOf(cardServicePowerBillInquiryResponse.getAmount()));
                                                Intent intent = new Intent(getActivity(), CardServicesPayBillActivity.class);
                                                intent.putExtra("bill", bill);
                                                // The payment activity gets the bill under the
                                                // "bill" extra and opens with the enter/exit
                                                // animations. The details dialog is then dismissed.
                                                AppUtils.startActivitySafely(getActivity(), intent);
                                                getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                                                AppUtils.dismissDialog(getActivity());
                                            }
                                        });

                                        final ImageView imgShowDetailsIcon = (ImageView) dialog.findViewById(R.id.imgShowDetailsIcon);
                                        AnsarTextView showDetails = (AnsarTextView) dialog.findViewById(R.id.showDetails);
                                        // Toggles the extra-details section and swaps the arrow
                                        // icon to match. The icon points up while the section is
                                        // open and down while it is closed.
                                        showDetails.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (expandableLayout.isExpanded()) {
                                                    imgShowDetailsIcon.setImageResource(R.drawable.arrow_down);
                                                    expandableLayout.collapse();
                                                } else {
                                                    imgShowDetailsIcon.setImageResource(R.drawable.arrow_up);
                                                    expandableLayout.expand();
                                                }

                                            }
                                        });
                                    }
                                }
                            });
                        } catch (final ServiceException exception) {
                            // Only ServiceException is caught. The exception is logged, and its
                            // message is shown as a long toast after the button's loading state is
                            // cleared.
                            AppUtils.logException(exception);
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    inquiry.showIcon();
                                    AppUtils.showMessage(getActivity(), exception.getMessage(), Toast.LENGTH_LONG);
                                }
                            });
                        }
                    }
                });
            }
        });

        // The cancel button closes this dialog through its own reference, unlike the other
        // buttons, which go through AppUtils.dismissDialog.
        AnsarButton cancel = (AnsarButton) dialog.findViewById(R.id.cancel);
        cancel.setText(getString(R.string.cancel));
        cancel.setBackground(R.attr.background_rect11);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Reloads all saved bills and keeps only those whose padded id is a power bill. It then builds
     * a new adapter with handlers for tap, long press, save and delete. Each call replaces the
     * previous adapter.
     */
    private void refreshBills() {
        List<FavoriteRoom> favoriteRooms = HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().selectBills();
        List<FavoriteRoom> rooms = new ArrayList<>();
        for (FavoriteRoom room : favoriteRooms) {
            String billId = room.getNumber();
            // Padding is used only to classify the id. The row keeps its stored number, which may
            // be shorter than 13 characters.
            if (billId.length() < 13)
                billId = AppUtils.padWithZerosTo13(billId);
            if (AppUtils.getBillType(billId) == BillType.POWER)
                rooms.add(room);
        }
        // The adapter gets the filtered list and a listener. Each handler that writes to the
        // database ends by calling this method again, so the list always reflects the current
        // table.
        final InquiryFavoriteAdapter adapter = new InquiryFavoriteAdapter(getActivity(), R.layout.row_inquiry_bill, rooms, new FavoriteClickListener() {
            @Override
            public void onFavoriteClick(View view, final FavoriteRoom room, final ActionCallback callback) {
                // A newer click replaces the stored callback, but the UI-thread code calls the
                // callback passed with this click.
                actionCallback = callback;
                TaskRunner.runInBackground(new BackgroundTask() {
                    @Override
                    public void run() {
                        // The inquiry uses the number as stored, without the padding applied for
                        // classification.
                        CardServiceBillInquiryBean parameter = new CardServiceBillInquiryBean(room.getNumber());
                        try {
                            final CardServicePowerBillInquiryResponse cardServicePowerBillInquiryResponse = BankService.getInstance(getActivity()).inquirePowerBill(parameter);
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    // The row callback is called first on both success and
                                    // failure, which ends that row's loading state before any
                                    // message or dialog appears.
                                    callback.onAction();
                                    long amount = cardServicePowerBillInquiryResponse.getAmount();
                                    FragmentActivity activity = getActivity();
                                    if (amount == 0) {
                                        AppUtils.showMessage(activity, getString(R.string.biil_not_debt), Toast.LENGTH_LONG);
                                    } else {

                                        final Dialog dialog = AppUtils.createDialog(activity, R.layout.dialog_power_bill_inquiry_confirm, false);
                                        AnsarTextView title = (AnsarTextView) dialog.findViewById(R.id.title);
                                        title.setText(getString(R.string.power_bill_info));
                                        AnsarTextView owner_name = (AnsarTextView) dialog.findViewById(R.id.txtOwnerName);
                                        AnsarTextView bill_id = (AnsarTextView) dialog.findViewById(R.id.billId);
                                        AnsarTextView pay_id = (AnsarTextView) dialog.findViewById(R.id.payId);
                                        AnsarTextView amountTv = (AnsarTextView) dialog.findViewById(R.id.amount);
                                        AnsarTextView date = (AnsarTextView) dialog.findViewById(R.id.date);
                                        AnsarTextView activity_type = (AnsarTextView) dialog.findViewById(R.id.txtActivityType);
                                        AnsarTextView total_day = (AnsarTextView) dialog.findViewById(R.id.txtTotalDay);
                                        AnsarTextView total_consumption = (AnsarTextView) dialog.findViewById(R.id.txtTotalConsumption);
                                        AnsarTextView address = (AnsarTextView) dialog.findViewById(R.id.txtAddress);
                                        AnsarTextView postal_code = (AnsarTextView) dialog.findViewById(R.id.txtPostalCode);
                                        ExpandableLayout expandableLayout = (ExpandableLayout) dialog.findViewById(R.id.expandable_layout);
                                        owner_name.setTextWithDefaultValue(cardServicePowerBillInquiryResponse.getOwner_name());
                                        bill_id.setTextWithDefaultValue(cardServicePowerBillInquiryResponse.getBill_id());
                                        pay_id.setTextWithDefaultValue(cardServicePowerBillInquiryResponse.getPay_id());
                                        amountTv.setTextWithDefaultValue(AppUtils.formatWithThousandsSeparator(String.valueOf(cardServicePowerBillInquiryResponse.getAmount())) + " \u0631\u06cc\u0627\u0644 ");
                                        date.setTextWithDefaultValue(AppUtils.convertSpokenDate(cardServicePowerBillInquiryResponse.getDate()));
                                        activity_type.setTextWithDefaultValue(cardServicePowerBillInquiryResponse.getActivity_type());
                                        total_day.setTextWithDefaultValue(cardServicePowerBillInquiryResponse.getTotal_day());
                                        total_consumption.setTextWithDefaultValue(cardServicePowerBillInquiryResponse.getTotal_consumption());
                                        address.setTextWithDefaultValue(cardServicePowerBillInquiryResponse.getProvince() + " " + cardServicePowerBillInquiryResponse.getCity() + " " + cardServicePowerBillInquiryResponse.getAddress());
                                        postal_code.setTextWithDefaultValue(cardServicePowerBillInquiryResponse.getPostal_code());

                                        final AnsarButton returnButton = (AnsarButton) dialog.findViewById(R.id.returnButton);
                                        returnButton.setText(getString(R.string.cancel));
                                        returnButton.setBackground(R.attr.background_rect11);
                                        returnButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                AppUtils.dismissDialog(getActivity());
                                            }
                                        });

                                        final AnsarButton submit = (AnsarButton) dialog.findViewById(R.id.submitButton);
                                        submit.setText(getString(R.string.confirm));
                                        submit.setIcon(R.drawable.confirm);
                                        submit.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (!submit.isEnabled())
                                                    return;
                                                String billId = cardServicePowerBillInquiryResponse.getBill_id();
                                                if (cardServicePowerBillInquiryResponse.getBill_id().length() < 13)
                                                    billId = AppUtils.padWithZerosTo13(cardServicePowerBillInquiryResponse.getBill_id());
                                                BillNotification bill = new BillNotification(getContext(), "", "", cardServicePowerBillInquiryResponse.getBill_id(), cardServicePowerBillInquiryResponse.getPay_id(), AppUtils.getBillTitle(billId, getContext()), String.valueOf(cardServicePowerBillInquiryResponse.getAmount()));
                                                Intent intent = new Intent(getActivity(), CardServicesPayBillActivity.class);
                                                intent.putExtra("bill", bill);
                                                AppUtils.startActivitySafely(getActivity(), intent);
                                                getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                                                AppUtils.dismissDialog(getActivity());
                                            }
                                        });

                                        final ImageView imgShowDetailsIcon = (ImageView) dialog.findViewById(R.id.imgShowDetailsIcon);
                                        AnsarTextView showDetails = (AnsarTextView) dialog.findViewById(R.id.showDetails);
                                        showDetails.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (expandableLayout.isExpanded()) {
                                                    imgShowDetailsIcon.setImageResource(R.drawable.arrow_down);
                                                    expandableLayout.collapse();
                                                } else {
                                                    imgShowDetailsIcon.setImageResource(R.drawable.arrow_up);
                                                    expandableLayout.expand();
                                                }

                                            }
                                        });
                                    }
                                }
                            });
                        } catch (final ServiceException exception) {
                            AppUtils.logException(exception);
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    // Failure path for a list tap: the exception is logged, the
                                    // row callback is released and the service message is shown.
                                    // No dialog opens.
                                    callback.onAction();
                                    AppUtils.showMessage(getActivity(), exception.getMessage(), Toast.LENGTH_LONG);
                                }
                            });
                        }
                    }
                });

            }

            // Opens an edit dialog filled with the row's number and description. Save checks the
            // input and updates the row; delete cancels the row's reminder jobs, removes the row
            // and reloads the list.
            @Override
            public void onFavoriteLongClick(View view, final FavoriteRoom room, ActionCallback callback) {
                // The same field is reused, so a long press also replaces the stored callback;
                // a pending inquiry still calls its own.
                actionCallback = callback;
                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_edit_bill, true);
                AnsarTextView title = (AnsarTextView) dialog.findViewById(R.id.delete_title);
                title.setText(getString(R.string.edit_bill_title));
                final AnsarEditTextView number = (AnsarEditTextView) dialog.findViewById(R.id.card_number);
                number.setIcon(R.drawable.billid);
                number.setHint(getString(R.string.billid));
                number.setInputType(InputType.TYPE_CLASS_NUMBER);
                number.setMax(13);
                number.setText(room.getNumber());

                final AnsarEditTextView name = (AnsarEditTextView) dialog.findViewById(R.id.card_name);
                name.setIcon(R.drawable.current_username);
                name.setHint(getString(R.string.name));
                name.setMax(30);
                name.setText(room.getDescription());
                AnsarButton edit = (AnsarButton) dialog.findViewById(R.id.edit);
                edit.setText(getString(R.string.save));
                edit.setIcon(R.drawable.confirm);
                // The lambda passes the same row object that was bound to this dialog, so saveBill
                // updates that row in place.
                edit.setOnClickListener(v -> saveBill(name, number, room, v));

                AnsarButton delete = (AnsarButton) dialog.findViewById(R.id.delete);
                delete.setText(getString(R.string.delete));
                delete.setBackground(R.attr.background_rect7);
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // cancel any reminder jobs scheduled for this bill before removing it
                        Gson gson = new Gson();
                        // Gson turns a JSON array read into a raw ArrayList into Doubles for its
                        // numbers, which is why each id is converted with intValue before
                        // cancelling. A null result skips the cancel loop.
                        ArrayList<Double> oldJobs = gson.fromJson(room.getReminderJobIds(), ArrayList.class);
                        if (oldJobs != null && oldJobs.size() > 0) {
                            AppUtils.logDebug("bill_reminder : old jobs = " + oldJobs.toString());

                            for (int i = 0; i < oldJobs.size(); i++) {
                                BillReminderScheduler.getInstance().cancelJob(oldJobs.get(i).intValue());
                            }
                        }
                        // The row is deleted only after its reminder jobs are cancelled, so it
                        // does not leave scheduled reminders that point at a missing row.
                        HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().delete(room);
                        AppUtils.dismissDialog(getActivity());
                        refreshBills();
                    }
                });
            }

            // Checks the edited fields in the same order as the add dialog, then writes them into
            // the given row and updates it. The first failed check sets an error on its field and
            // leaves the row unchanged.
            private void saveBill(AnsarEditTextView name, AnsarEditTextView number, FavoriteRoom room, View v) {
                if (name.getText().length() <= 0) {
                    name.setError(getString(R.string.error_empty));
                    return;
                }
                if (number.getText() == null) return;
                if (number.getText().length() <= 0) {
                    number.setError(getString(R.string.error_empty));
                    return;
                }

                if (number.getText().length() < 13)
                    number.setText(AppUtils.padWithZerosTo13(number.getText()));

                if (!AppUtils.isValidBillId(number.getText())) {
                    number.setError(getString(R.string.error_billId));
                    return;
                }

                if (AppUtils.getBillType(number.getText()) != BillType.POWER) {
                    number.setError(getString(R.string.error_billId_not_power));
                    return;
                }

                // Any other saved bill with the same number blocks the save. Rows whose number
                // equals this row's current number are skipped, so keeping the same id passes.
                // Stored numbers are compared as stored, against the padded input.
                List<FavoriteRoom> others = HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().selectBills();
                for (FavoriteRoom other : others) {
                    if (!other.getNumber().equalsIgnoreCase(room.getNumber()) && other.getNumber().equalsIgnoreCase(number.getText())) {
                        number.setError(getString(R.string.error_repeated_bill_id));
                        return;
                    }
                }

                // The title is derived again from the new id, and the type is reset to BILL, so
                // the edited row stays in selectBills results.
                room.setNumber(number.getText());
                room.setName(AppUtils.getBillTitle(number.getText(), getActivity()));
                room.setDescription(name.getText());
                room.setType(FavoriteRoom.Type.BILL.name());
                HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().update(room);
                AppUtils.dismissDialog(getActivity());
                refreshBills();
            }
        });
        // The new adapter is attached first, then notified, so the RecyclerView draws the freshly
        // filtered rows.
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    /**
     * Creates a Handler on the calling thread's Looper; called from onCreateView, that is the main
     * thread. It posts setToolbarTitle to run 100 ms later.
     */
    private void setTitleDelayed(final String title) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setToolbarTitle(title);
            }
        }, 100);
    }
}
