/*
 * Lists the user's saved bill favorites that are water bills and lets the user add, edit or delete
 * them, or inquire a bill's debt and go on to payment. onCreateView sets up the list and the
 * floating add button, then calls loadBills, which rebuilds the adapter from the favorites table
 * each time. Every add, edit or delete writes to the database and then calls loadBills again so
 * the list matches the table. An inquiry runs the bank call on a background task and posts the
 * result to the UI thread, where a confirm dialog can start CardServicesPayBillActivity. When the
 * arguments hold a "bill_reminder" parcelable, showInquiryDialog opens for that bill as soon as
 * the view is created.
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
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.model.BillNotification;
import com.ellevio.mobilebankansar.model.BillReminderNotification;
import com.ellevio.mobilebankansar.model.BillType;
import com.ellevio.mobilebankansar.model.CardServiceBillInquiryBean;
import com.ellevio.mobilebankansar.model.CardServiceWaterBillInquiryResponse;
import com.ellevio.mobilebankansar.model.room.FavoriteRoom;
import com.ellevio.mobilebankansar.service.BillReminderScheduler;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.ArrayList;
import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

/**
 * Every handler needs billList and addButton, and onCreateView assigns both before anything else
 * uses them, so loadBills must not run before onCreateView has set billList.
 */
public class WaterBillInquiryFragment extends CardServicesBillInquiryBaseFragment {

    /**
     * Receives a new adapter on every loadBills call, and never an in-place update of the old one.
     */
    private RecyclerView billList;
    /**
     * Hidden while the list scrolls and shown again once scrolling settles; clicking it opens the
     * add-bill dialog.
     */
    private FloatingActionButton addButton;
    private LinearLayoutManager layoutManager;
    /**
     * Overwritten on every row click and long click, so it only ever refers to the row touched
     * last.
     */
    private ActionCallback rowCallback;
    /**
     * Read from the fragment arguments in onCreateView; showInquiryDialog reads its bill id, so
     * that method needs this field to be non-null.
     */
    private BillReminderNotification reminder;

