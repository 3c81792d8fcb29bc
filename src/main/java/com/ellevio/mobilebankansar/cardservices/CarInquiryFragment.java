/*
 * Keeps a list of saved barcode favorites for vehicle fines in the app's local database and runs a
 * fine inquiry for whichever one the user taps. onCreateView binds the list and the add button,
 * then calls loadFavorites, which rebuilds the list adapter from the database. The add, edit and
 * delete dialogs each write to the favorites DAO and then call loadFavorites again to refresh the
 * list. A tap sends the saved number to BankService on a background task and shows the result in a
 * dialog. Choosing a fine from that dialog opens PenaltyCardFragment.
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
import com.ellevio.mobilebankansar.adapter.RahvarFineAdapter;
import com.ellevio.mobilebankansar.callback.ActionCallback;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.callback.FavoriteClickListener;
import com.ellevio.mobilebankansar.callback.RahvarFineListener;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.BillNotification;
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

/**
 * Inherits setTitle, showFragment, clearActionItems and setToolbarListener from
 * BillInquiryFragment, and uses them for the title, navigation and toolbar.
 */
public class CarInquiryFragment extends BillInquiryFragment {

    /**
     * Opens the add-barcode dialog, hides while the list scrolls and reappears when scrolling
     * stops.
     */
    private FloatingActionButton fab;
    /**
     * Assigned in onCreateView; loadFavorites dereferences it, so it must be set before the first
     * load.
     */
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ActionCallback loadingDialog;
    /**
     * Builds a fresh InquiryFavoriteAdapter from the current database rows on every call, so any
     * insert, update or delete becomes visible only when this runs again.
     */
    private void loadFavorites() {

        // Only rows returned by selectBarcodes are listed, even though the add dialog checks
        // duplicates against selectBills.
        List<FavoriteRoom> bills = HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().selectBarcodes();

        InquiryFavoriteAdapter favoriteRoomAdapter = new InquiryFavoriteAdapter(getActivity(), R.layout.row_inquiry_bill, bills, new FavoriteClickListener() {
            @Override
            public void onFavoriteClick(View view, FavoriteRoom favoriteRoom, ActionCallback callback) {

                // Kept in a field as the latest row's callback; a later tap replaces it. Both UI
                // runnables close the loading state through this row's own callback.
                loadingDialog = callback;

                // Runs the network inquiry off the UI thread; results and errors are handed back
                // through TaskRunner.runOnUiThread because dialogs and messages must be built on
                // the main thread.
                TaskRunner.execute(new BackgroundTask() {
                    @Override
                    public void run() {
                        try {

                            CardServicesRahvarInquiryResponse response = BankService.getInstance(getActivity())
                                    .inquireRahvar(
                                            favoriteRoom.getNumber());


                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {

                                    // Runs before the amount is checked, so the row's loading
                                    // state is cleared on the zero-debt path and on the dialog
                                    // path alike.
                                    callback.onAction();

                                    long amount = response.getAmount();

                                    FragmentActivity activity = getActivity();


                                    // Only an exact zero counts as no debt; any other value,
                                    // including a negative one, opens the fines dialog.
                                    if(amount == 0){
                                        AppUtils.showMessage(activity,getString(R.string.car_not_debt), 1);
                                    }else{
                                        Dialog dialog = AppUtils.createDialog(activity, R.layout.dialog_car_inquiry, true);

                                        AnsarTextView title = (AnsarTextView) dialog.findViewById(R.id.title);
                                        AnsarTextView plate = (AnsarTextView) dialog.findViewById(R.id.plate);
                                        AnsarTextView total = (AnsarTextView) dialog.findViewById(R.id.amount);

                                        plate.setText(response.getPlate_number());
                                        // The raw amount is turned into a string, grouped by
                                        // AppUtils and followed by the rial label, for example
                                        // 1500000 becomes the grouped form of that number plus "
                                        // ریال ".
                                        total.setText(AppUtils.formatWithThousandsSeparator(String.valueOf(response.getAmount())) + " ریال ");

                                        title.setText(getString(R.string.car_bill_info_list));

                                        ListView listView = (ListView) dialog.findViewById(R.id.list);

                                        // The fine array from the response becomes the adapter's
                                        // list; each row's selection comes back through
                                        // onFineSelected.
                                        RahvarFineAdapter adapter = new RahvarFineAdapter(getActivity(), R.layout.row_car_inquiry, Arrays.asList(response.getFine_list()),
                                                new RahvarFineListener() {
                                                    @Override
                                                    public void onFineSelected(CardServicesRahvarFine fine) {


                                                        // The padded id is used only to look up the bill
                                                        // title, while the notification below still receives
                                                        // the unpadded value from fine.getBill_id(). For
                                                        // example, a 9-digit id is padded for getBillTitle
                                                        // but passed to BillNotification with its 9 digits.
                                                        String billId = fine.getBill_id();
                                                        if(fine.getBill_id().length()<13){
                                                            billId = AppUtils.padWithZerosTo13(fine.getBill_id());
                                                        }
                                                        // The two leading empty strings and the fine's bill
                                                        // id, pay id, title and amount form the parcelable
                                                        // bill that PenaltyCardFragment receives.
                                                        BillNotification billNotification = new BillNotification(getContext(),"","",
                                                                fine.getBill_id(),
                                                                fine.getPay_id(),
                                                                AppUtils.getBillTitle(billId,getContext()),
                                                                String.valueOf(fine.getAmount()));

                                                        PenaltyCardFragment fragment = new PenaltyCardFragment();

                                                        Bundle args = new Bundle();
                                                        // The receiving fragment gets the bill under "bill"
                                                        // and both flags set to true, so it knows the bill
                                                        // came from a car inquiry.
                                                        args.putParcelable("bill", billNotification);
                                                        args.putBoolean("isFromInquiry",true);
                                                        args.putBoolean("isFromCarInquiry",true);
                                                        fragment.setArguments(args);


                                                        showFragment(fragment, getString(R.string.penalty));

                                                        // Closes the open dialog through AppUtils with the
                                                        // activity, not through the local dialog reference,
                                                        // after navigation has been requested.
                                                        AppUtils.dismissDialog(getActivity());
                                                    }
                                                });

                                        // Wraps the fine adapter so each row expands and
                                        // collapses: R.id.toggle is the tap target,
                                        // R.id.expandable is the hidden section and R.id.arrow is
                                        // the indicator.
                                        listView.setAdapter(new SlideExpandableListAdapter(adapter, R.id.toggle, R.id.expandable, R.id.arrow));

                                    }

                                }
                            });

                        } catch (ServiceException e) {

                            // Logged on the background thread; only ServiceException is caught
                            // here, so other exceptions from the inquiry are not routed to the UI
                            // message.
                            AppUtils.logException(e);

                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {

                                    // Clears the row's loading state before showing the service's
                                    // error text, just as the success path does.
                                    callback.onAction();

                                    AppUtils.showMessage(getActivity(), e.getMessage(), 1);
                                }
                            });
                        }
                    }
                });

            }

            @Override
            public void onFavoriteLongClick(View view, FavoriteRoom favoriteRoom, ActionCallback callback) {

                // A long press opens the same edit_bill layout used for adding, here prefilled
                // with the stored number and description, with save and delete actions.
                loadingDialog = callback;

                Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_edit_bill, true);

                AnsarTextView title = (AnsarTextView) dialog.findViewById(R.id.delete_title);
                title.setText(getString(R.string.edit_barcode_title));

                AnsarEditTextView cardNumber = (AnsarEditTextView) dialog.findViewById(R.id.card_number);
                cardNumber.setIcon(R.drawable.billid);
                cardNumber.setHint(getString(R.string.barcode));
                cardNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
                cardNumber.setText(favoriteRoom.getNumber());

                final AnsarEditTextView nickName = (AnsarEditTextView) dialog.findViewById(R.id.card_name);
                nickName.setIcon(R.drawable.current_username);
                nickName.setHint(getString(R.string.name));
                // The nickname is capped at 30 characters; the number field in this edit dialog is
                // given no maximum, unlike the 10-character limit in the add dialog.
                nickName.setMax(30);
                nickName.setText(favoriteRoom.getDescription());

                AnsarButton confirmEditButton = (AnsarButton) dialog.findViewById(R.id.edit);
                confirmEditButton.setText(getString(R.string.save));
                confirmEditButton.setIcon(R.drawable.confirm);
                confirmEditButton.setOnClickListener(v -> {

                    // The nickname is checked first, then the number for null, then the number for
                    // empty. The first failure sets an error on its field and stops the save.
                    if (nickName.getText().length() <= 0) {
                        nickName.setError(getString(R.string.error_empty));
                        return;
                    }

                    if (cardNumber.getText() == null) {
                        return;
                    }

                    if (cardNumber.getText().length() <= 0) {
                        cardNumber.setError(getString(R.string.error_empty));
                        return;
                    }

                    // Overwrites the row in place: the name is cleared to an empty string and the
                    // type is forced to BARCODE, whatever it was before.
                    favoriteRoom.setNumber(cardNumber.getText());
                    favoriteRoom.setName("");
                    favoriteRoom.setDescription(nickName.getText());
                    favoriteRoom.setType(FavoriteRoom.Type.BARCODE.name());

                    // Writes the change to the database, closes the dialog, then reloads so the
                    // list shows the edited values.
                    HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().update(favoriteRoom);

                    AppUtils.dismissDialog(getActivity());

                    loadFavorites();
                });

                AnsarButton deleteButton = (AnsarButton) dialog.findViewById(R.id.delete);
                deleteButton.setText(getString(R.string.delete));
                deleteButton.setBackground(R.attr.background_rect7);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes at once with no confirmation step, then closes the dialog and
                        // reloads the list.
                        HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().delete(favoriteRoom);
                        AppUtils.dismissDialog(getActivity());
                        loadFavorites();
                    }
                });


            }
        });

        recyclerView.setAdapter(favoriteRoomAdapter);
        favoriteRoomAdapter.notifyDataSetChanged();
    }


    /**
     * Calls the inherited setTitle after a 100 ms delay instead of immediately.
     */
    private void showTitleDelayed(final String title){

        // A no-argument Handler binds to the calling thread's Looper; here that is the main
        // thread, because onCreateView calls this method.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setTitle(title);
            }
        }, 100);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inquiry_car, container, false);
        showTitleDelayed(getString(R.string.bill_car_inquiry));

        // These lookups must run before loadFavorites at the end of this method, which
        // dereferences recyclerView.
        recyclerView = (RecyclerView) view.findViewById(R.id.listview);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_edit_bill, true);
                AnsarTextView title = (AnsarTextView) dialog.findViewById(R.id.delete_title);

                // Shows the help icon that is optional in the shared layout; tapping it opens a
                // one-button dialog whose "no" button is hidden.
                ImageView faq = (ImageView) dialog.findViewById(R.id.imageView45);
                faq.setVisibility(View.VISIBLE);
                faq.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Dialog dialog = AppUtils.createAndShowDialog(getActivity(), R.layout.dialog_general, true, false);

                        AnsarTextView title = (AnsarTextView) dialog.findViewById(R.id.delete_title);
                        title.setText(getString(R.string.comment2));

                        AnsarTextView desc = (AnsarTextView) dialog.findViewById(R.id.delete_desc);
                        desc.setText(getString(R.string.add_car_barcode));


                        AnsarTextView ok = (AnsarTextView) dialog.findViewById(R.id.yes);
                        ok.setText(getString(R.string.confirm));

                        AnsarTextView no = (AnsarTextView) dialog.findViewById(R.id.no);
                        no.setVisibility(View.GONE);

                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                    }
                });

                title.setText(getString(R.string.add_car_barcode_title));

                final AnsarEditTextView cardNumber = (AnsarEditTextView) dialog.findViewById(R.id.card_number);
                cardNumber.setIcon(R.drawable.billid);
                cardNumber.setHint(getString(R.string.barcode));
                cardNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
                // New barcodes are limited to 10 characters; the nickname is limited to 30.
                cardNumber.setMax(10);

                final AnsarEditTextView nickName = (AnsarEditTextView) dialog.findViewById(R.id.card_name);
                nickName.setIcon(R.drawable.current_username);
                nickName.setHint(getString(R.string.name));
                nickName.setMax(30);

                AnsarButton cancel = (AnsarButton) dialog.findViewById(R.id.delete);
                cancel.setBackground(R.attr.background_rect11);
                cancel.setText(getString(R.string.cancel));
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                AnsarButton add = (AnsarButton) dialog.findViewById(R.id.edit);
                add.setText(getString(R.string.confirm));
                add.setIcon(R.drawable.confirm);
                add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Uses the same validation order as the edit dialog: nickname empty,
                        // number null, number empty.
                        if (nickName.getText().length() <= 0) {
                            nickName.setError(getString(R.string.error_empty));
                            return;
                        }

                        if (cardNumber.getText() == null) {
                            return;
                        }

                        if (cardNumber.getText().length() <= 0) {
                            cardNumber.setError(getString(R.string.error_empty));
                            return;
                        }

                        // Rejects a number that already exists among the rows from selectBills,
                        // compared case-insensitively; the first match sets an error and stops the
                        // insert.
                        for (FavoriteRoom fr : HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().selectBills()) {
                            if(fr.getNumber().equalsIgnoreCase(cardNumber.getText())){
                                cardNumber.setError(getString(R.string.error_repeated_barcode));
                                return;
                            }
                        }

                        // Stores the number with an empty name, the nickname as description and
                        // the BARCODE type, so selectBarcodes picks it up on the next load.
                        FavoriteRoom room = new FavoriteRoom(cardNumber.getText(), "", nickName.getText(), FavoriteRoom.Type.BARCODE.name());

                        HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().insert(room);

                        AppUtils.dismissDialog(getActivity());

                        loadFavorites();
                    }
                });
            }
        });


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                // Brings the button back only when scrolling has fully stopped
                // (SCROLL_STATE_IDLE), not while dragging or settling.
                if(newState == RecyclerView.SCROLL_STATE_IDLE)
                    fab.show();

                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Because && binds tighter than ||, this reads dy > 0 || (dy < 0 &&
                // fab.isShown()). For example, dy = 5 hides the button whether or not it is shown,
                // and dy = -5 hides it only if it is currently shown.
                if(dy > 0 || dy < 0 && fab.isShown())
                    fab.hide();

            }
        });


        // First population of the list, placed after recyclerView and its layout manager are set.
        loadFavorites();


        // Clears any inherited toolbar action items before the back listener is installed.
        clearActionItems();

        // The toolbar back action always returns to BillInquiryMenuFragment rather than popping a
        // back stack.
        setToolbarListener(new BackListener() {
            @Override
            public void doBack() {
                showFragment(new BillInquiryMenuFragment(), getString(R.string.inquiry_and_pay));
            }
        });


        return view;
    }
}
