/*
 * Lists the saved bill favorites whose id classifies as a power bill, lets the user add, edit or
 * delete them, and inquires a bill's debt before handing it to the payment screen. Favorites come
 * from the Room favoriteDao through loadBills, which filters them into a new
 * InquiryFavoriteAdapter. Every insert, update or delete ends by calling loadBills again, so the
 * list is rebuilt from the database each time. A row click, or the reminder dialog, calls
 * BankService.inquirePowerBill on a TaskRunner background task and posts the result to the UI
 * thread. That result either shows a no-debt message or opens a detail dialog whose confirm button
 * starts PayBillActivity. When the fragment's arguments carry a bill reminder, onCreateView opens
 * the reminder inquiry dialog for that bill id at once.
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
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.model.BillNotification;
import com.ellevio.mobilebankansar.model.BillReminderNotification;
import com.ellevio.mobilebankansar.model.BillType;
import com.ellevio.mobilebankansar.model.CardServicePowerBillInquiryResponse;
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
 * Uses setTitle, clearActionItems, setToolbarListener and showFragment from BillInquiryFragment,
 * and keeps its own list, add button and reminder state.
 */
public class PowerBillInquiryFragment extends BillInquiryFragment {

    /**
     * Created once in onCreateView. Its adapter is replaced with a new instance on every loadBills
     * call.
     */
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Written on each row click or long click with the ActionCallback that the adapter passed for
     * that row.
     */
    private ActionCallback actionCallback;
    private FloatingActionButton addButton;
    /**
     * Read once from the arguments in onCreateView. When it is non-null it triggers
     * showInquiryDialog and supplies the bill id that dialog inquires. When it is null the
     * fragment shows only the list.
     */
    private BillReminderNotification billReminder;