    /**
     * The Handler is bound to the calling thread's looper. onCreateView calls this on the main
     * thread, so the toolbar title is set there 100 ms later, after onCreateView has returned.
     */
    private void showTitleDelayed(final String title) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setToolbarTitle(title);
            }
        }, 100);
    }

    /**
     * Queries every saved bill on the calling thread and keeps only those whose id classifies as
     * WATER. It then builds a new adapter whose listener handles inquiry on click and edit or
     * delete on long click.
     */
    private void loadBills() {
        List<FavoriteRoom> list = HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().selectBills();
        List<FavoriteRoom> filteredList = new ArrayList<>();
        for (FavoriteRoom room : list) {
            String billId = room.getNumber();
            // Padding is used only to classify the id; the saved row keeps its original number. A
            // 10-character stored id is padded to 13 characters before getBillType sees it.
            if (billId.length() < 13) {
                billId = AppUtils.padWithZerosTo13(billId);
            }
            if (AppUtils.getBillType(billId) == BillType.WATER) {
                filteredList.add(room);
            }
        }
        InquiryFavoriteAdapter adapter = new InquiryFavoriteAdapter(getActivity(), R.layout.row_inquiry_bill, filteredList, new FavoriteClickListener() {
            // validates the edited fields and updates the saved bill
            private void saveEditedBill(AnsarEditTextView cardName, AnsarEditTextView cardNumber, FavoriteRoom favoriteRoom, View v) {
                // The name is checked before the number. On the first failure the error is set on
                // that field and the method returns, so the dialog stays open for correction.
                if (cardName.getText().length() <= 0) {
                    cardName.setError(getString(R.string.error_empty));
                    return;
                }
                if (cardNumber.getText() == null) return;
                if (cardNumber.getText().length() <= 0) {
                    cardNumber.setError(getString(R.string.error_empty));
                    return;
                }
                // The padded value is written back into the field, so isValidBillId, the type
                // check, the duplicate check and the saved number all see the 13-character form.
                if (cardNumber.getText().length() < 13) {
                    cardNumber.setText(AppUtils.padWithZerosTo13(cardNumber.getText()));
                }
                if (!AppUtils.isValidBillId(cardNumber.getText())) {
                    cardNumber.setError(getString(R.string.error_billId));
                    return;
                }
                if (AppUtils.getBillType(cardNumber.getText()) != BillType.WATER) {
                    cardNumber.setError(getString(R.string.error_billId_not_water));
                    return;
                }
                //check if bill id is already saved for another bill
                for (FavoriteRoom room : HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().selectBills()) {
                    // A conflict needs a different saved row with the same number. The row being
                    // edited matches its own original number and is skipped, so saving without
                    // changing the id passes. Numbers are compared as stored and ignoring case.
                    if (room.getNumber().equalsIgnoreCase(cardNumber.getText()) && !room.getNumber().equalsIgnoreCase(favoriteRoom.getNumber())) {
                        cardNumber.setError(getString(R.string.error_repeated_bill_id));
                        return;
                    }
                }
                // The title stored as the name comes from getBillTitle for the new id, and the
                // user's text goes into description. Setting the type to BILL keeps the row in
                // what selectBills returns.
                favoriteRoom.setNumber(cardNumber.getText());
                favoriteRoom.setName(AppUtils.getBillTitle(cardNumber.getText(), getActivity()));
                favoriteRoom.setDescription(cardName.getText());
                favoriteRoom.setType(FavoriteRoom.Type.BILL.name());
                HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().update(favoriteRoom);
                // The dialog is dismissed only after the update succeeds; reloading afterwards
                // shows the edited row.
                AppUtils.dismissDialog(getActivity());
                loadBills();
            }

            @Override
            public void onFavoriteClick(View view, final FavoriteRoom favoriteRoom, final ActionCallback callback) {
                // This field keeps only the callback of the most recent click. The result handlers
                // below call the callback captured for this click.
                rowCallback = callback;
                // The bank call must not block the UI thread, so it runs in the background, and
                // every view change is posted back through runOnUiThread.
                TaskRunner.runInBackground(new BackgroundTask() {
                    @Override
                    public void run() {
                        // The inquiry sends the id as stored on the row, without the 13-character
                        // padding used for filtering.
                        CardServiceBillInquiryBean bean = new CardServiceBillInquiryBean(favoriteRoom.getNumber());
                        try {
                            final CardServiceWaterBillInquiryResponse response = BankService.getInstance(getActivity()).inquireWaterBill(bean);
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    // The row's callback runs first in both the success and the
                                    // failure path, before any message or dialog appears.
                                    callback.onAction();
                                    // The amount is compared as text: exactly "0" shows the
                                    // no-debt message, and any other string, for example "120000"
                                    // or even "00", opens the details dialog.
                                    if (response.getAmount().equals("0")) {
                                        AppUtils.showMessage(getActivity(), getString(R.string.biil_not_debt), 1);
                                    } else {
                                        Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_water_bill_inquiry_confirm, false);
                                        final AnsarTextView txtTitle = dialog.findViewById(R.id.title);
                                        txtTitle.setText(getString(R.string.water_bill_info));
                                        AnsarTextView txtBillId = dialog.findViewById(R.id.billId);
                                        AnsarTextView txtPayId = dialog.findViewById(R.id.payId);
                                        AnsarTextView txtAmount = dialog.findViewById(R.id.amount);
                                        AnsarTextView txtPreviousDebt = dialog.findViewById(R.id.txtPreviousDebt);
                                        AnsarTextView txtPreviousDate = dialog.findViewById(R.id.txtPreviousDate);
                                        AnsarTextView txtCurrentDate = dialog.findViewById(R.id.txtCurrentDate);
                                        AnsarTextView txtBillExportationDate = dialog.findViewById(R.id.txtBillExportationDate);
                                        AnsarTextView txtProvince = dialog.findViewById(R.id.txtProvinceName);
                                        final ExpandableLayout expandableLayout = dialog.findViewById(R.id.expandable_layout);

                                        txtBillId.setTextWithDefaultValue(response.getBill_id());
                                        txtPayId.setTextWithDefaultValue(response.getPay_id());
                                        // Both money amounts get thousands separators and are
                                        // followed by the same fixed suffix string.
                                        txtAmount.setTextWithDefaultValue(AppUtils.formatWithThousandsSeparator(response.getAmount()) + " \u0631\u06cc\u0627\u0644 ");
                                        txtPreviousDebt.setTextWithDefaultValue(AppUtils.formatWithThousandsSeparator(response.getPrevious_debt()) + " \u0631\u06cc\u0627\u0644 ");
                                        // The three dates each go through convertSpokenDate before
                                        // display.
                                        txtPreviousDate.setTextWithDefaultValue(AppUtils.convertSpokenDate(response.getPrevious_date()));
                                        txtCurrentDate.setTextWithDefaultValue(AppUtils.convertSpokenDate(response.getCurrent_date()));
                                        txtBillExportationDate.setTextWithDefaultValue(AppUtils.convertSpokenDate(response.getBill_exportation_date()));
                                        txtProvince.setTextWithDefaultValue(response.getProvince());

                                        AnsarButton button = dialog.findViewById(R.id.returnButton);
                                        button.setText(getString(R.string.cancel));
                                        button.setBackground(R.attr.background_rect11);
                                        button.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                AppUtils.dismissDialog(getActivity());
                                            }
                                        });
                                        final AnsarButton submitButton = dialog.findViewById(R.id.submitButton);
                                        submitButton.setText(getString(R.string.confirm));
                                        submitButton.setIcon(R.drawable.confirm);
                                        submitButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Clicks are ignored while the button is disabled.
                                                if (!submitButton.isEnabled()) return;
                                                String billId = response.getBill_id();
                                                // The padded id is only used to look up the bill
                                                // title. The notification gets the id exactly as the
                                                // response returned it, so an 11-character id
                                                // reaches the payment screen unpadded.
                                                if (response.getBill_id().length() < 13) {
                                                    billId = AppUtils.padWithZerosTo13(response.getBill_id());
                                                }
                                                BillNotification bill = new BillNotification(getContext(), "", "", response.getBill_id(), response.getPay_id(), AppUtils.getBillTitle(billId, getContext()), response.getAmount());
                                                Intent billPayment = new Intent(getActivity(), CardServicesPayBillActivity.class);
                                                // The payment screen receives the bill under the
                                                // extra key "bill".
                                                billPayment.putExtra("bill", bill);
                                                AppUtils.startActivitySafely(getActivity(), billPayment);
                                                // The custom transition is applied right after the
                                                // start request, and the confirm dialog is dismissed
                                                // afterwards.
                                                getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                                                AppUtils.dismissDialog(getActivity());
                                            }
                                        });

                                        final ImageView imgShowDetails = dialog.findViewById(R.id.imgShowDetailsIcon);

                                        AnsarTextView textView = dialog.findViewById(R.id.showDetails);
                                        textView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Each tap flips the details section, and the arrow
                                                // icon is set to match the new state: down when
                                                // collapsed, up when expanded.
                                                if (expandableLayout.isExpanded()) {
                                                    imgShowDetails.setImageResource(R.drawable.arrow_down);
                                                    expandableLayout.collapse();
                                                } else {
                                                    imgShowDetails.setImageResource(R.drawable.arrow_up);
                                                    expandableLayout.expand();
                                                }
                                            }
                                        });
                                    }

                                }
                            });
                        } catch (final ServiceException serviceException) {
                            // Only ServiceException is caught. It is logged on the background
                            // thread, and its message is shown on the UI thread.
                            AppUtils.logException(serviceException);
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    callback.onAction();
                                    AppUtils.showMessage(getActivity(), serviceException.getMessage(), 1);

                                }
                            });
                        }
                    }
                });
            }

            // Opens the edit dialog filled with the row's stored number and description. Save runs
            // saveEditedBill, and delete cancels the row's reminder jobs before removing the row.
            @Override
            public void onFavoriteLongClick(View view, final FavoriteRoom favoriteRoom, ActionCallback callback) {
                rowCallback = callback;
                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_edit_bill, true);
                final AnsarTextView pushTitle = dialog.findViewById(R.id.delete_title);
                pushTitle.setText(getString(R.string.edit_bill_title));

                final AnsarEditTextView cardNumber = dialog.findViewById(R.id.card_number);
                cardNumber.setIcon(R.drawable.billid);
                cardNumber.setHint(getString(R.string.billid));
                cardNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
                // Input is limited to 13 digits, which is the same length the padding produces.
                cardNumber.setMax(13);
                cardNumber.setText(favoriteRoom.getNumber());

                final AnsarEditTextView cardName = dialog.findViewById(R.id.card_name);
                cardName.setIcon(R.drawable.current_username);
                cardName.setHint(getString(R.string.name));
                cardName.setMax(30);
                cardName.setText(favoriteRoom.getDescription());

                AnsarButton editBtn = dialog.findViewById(R.id.edit);
                editBtn.setText(getString(R.string.save));
                editBtn.setIcon(R.drawable.confirm);
                // The lambda passes the fields and the row captured for this long click, so
                // saveEditedBill updates exactly that row.
                editBtn.setOnClickListener(v -> saveEditedBill(cardName, cardNumber, favoriteRoom, v));
                AnsarButton deleteBtn = dialog.findViewById(R.id.delete);
                deleteBtn.setText(getString(R.string.delete));
                deleteBtn.setBackground(R.attr.background_rect7);
                deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //cancel old reminder jobs
                        Gson gson = new Gson();
                        // Parsing into a raw ArrayList makes Gson turn JSON numbers into Double,
                        // which is why intValue is used below. For example "[101,102]" becomes
                        // [101.0, 102.0] and cancels jobs 101 and 102. A null or empty JSON string
                        // yields null, which the next check skips.
                        ArrayList<Double> jobIdList = gson.fromJson(favoriteRoom.getReminderJobIds(), ArrayList.class);

                        if (jobIdList != null && jobIdList.size() > 0) {
                            AppUtils.logDebug("bill_reminder : old jobs = " + jobIdList.toString());
                            for (int i = 0; i < jobIdList.size(); i++) {
                                BillReminderScheduler.getInstance().cancelJob(jobIdList.get(i).intValue());
                            }
                        }

                        // The jobs are cancelled before the row is deleted, because their ids are
                        // read from this row.
                        HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().delete(favoriteRoom);
                        AppUtils.dismissDialog(getActivity());
                        loadBills();
                    }
                });
            }
        });
        // Setting a new adapter replaces the old list contents; the list shows the filtered rows
        // straight away.
        billList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the reminder's bill type and id, and runs the same water-bill inquiry and payment
     * dialog as a row click. The inquiry button's loading state takes the place of the row
     * callback.
     */
    private void showInquiryDialog() {
        final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_inquiry_bill, true);
        final TextView title = dialog.findViewById(R.id.push_title);
        title.setText(getString(R.string.bill_inqiry));

        final AnsarTextView type = dialog.findViewById(R.id.type);
        final AnsarTextView date = dialog.findViewById(R.id.date);
        final AnsarTextView reminderDate = dialog.findViewById(R.id.reminder_date);
        final AnsarTextView depositTitle = dialog.findViewById(R.id.deposit_tv);
        // The reminder-date and deposit views in this shared layout are hidden but still take up
        // their space.
        reminderDate.setVisibility(View.INVISIBLE);
        depositTitle.setVisibility(View.INVISIBLE);
        type.setText(AppUtils.getBillType(reminder.getBillId()).toString());
        // The view named date is used to show the bill id.
        date.setText(reminder.getBillId());
        final AnsarButton inquiryButton = dialog.findViewById(R.id.inquiry_and_payment);
        inquiryButton.setText(getString(R.string.inquiry));
        inquiryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!inquiryButton.isEnabled()) return;
                // Loading starts on the button, and showIcon restores it in both the success and
                // the failure path.
                inquiryButton.showLoadingKeepText();
                TaskRunner.runInBackground(new BackgroundTask() {
                    @Override
                    public void run() {
                        // The inquiry uses the reminder's bill id as given, with no padding.
                        CardServiceBillInquiryBean bean = new CardServiceBillInquiryBean(reminder.getBillId());
                        try {
                            final CardServiceWaterBillInquiryResponse response = BankService.getInstance(getActivity()).inquireWaterBill(bean);
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    inquiryButton.showIcon();
                                    // Same text comparison as the row inquiry: only exactly "0"
                                    // counts as no debt.
                                    if (response.getAmount().equals("0")) {
                                        AppUtils.showMessage(getActivity(), getString(R.string.biil_not_debt), 1);
                                    } else {
                                        Dialog dialog2 = AppUtils.createDialog(getActivity(), R.layout.dialog_water_bill_inquiry_confirm, false);
                                        final AnsarTextView txtTitle = dialog2.findViewById(R.id.title);
                                        txtTitle.setText(getString(R.string.water_bill_info));
                                        AnsarTextView txtBillId = dialog2.findViewById(R.id.billId);
                                        AnsarTextView txtPayId = dialog2.findViewById(R.id.payId);
                                        AnsarTextView txtAmount = dialog2.findViewById(R.id.amount);
                                        AnsarTextView txtPreviousDebt = dialog2.findViewById(R.id.txtPreviousDebt);
                                        AnsarTextView txtPreviousDate = dialog2.findViewById(R.id.txtPreviousDate);
                                        AnsarTextView txtCurrentDate = dialog2.findViewById(R.id.txtCurrentDate);
                                        AnsarTextView txtBillExportationDate = dialog2.findViewById(R.id.txtBillExportationDate);
                                        AnsarTextView txtProvince = dialog2.findViewById(R.id.txtProvinceName);
                                        final ExpandableLayout expandableLayout = dialog2.findViewById(R.id.expandable_layout);

                                        txtBillId.setTextWithDefaultValue(response.getBill_id());
                                        txtPayId.setTextWithDefaultValue(response.getPay_id());
                                        txtAmount.setTextWithDefaultValue(AppUtils.formatWithThousandsSeparator(response.getAmount()) + " \u0631\u06cc\u0627\u0644 ");
                                        txtPreviousDebt.setTextWithDefaultValue(AppUtils.formatWithThousandsSeparator(response.getPrevious_debt()) + " \u0631\u06cc\u0627\u0644 ");
                                        txtPreviousDate.setTextWithDefaultValue(AppUtils.convertSpokenDate(response.getPrevious_date()));
                                        txtCurrentDate.setTextWithDefaultValue(AppUtils.convertSpokenDate(response.getCurrent_date()));
                                        txtBillExportationDate.setTextWithDefaultValue(AppUtils.convertSpokenDate(response.getBill_exportation_date()));
                                        txtProvince.setTextWithDefaultValue(response.getProvince());

                                        AnsarButton button = dialog2.findViewById(R.id.returnButton);
                                        button.setText(getString(R.string.cancel));
                                        button.setBackground(R.attr.background_rect11);
                                        button.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                AppUtils.dismissDialog(getActivity());
                                            }
                                        });
                                        final AnsarButton submitButton = dialog2.findViewById(R.id.submitButton);
                                        submitButton.setText(getString(R.string.confirm));
                                        submitButton.setIcon(R.drawable.confirm);
                                        submitButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (!submitButton.isEnabled()) return;
                                                // As in the row flow, the padded id only feeds
                                                // getBillTitle, and the notification carries the raw
                                                // response id.
                                                String billId = response.getBill_id();
                                                if (response.getBill_id().length() < 13) {
                                                    billId = AppUtils.padWithZerosTo13(response.getBill_id());
                                                }
                                                BillNotification bill = new BillNotification(getContext(), "", "", response.getBill_id(), response.getPay_id(), AppUtils.getBillTitle(billId, getContext()), response.getAmount());
                                                Intent billPayment = new Intent(getActivity(), CardServicesPayBillActivity.class);
                                                billPayment.putExtra("bill", bill);
                                                AppUtils.startActivitySafely(getActivity(), billPayment);
                                                getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                                                AppUtils.dismissDialog(getActivity());
                                            }
                                        });

                                        final ImageView imgShowDetails = dialog2.findViewById(R.id.imgShowDetailsIcon);

                                        AnsarTextView textView = dialog2.findViewById(R.id.showDetails);
                                        textView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (expandableLayout.isExpanded()) {
                                                    imgShowDetails.setImageResource(R.drawable.arrow_down);
                                                    expandableLayout.collapse();
                                                } else {
                                                    imgShowDetails.setImageResource(R.drawable.arrow_up);
                                                    expandableLayout.expand();
                                                }
                                            }
                                        });
                                    }

                                }
                            });
                        } catch (final ServiceException serviceException) {
                            AppUtils.logException(serviceException);
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    inquiryButton.showIcon();
                                    AppUtils.showMessage(getActivity(), serviceException.getMessage(), 1);

                                }
                            });
                        }
                    }
                });


            }
        });
        final AnsarButton cancel = dialog.findViewById(R.id.cancel);
        cancel.setText(getString(R.string.cancel));
        cancel.setBackground(R.attr.background_rect11);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cancel button closes this dialog directly through its own reference.
                dialog.dismiss();
            }
        });
    }

    /**
     * Fills the list, wires the add button and the scroll behaviour, sets the back target, and may
     * open the reminder inquiry. loadBills is called only after billList has its layout manager.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_card_services_inquiry_bill, container, false);
        // The title is set after a delay, not straight away in this method.
        showTitleDelayed(getString(R.string.bill_water_inquiry));
        billList = rootView.findViewById(R.id.listview);
        addButton = rootView.findViewById(R.id.fab);

        layoutManager = new LinearLayoutManager(getContext());
        billList.setLayoutManager(layoutManager);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add dialog reuses the edit layout: the delete button becomes cancel, and the
                // edit button becomes confirm.
                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_edit_bill, true);

                final AnsarTextView pushTitle = dialog.findViewById(R.id.delete_title);
                pushTitle.setText(getString(R.string.add_bill_title));

                final AnsarEditTextView cardNumber = dialog.findViewById(R.id.card_number);
                cardNumber.setIcon(R.drawable.billid);
                cardNumber.setHint(getString(R.string.billid));
                cardNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
                cardNumber.setMax(13);

                final AnsarEditTextView cardName = dialog.findViewById(R.id.card_name);
                cardName.setIcon(R.drawable.current_username);
                cardName.setHint(getString(R.string.name));
                cardName.setMax(30);

                AnsarButton deleteBtn = dialog.findViewById(R.id.delete);
                deleteBtn.setBackground(R.attr.background_rect11);
                deleteBtn.setText(getString(R.string.cancel));
                deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUtils.dismissDialog(getActivity());
                    }
                });
                AnsarButton editBtn = dialog.findViewById(R.id.edit);
                editBtn.setText(getString(R.string.confirm));
                editBtn.setIcon(R.drawable.confirm);

                editBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // Same validation order as editing: name, then number not null or empty,
                        // then pad to 13, then valid id, then WATER type, then duplicate check.
                        if (cardName.getText().length() <= 0) {
                            cardName.setError(getString(R.string.error_empty));
                            return;
                        }
                        if(cardNumber.getText()==null)return;
                        if (cardNumber.getText().length() <= 0) {
                            cardNumber.setError(getString(R.string.error_empty));
                            return;
                        }
                        if (cardNumber.getText().length() < 13) {
                            cardNumber.setText(AppUtils.padWithZerosTo13(cardNumber.getText()));
                        }
                        if (!AppUtils.isValidBillId(cardNumber.getText())) {
                            cardNumber.setError(getString(R.string.error_billId));
                            return;
                        }
                        if (AppUtils.getBillType(cardNumber.getText())!=BillType.WATER){
                            cardNumber.setError(getString(R.string.error_billId_not_water));
                            return;
                        }
                        //check if bill id is already saved
                        List<FavoriteRoom> list = HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().selectBills();
                        for (FavoriteRoom room : list) {
                            // Stored numbers shorter than 13 are padded before the comparison. For
                            // example a stored 10-character id matches the same id typed in and
                            // padded to 13 characters, so it is reported as a repeat.
                            if ((room.getNumber().length() < 13 ? AppUtils.padWithZerosTo13(room.getNumber()) : room.getNumber()).equalsIgnoreCase(cardNumber.getText())) {
                                cardNumber.setError(getString(R.string.error_repeated_bill_id));
                                return;
                            }
                        }
                        // The constructor takes the padded number, its bill title, the user's name
                        // text and the BILL type, so the new row shows up in the next selectBills.
                        FavoriteRoom room = new FavoriteRoom(cardNumber.getText(), AppUtils.getBillTitle(cardNumber.getText(), getActivity()), cardName.getText(), FavoriteRoom.Type.BILL.name());
                        // Insert, dismiss and reload happen in this order, so the dialog closes
                        // only after a successful insert.
                        HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().insert(room);
                        AppUtils.dismissDialog(getActivity());
                        loadBills();
                    }
                });

            }
        });
        billList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The button reappears once scrolling stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    addButton.show();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Because && binds tighter than ||, any downward scroll (dy > 0) hides the button,
                // and an upward scroll hides it only while it is shown.
                if (dy > 0 || dy < 0 && addButton.isShown()) {
                    addButton.hide();
                }
            }
        });

        // The list has to be filled here, after billList and its layout manager are set up.
        loadBills();

        clearActionItems();
        // Back replaces this fragment with the bills menu fragment.
        setBackListener(new BackListener() {
            @Override
            public void doBack() {
                replaceFragment(new CardServicesBillsFragment(), getString(R.string.card_services_bills));
            }
        });

        // The arguments are read on every onCreateView. If the view is recreated with the same
        // arguments, the reminder dialog opens again.
        if (getArguments() != null) {
            reminder = getArguments().getParcelable("bill_reminder");
        }
        // A reminder passed in the arguments opens its inquiry dialog straight away, over the
        // freshly loaded list.
        if (reminder != null) {
            showInquiryDialog();
        }

        return rootView;
    }
}
