/*
 * Shows a read-only summary of a cheque entered on the record form and registers it with the bank
 * service. onCreateView reads the values SayyadChequeRecordFragment.onPreviewClick put in the
 * arguments Bundle, fills the text views and builds the holder list. The submit click builds a
 * SayyadCheque from those values and calls registerSayyadCheque on a background thread through
 * TaskRunner. The result goes back to the UI thread, where it is shown in a report dialog; a
 * ServiceException instead restores the button and shows the error text. Back leads to the record
 * form, and leaving the report leads to the card services page.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.adapter.SayyadChequeHolderAdapter;
import com.ellevio.mobilebankansar.callback.DeleteListener;
import com.ellevio.mobilebankansar.callback.IndexSelectedListener;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.SayyadCheque;
import com.ellevio.mobilebankansar.model.SayyadChequeDueDate;
import com.ellevio.mobilebankansar.model.SayyadChequeHolder;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.utils.PersianDate;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.ArrayList;
import java.util.List;

public final class SayyadChequePreviewFragment extends MainBaseFragment {

    private AnsarTextView chequeIdText;
    private AnsarTextView amountText;
    private AnsarTextView dateText;
    private AnsarTextView titleText;
    private AnsarTextView shabaText;
    private String chequeId;
    private String amount;
    private String date;
    private String description;
    private String shaba;
    private RecyclerView holdersList;
    private SayyadChequeHolderAdapter holdersAdapter;

    private AnsarButton submitButton;

    /**
     * Replaced by the parcelable list from the arguments; this empty list stays only when there
     * are no arguments.
     */
    List<SayyadChequeHolder> holders= new ArrayList<>();



    /**
     * Opens a new record fragment with no arguments, so the form does not come back filled with
     * the previewed values.
     */
    private void navigateToChequeRecord() {
        showFragment(new SayyadChequeRecordFragment(), getString(R.string.cheque_record));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_card_sayyad_chaque_record_preview, container, false);

        clearActionItems();


        chequeIdText = (AnsarTextView) view.findViewById(R.id.cheque_id);
        amountText = (AnsarTextView) view.findViewById(R.id.amount);
        dateText = (AnsarTextView) view.findViewById(R.id.date);
        titleText = (AnsarTextView) view.findViewById(R.id.title);
        shabaText = (AnsarTextView) view.findViewById(R.id.shaba);


        submitButton = (AnsarButton) view.findViewById(R.id.submit);
        submitButton.setText(getString(R.string.final_submit_cheque));
        submitButton.setBackground(R.attr.background_rect1);

        // Any exception while reading the arguments or building the list is printed and then
        // ignored, so the screen stays with empty fields and no list.
        try{

            if(getArguments() != null){
                Bundle b = getArguments();
                chequeId = b.getString("ChequeId");
                amount = b.getString("Amount");
                date = b.getString("Date");
                description = b.getString("Description");
                shaba = b.getString("Shaba");

                // The key must match the one used by onPreviewClick in the record fragment, like
                // the other keys above.
                holders = b.getParcelableArrayList("List");

                chequeIdText.setText(chequeId);
                // A fixed suffix is appended for display only; the stored amount field keeps its
                // raw text, and commas are stripped only when the request is built.
                amountText.setText(amount + " \u0631\u06cc\u0627\u0644 ");
                dateText.setText(date);
                titleText.setText(description);
                shabaText.setText(shaba);

                holdersList = (RecyclerView) view.findViewById(R.id.listview);
                // The flag is false here, where the record form passes true. Deleting a row
                // removes it from the adapter's item list, which is the list sent as holders on
                // submit.
                holdersAdapter = new SayyadChequeHolderAdapter(getContext(),R.layout.row_sayad_cheque_holder, holders, false, new DeleteListener() {
                    @Override
                    public void onDelete(int position) {
                        holdersAdapter.getItems().remove(position);
                        holdersAdapter.notifyDataSetChanged();
                    }
                });

                LinearLayoutManager llm = new LinearLayoutManager(getActivity());
                // Lays out the rows starting from the bottom of the RecyclerView.
                llm.setStackFromEnd(true);
                holdersList.setLayoutManager(llm);
                holdersList.setAdapter(holdersAdapter);

            }
        }catch (Exception e){
            e.printStackTrace();
        }


        setBackHandler(new BackListener() {
            @Override
            public void doBack() {
                navigateToChequeRecord();
            }
        });


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Ignores clicks that arrive while the button is disabled.
                if (!submitButton.isEnabled()) {
                    return;
                }

                submitButton.showLoading();

                SayyadChequeDueDate dueDate = new SayyadChequeDueDate();
                // The date is split on "/", and its first three parts are taken as year, month and
                // day for PersianDate. With fewer than three parts, the due date object is sent
                // without a date set.
                String[] parts = date.split("/");
                if(parts.length >= 3){
                    PersianDate d = new PersianDate();
                    d.setDate(Integer.parseInt(parts[0]),Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
                    dueDate.setDate(d.format());
                }

                final SayyadCheque cheque = new SayyadCheque();
                // Grouping commas are removed before sending, for example "1,250,000" becomes
                // "1250000".
                cheque.setAmount(amount.replaceAll(",", ""));
                cheque.setDescription(description);
                cheque.setDueDate(dueDate);
                cheque.setSayadId(chequeId);
                // Passes the adapter's current item list, so it includes any rows deleted on this
                // screen.
                cheque.setHolders(holdersAdapter.getItems());


                TaskRunner.runInBackground(new BackgroundTask() {
                    @Override
                    public void run() {
                        try {
                            // Runs off the main thread. The shaba is read back from its text view,
                            // which was set from the same argument value, and the returned list
                            // feeds the report dialog.
                            final List list = BankService.getInstance(getActivity()).registerSayyadCheque(cheque, "", shabaText.getText().toString());

                            // Dialog and button changes must happen on the UI thread.
                            TaskRunner.runOnUi(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    final Dialog d = AppUtils.createDialog(getActivity(), R.layout.dialog_report_sayyad_cheque, true);

                                    // Selecting any entry in the report leaves for the card
                                    // services page, whatever the position.
                                    AppUtils.setupSayyadLogDialog(getActivity(), d, list, new IndexSelectedListener() {
                                        @Override
                                        public void onIndexSelected(int position) {
                                            showFragment(new SayyadChequeServicesFragment(), getString(R.string.card_services_tab22));
                                        }
                                    });

                                    // The back key leaves the report for the card services page
                                    d.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                        @Override
                                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                showFragment(new SayyadChequeServicesFragment(), getString(R.string.card_services_tab22));
                                                AppUtils.dismissDialog(getActivity());
                                            }
                                            // Returns true for every key, so while the report is
                                            // open only the back key has an effect.
                                            return true;
                                        }
                                    });

                                    // Restores the button text, which showLoading replaced when
                                    // the click started.
                                    submitButton.showText();

                                }
                            });

                        } catch (final ServiceException e) {
                            // Only ServiceException is handled here. It is logged, and then the
                            // button is restored and the message shown on the UI thread.
                            AppUtils.logException(e);

                            TaskRunner.runOnUi(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    submitButton.showText();
                                    AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                }
                            });

                        }
                    }
                });


            }
        });


        return view;
    }

}
