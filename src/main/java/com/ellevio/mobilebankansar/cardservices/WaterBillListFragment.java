/*
 * Shows the user's saved water-bill favorites as a list, lets them add, edit or delete those
 * entries, and runs a water-bill inquiry whose result can lead on to payment. Entries are stored
 * in the application's database as FavoriteRoom rows of type BILL. loadBills re-reads all bill
 * favorites, keeps only those whose 13-digit id is of type WATER, and rebuilds the list adapter.
 * Adding, editing and deleting each write to the database and then call loadBills again. A
 * BillReminderNotification passed in the arguments opens an inquiry dialog for that bill as soon
 * as the view is created.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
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
import com.ellevio.mobilebankansar.activity.PayBillActivity;
import com.ellevio.mobilebankansar.adapter.InquiryFavoriteAdapter;
import com.ellevio.mobilebankansar.callback.ActionCallback;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.callback.FavoriteClickListener;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.BillNotification;
import com.ellevio.mobilebankansar.model.BillReminderNotification;
import com.ellevio.mobilebankansar.model.BillType;
import com.ellevio.mobilebankansar.model.CardServiceWaterBillInquiryResponse;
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
 * Builds on BillInquiryFragment for the inherited setTitle, clearActionItems, setToolbarListener
 * and showFragment calls. The views are created in onCreateView, and the list contents come from
 * loadBills.
 */
public class WaterBillListFragment extends BillInquiryFragment {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private FloatingActionButton addButton;
    /**
     * Assigned from the row callback in both the row click handler and the row long-press handler
     * of the adapter built in loadBills.
     */
    private ActionCallback loadingDialog;

    /**
     * Read from the "bill_reminder" argument in onCreateView; showInquiryDialog is only called
     * when this is non-null, and it reads the bill id from it.
     */
    private BillReminderNotification reminder;

