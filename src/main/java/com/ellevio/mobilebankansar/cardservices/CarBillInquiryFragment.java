/*
 * Keeps a locally stored list of vehicle barcode favourites and runs a car penalty inquiry for
 * whichever one the user taps. onCreateView wires the views, the add-barcode dialog and the scroll
 * behaviour of the add button, then calls refreshBarcodeList, which reads every barcode favourite
 * from the Room database and binds a fresh adapter. A tap runs BankService.inquireCarPenalty on a
 * background task and shows either a no-debt message or a dialog listing the fines. Picking a fine
 * opens CardServicePenaltyFragment with a BillNotification. A long press edits or deletes the
 * favourite, and every insert, update or delete is followed by refreshBarcodeList so the list
 * matches the database.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Dialog;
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
import android.widget.ListView;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.InquiryFavoriteAdapter;
import com.ellevio.mobilebankansar.adapter.CardServicesRahvarFineAdapter;
import com.ellevio.mobilebankansar.callback.ActionCallback;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.callback.CardServicesFineListener;
import com.ellevio.mobilebankansar.callback.FavoriteClickListener;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.BillNotification;
import com.ellevio.mobilebankansar.model.CardServiceCarPenaltyInquiryBean;
import com.ellevio.mobilebankansar.model.CardServicesRahvarFine;
import com.ellevio.mobilebankansar.model.CardServicesRahvarInquiryResponse;
import com.ellevio.mobilebankansar.model.room.FavoriteRoom;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;

import java.util.Arrays;
import java.util.List;

public class CarBillInquiryFragment extends CardServicesBillInquiryBaseFragment {

    /**
     * Assigned in onCreateView and used by refreshBarcodeList, so refreshBarcodeList must not run
     * before onCreateView has found the view.
     */
    private RecyclerView recyclerView;
    private FloatingActionButton fab;
    /**
     * Set to the most recent row callback on every tap or long press.
     */
    private ActionCallback callback;
    private LinearLayoutManager layoutManager;

    /**
     * Builds a new InquiryFavoriteAdapter from a fresh selectBarcodes query on each call instead
     * of mutating the old one, so the list always mirrors the database after an insert, update or
     * delete. With zero saved barcodes the adapter gets an empty list and the list shows no rows.
     */
    private void refreshBarcodeList() {
        final List<FavoriteRoom> list = HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().selectBarcodes();

        InquiryFavoriteAdapter adapter = new InquiryFavoriteAdapter(getActivity(), R.layout.row_inquiry_bill, list, new FavoriteClickListener() {
            @Override
            public void onFavoriteClick(View view, FavoriteRoom room, ActionCallback callback) {
                // The row's callback is captured locally so the UI runnables call this row's own
                // callback. Both the success and the failure path call onAction before anything
                // else, so the row's pending state ends either way.
                CarBillInquiryFragment.this.callback = callback;
                final ActionCallback rowCallback = callback;
                // The inquiry is a network call, so it runs in a BackgroundTask. All view work is
                // sent back to the UI thread through TaskRunner.runOnUi, in both the success and
                // the failure path.
                TaskRunner.execute(new BackgroundTask() {

                    @Override
                    public void run() {
                        // The request carries only the stored barcode number. The name and
                        // description of the favourite are not sent.
                        CardServiceCarPenaltyInquiryBean bean = new CardServiceCarPenaltyInquiryBean(room.getNumber());
                        try {
                            CardServicesRahvarInquiryResponse response = BankService.getInstance(getActivity()).inquireCarPenalty(bean);
                            TaskRunner.runOnUi(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    rowCallback.onAction();
                                    // The total amount decides which of two UI paths runs. For
                                    // example, an amount of 0 shows the no-debt message and opens
                                    // no dialog, and 1500000 opens the fines dialog.
                                    long pay = response.getAmount();

                                    FragmentActivity activity = getActivity();
                                    if (pay == 0) {
                                        // The trailing 1 is passed to AppUtils.showMessage as it
                                        // stands, and the same value is used for the error message
                                        // below.
                                        AppUtils.showMessage(activity, getString(R.string.car_not_debt), 1);
                                    } else {

                                        final Dialog dlg = AppUtils.createDialog(activity, R.layout.dialog_car_inquiry, true);

                                        AnsarTextView title = (AnsarTextView) dlg.findViewById(R.id.title);
                                        AnsarTextView plate = (AnsarTextView) dlg.findViewById(R.id.plate);
                                        AnsarTextView amount = (AnsarTextView) dlg.findViewById(R.id.amount);
                                        plate.setText(response.getPlate_number());
                                        // Formats the same total with thousands separators, for
                                        // example 1500000 becomes 1,500,000, and appends a fixed
                                        // unit suffix.
                                        amount.setText(AppUtils.formatWithThousandsSeparator(String.valueOf(response.getAmount())) + " \u0631\u06CC\u0627\u0644 ");
                                        title.setText(getString(R.string.car_bill_info_list));
                                        ListView listView = (ListView) dlg.findViewById(R.id.list);
                                        // Each fine row is wrapped in SlideExpandableListAdapter,
                                        // which uses R.id.toggle as the tap target,
                                        // R.id.expandable as the part that expands and R.id.arrow
                                        // as the indicator. Arrays.asList needs getFine_list() to
                                        // return an array.
                                        listView.setAdapter(new SlideExpandableListAdapter(new CardServicesRahvarFineAdapter(getActivity(), R.layout.row_car_inquiry, Arrays.asList(response.getFine_list()), new CardServicesFineListener() {
                                            @Override
                                            public void onCardServicesFineSelected(CardServicesRahvarFine fine) {
                                                // Only the title lookup uses the possibly padded id.
                                                // The BillNotification below still receives the raw
                                                // fine.getBill_id().
                                                String billId;
                                                billId = fine.getBill_id();
                                                // bill ids shorter than 13 digits are padded before looking up the title
                                                billId = fine.getBill_id().length() < 13 ? AppUtils.padWithZerosTo13(fine.getBill_id()) : billId;

                                                // For example, a 10-digit bill id is padded to 13
                                                // characters for getBillTitle, while the
                                                // notification keeps the 10-digit form. The two
                                                // empty strings and the amount as a String are
                                                // passed as BillNotification's constructor expects.
                                                BillNotification bill = new BillNotification(getContext(), "", "", fine.getBill_id(), fine.getPay_id(),
                                                        AppUtils.getBillTitle(billId, getContext()), String.valueOf(fine.getAmount()));

                                                CardServicePenaltyFragment fragment = new CardServicePenaltyFragment();

                                                // The two true flags tell CardServicePenaltyFragment
                                                // that it was opened from this car inquiry and not
                                                // from a manual bill entry.
                                                Bundle bundle = new Bundle();
                                                bundle.putParcelable("bill", bill);
                                                bundle.putBoolean("isFromInquiry", true);
                                                bundle.putBoolean("isFromCarInquiry", true);
                                                fragment.setArguments(bundle);

                                                // The fragment is replaced first and the inquiry
                                                // dialog is dismissed afterwards through AppUtils,
                                                // which closes it by activity and not through the
                                                // local dlg reference.
                                                replaceFragment(fragment, getString(R.string.card_services_tab2));
                                                AppUtils.dismissDialog(getActivity());

                                            }
                                        }), R.id.toggle, R.id.expandable, Integer.valueOf(R.id.arrow)));
                                    }
                                }
                            });
                        } catch (ServiceException e) {
                            // The error is logged on the background thread. Only the user-facing
                            // message is posted to the UI, using the exception's own text.
                            AppUtils.logException(e);
                            TaskRunner.runOnUi(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    rowCallback.onAction();
                                    AppUtils.showMessage(getActivity(), e.getMessage(), 1);
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onFavoriteLongClick(View view, final FavoriteRoom room, ActionCallback callback) {
                // Reuses the dialog_edit_bill layout: the card_number and card_name fields hold
                // the barcode and its description, and the edit and delete buttons act on this
                // room.
                CarBillInquiryFragment.this.callback = callback;
                final Dialog dlg = AppUtils.createDialog(getActivity(), R.layout.dialog_edit_bill, true);
                AnsarTextView title = (AnsarTextView) dlg.findViewById(R.id.delete_title);
                title.setText(getString(R.string.edit_barcode_title));

                final AnsarEditTextView number = (AnsarEditTextView) dlg.findViewById(R.id.card_number);
                number.setIcon(R.drawable.billid);
                number.setHint(getString(R.string.barcode));
                number.setInputType(InputType.TYPE_CLASS_NUMBER);
                number.setText(room.getNumber());

                final AnsarEditTextView name = (AnsarEditTextView) dlg.findViewById(R.id.card_name);
                name.setIcon(R.drawable.current_username);
                name.setHint(getString(R.string.name));
                // Caps the description at 30 characters, matching the limit used when a barcode is
                // added.
                name.setMax(30);
                name.setText(room.getDescription());

                AnsarButton edit = (AnsarButton) dlg.findViewById(R.id.edit);
                edit.setText(getString(R.string.save));
                edit.setIcon(R.drawable.confirm);
                edit.setOnClickListener(v -> {
                    // Checks the name first, then a null number, then an empty number. Only the
                    // empty cases show an error, and a null number closes nothing and saves
                    // nothing.
                    if (name.getText().length() <= 0) {
                        name.setError(getString(R.string.error_empty));
                        return;
                    }
                    if (number.getText() == null) {
                        return;
                    }
                    if (number.getText().length() <= 0) {
                        number.setError(getString(R.string.error_empty));
                        return;
                    }

                    // Mutates the same FavoriteRoom the adapter handed over, so update writes back
                    // to that row. The name is cleared and the type forced to BARCODE on every
                    // save. Unlike the add path, there is no duplicate-number check here.
                    room.setNumber(number.getText());
                    room.setName("");
                    room.setDescription(name.getText());
                    room.setType(FavoriteRoom.Type.BARCODE.name());
                    HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().update(room);
                    AppUtils.dismissDialog(getActivity());
                    refreshBarcodeList();
                });

                AnsarButton delete = (AnsarButton) dlg.findViewById(R.id.delete);
                delete.setText(getString(R.string.delete));
                delete.setBackground(R.attr.background_rect7);
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes the row immediately with no confirmation, then rebuilds the list
                        // so the removed barcode disappears.
                        HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().delete(room);
                        AppUtils.dismissDialog(getActivity());
                        refreshBarcodeList();
                    }
                });
            }
        });
        // A new adapter is set on every refresh, so the notifyDataSetChanged call that follows
        // applies to the adapter that was just bound.
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * The toolbar title is set on a Handler 100 ms later rather than during onCreateView. The
     * Handler binds to the calling thread's looper, which here is the main thread.
     */
    private void showTitleDelayed(final String title) {
        final Handler h = new Handler();
        final int delay = 100; //milliseconds

        h.postDelayed(new Runnable() {
            public void run() {
                setToolbarTitle(title);

            }
        }, delay);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views must be looked up before refreshBarcodeList runs at the end, because the
        // refresh sets the adapter on recyclerView.
        View view = inflater.inflate(R.layout.fragment_card_services_inquiry_car, container, false);
        showTitleDelayed(getString(R.string.bill_car_inquiry));

        recyclerView = (RecyclerView) view.findViewById(R.id.listview);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dlg = AppUtils.createDialog(getActivity(), R.layout.dialog_edit_bill, true);

                // The help icon is hidden in the shared layout by default and shown only in this
                // add flow. It opens a one-button info dialog whose second button is hidden.
                ImageView faq = (ImageView) dlg.findViewById(R.id.imageView45);
                faq.setVisibility(View.VISIBLE);
                faq.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Dialog usefullInfoDlg = AppUtils.createAndShowDialog(getActivity(), R.layout.dialog_general, true, false);
                        AnsarTextView title = (AnsarTextView) usefullInfoDlg.findViewById(R.id.delete_title);
                        title.setText(getString(R.string.comment2));
                        AnsarTextView desc = (AnsarTextView) usefullInfoDlg.findViewById(R.id.delete_desc);
                        desc.setText(getString(R.string.add_car_barcode));
                        AnsarTextView ok = (AnsarTextView) usefullInfoDlg.findViewById(R.id.yes);
                        ok.setText(getString(R.string.confirm));
                        AnsarTextView no = (AnsarTextView) usefullInfoDlg.findViewById(R.id.no);
                        no.setVisibility(View.GONE);
                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                usefullInfoDlg.dismiss();
                            }
                        });

                    }
                });

                AnsarTextView title = (AnsarTextView) dlg.findViewById(R.id.delete_title);
                title.setText(getString(R.string.add_car_barcode_title));

                final AnsarEditTextView number = (AnsarEditTextView) dlg.findViewById(R.id.card_number);
                number.setIcon(R.drawable.billid);
                number.setHint(getString(R.string.barcode));
                number.setInputType(InputType.TYPE_CLASS_NUMBER);
                // New barcodes are limited to 10 characters by setMax. The edit dialog sets no
                // such limit.
                number.setMax(10);


                final AnsarEditTextView name = (AnsarEditTextView) dlg.findViewById(R.id.card_name);
                name.setIcon(R.drawable.current_username);
                name.setHint(getString(R.string.name));
                name.setMax(30);


                // In this dialog the layout's delete button serves as cancel and its edit button
                // as confirm. The variable names follow the view ids, not the roles.
                AnsarButton edit = (AnsarButton) dlg.findViewById(R.id.delete);
                edit.setBackground(R.attr.background_rect11);
                edit.setText(getString(R.string.cancel));
                edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg.dismiss();
                    }
                });

                AnsarButton cancel = (AnsarButton) dlg.findViewById(R.id.edit);
                cancel.setText(getString(R.string.confirm));
                cancel.setIcon(R.drawable.confirm);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (name.getText().length() <= 0) {
                            name.setError(getString(R.string.error_empty));
                            return;
                        }
                        if (number.getText() == null) {
                            return;
                        }
                        if (number.getText().length() <= 0) {
                            number.setError(getString(R.string.error_empty));
                            return;
                        }
                        // Rejects a number that is already saved, ignoring case, by scanning every
                        // stored barcode. For example, adding 1234567890 when that number exists
                        // shows the repeated-barcode error and inserts nothing.
                        List<FavoriteRoom> list = HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().selectBarcodes();
                        for (FavoriteRoom b : list) {
                            if (b.getNumber().equalsIgnoreCase(number.getText())) {
                                number.setError(getString(R.string.error_repeated_barcode));
                                return;
                            }
                        }
                        // The new favourite has an empty name, the entered description and the
                        // BARCODE type, the same shape an edited row is saved in.
                        FavoriteRoom barcode = new FavoriteRoom(number.getText(), "", name.getText(), FavoriteRoom.Type.BARCODE.name());
                        HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().insert(barcode);
                        AppUtils.dismissDialog(getActivity());
                        refreshBarcodeList();
                    }
                });

            }
        });
        // hide the add button while scrolling and show it again when scrolling stops
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The button comes back only when the scroll has fully stopped, not while the list
                // is still settling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    fab.show();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {


                // Because && binds tighter than ||, any downward scroll hides the button, while an
                // upward scroll hides it only if it is currently shown.
                if (dy > 0 || dy < 0 && fab.isShown())
                    fab.hide();
            }
        });
        // The list is filled once here, and afterwards only by the add, edit and delete handlers.
        refreshBarcodeList();
        clearActionItems();
        // Back finishes the whole hosting activity rather than popping this fragment.
        setBackListener(new BackListener() {
            @Override
            public void doBack() {
                finishActivity();
            }
        });
        return view;

    }
}
