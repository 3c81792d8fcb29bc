/*
 * Keeps a list of saved gas-bill subscription numbers in the local Room favorites table and checks
 * each one's debt with the bank service. loadGasBills reads the table and rebuilds the
 * RecyclerView adapter; every insert, update or delete in this class calls it again so the list
 * matches the table. Tapping a row runs the inquiry on a background task and posts the result to
 * the main thread. A zero amount shows a message; any other amount opens a detail dialog whose
 * confirm button starts PayBillActivity. A long press opens an edit/delete dialog and the floating
 * button opens an add dialog, and both reject empty fields and duplicate numbers.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.activity.PayBillActivity;
import com.ellevio.mobilebankansar.adapter.InquiryFavoriteAdapter;
import com.ellevio.mobilebankansar.callback.ActionCallback;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.callback.FavoriteClickListener;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.model.BillNotification;
import com.ellevio.mobilebankansar.model.CardServiceGasBillInquiryResponse;
import com.ellevio.mobilebankansar.model.room.FavoriteRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

public class GasBillListFragment extends BillInquiryFragment {
    private RecyclerView listView;
    private LinearLayoutManager layoutManager;
    /**
     * Hidden while the list scrolls and shown again when scrolling stops, by the scroll listener
     * set in onCreateView.
     */
    private FloatingActionButton fab;
    private ActionCallback progressController;

    /**
     * Runs the DAO query on the calling thread; in this class that is onCreateView or a click
     * handler. Each call builds a fresh adapter on the current rows and replaces the old one, so
     * row listeners always close over an up-to-date record. An empty table gives an empty list.
     */
    private void loadGasBills() {
        List<FavoriteRoom> rooms = HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().selectGasBills();
        InquiryFavoriteAdapter adapter = new InquiryFavoriteAdapter(getActivity(), R.layout.row_inquiry_bill,
                rooms, new FavoriteClickListener() {
            @Override
            public void onFavoriteClick(View v, FavoriteRoom c, ActionCallback callback) {
                // The callback is also kept in a shared field, but the background result stops
                // the progress of the row that started it through the captured callback.
                progressController = callback;
                // The network inquiry runs off the main thread; every UI change that follows it
                // goes through TaskRunner.runOnMain.
                TaskRunner.execute(new BackgroundTask() {
                    @Override
                    public void run() {
                        try {
                            // The saved number of the tapped record is sent as the subscription
                            // number.
                            final CardServiceGasBillInquiryResponse response = BankService.getService(getActivity())
                                    .inquireGasBill(c.getNumber());
                            TaskRunner.runOnMain(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    // The row's progress is stopped before the message or dialog
                                    // appears; the error path below does the same.
                                    callback.onAction();
                                    // This is an exact string comparison: only the text "0" counts
                                    // as no debt. A value such as "000" is not equal to it and
                                    // opens the detail dialog.
                                    if (response.getAmount().equals("0"))
                                        AppUtils.showMessage(getActivity(), getString(R.string.biil_not_debt), 1);
                                    else {
                                        final Dialog dialog = AppUtils.createDialog(getActivity(),
                                                R.layout.dialog_gas_bill_inquiry_confirm, false);
                                        final AnsarTextView title = (AnsarTextView) dialog.findViewById(R.id.title);
                                        title.setText(getString(R.string.gas_bill_info));
                                        final AnsarTextView txtSubscriptionNumber = (AnsarTextView)
                                                dialog.findViewById(R.id.txtSubscriptionNumber);
                                        final AnsarTextView amount = (AnsarTextView) dialog.findViewById(R.id.amount);
                                        final AnsarTextView txtOwnerName = (AnsarTextView) dialog.findViewById(R.id.txtOwnerName);
                                        final AnsarTextView txtGasConsumptionAmount = (AnsarTextView)
                                                dialog.findViewById(R.id.txtGasConsumptionAmount);
                                        final AnsarTextView txtDate = (AnsarTextView) dialog.findViewById(R.id.txtDate);
                                        final AnsarTextView txtUseType = (AnsarTextView) dialog.findViewById(R.id.txtUseType);
                                        final AnsarTextView txtCity = (AnsarTextView) dialog.findViewById(R.id.txtCity);
                                        final AnsarTextView txtMeterSerial = (AnsarTextView)
                                                dialog.findViewById(R.id.txtMeterSerial);
                                        final AnsarTextView txtOtherDebt = (AnsarTextView) dialog.findViewById(R.id.txtOtherDebt);
                                        final AnsarTextView txtRemainingDebt = (AnsarTextView)
                                                dialog.findViewById(R.id.txtRemainingDebt);
                                        final AnsarTextView txtRemainingPreviousInvoice = (AnsarTextView)
                                                dialog.findViewById(R.id.txtRemainingPreviousInvoice);
                                        final AnsarTextView txtPreviousDate = (AnsarTextView)
                                                dialog.findViewById(R.id.txtPreviousDate);
                                        final AnsarTextView txtCurrentDate = (AnsarTextView)
                                                dialog.findViewById(R.id.txtCurrentDate);
                                        final ExpandableLayout expandableLayout = (ExpandableLayout)
                                                dialog.findViewById(R.id.expandable_layout);

                                        // Money fields pass through formatWithThousandsSeparator
                                        // with the rial unit appended, and date fields pass
                                        // through convertSpokenDate. All fields are set with
                                        // setTextWithDefaultValue.
                                        txtSubscriptionNumber.setTextWithDefaultValue(response.getSubscription_number());
                                        amount.setTextWithDefaultValue(AppUtils.formatWithThousandsSeparator(response
                                                .getAmount()) + " ریال ");
                                        txtOwnerName.setTextWithDefaultValue(response.getOwner_name());
                                        txtGasConsumptionAmount.setTextWithDefaultValue(AppUtils.
                                                formatWithThousandsSeparator(response.getGas_consumption_amount()) + " ریال ");
                                        txtDate.setTextWithDefaultValue(AppUtils.convertSpokenDate(response.getDate()));
                                        txtUseType.setTextWithDefaultValue(response.getUse_type());
                                        txtCity.setTextWithDefaultValue(response.getCity());
                                        txtMeterSerial.setTextWithDefaultValue(response.getMeter_serial());
                                        txtOtherDebt.setTextWithDefaultValue(AppUtils.formatWithThousandsSeparator(response
                                                .getOther_debt()) + " ریال ");
                                        txtRemainingDebt.setTextWithDefaultValue(AppUtils.formatWithThousandsSeparator(response
                                                .getRemaining_debt()) + " ریال ");
                                        txtRemainingPreviousInvoice.setTextWithDefaultValue(AppUtils
                                                .formatWithThousandsSeparator(response.getRemaining_previous_invoice()) + " ریال ");
                                        txtPreviousDate.setTextWithDefaultValue(AppUtils.convertSpokenDate(response
                                                .getPrevious_reading_date()));
                                        txtCurrentDate.setTextWithDefaultValue(AppUtils.convertSpokenDate(response
                                                .getCurrent_reading_date()));

                                        final AnsarButton cancelButton = (AnsarButton) dialog.findViewById(R.id.returnButton);
                                        cancelButton.setText(getString(R.string.cancel));
                                        cancelButton.setBackground(R.attr.background_rect11);
                                        cancelButton.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Closes the dialog through AppUtils.dismissDialog
                                                // with the activity, not through the dialog
                                                // reference; the submit button does the same.
                                                AppUtils.dismissDialog(getActivity());
                                            }
                                        });

                                        final AnsarButton submitButton = (AnsarButton) dialog.findViewById(R.id.submitButton);
                                        submitButton.setText(getString(R.string.confirm));
                                        submitButton.setIcon(R.drawable.confirm);
                                        submitButton.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // A disabled submit button ignores clicks.
                                                if (!submitButton.isEnabled())
                                                    return;
                                                String bill_id = response.getBill_id();
                                                // Short ids are padded only to look up the bill
                                                // title. For example, an 8-character id becomes 13
                                                // characters for getBillTitle, while ids of 13 or
                                                // more characters are used as they are.
                                                if (response.getBill_id().length() < 13)
                                                    bill_id = AppUtils.padWithZerosTo13(response.getBill_id());

                                                // The notification gets the bill id as received, the
                                                // pay id, the title derived above and the amount as
                                                // text.
                                                BillNotification bill = new BillNotification(getContext(), "",
                                                        "", response.getBill_id(), response.getPay_id(), AppUtils
                                                        .getBillTitle(bill_id, getContext()), String
                                                        .valueOf(response.getAmount()));
                                                Intent component = new Intent(getActivity(), PayBillActivity.class);
                                                component.putExtra("bill", bill);
                                                // The pay screen is started first, then the
                                                // enter/exit animation is applied, and only then is
                                                // the dialog dismissed.
                                                AppUtils.startActivitySafely(getActivity(), component);
                                                getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                                                AppUtils.dismissDialog(getActivity());
                                            }
                                        });

                                        final ImageView imgShowDetailsIcon = (ImageView)
                                                dialog.findViewById(R.id.imgShowDetailsIcon);
                                        AnsarTextView showDetails = (AnsarTextView) dialog.findViewById(R.id.showDetails);
                                        showDetails.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Toggles the hidden details: collapsing shows the
                                                // down arrow and expanding shows the up arrow, so
                                                // the icon always shows the next action.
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
                        } catch (final ServiceException e) {
                            // For a ServiceException, it is logged and its message is shown once
                            // the row's progress has been stopped on the main thread.
                            AppUtils.logException(e);
                            TaskRunner.runOnMain(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    callback.onAction();
                                    AppUtils.showMessage(getActivity(), e.getMessage(), 1);
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onFavoriteLongClick(View v, FavoriteRoom c, ActionCallback callback) {
                // The long-press dialog edits the tapped record in place or deletes it, reusing
                // the same layout as the add dialog.
                progressController = callback;
                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_edit_bill, true);
                final AnsarTextView title = (AnsarTextView) dialog.findViewById(R.id.delete_title);
                title.setText(getString(R.string.edit_bill_title));
                final AnsarEditTextView number = (AnsarEditTextView) dialog.findViewById(R.id.card_number);
                number.setIcon(R.drawable.billid);
                number.setHint(getString(R.string.subscription_number));
                number.setInputType(InputType.TYPE_CLASS_NUMBER);
                // The number field is numeric and limited to 20 characters; the name field is
                // limited to 30.
                number.setMax(20);
                number.setText(c.getNumber());
                final AnsarEditTextView name = (AnsarEditTextView) dialog.findViewById(R.id.card_name);
                name.setIcon(R.drawable.current_username);
                name.setHint(getString(R.string.name));
                name.setMax(30);
                name.setText(c.getDescription());
                final AnsarButton edit = (AnsarButton) dialog.findViewById(R.id.edit);
                edit.setText(getString(R.string.save));
                edit.setIcon(R.drawable.confirm);
                edit.setOnClickListener((View.OnClickListener) v1 -> {

                    // Checks run in this order: name empty, then number null (returns with no
                    // error shown), then number empty, then duplicate number. Only the first
                    // failing check shows an error.
                    if (name.getText().length() <= 0) {
                        name.setError(getString(R.string.error_empty));
                        return;
                    }

                    if (number.getText() == null)
                        return;

                    if (number.getText().length() <= 0) {
                        number.setError(getString(R.string.error_empty));
                        return;
                    }

                    // The duplicate search runs only when the number changed, ignoring case, so
                    // saving with the same number does not match the record against itself. For
                    // example, changing 111 to 222 fails when another saved gas bill already has
                    // 222.
                    if (!number.getText().equalsIgnoreCase(c.getNumber()))
                        for (FavoriteRoom r : HamrahBankAnsarApplication.getInstance().getDatabase()
                                .favoriteDao().selectGasBills())
                            if (r.getNumber().equalsIgnoreCase(number.getText())) {
                                number.setError(getString(R.string.error_repeated_subscription_number));
                                return;
                            }

                    // The same object is changed and written back with update. Name and type are
                    // reset to the fixed values that insert uses.
                    c.setNumber(number.getText());
                    c.setName("قبض گاز");
                    c.setDescription(name.getText());
                    c.setType(FavoriteRoom.Type.BILL_GAS.name());
                    HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().update(c);
                    AppUtils.dismissDialog(getActivity());
                    // Reloading after the save rebuilds the adapter so the edited row shows.
                    loadGasBills();

                });

                final AnsarButton delete = (AnsarButton) dialog.findViewById(R.id.delete);
                delete.setText(getString(R.string.delete));
                delete.setBackground(R.attr.background_rect7);
                delete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes right away, with no confirmation, then closes the dialog and
                        // reloads the list.
                        HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().delete(c);
                        AppUtils.dismissDialog(getActivity());
                        loadGasBills();
                    }
                });
            }
        });
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Posts setTitle on a Handler created on the calling thread, so the title is set at least 100
     * ms later, after onCreateView has returned.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // Sets up the list, the add button, the scroll behaviour, the first load and the back
        // action, in that order.
        View view = inflater.inflate(R.layout.fragment_inquiry_bill_gas, container, false);
        showTitleDelayed(getString(R.string.bill_gas_inquiry));
        listView = (RecyclerView) view.findViewById(R.id.listview);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        layoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(layoutManager);

        // Opens the add dialog with empty fields; a record is inserted only after all checks pass.
        fab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_edit_bill, true);
                final AnsarTextView title = (AnsarTextView) dialog.findViewById(R.id.delete_title);
                title.setText(getString(R.string.add_subscription_number));
                final AnsarEditTextView number = (AnsarEditTextView) dialog.findViewById(R.id.card_number);
                final ImageView notice = (ImageView) dialog.findViewById(R.id.imageView45);
                notice.setVisibility(View.VISIBLE);
                // The info icon opens a second dialog on top of the add dialog with an explanation
                // text. Its confirm button closes only that second dialog.
                notice.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Dialog dialog2 = AppUtils.createAndShowDialog(getActivity(), R.layout.dialog_general,
                                true, false);
                        final AnsarTextView title = (AnsarTextView) dialog2.findViewById(R.id.delete_title);
                        title.setText(getString(R.string.comment2));
                        final AnsarTextView desc = (AnsarTextView) dialog2.findViewById(R.id.delete_desc);
                        desc.setText(getString(R.string.gas_bill_notif));
                        final AnsarTextView confirm = (AnsarTextView) dialog2.findViewById(R.id.yes);
                        confirm.setText(getString(R.string.confirm));
                        final AnsarTextView no = (AnsarTextView) dialog2.findViewById(R.id.no);
                        // The second button is hidden so the info dialog has a single confirm
                        // button.
                        no.setVisibility(View.GONE);
                        confirm.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog2.dismiss();
                            }
                        });
                    }
                });
                number.setIcon(R.drawable.billid);
                number.setHint(getString(R.string.subscription_number));
                number.setInputType(InputType.TYPE_CLASS_NUMBER);
                number.setMax(20);
                final AnsarEditTextView name = (AnsarEditTextView) dialog.findViewById(R.id.card_name);
                name.setIcon(R.drawable.current_username);
                name.setHint(getString(R.string.name));
                name.setMax(30);
                // The layout's delete button serves as cancel here and closes the dialog through
                // its own reference.
                final AnsarButton cancel = (AnsarButton) dialog.findViewById(R.id.delete);
                cancel.setBackground(R.attr.background_rect11);
                cancel.setText(getString(R.string.cancel));
                cancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                final AnsarButton edit = (AnsarButton) dialog.findViewById(R.id.edit);
                edit.setText(getString(R.string.confirm));
                edit.setIcon(R.drawable.confirm);
                edit.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (name.getText().length() <= 0) {
                            name.setError(getString(R.string.error_empty));
                            return;
                        }

                        if (number.getText() == null)
                            return;

                        if (number.getText().length() <= 0) {
                            number.setError(getString(R.string.error_empty));
                            return;
                        }

                        // Any existing gas bill whose number matches the input, ignoring case,
                        // blocks the insert.
                        List<FavoriteRoom> rooms = HamrahBankAnsarApplication.getInstance().getDatabase()
                                .favoriteDao().selectGasBills();
                        for (FavoriteRoom c : rooms)
                            if (c.getNumber().equalsIgnoreCase(number.getText())) {
                                number.setError(getString(R.string.error_repeated_subscription_number));
                                return;
                            }

                        // The new record gets the entered number, the same fixed name as an edited
                        // record, the entered description and the BILL_GAS type name. The type
                        // name is what selectGasBills reads back.
                        FavoriteRoom c = new FavoriteRoom(number.getText(), "قبض گاز", name.getText(),
                                FavoriteRoom.Type.BILL_GAS.name());
                        HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().insert(c);
                        AppUtils.dismissDialog(getActivity());
                        loadGasBills();

                    }
                });
            }
        });

        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The button comes back only once scrolling has fully stopped.
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                    fab.show();
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Because && binds tighter than ||, this reads dy > 0 || (dy < 0 &&
                // fab.isShown()). So dy = 5 always hides, dy = -5 hides only while the button is
                // shown, and dy = 0 does nothing.
                if (dy > 0 || dy < 0 && fab.isShown())
                    fab.hide();
            }
        });

        // The first load fills the list from the table before the view is returned.
        loadGasBills();
        clearActionItems();
        // Back from this screen opens the utility bills screen, titled with the bills string.
        setToolbarListener(new BackListener() {
            @Override
            public void doBack() {
                showFragment(new UtilityBillsFragment(), getString(R.string.card_services_bills));
            }
        });
        return view;
    }

}