    /**
     * Steps run in this order: inflate the layout, set up the list and its add button, fill the
     * list, set up the toolbar back action, and finally read the reminder argument. Because the
     * list is set up first, a reminder's inquiry dialog opens over an already populated list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_card_services_inquiry_bill, container, false);

        // The title is set 100 ms later through showTitleDelayed, not immediately.
        showTitleDelayed(getString(R.string.bill_water_inquiry));

        recyclerView = root.findViewById(R.id.listview);
        addButton = root.findViewById(R.id.fab);

        // The layout manager is kept in a field; the adapter itself is attached each time
        // loadBills runs.
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Opens an empty add dialog. The same dialog_edit_bill layout serves both adding here and
        // editing on long-press, so its ids (delete_title, card_number, card_name, delete, edit)
        // are reused with different labels.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_edit_bill, true);

                AnsarTextView title = dialog.findViewById(R.id.delete_title);
                title.setText(getString(R.string.add_bill_title));
                AnsarEditTextView number = dialog.findViewById(R.id.card_number);
                number.setIcon(R.drawable.billid);
                number.setHint(getString(R.string.billid));
                number.setInputType(InputType.TYPE_CLASS_NUMBER);
                // A bill id is at most 13 digits, which matches the length that shorter entries
                // are padded to before validation.
                number.setMax(13);
                AnsarEditTextView name = dialog.findViewById(R.id.card_name);
                name.setIcon(R.drawable.current_username);
                name.setHint(getString(R.string.name));
                name.setMax(30);

                // In the add dialog the button with id delete acts as cancel and only closes the
                // dialog; nothing is written.
                AnsarButton delete = dialog.findViewById(R.id.delete);
                delete.setBackground(R.attr.background_rect11);
                delete.setText(getString(R.string.cancel));
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.dismissDialog(getActivity());
                    }
                });
                AnsarButton edit = dialog.findViewById(R.id.edit);
                edit.setText(getString(R.string.confirm));
                edit.setIcon(R.drawable.confirm);
                // Checks run in this order and stop at the first failure: name not empty, number
                // not null, number not empty, pad to 13, id valid, type is WATER, id not already
                // saved. Each failure shows an error on its own field, except a null number, which
                // returns with no message.
                edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (name.getText().length() <= 0) {
                            name.setError(getString(R.string.error_empty));
                            return;
                        }
                        if (number.getText() == null) return;
                        if (number.getText().length() <= 0) {
                            number.setError(getString(R.string.error_empty));
                            return;
                        }
                        // The padded text is written back into the field, so every later check,
                        // the duplicate scan and the stored record all use the same 13-character
                        // value the user now sees.
                        if (number.getText().length() < 13) {
                            number.setText(AppUtils.padWithZerosTo13(number.getText()));
                        }

                        if (!AppUtils.isValidBillId(number.getText())) {
                            number.setError(getString(R.string.error_billId));
                            return;
                        }

                        // A valid id for another utility is rejected here. This keeps the store
                        // consistent with loadBills, which only lists WATER ids.
                        if (AppUtils.getBillType(number.getText()) != BillType.WATER) {
                            number.setError(getString(R.string.error_billId_not_water));
                            return;
                        }

                        // The duplicate scan covers every bill favorite that selectBills returns,
                        // not only water ones. It compares with equalsIgnoreCase against the
                        // padded text, so an id already saved in any bill list blocks a second
                        // copy.
                        List<FavoriteRoom> roomList = HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().selectBills();
                        for (FavoriteRoom favoriteRoom : roomList) {
                            if (favoriteRoom.getNumber().equalsIgnoreCase(number.getText())) {
                                number.setError(getString(R.string.error_repeated_bill_id));
                                return;
                            }
                        }

                        // The record carries the padded id, a title computed from the id by
                        // AppUtils.getBillTitle, the user's label and the BILL type name. saveBill
                        // writes these same fields through setNumber, setName, setDescription and
                        // setType.
                        FavoriteRoom room = new FavoriteRoom(number.getText(), AppUtils.getBillTitle(number.getText(), getActivity()), name.getText(), FavoriteRoom.Type.BILL.name());
                        // The insert runs directly inside the click handler, not through
                        // TaskRunner.
                        HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().insert(room);

                        AppUtils.dismissDialog(getActivity());

                        // The list is rebuilt from the database so the new entry appears; the
                        // adapter is never patched in place.
                        loadBills();
                    }
                });
            }
        });

        // Hide the add button while scrolling and show it again once scrolling stops
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only the idle state brings the button back; dragging and settling leave it as
                // onScrolled left it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    addButton.show();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Because && binds tighter than ||, this reads dy > 0 || (dy < 0 && isShown). Any
                // downward scroll hides the button; an upward scroll hides it only while it is
                // shown. With dy = 0 nothing happens.
                if (dy > 0 || dy < 0 && addButton.isShown())
                    addButton.hide();

            }
        });

        // Fills the list before the reminder check below, which may open a dialog over it.
        loadBills();

        clearActionItems();
        // Back from this screen always returns to UtilityBillsFragment.
        setToolbarListener(new BackListener() {
            @Override
            public void doBack() {
                showFragment(new UtilityBillsFragment(), getString(R.string.card_services_bills));
            }
        });

        // The arguments bundle is optional. Without it, or without the "bill_reminder" key,
        // reminder stays null and no dialog opens.
        if (getArguments() != null) {
            reminder = getArguments().getParcelable("bill_reminder");
        }

        if (reminder != null) {
            showInquiryDialog();
        }

        return root;
    }

    /**
     * Precondition: reminder is non-null. Shows the reminder's bill type and id with an inquiry
     * button. Pressing it calls the water-bill inquiry service off the main thread and then shows
     * either a no-debt message, the details and payment dialog, or the service error. The details
     * dialog built here matches the one in the list's row click handler.
     */
    private void showInquiryDialog() {
        Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_inquiry_bill, true);

        TextView title = dialog.findViewById(R.id.push_title);
        title.setText(getString(R.string.bill_inqiry));

        AnsarTextView typeTV = dialog.findViewById(R.id.type);
        AnsarTextView dateTV = dialog.findViewById(R.id.date);
        AnsarTextView reminderTV = dialog.findViewById(R.id.reminder_date);
        AnsarTextView depositTV = dialog.findViewById(R.id.deposit_tv);
        // INVISIBLE hides these two fields but keeps their space, so the dialog's layout does not
        // shift.
        reminderTV.setVisibility(View.INVISIBLE);
        depositTV.setVisibility(View.INVISIBLE);

        // Shows the type from the enum's toString. The id is not padded here, unlike in the other
        // code paths of this screen.
        typeTV.setText(AppUtils.getBillType(reminder.getBillId()).toString());
        // The field named date is used to show the bill id.
        dateTV.setText(reminder.getBillId());