    /**
     * Inflates the layout, wires the add button and the scroll behaviour, fills the list, sets the
     * back action and then opens the reminder dialog if one was passed in. The list is loaded
     * before the reminder dialog is shown, so the rows already exist behind it.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_inquiry_bill_power, container, false);
        // The title is not set here but about 100 ms later through showMessageDelayed.
        showMessageDelayed(getString(R.string.bill_power_inquiry));
        recyclerView = v.findViewById(R.id.listview);
        addButton = v.findViewById(R.id.fab);
        // A LinearLayoutManager with only a context gives a plain vertical list of bill rows.
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Opens dialog_edit_bill set up for adding. The long-click handler reuses the same layout
        // for editing, with a different title and different button roles.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_edit_bill, true);

                AnsarTextView title = dialog.findViewById(R.id.delete_title);
                title.setText(getString(R.string.add_bill_title));

                // The input with id card_number holds a bill id here. It takes digits only and at
                // most 13 characters.
                final AnsarEditTextView cardNumberInput = dialog.findViewById(R.id.card_number);
                cardNumberInput.setIcon(R.drawable.billid);
                cardNumberInput.setHint(getString(R.string.billid));
                cardNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                // Thirteen matches the length the padding below works toward, so an id typed at
                // full length skips the padding step.
                cardNumberInput.setMax(13);

                final AnsarEditTextView cardNameInput = dialog.findViewById(R.id.card_name);
                cardNameInput.setIcon(R.drawable.current_username);
                cardNameInput.setHint(getString(R.string.name));
                cardNameInput.setMax(30);

                // In add mode the view with id delete is a cancel button. In the long-click edit
                // dialog the same view deletes the entry.
                AnsarButton cancel = dialog.findViewById(R.id.delete);
                cancel.setBackground(R.attr.background_rect11);
                cancel.setText(getString(R.string.cancel));
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes through AppUtils.dismissDialog with the activity rather than
                        // through the local dialog reference.
                        AppUtils.dismissDialog(getActivity());
                    }
                });

                AnsarButton ok = dialog.findViewById(R.id.edit);
                ok.setText(getString(R.string.confirm));
                ok.setIcon(R.drawable.confirm);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checks run in a fixed order: name, then bill id presence, padding,
                        // validity, type and repeats. Each failure sets an error on its field and
                        // returns, so the dialog stays open for correction.
                        if ((cardNameInput).getText().length() <= 0) {
                            cardNameInput.setError(getString(R.string.error_empty));
                            return;
                        }
                        // A null id text ends the click silently, with no error shown on the
                        // field.
                        if (cardNumberInput.getText() == null)
                            return;
                        if (cardNumberInput.getText().length() <= 0) {
                            cardNumberInput.setError(getString(R.string.error_empty));
                            return;
                        }
                        // Shorter input is padded and written back into the field, so the validity
                        // check, the type check, the repeat scan and the stored value all see the
                        // padded text. For example, a 7-digit entry is replaced by its padded form
                        // before isValidBillId runs.
                        if (cardNumberInput.getText().length() < 13)
                            cardNumberInput.setText(AppUtils.padWithZerosTo13(cardNumberInput.getText()));
                        // Validity is judged on the padded text, so a short id is accepted or
                        // rejected in its padded form.
                        if (!AppUtils.isValidBillId(cardNumberInput.getText())) {
                            cardNumberInput.setError(getString(R.string.error_billId));
                            return;
                        }
                        // A valid id that classifies as another bill type gets its own error
                        // message instead of being saved here.
                        if (AppUtils.getBillType(cardNumberInput.getText()) != BillType.POWER) {
                            cardNumberInput.setError(getString(R.string.error_billId_not_power));
                            return;
                        }
                        // The full list of bill favorites is queried again at confirm time, on the
                        // click's thread, so the repeat scan sees rows added since the list was
                        // drawn.
                        List<FavoriteRoom> list = HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().selectBills();
                        // The repeat scan compares the padded input with each stored number,
                        // padded to 13 digits the same way (case is ignored), so an unpadded
                        // stored entry counts as a repeat of its padded form.
                        for (FavoriteRoom f : list) {
                            String storedId = f.getNumber();
                            if (storedId.length() < 13)
                                storedId = AppUtils.padWithZerosTo13(storedId);
                            if (storedId.equalsIgnoreCase(cardNumberInput.getText())) {
                                cardNumberInput.setError(getString(R.string.error_repeated_bill_id));
                                return;
                            }
                        }
                        // Builds the new favorite from the padded id, a title that getBillTitle
                        // derives from that id, the user's name text as the description, and the
                        // BILL type name.
                        FavoriteRoom room = new FavoriteRoom(cardNumberInput.getText(),
                                AppUtils.getBillTitle(cardNumberInput.getText(), getActivity()),
                                cardNameInput.getText(),
                                FavoriteRoom.Type.BILL.name());
                        // After the insert the dialog closes and loadBills rebuilds the adapter,
                        // so the new row appears only if its id classifies as POWER.
                        HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().insert(room);
                        AppUtils.dismissDialog(getActivity());
                        loadBills();
                    }
                });
            }
        });
        // Hides the floating add button while the list moves and brings it back once scrolling
        // stops.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The button returns only in the idle state. Dragging and settling leave it as the
                // last onScrolled call set it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    addButton.show();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // && binds tighter than ||, so this reads dy > 0 || (dy < 0 && shown). For
                // example, dy = 12 always hides the button, dy = -5 hides it only while it is
                // shown, and dy = 0 changes nothing.
                if (dy > 0 ||dy<0 && addButton.isShown())
                    addButton.hide();
            }
        });
        // Builds the first adapter before action items are cleared and the toolbar back action is
        // set.
        loadBills();
        clearActionItems();

        // The toolbar back action replaces this fragment with UtilityBillsFragment under the bills
        // title.
        setToolbarListener(new BackListener() {
            @Override
            public void doBack() {
                showFragment(new UtilityBillsFragment(), getString(R.string.card_services_bills));
            }
        });
        // Arguments are optional. Without them billReminder stays null and no dialog opens.
        if (getArguments() != null) {
            billReminder = getArguments().getParcelable("bill_reminder");
        }
        // The reminder dialog opens on each creation of the view while the argument is present.
        if (billReminder != null) {
            showInquiryDialog();
        }
        return v;
    }

    /**
     * Builds the list adapter from every bill favorite whose id classifies as POWER. A stored id
     * shorter than 13 characters is padded only for the type check, and the FavoriteRoom added to
     * the list keeps its original number. For example, a stored short id that pads to a power bill
     * id is listed, and its row inquires with the short id. An empty database gives an empty list.
     */
    private void loadBills() {
        List<FavoriteRoom> list = HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().selectBills();
        List<FavoriteRoom> powerList = new ArrayList<>();
        for (FavoriteRoom f : list) {
            String billId = f.getNumber();
            if (billId.length() < 13)
                billId = AppUtils.padWithZerosTo13(billId);
            if (AppUtils.getBillType(billId) == BillType.POWER)
                powerList.add(f);
        }
        // A new adapter replaces the old one on every call. Its listener handles a click as an
        // inquiry and a long click as edit or delete.
        InquiryFavoriteAdapter adapter = new InquiryFavoriteAdapter(getActivity(), R.layout.row_inquiry_bill, powerList,
                new FavoriteClickListener() {
                    @Override
                    public void onFavoriteClick(View view, final FavoriteRoom room, final ActionCallback actionCallback) {
                        // The field holds the callback of the most recent click. The completion
                        // runnables call the parameter rather than this field, so each one
                        // notifies the row that started it.
                        PowerBillInquiryFragment.this.actionCallback = actionCallback;
                        // The inquiry runs on a TaskRunner background task. All view work is
                        // posted back through TaskRunner.runOnUiThread with the activity.
                        TaskRunner.execute(new BackgroundTask() {
                            @Override
                            public void run() {
                                try {
                                    final CardServicePowerBillInquiryResponse response;

                                    // The request uses the number exactly as stored, without the
                                    // padding that loadBills applies for the type check.
                                    response = BankService.getInstance(getActivity())
                                            .inquirePowerBill(room.getNumber());
                                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            // The row's callback runs first on both the success
                                            // path and the failure path, before any message or
                                            // dialog is shown.
                                            actionCallback.onAction();
                                            long amount = response.getAmount();
                                            FragmentActivity activity = getActivity();
                                            // An amount of zero shows the no-debt message and
                                            // opens no dialog. Any other value, including a
                                            // negative one, opens the detail dialog.
                                            if (amount == 0) {
                                                AppUtils.showMessage(activity, getString(R.string.biil_not_debt), 1);
                                            } else {
                                                // The detail dialog is built here in the UI
                                                // runnable, after the background call has returned.
                                                final Dialog dialog = AppUtils.createDialog(activity,
                                                        R.layout.dialog_power_bill_inquiry_confirm, false);

                                                AnsarTextView title = dialog.findViewById(R.id.title);
                                                title.setText(getString(R.string.power_bill_info));
                                                AnsarTextView txtOwnerName = dialog.findViewById(R.id.txtOwnerName);
                                                AnsarTextView txtBillId = dialog.findViewById(R.id.billId);
                                                AnsarTextView txtPayId = dialog.findViewById(R.id.payId);
                                                AnsarTextView txtAmount = dialog.findViewById(R.id.amount);
                                                AnsarTextView txtDate = dialog.findViewById(R.id.date);
                                                AnsarTextView txtActivityType = dialog.findViewById(R.id.txtActivityType);
                                                AnsarTextView txtTotalDay = dialog.findViewById(R.id.txtTotalDay);
                                                AnsarTextView txtTotalConsumption = dialog.findViewById(R.id.txtTotalConsumption);
                                                AnsarTextView txtAddress = dialog.findViewById(R.id.txtAddress);
                                                AnsarTextView txtPostalCode = dialog.findViewById(R.id.txtPostalCode);
                                                final ExpandableLayout layout = dialog.findViewById(R.id.expandable_layout);
                                                // Each response field goes through
                                                // setTextWithDefaultValue, which the detail labels
                                                // use for every value shown.
                                                txtOwnerName.setTextWithDefaultValue(response.getOwner_name());
                                                txtBillId.setTextWithDefaultValue(response.getBill_id());
                                                txtPayId.setTextWithDefaultValue(response.getPay_id());
                                                // The long amount is turned into a string, formatted
                                                // with thousands separators and followed by a
                                                // currency suffix.
                                                txtAmount.setTextWithDefaultValue(AppUtils.formatWithThousandsSeparator(String.valueOf(response.getAmount())) + " ریال ");
                                                // The response date is passed through
                                                // convertSpokenDate before it is shown.
                                                txtDate.setTextWithDefaultValue(AppUtils.convertSpokenDate(response.getDate()));
                                                txtActivityType.setTextWithDefaultValue(response.getActivity_type());
                                                txtTotalDay.setTextWithDefaultValue(response.getTotal_day());
                                                txtTotalConsumption.setTextWithDefaultValue(response.getTotal_consumption());
                                                // Province, city and address are joined with single
                                                // spaces, so the parts "A", "B" and "C" give "A B
                                                // C".
                                                txtAddress.setTextWithDefaultValue(
                                                        response.getProvince() + " "
                                                                + response.getCity() + " "
                                                                + response.getAddress());
                                                txtPostalCode.setTextWithDefaultValue(response.getPostal_code());

                                                // The return button closes the detail dialog without
                                                // paying.
                                                AnsarButton returnButton = dialog.findViewById(R.id.returnButton);
                                                returnButton.setText(getString(R.string.cancel));
                                                returnButton.setBackground(R.attr.background_rect11);
                                                returnButton.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        AppUtils.dismissDialog(getActivity());
                                                    }
                                                });

                                                final AnsarButton submitButton = dialog.findViewById(R.id.submitButton);
                                                submitButton.setText(getString(R.string.confirm));
                                                submitButton.setIcon(R.drawable.confirm);
                                                submitButton.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // A disabled confirm button ignores the click.
                                                        if (!submitButton.isEnabled())
                                                            return;
                                                        // The padded id is used only to compute the bill
                                                        // title. BillNotification still receives the
                                                        // unpadded response.getBill_id(). For example, an
                                                        // 11-character id is padded for getBillTitle and
                                                        // passed as-is as the bill id.
                                                        String billId = response.getBill_id();
                                                        if (response.getBill_id().length() < 13) {
                                                            billId = AppUtils.padWithZerosTo13(response.getBill_id());
                                                        }
                                                        BillNotification billNotification = new BillNotification(getContext(),
                                                                "",
                                                                "",
                                                                response.getBill_id(),
                                                                response.getPay_id(),
                                                                AppUtils.getBillTitle(billId, getContext()),
                                                                String.valueOf(response.getAmount()));

                                                        // The notification travels as the "bill" extra to
                                                        // PayBillActivity, launched through
                                                        // startActivitySafely with the enter and exit
                                                        // transitions. The detail dialog is closed
                                                        // afterwards.
                                                        Intent i = new Intent(getActivity(), PayBillActivity.class);
                                                        i.putExtra("bill", billNotification);
                                                        AppUtils.startActivitySafely(getActivity(), i);
                                                        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                                                        AppUtils.dismissDialog(getActivity());
                                                    }
                                                });

                                                // The arrow icon follows the expandable section. An
                                                // expanded section collapses and shows the down
                                                // arrow, and a collapsed one expands and shows the
                                                // up arrow.
                                                final ImageView imgShowDetailsIcon =
                                                        dialog.findViewById(R.id.imgShowDetailsIcon);

                                                AnsarTextView showDetails = dialog.findViewById(R.id.showDetails);
                                                showDetails.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        if (layout.isExpanded()) {
                                                            imgShowDetailsIcon.setImageResource(R.drawable.arrow_down);
                                                            layout.collapse();
                                                        } else {
                                                            imgShowDetailsIcon.setImageResource(R.drawable.arrow_up);
                                                            layout.expand();
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    });
                                } catch (final ServiceException e) {
                                    // Only ServiceException is caught. It is logged, and then on
                                    // the UI thread the row callback runs and the exception
                                    // message is shown.
                                    AppUtils.logException(e);
                                    TaskRunner.runOnUiThread(getActivity(),
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    actionCallback.onAction();
                                                    FragmentActivity activity = getActivity();
                                                    AppUtils.showMessage(activity, e.getMessage(), 1);
                                                }
                                            });
                                }
                            }
                        });
                    }

                    // Opens dialog_edit_bill filled with the stored number and description. Save
                    // validates and updates the entry, and the other button deletes it along with
                    // its scheduled reminder jobs.
                    @Override
                    public void onFavoriteLongClick(View view, final FavoriteRoom room, final ActionCallback actionCallback) {
                        PowerBillInquiryFragment.this.actionCallback = actionCallback;
                        final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_edit_bill, true);

                        AnsarTextView title = dialog.findViewById(R.id.delete_title);
                        title.setText(getString(R.string.edit_bill_title));

                        final AnsarEditTextView cardNumberInput = dialog.findViewById(R.id.card_number);
                        cardNumberInput.setIcon(R.drawable.billid);
                        cardNumberInput.setHint(getString(R.string.billid));
                        cardNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                        cardNumberInput.setMax(13);
                        // The stored number is shown as it is. Saving pads it again if it is still
                        // shorter than 13 characters.
                        cardNumberInput.setText(room.getNumber());

                        final AnsarEditTextView cardNameInput = dialog.findViewById(R.id.card_name);
                        cardNameInput.setIcon(R.drawable.current_username);
                        cardNameInput.setHint(getString(R.string.name));
                        cardNameInput.setMax(30);
                        cardNameInput.setText(room.getDescription());

                        AnsarButton ok = dialog.findViewById(R.id.edit);
                        ok.setText(getString(R.string.save));
                        ok.setIcon(R.drawable.confirm);
                        // The lambda passes both inputs and the room being edited, so
                        // saveEditedBill updates this same entity.
                        ok.setOnClickListener(v -> saveEditedBill(cardNameInput, cardNumberInput, room, v));

                        AnsarButton cancel = dialog.findViewById(R.id.delete);
                        // The button with id delete, which cancels in add mode, deletes the entry
                        // here.
                        cancel.setText(getString(R.string.delete));
                        cancel.setBackground(R.attr.background_rect7);
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                /*------
                                 * bill_reminder :
                                 * cancel job for multiple job
                                 *-------*/
                                ArrayList list = new Gson().fromJson(room.getReminderJobIds(), ArrayList.class);
                                // The reminder job ids are stored as JSON. Gson reads untyped JSON
                                // numbers into an ArrayList as Double, so each one is cast and
                                // narrowed: "[7,9]" becomes 7.0 and 9.0, then cancelJob(7) and
                                // cancelJob(9). A null or empty list cancels nothing.
                                if (list != null && list.size() > 0) {
                                    AppUtils.logDebug("bill_reminder : old jobs = " + list.toString());
                                    for (int i = 0; i < list.size(); i++) {
                                        BillReminderScheduler.getInstance().cancelJob(((Double) list.get(i)).intValue());
                                    }
                                }
                                // The favorite is deleted only after its jobs are cancelled. Then
                                // the dialog closes and the list is rebuilt.
                                HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().delete(room);
                                AppUtils.dismissDialog(getActivity());
                                loadBills();
                            }
                        });
                    }

                    // Runs the same validation chain and padding as the add dialog, but without
                    // the scan for repeated ids. It then changes the passed room in place and
                    // writes it with update. Errors leave the dialog open.
                    private void saveEditedBill(AnsarEditTextView name, AnsarEditTextView number, FavoriteRoom room, View v) {
                        if (name.getText().length() <= 0) {
                            name.setError(getString(R.string.error_empty));
                            return;
                        }
                        // A null number text returns with no error shown.
                        if (number.getText() == null)
                            return;
                        if (number.getText().length() <= 0) {
                            number.setError(getString(R.string.error_empty));
                            return;
                        }
                        // The padded id is written back into the input, so the saved number is the
                        // padded form.
                        if (number.getText().length() < 13)
                            number.setText(AppUtils.padWithZerosTo13(number.getText()));
                        if (!AppUtils.isValidBillId(number.getText())) {
                            number.setError(getString(R.string.error_billId));
                            return;
                        }
                        // A valid id of another bill type is refused here. Had it been saved,
                        // loadBills would have dropped it from this list.
                        if (AppUtils.getBillType(number.getText()) != BillType.POWER) {
                            number.setError(getString(R.string.error_billId_not_power));
                            return;
                        }

                        // Number, title, description and type are all rewritten on the existing
                        // entity. Its other data, such as the reminder job ids read by the delete
                        // path, is not touched here.
                        room.setNumber(number.getText());
                        room.setName(AppUtils.getBillTitle(number.getText(), getActivity()));
                        room.setDescription(name.getText());
                        room.setType(FavoriteRoom.Type.BILL.name());
                        // After the update the dialog closes and the list is rebuilt from the
                        // database.
                        HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().update(room);
                        AppUtils.dismissDialog(getActivity());
                        loadBills();
                    }
                });
        // notifyDataSetChanged runs on the adapter that was just attached.
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * A Handler built with no arguments posts to the calling thread's Looper. Called from
     * onCreateView, setTitle therefore runs on the main thread about 100 ms later, after the view
     * has been returned.
     */
    private void showMessageDelayed(final String message) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setTitle(message);
            }
        }, 100);
    }

    /******
     * For bill reminder :
     * this dialog opens when the page is opened with a bill reminder
     *******/
    private void showInquiryDialog() {
        // Needs billReminder to be non-null, which onCreateView checks before calling it. The
        // inquiry inside follows the same flow as a row click, but uses the reminder's bill id and
        // the button's loading state instead of a row callback.
        final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_inquiry_bill, true);

        TextView title = dialog.findViewById(R.id.push_title);
        title.setText(getString(R.string.bill_inqiry));

        AnsarTextView txt_type = dialog.findViewById(R.id.type);
        AnsarTextView txt_date = dialog.findViewById(R.id.date);
        AnsarTextView txt_reminder_date = dialog.findViewById(R.id.reminder_date);
        AnsarTextView txt_deposit_tv = dialog.findViewById(R.id.deposit_tv);
        // The reminder date and deposit views are hidden with INVISIBLE, which keeps their space
        // in the layout.
        txt_reminder_date.setVisibility(View.INVISIBLE);
        txt_deposit_tv.setVisibility(View.INVISIBLE);

        // The reminder's bill id is classified as given, with no padding step, and the enum's
        // toString text is shown.
        txt_type.setText(AppUtils.getBillType(billReminder.getBillId()).toString());
        // The view with id date displays the reminder's bill id.
        txt_date.setText(billReminder.getBillId());

        final AnsarButton inquiryAndPayment = dialog.findViewById(R.id.inquiry_and_payment);
        inquiryAndPayment.setText(getString(R.string.inquiry));

        inquiryAndPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click is ignored while the button is disabled.
                if (!inquiryAndPayment.isEnabled())
                    return;
                // The loading state stays until showIcon runs on the UI thread, on both the
                // success and the failure path.
                inquiryAndPayment.showLoadingKeepText();

                TaskRunner.execute(new BackgroundTask() {
                    @Override
                    public void run() {
                        try {
                            final CardServicePowerBillInquiryResponse response;

                            // The id comes from billReminder, not from a saved favorite, so it
                            // need not be in the list.
                            response = BankService.getInstance(getActivity())
                                    .inquirePowerBill(billReminder.getBillId());
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    // The button is restored before either the no-debt message or
                                    // the detail dialog appears.
                                    inquiryAndPayment.showIcon();
                                    long amount = response.getAmount();
                                    FragmentActivity activity = getActivity();
                                    // As with a row click, only an amount of exactly zero avoids
                                    // the detail dialog.
                                    if (amount == 0) {
                                        AppUtils.showMessage(activity, getString(R.string.biil_not_debt), 1);
                                    } else {
                                        // This detail dialog copies the row-click version field by
                                        // field, so a change to the
                                        // dialog_power_bill_inquiry_confirm layout affects both.
                                        final Dialog dialog = AppUtils.createDialog(activity,
                                                R.layout.dialog_power_bill_inquiry_confirm, false);

                                        AnsarTextView title = dialog.findViewById(R.id.title);
                                        title.setText(getString(R.string.power_bill_info));
                                        AnsarTextView txtOwnerName = dialog.findViewById(R.id.txtOwnerName);
                                        AnsarTextView txtBillId = dialog.findViewById(R.id.billId);
                                        AnsarTextView txtPayId = dialog.findViewById(R.id.payId);
                                        AnsarTextView txtAmount = dialog.findViewById(R.id.amount);
                                        AnsarTextView txtDate = dialog.findViewById(R.id.date);
                                        AnsarTextView txtActivityType = dialog.findViewById(R.id.txtActivityType);
                                        AnsarTextView txtTotalDay = dialog.findViewById(R.id.txtTotalDay);
                                        AnsarTextView txtTotalConsumption = dialog.findViewById(R.id.txtTotalConsumption);
                                        AnsarTextView txtAddress = dialog.findViewById(R.id.txtAddress);
                                        AnsarTextView txtPostalCode = dialog.findViewById(R.id.txtPostalCode);
                                        final ExpandableLayout layout = dialog.findViewById(R.id.expandable_layout);
                                        txtOwnerName.setTextWithDefaultValue(response.getOwner_name());
                                        txtBillId.setTextWithDefaultValue(response.getBill_id());
                                        txtPayId.setTextWithDefaultValue(response.getPay_id());
                                        txtAmount.setTextWithDefaultValue(AppUtils.formatWithThousandsSeparator(String.valueOf(response.getAmount())) + " ریال ");
                                        txtDate.setTextWithDefaultValue(AppUtils.convertSpokenDate(response.getDate()));
                                        txtActivityType.setTextWithDefaultValue(response.getActivity_type());
                                        txtTotalDay.setTextWithDefaultValue(response.getTotal_day());
                                        txtTotalConsumption.setTextWithDefaultValue(response.getTotal_consumption());
                                        txtAddress.setTextWithDefaultValue(
                                                response.getProvince() + " "
                                                        + response.getCity() + " "
                                                        + response.getAddress());
                                        txtPostalCode.setTextWithDefaultValue(response.getPostal_code());

                                        AnsarButton returnButton = dialog.findViewById(R.id.returnButton);
                                        returnButton.setText(getString(R.string.cancel));
                                        returnButton.setBackground(R.attr.background_rect11);
                                        returnButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                AppUtils.dismissDialog(getActivity());
                                            }
                                        });

                                        final AnsarButton submitButton = dialog.findViewById(R.id.submitButton);
                                        submitButton.setText(getString(R.string.confirm));
                                        submitButton.setIcon(R.drawable.confirm);
                                        submitButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (!submitButton.isEnabled())
                                                    return;
                                                // As in the row-click dialog, the padded id only
                                                // feeds getBillTitle, and the notification keeps the
                                                // raw bill id.
                                                String billId = response.getBill_id();
                                                if (response.getBill_id().length() < 13) {
                                                    billId = AppUtils.padWithZerosTo13(response.getBill_id());
                                                }
                                                BillNotification billNotification = new BillNotification(getContext(),
                                                        "",
                                                        "",
                                                        response.getBill_id(),
                                                        response.getPay_id(),
                                                        AppUtils.getBillTitle(billId, getContext()),
                                                        String.valueOf(response.getAmount()));

                                                Intent i = new Intent(getActivity(), PayBillActivity.class);
                                                i.putExtra("bill", billNotification);
                                                // The "bill" extra carries the same BillNotification
                                                // shape that the row-click path builds.
                                                AppUtils.startActivitySafely(getActivity(), i);
                                                getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                                                AppUtils.dismissDialog(getActivity());
                                            }
                                        });

                                        final ImageView imgShowDetailsIcon =
                                                dialog.findViewById(R.id.imgShowDetailsIcon);

                                        AnsarTextView showDetails = dialog.findViewById(R.id.showDetails);
                                        showDetails.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (layout.isExpanded()) {
                                                    imgShowDetailsIcon.setImageResource(R.drawable.arrow_down);
                                                    layout.collapse();
                                                } else {
                                                    imgShowDetailsIcon.setImageResource(R.drawable.arrow_up);
                                                    layout.expand();
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        } catch (final ServiceException e) {
                            // A ServiceException is logged, then the button is restored and its
                            // message shown, with no retry.
                            AppUtils.logException(e);
                            TaskRunner.runOnUiThread(getActivity(),
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            inquiryAndPayment.showIcon();
                                            AppUtils.showMessage(getActivity(), e.getMessage(), 1);
                                        }
                                    });
                        }
                    }
                });
            }
        });

        // This cancel closes the dialog through its own reference, unlike the other cancel buttons
        // in this class, which go through AppUtils.dismissDialog.
        AnsarButton cancel = dialog.findViewById(R.id.cancel);
        cancel.setText(getString(R.string.cancel));
        cancel.setBackground(R.attr.background_rect11);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vs) {
                dialog.dismiss();
            }
        });
    }

}
