/*
 * Lets the user keep a list of gas-bill subscription numbers and query each one's debt from the
 * bank. The saved numbers are FavoriteRoom rows of type BILL_GAS, read through the app database's
 * favoriteDao and shown in a RecyclerView. A tap runs the inquiry on a background task and shows
 * either an error, a no-debt message or a details dialog whose confirm button opens the bill
 * payment activity. A long tap opens an edit/delete dialog, and the floating button opens an add
 * dialog. Every insert, update or delete ends by calling loadGasBills again, which builds a new
 * adapter from the database so the list reflects the change.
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
import com.ellevio.mobilebankansar.model.CardServiceGasBillInquiryBean;
import com.ellevio.mobilebankansar.model.CardServiceGasBillInquiryResponse;
import com.ellevio.mobilebankansar.model.room.FavoriteRoom;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

public class GasBillInquiryFragment extends CardServicesBillInquiryBaseFragment {


    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private FloatingActionButton fab;
    /**
     * Shared by every row: each click or long click overwrites it. Inquiry responses use the
     * callback of the row that started them.
     */
    private ActionCallback loadingCallback;


    /**
     * Posts the title change to the current thread's message queue with a 100 ms delay, so it runs
     * only after onCreateView has returned and the rest of that message's work is done.
     */
    private void showTitleDelayed(final String s) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setToolbarTitle(s);
            }
        }, 100);
    }


    /**
     * Builds a new InquiryFavoriteAdapter from a fresh query each time rather than updating the
     * old one. This is how every add, edit and delete dialog refreshes the list.
     */
    private void loadGasBills() {
        List<FavoriteRoom> list = HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().
            selectGasBills();
        final InquiryFavoriteAdapter adapter2 = new InquiryFavoriteAdapter(getActivity(),
            R.layout.row_inquiry_bill, list, new FavoriteClickListener() {

            // Validates the edit dialog and writes the changes back to the same stored row. An
            // empty name or number sets an error on that field and keeps the dialog open. A null
            // number text returns silently. Otherwise the row's number and description are
            // replaced, the name is reset to the fixed gas-bill label and the type to BILL_GAS,
            // then the dialog is closed and the list reloaded.
            private void updateFavorite(AnsarEditTextView card_name, AnsarEditTextView card_number,
                                        FavoriteRoom favorite, View view) {
                if (card_name.getText().length() <= 0) {
                    card_name.setError(getString(R.string.error_empty));
                    return;
                }
                if (card_number.getText() == null) {
                    return;
                }
                if (card_number.getText().length() <= 0) {
                    card_number.setError(getString(R.string.error_empty));
                    return;
                }
                favorite.setNumber(card_number.getText());
                favorite.setName("قبض گاز");
                favorite.setDescription(card_name.getText());
                favorite.setType(FavoriteRoom.Type.BILL_GAS.name());
                HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().update(favorite);
                AppUtils.dismissDialog(getActivity());
                loadGasBills();
            }

            @Override
            public void onFavoriteClick(View view, final FavoriteRoom favorite,
                                        ActionCallback loadingCallback2) {
                // Kept in the field; the UI-thread runnables below end this row's loading state
                // through its own callback.
                loadingCallback = loadingCallback2;
                // The network inquiry runs off the UI thread through TaskRunner. Both outcome
                // helpers hop back to the UI thread before touching views, and each first calls
                // this row's callback to end its loading state.
                TaskRunner.execute(new BackgroundTask() {

                    // On a ServiceException, the row's loading state ends and the exception
                    // message is shown through AppUtils.showMessage with type 1.
                    private void showError(final ServiceException e) {

                        TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                loadingCallback2.onAction();
                                AppUtils.showMessage(getActivity(), e.getMessage(), 1);
                            }
                        });
                    }

                    private void showResponse(final CardServiceGasBillInquiryResponse response) {
                        TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                loadingCallback2.onAction();


                                // Only the exact string "0" counts as no debt. Any other text,
                                // such as "150000", opens the details dialog below.
                                if (response.getAmount().equals("0")) {
                                    AppUtils.showMessage(getActivity(), getString(R.string.biil_not_debt), 1);
                                } else {


                                    // The dialog is created with false as its third argument,
                                    // where the add and edit dialogs pass true. Its views are
                                    // filled from the response, and its buttons close it or move
                                    // on to payment.
                                    Dialog dialog = AppUtils.createDialog(getActivity(),
                                        R.layout.dialog_gas_bill_inquiry_confirm, false);
                                    ((AnsarTextView) dialog.findViewById(R.id.title)).setText(getString(R.string.gas_bill_info));
                                    AnsarTextView subscription_number = (AnsarTextView) dialog.findViewById(R.id.txtSubscriptionNumber);
                                    AnsarTextView amount = (AnsarTextView) dialog.findViewById(R.id.amount);
                                    AnsarTextView owner_name = (AnsarTextView) dialog.findViewById(R.id.txtOwnerName);
                                    AnsarTextView gas_consumption_amount = (AnsarTextView) dialog.findViewById(R.id.txtGasConsumptionAmount);
                                    AnsarTextView txtDate = (AnsarTextView) dialog.findViewById(R.id.txtDate);
                                    AnsarTextView use_type = (AnsarTextView) dialog.findViewById(R.id.txtUseType);
                                    AnsarTextView city = (AnsarTextView) dialog.findViewById(R.id.txtCity);
                                    AnsarTextView meter_serial = (AnsarTextView) dialog.findViewById(R.id.txtMeterSerial);
                                    AnsarTextView other_debt = (AnsarTextView) dialog.findViewById(R.id.txtOtherDebt);
                                    AnsarTextView remaining_debt = (AnsarTextView) dialog.findViewById(R.id.txtRemainingDebt);
                                    AnsarTextView remaining_previous_invoice = (AnsarTextView) dialog.findViewById(R.id.txtRemainingPreviousInvoice);
                                    AnsarTextView previous_reading_date = (AnsarTextView) dialog.findViewById(R.id.txtPreviousDate);
                                    AnsarTextView current_reading_date = (AnsarTextView) dialog.findViewById(R.id.txtCurrentDate);
                                    ExpandableLayout expandableLayout = (ExpandableLayout) dialog.findViewById(R.id.expandable_layout);


                                    subscription_number.setTextWithDefaultValue(AppUtils.convertSpokenDate(response.getSubscription_number()
                                    ));
                                    // The money fields get thousands separators and a fixed
                                    // currency suffix. The date fields go through
                                    // convertSpokenDate instead.
                                    amount.setTextWithDefaultValue(AppUtils.formatWithThousandsSeparator(
                                        response.getAmount()
                                    ) + " ریال ");
                                    owner_name.setTextWithDefaultValue(response.getOwner_name());
                                    gas_consumption_amount.setTextWithDefaultValue(AppUtils.formatWithThousandsSeparator(
                                        response.getGas_consumption_amount()
                                    ) + " ریال ");
                                    txtDate.setTextWithDefaultValue(AppUtils.convertSpokenDate(response.getDate()));
                                    use_type.setTextWithDefaultValue(response.getUse_type());
                                    city.setTextWithDefaultValue(response.getCity());
                                    meter_serial.setTextWithDefaultValue(response.getMeter_serial());

                                    other_debt.setTextWithDefaultValue(AppUtils.formatWithThousandsSeparator(
                                        response.getOther_debt()
                                    ) + " ریال ");
                                    remaining_debt.setTextWithDefaultValue(AppUtils.formatWithThousandsSeparator(
                                        response.getRemaining_debt()
                                    ) + " ریال ");
                                    remaining_previous_invoice.setTextWithDefaultValue(AppUtils.formatWithThousandsSeparator(
                                        response.getRemaining_previous_invoice()
                                    ) + " ریال ");
                                    previous_reading_date.setTextWithDefaultValue(AppUtils.convertSpokenDate(response.getPrevious_reading_date()));
                                    current_reading_date.setTextWithDefaultValue(AppUtils.convertSpokenDate(response.getCurrent_reading_date()));


                                    AnsarButton returnButton = (AnsarButton) dialog.findViewById(R.id.returnButton);
                                    returnButton.setText(getString(R.string.cancel));
                                    returnButton.setBackground(R.attr.background_rect11);
                                    returnButton.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View view) {
                                            AppUtils.dismissDialog(getActivity());
                                        }
                                    });
                                    final AnsarButton submitButton = (AnsarButton) dialog.findViewById(R.id.submitButton);
                                    submitButton.setText(getString(R.string.confirm));
                                    submitButton.setIcon(R.drawable.confirm);
                                    submitButton.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View view) {
                                            // The bill id is left-padded with zeros to 13
                                            // characters only for getBillTitle. For example, a
                                            // 10-digit id gets three leading zeros for the title
                                            // lookup. The unpadded id and the pay id go into the
                                            // BillNotification that is handed to
                                            // CardServicesPayBillActivity as the "bill" extra.
                                            if (submitButton.isEnabled()) {
                                                String billId = response.getBill_id();
                                                if (response.getBill_id().length() < 13) {
                                                    billId = AppUtils.padWithZerosTo13(response.getBill_id());
                                                }
                                                BillNotification billNotification = new BillNotification(getContext(),
                                                    "", "", response.getBill_id(), response.getPay_id(), AppUtils.getBillTitle(billId, getContext()),
                                                    response.getAmount());
                                                Intent intent = new Intent(getActivity(), CardServicesPayBillActivity.class);
                                                intent.putExtra("bill", billNotification);
                                                AppUtils.startActivitySafely(getActivity(), intent);
                                                // The custom enter/exit animation is applied right
                                                // after starting the payment activity, and then the
                                                // details dialog is closed.
                                                getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                                                AppUtils.dismissDialog(getActivity());
                                            }
                                        }
                                    });
                                    AnsarTextView showDetails = (AnsarTextView) dialog.findViewById(R.id.showDetails);
                                    ImageView imgShowDetailsIcon = (ImageView) dialog.findViewById(R.id.imgShowDetailsIcon);
                                    // Each tap flips the expandable section and swaps the arrow to
                                    // match: collapsed shows arrow_down, expanded shows arrow_up.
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
                    }


                    // The request carries only the stored subscription number. A ServiceException
                    // is logged and then shown. Any other exception type is not caught here, so in
                    // that case neither helper runs and this row's callback is not called.
                    @Override
                    public void run() {


                        CardServiceGasBillInquiryBean bean = new CardServiceGasBillInquiryBean(favorite.getNumber());
                        try {
                            CardServiceGasBillInquiryResponse response = BankService.getInstance(getActivity()).inquireGasBill(bean);
                            showResponse(response);

                        } catch (ServiceException e) {
                            AppUtils.logException(e);
                            showError(e);
                        }

                    }
                });
            }

            @Override
            public void onFavoriteLongClick(View view, final FavoriteRoom favorite,
                                            ActionCallback loadingCallback2) {
                // The edit dialog reuses the add layout, prefilled with the stored number and
                // description. Save goes through updateFavorite, and delete removes the row at
                // once without a confirmation step.
                loadingCallback = loadingCallback2;
                Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_edit_bill, true);
                ((AnsarTextView) dialog.findViewById(R.id.delete_title)).setText(getString(R.string.edit_bill_title));

                AnsarEditTextView card_number = (AnsarEditTextView) dialog.findViewById(R.id.card_number);
                card_number.setIcon(R.drawable.billid);
                card_number.setHint(getString(R.string.subscription_number));
                // In the edit dialog the number field is capped at 20 digits, as in the add dialog.
                card_number.setInputType(InputType.TYPE_CLASS_NUMBER);
                card_number.setMax(20);
                card_number.setText(favorite.getNumber());

                AnsarEditTextView card_name = (AnsarEditTextView) dialog.findViewById(R.id.card_name);
                card_name.setIcon(R.drawable.current_username);
                card_name.setHint(getString(R.string.name));
                card_name.setMax(30);
                card_name.setText(favorite.getDescription());

                AnsarButton editButton = (AnsarButton) dialog.findViewById(R.id.edit);
                editButton.setText(getString(R.string.save));
                editButton.setIcon(R.drawable.confirm);
                editButton.setOnClickListener(v -> updateFavorite(card_name,
                    card_number, favorite, v));

                AnsarButton deleteButton = (AnsarButton) dialog.findViewById(R.id.delete);
                deleteButton.setText(getString(R.string.delete));
                deleteButton.setBackground(R.attr.background_rect7);
                // Deletes the row this dialog was opened for, closes the dialog and rebuilds the
                // list so the removed entry disappears.
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().delete(favorite);
                        AppUtils.dismissDialog(getActivity());
                        loadGasBills();
                    }
                });
            }
        });
        // The adapter is attached as soon as it is built, so the list always shows the latest
        // query result.
        recyclerView.setAdapter(adapter2);
        adapter2.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_card_services_inquiry_bill, viewGroup, false);
        // The title is set through the delayed post rather than directly during view creation.
        showTitleDelayed(getString(R.string.bill_gas_inquiry));
        this.recyclerView = (RecyclerView) inflate.findViewById(R.id.listview);
        this.fab = (FloatingActionButton) inflate.findViewById(R.id.fab);
        this.layoutManager = new LinearLayoutManager(getContext());
        this.recyclerView.setLayoutManager(layoutManager);
        this.fab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opens the same edit layout as the long-click dialog, but empty and titled for
                // adding a number. The delete button is relabelled as cancel.
                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_edit_bill, true);
                ((AnsarTextView) dialog.findViewById(R.id.delete_title)).setText(getString(R.string.add_subscription_number));
                final AnsarEditTextView card_number = (AnsarEditTextView) dialog.findViewById(R.id.card_number);

                // This icon is made visible only in the add dialog. It opens a one-button notice
                // that explains gas bills, with the second button hidden.
                ImageView infoIcon = (ImageView) dialog.findViewById(R.id.imageView45);

                infoIcon.setVisibility(View.VISIBLE);
                infoIcon.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        final Dialog dialog = AppUtils.createAndShowDialog(getActivity(), R.layout.dialog_general, true, false);
                        ((AnsarTextView) dialog.findViewById(R.id.delete_title)).setText(getString(R.string.comment2));
                        ((AnsarTextView) dialog.findViewById(R.id.delete_desc)).setText(getString(R.string.gas_bill_notif));
                        AnsarTextView yes = (AnsarTextView) dialog.findViewById(R.id.yes);
                        yes.setText(getString(R.string.confirm));
                        ((AnsarTextView) dialog.findViewById(R.id.no)).setVisibility(View.GONE);
                        yes.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                    }
                });

                card_number.setIcon(R.drawable.billid);
                card_number.setHint(getString(R.string.subscription_number));
                card_number.setInputType(InputType.TYPE_CLASS_NUMBER);
                card_number.setMax(20);

                final AnsarEditTextView card_name = (AnsarEditTextView) dialog.findViewById(R.id.card_name);

                card_name.setIcon(R.drawable.current_username);
                card_name.setHint(getString(R.string.name));
                card_name.setMax(30);

                AnsarButton delete = (AnsarButton) dialog.findViewById(R.id.delete);
                delete.setBackground(R.attr.background_rect11);
                delete.setText(getString(R.string.cancel));
                delete.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                AnsarButton edit = (AnsarButton) dialog.findViewById(R.id.edit);
                edit.setText(getString(R.string.confirm));

                edit.setIcon(R.drawable.confirm);
                edit.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Checks run in order: the name first, then a null number, which does
                        // nothing and keeps the dialog open, then an empty number. Only one error
                        // is shown per press.
                        if (card_name.getText().length() <= 0) {
                            card_name.setError(getString(R.string.error_empty));
                        } else if (card_number.getText() == null) {
                        } else {
                            if (card_number.getText().length() <= 0) {
                                card_number.setError(getString(R.string.error_empty));
                                return;
                            }
                            // A new number is compared, ignoring case, against every stored
                            // gas-bill number. On the first match an error is set on the number
                            // field and nothing is saved. For example, entering a number already
                            // in the list leaves the dialog open with the repeated-number error.
                            List<FavoriteRoom> list = HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().selectGasBills();
                            boolean exist = false;

                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).getNumber().equalsIgnoreCase(card_number.getText())) {
                                    exist = true;
                                    card_number.setError(getString(R.string.error_repeated_subscription_number));
                                    break;
                                }
                            }

                            if (!exist) {


                                // The new row gets the typed number, the fixed gas-bill name, the
                                // typed name as its description and the BILL_GAS type, so
                                // selectGasBills will return it.
                                FavoriteRoom favorite = new FavoriteRoom(card_number.getText(), "قبض گاز", card_name.getText(),
                                        FavoriteRoom.Type.BILL_GAS.name());
                                HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().insert(favorite);
                                AppUtils.dismissDialog(getActivity());
                                loadGasBills();
                            }
                        }
                    }
                });
            }
        });
        // The button hides as soon as the list scrolls. A positive dy always hides it, and a
        // negative dy hides it while it is shown. It comes back only when the scroll state returns
        // to 0, which is idle. For example, a fling downward hides it, and it reappears once the
        // list settles.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int i) {
                if (i == 0) {
                    fab.show();
                }
                super.onScrollStateChanged(recyclerView, i);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 || (dy < 0 && fab.isShown())) {
                    fab.hide();
                }
            }
        });
        // The saved numbers are loaded only after the scroll listener and the add button are
        // wired, and the list is shown right away.
        loadGasBills();
        clearActionItems();
        // Back from this screen goes to the bills screen by replacing the fragment, not by popping
        // the back stack.
        setBackListener(new BackListener() {
            @Override
            public void doBack() {
                replaceFragment(new CardServicesBillsFragment(), getString(R.string.card_services_bills));
            }
        });
        return inflate;
    }
}