        final AnsarButton inquiryAndPayment = dialog.findViewById(R.id.inquiry_and_payment);
        inquiryAndPayment.setText(getString(R.string.inquiry));
        inquiryAndPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps while the button is disabled.
                if (!inquiryAndPayment.isEnabled()) {
                    return;
                }

                // Puts the button into its loading state. Both the success branch and the
                // ServiceException branch call showIcon to leave it.
                inquiryAndPayment.showLoadingKeepText();
                TaskRunner.executeInBackground(new BackgroundTask() {
                    @Override
                    public void run() {
                        try {
                            // Blocking service call on the background thread, using the bill id
                            // from the reminder.
                            final CardServiceWaterBillInquiryResponse response = BankService.getInstance(getActivity()).inquireWaterBill(reminder.getBillId());

                            // The result is handed back through runOnMainThread because the
                            // dialogs and the button may only be touched on the UI thread.
                            TaskRunner.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {

                                    inquiryAndPayment.showIcon();
                                    // Only the exact string "0" counts as no debt. Any other
                                    // amount string, for example "125000", opens the details
                                    // dialog.
                                    if (response.getAmount().equals("0")) {
                                        AppUtils.showMessage(getActivity(), getString(R.string.biil_not_debt), Toast.LENGTH_LONG);
                                    } else {
                                        final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_water_bill_inquiry_confirm, false);

                                        AnsarTextView title = dialog.findViewById(R.id.title);
                                        title.setText(getString(R.string.water_bill_info));

                                        AnsarTextView billId = dialog.findViewById(R.id.billId);
                                        AnsarTextView payId = dialog.findViewById(R.id.payId);
                                        AnsarTextView amountTV = dialog.findViewById(R.id.amount);
                                        AnsarTextView txtPreviousDebt = dialog.findViewById(R.id.txtPreviousDebt);
                                        AnsarTextView txtPreviousDate = dialog.findViewById(R.id.txtPreviousDate);
                                        AnsarTextView txtCurrentDate = dialog.findViewById(R.id.txtCurrentDate);
                                        AnsarTextView txtBillExportationDate = dialog.findViewById(R.id.txtBillExportationDate);
                                        AnsarTextView txtProvinceName = dialog.findViewById(R.id.txtProvinceName);
                                        final ExpandableLayout expandableLayout = dialog.findViewById(R.id.expandable_layout);

                                        billId.setTextWithDefaultValue(response.getBill_id());
                                        payId.setTextWithDefaultValue(response.getPay_id());
                                        // The amount and the previous debt are formatted with
                                        // thousands separators and then get the same fixed unit
                                        // suffix, so "125000" is shown as the formatted number
                                        // followed by that suffix.
                                        amountTV.setTextWithDefaultValue(AppUtils.formatWithThousandsSeparator(response.getAmount()) + " \u0631\u06cc\u0627\u0644 ");
                                        txtPreviousDebt.setTextWithDefaultValue(AppUtils.formatWithThousandsSeparator(response.getPrevious_debt()) + " \u0631\u06cc\u0627\u0644 ");
                                        // The three dates are passed through
                                        // AppUtils.convertSpokenDate before display.
                                        txtPreviousDate.setTextWithDefaultValue(AppUtils.convertSpokenDate(response.getPrevious_date()));
                                        txtCurrentDate.setTextWithDefaultValue(AppUtils.convertSpokenDate(response.getCurrent_date()));
                                        txtBillExportationDate.setTextWithDefaultValue(AppUtils.convertSpokenDate(response.getBill_exportation_date()));
                                        txtProvinceName.setTextWithDefaultValue(response.getProvince());

                                        AnsarButton cancel = dialog.findViewById(R.id.returnButton);
                                        cancel.setText(getString(R.string.cancel));
                                        cancel.setBackground(R.attr.background_rect11);
                                        cancel.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Closes the details dialog through
                                                // AppUtils.dismissDialog instead of calling dismiss
                                                // on the dialog object.
                                                AppUtils.dismissDialog(getActivity());
                                            }
                                        });
                                        final AnsarButton submit = dialog.findViewById(R.id.submitButton);
                                        submit.setText(getString(R.string.confirm));
                                        submit.setIcon(R.drawable.confirm);
                                        submit.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Ignores taps while the submit button is disabled.
                                                if (!submit.isEnabled())
                                                    return;

                                                // The padded id is used only to compute the title.
                                                // The BillNotification gets the bill id exactly as
                                                // the response returned it.
                                                String billId = response.getBill_id();
                                                if (response.getBill_id().length() < 13) {
                                                    billId = AppUtils.padWithZerosTo13(response.getBill_id());
                                                }
                                                // The two empty strings fill the second and third
                                                // constructor arguments. The amount is passed as
                                                // String.valueOf of the response amount.
                                                BillNotification billNotification = new BillNotification(getContext(), "", "", response.getBill_id(), response.getPay_id(), AppUtils.getBillTitle(billId, getContext()), String.valueOf(response.getAmount()));

                                                // The bill reaches PayBillActivity as the "bill"
                                                // extra. The transition is overridden right after
                                                // the start, and the dialog is closed last.
                                                Intent intent = new Intent(getActivity(), PayBillActivity.class);
                                                intent.putExtra("bill", billNotification);
                                                AppUtils.startActivitySafely(getActivity(), intent);
                                                getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                                                AppUtils.dismissDialog(getActivity());
                                            }
                                        });
                                        // The arrow icon follows the state of the expandable
                                        // section. It points down when collapsed and up when
                                        // expanded, and it is switched just before collapsing or
                                        // expanding.
                                        final ImageView imageView = dialog.findViewById(R.id.imgShowDetailsIcon);
                                        AnsarTextView showDetails = dialog.findViewById(R.id.showDetails);
                                        showDetails.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (expandableLayout.isExpanded()) {
                                                    imageView.setImageResource(R.drawable.arrow_down);
                                                    expandableLayout.collapse();
                                                } else {
                                                    imageView.setImageResource(R.drawable.arrow_up);
                                                    expandableLayout.expand();
                                                }

                                            }
                                        });
                                    }
                                }
                            });
                        } catch (final ServiceException e) {
                            // Only ServiceException is caught. The error is logged, the button
                            // leaves its loading state, and the exception message is shown as a
                            // long toast.
                            AppUtils.logException(e);
                            TaskRunner.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    inquiryAndPayment.showIcon();
                                    AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                }
                            });
                        }
                    }
                });
            }
        });

        // Closes the inquiry dialog directly with dialog.dismiss.
        AnsarButton cancel = dialog.findViewById(R.id.cancel);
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
     * The Handler is created on the calling thread. It is called only from onCreateView, so the
     * title is set on the main thread 100 ms after the view is created.
     */
    private void showTitleDelayed(final String title) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setTitle(title);
            }
        }, 100);
    }

    /**
     * Rebuilds the list from the database on every call. Called at start-up and after each add,
     * edit or delete. A new adapter is created and attached each time, so row state does not
     * survive a reload.
     */
    private void loadBills() {

        // selectBills returns bill favorites of every utility type; the filter below narrows them
        // to water.
        List<FavoriteRoom> favoriteRoomList = HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().selectBills();
        List<FavoriteRoom> billList = new ArrayList<>();

        for (FavoriteRoom favoriteRoom : favoriteRoomList) {
            String billId = favoriteRoom.getNumber();
            // Padding is used only to classify the id. The row added to the list is the unchanged
            // record, so a short stored id is still displayed and queried as stored.
            if (billId.length() < 13) {
                billId = AppUtils.padWithZerosTo13(favoriteRoom.getNumber());
            }
            if (AppUtils.getBillType(billId) == BillType.WATER) {
                billList.add(favoriteRoom);
            }
        }

        // The click listener runs a water-bill inquiry for the row. The long-press listener opens
        // the edit and delete dialog. The ActionCallback passed in lets each handler end the row's
        // loading indicator.
        InquiryFavoriteAdapter favoriteRoomAdapter = new InquiryFavoriteAdapter(getActivity(), R.layout.row_inquiry_bill, billList, new FavoriteClickListener() {
            @Override
            public void onFavoriteClick(View anchor, final FavoriteRoom room, ActionCallback callback) {
                // The field keeps only the most recent row's callback. Both the success path and
                // the failure path call onAction on this row's own callback to end its loading state.
                loadingDialog = callback;
                TaskRunner.executeInBackground(new BackgroundTask() {
                    @Override
                    public void run() {
                        try {
                            // The inquiry uses the stored number of the row without padding.
                            final CardServiceWaterBillInquiryResponse response = BankService.getInstance(getActivity()).inquireWaterBill(room.getNumber());
                            TaskRunner.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    // Ends the row's loading state before anything is shown,
                                    // whether or not there is a debt.
                                    callback.onAction();
                                    if (response.getAmount().equals("0")) {
                                        AppUtils.showMessage(getActivity(), getString(R.string.biil_not_debt), Toast.LENGTH_LONG);
                                    } else {
                                        // This dialog is built exactly as the details dialog in
                                        // showInquiryDialog, including the padded-title and raw-id
                                        // handling on submit.
                                        final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_water_bill_inquiry_confirm, false);

                                        AnsarTextView title = dialog.findViewById(R.id.title);
                                        title.setText(getString(R.string.water_bill_info));

                                        AnsarTextView billId = dialog.findViewById(R.id.billId);
                                        AnsarTextView payId = dialog.findViewById(R.id.payId);
                                        AnsarTextView amountTV = dialog.findViewById(R.id.amount);
                                        AnsarTextView txtPreviousDebt = dialog.findViewById(R.id.txtPreviousDebt);
                                        AnsarTextView txtPreviousDate = dialog.findViewById(R.id.txtPreviousDate);
                                        AnsarTextView txtCurrentDate = dialog.findViewById(R.id.txtCurrentDate);
                                        AnsarTextView txtBillExportationDate = dialog.findViewById(R.id.txtBillExportationDate);
                                        AnsarTextView txtProvinceName = dialog.findViewById(R.id.txtProvinceName);
                                        final ExpandableLayout expandableLayout = dialog.findViewById(R.id.expandable_layout);

                                        billId.setTextWithDefaultValue(response.getBill_id());
                                        payId.setTextWithDefaultValue(response.getPay_id());
                                        amountTV.setTextWithDefaultValue(AppUtils.formatWithThousandsSeparator(response.getAmount()) + " \u0631\u06cc\u0627\u0644 ");
                                        txtPreviousDebt.setTextWithDefaultValue(AppUtils.formatWithThousandsSeparator(response.getPrevious_debt()) + " \u0631\u06cc\u0627\u0644 ");
                                        txtPreviousDate.setTextWithDefaultValue(AppUtils.convertSpokenDate(response.getPrevious_date()));
                                        txtCurrentDate.setTextWithDefaultValue(AppUtils.convertSpokenDate(response.getCurrent_date()));
                                        txtBillExportationDate.setTextWithDefaultValue(AppUtils.convertSpokenDate(response.getBill_exportation_date()));
                                        txtProvinceName.setTextWithDefaultValue(response.getProvince());

                                        AnsarButton cancel = dialog.findViewById(R.id.returnButton);
                                        cancel.setText(getString(R.string.cancel));
                                        cancel.setBackground(R.attr.background_rect11);
                                        cancel.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                AppUtils.dismissDialog(getActivity());
                                            }
                                        });
                                        final AnsarButton submit = dialog.findViewById(R.id.submitButton);
                                        submit.setText(getString(R.string.confirm));
                                        submit.setIcon(R.drawable.confirm);
                                        submit.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (!submit.isEnabled())
                                                    return;

                                                // As in showInquiryDialog, the padded id only feeds
                                                // AppUtils.getBillTitle.
                                                String billId = response.getBill_id();
                                                if (response.getBill_id().length() < 13) {
                                                    billId = AppUtils.padWithZerosTo13(response.getBill_id());
                                                }
                                                BillNotification billNotification = new BillNotification(getContext(), "", "", response.getBill_id(), response.getPay_id(), AppUtils.getBillTitle(billId, getContext()), String.valueOf(response.getAmount()));

                                                Intent intent = new Intent(getActivity(), PayBillActivity.class);
                                                intent.putExtra("bill", billNotification);
                                                AppUtils.startActivitySafely(getActivity(), intent);
                                                getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                                                AppUtils.dismissDialog(getActivity());
                                            }
                                        });
                                        final ImageView imageView = dialog.findViewById(R.id.imgShowDetailsIcon);
                                        AnsarTextView showDetails = dialog.findViewById(R.id.showDetails);
                                        showDetails.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (expandableLayout.isExpanded()) {
                                                    imageView.setImageResource(R.drawable.arrow_down);
                                                    expandableLayout.collapse();
                                                } else {
                                                    imageView.setImageResource(R.drawable.arrow_up);
                                                    expandableLayout.expand();
                                                }

                                            }
                                        });
                                    }
                                }
                            });
                        } catch (final ServiceException e) {
                            // On failure the row's loading state ends the same way as on success,
                            // and the service message is shown.
                            AppUtils.logException(e);
                            TaskRunner.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    callback.onAction();
                                    AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                }
                            });
                        }
                    }
                });
            }

            // Opens the shared edit dialog filled with this row's id and label. Save is routed to
            // saveBill, and delete first cancels the scheduled reminder jobs of the row, then
            // removes the record.
            @Override
            public void onFavoriteLongClick(View anchor, final FavoriteRoom room, ActionCallback callback) {
                loadingDialog = callback;
                Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_edit_bill, true);

                AnsarTextView title = dialog.findViewById(R.id.delete_title);
                title.setText(getString(R.string.edit_bill_title));
                final AnsarEditTextView number = dialog.findViewById(R.id.card_number);
                number.setIcon(R.drawable.billid);
                number.setHint(getString(R.string.billid));
                number.setInputType(InputType.TYPE_CLASS_NUMBER);
                number.setMax(13);
                // Pre-fills the fields with the stored id and label, so saving without changes
                // keeps the same values once they pass validation.
                number.setText(room.getNumber());
                final AnsarEditTextView name = dialog.findViewById(R.id.card_name);
                name.setIcon(R.drawable.current_username);
                name.setHint(getString(R.string.name));
                name.setMax(30);
                name.setText(room.getDescription());
                AnsarButton edit = dialog.findViewById(R.id.edit);
                edit.setText(getString(R.string.save));
                edit.setIcon(R.drawable.confirm);
                // The lambda passes the dialog's fields and this row's record to saveBill.
                edit.setOnClickListener(v -> saveBill(name, number, room, v));

                AnsarButton delete = dialog.findViewById(R.id.delete);
                delete.setText(getString(R.string.delete));
                // The delete button gets a different background here than it has as the cancel
                // button in the add dialog.
                delete.setBackground(R.attr.background_rect7);
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The job ids are stored as a JSON array. Parsed without a type token,
                        // Gson turns JSON numbers into Double, which is why each id is converted
                        // back with intValue. Gson returns null for a null or empty string, which
                        // the next check covers.
                        ArrayList<Double> oldJobIds = new Gson().fromJson(room.getReminderJobIds(), ArrayList.class);
                        if (oldJobIds != null && oldJobIds.size() > 0) {
                            AppUtils.logDebug("bill_reminder : old jobs = " + oldJobIds.toString());
                            for (int i = 0; i < oldJobIds.size(); i++) {
                                // Each reminder job is cancelled before the record is deleted, so
                                // no reminder is left scheduled for a bill that no longer exists.
                                BillReminderScheduler.getInstance().cancelJob(oldJobIds.get(i).intValue());
                            }
                        }

                        // The record is deleted directly in the click handler; loadBills then
                        // drops its row.
                        HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().delete(room);

                        AppUtils.dismissDialog(getActivity());

                        loadBills();
                    }
                });
            }

            // Applies the add dialog's checks, in the same order, up to the WATER type test. The
            // passed record is then changed in place and written with update. No other favorites
            // are scanned, so an edit can set an id that another entry already uses.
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
                // As in the add dialog, the padded value is written back into the field before the
                // remaining checks and the save.
                if (number.getText().length() < 13) {
                    number.setText(AppUtils.padWithZerosTo13(number.getText()));
                }

                if (!AppUtils.isValidBillId(number.getText())) {
                    number.setError(getString(R.string.error_billId));
                    return;
                }

                if (AppUtils.getBillType(number.getText()) != BillType.WATER) {
                    number.setError(getString(R.string.error_billId_not_water));
                    return;
                }

                // The title is recomputed from the new id, so changing the id also refreshes the
                // stored title; the type is reset to BILL.
                room.setNumber(number.getText());
                room.setName(AppUtils.getBillTitle(number.getText(), getActivity()));
                room.setDescription(name.getText());
                room.setType(FavoriteRoom.Type.BILL.name());
                HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().update(room);

                AppUtils.dismissDialog(getActivity());

                loadBills();
            }
        });

        // Replaces any earlier adapter.
        recyclerView.setAdapter(favoriteRoomAdapter);
        // Notifies the adapter that was just attached, right after setAdapter.
        favoriteRoomAdapter.notifyDataSetChanged();
    }
}
