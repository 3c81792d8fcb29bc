/*
 * Presents a read-only summary of a Sayyad cheque transfer and submits it to the bank.
 * onCreateView binds the views, copies the caller's argument Bundle into fields, and then
 * populateViews renders those fields and the holder and receiver lists. Tapping submit flattens
 * both lists into pipe-terminated strings. It then builds a
 * CardServisesSayadChequeTransferRequestBean with the card number and PIN read from
 * CardServicesSayyadChequeActivity and sends it on a TaskRunner background task. The response list
 * appears in a report dialog on the UI thread, and a selection or back key there opens
 * ChequeMenuFragment; a ServiceException is toasted instead.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.activity.CardServicesSayyadChequeActivity;
import com.ellevio.mobilebankansar.adapter.SayyadChequeHolderAdapter;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.callback.DeleteListener;
import com.ellevio.mobilebankansar.callback.IndexSelectedListener;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.CardServisesSayadChequeTransferRequestBean;
import com.ellevio.mobilebankansar.model.SayyadChequeHolder;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.ArrayList;
import java.util.List;

public class SayyadChequeTransferPreviewFragment extends BaseFragment {

    /**
     * Starts as an empty list so the submit loops always have something to iterate. onCreateView
     * replaces it with the "holder_list" parcelable list from the arguments.
     */
    List<SayyadChequeHolder> holders = new ArrayList<>();

    /**
     * Works like holders but is read from "receivers_list". Its entries are serialized with
     * toString() when the request is built.
     */
    List<SayyadChequeHolder> receivers = new ArrayList<>();

    private AnsarTextView amountText;
    private AnsarTextView dateText;
    private AnsarTextView commentText;
    private AnsarTextView transferCommentText;
    private AnsarTextView destinationShebaText;
    private AnsarButton submitButton;
    private SayyadChequeHolderAdapter holderAdapter;
    private SayyadChequeHolderAdapter destinationAdapter;

    private RecyclerView holderList;
    private RecyclerView destinationList;

    private AnsarTextView serialText;
    private AnsarTextView seriesNumberText;

    /**
     * These display and request values start empty and are overwritten in onCreateView. A key
     * absent from the Bundle sets its field to null, because Bundle.getString returns null for
     * missing keys.
     */
    private String amount = "";
    private String date = "";
    private String description = "";
    private String sheba = "";
    private String transferDescription = "";
    private String sayadId = "";

    private String serialValue = "";
    private String seriesValue = "";
    private AnsarTextView statusText;
    private AnsarTextView typeText;
    private AnsarTextView personalTypeText;
    private AnsarTextView shebaText;
    private String statusValue = "";
    private String typeValue = "";
    private String personalTypeValue = "";
    private String shebaValue = "";

    /**
     * Pushes the stored values into the text views and attaches the two list adapters. It must run
     * after onCreateView has bound the views and read the arguments, or the setText calls would
     * reach unbound views.
     */
    private void populateViews() {
        // Only the displayed text is formatted with separators and given the rial label; the raw
        // amount string is what is later sent to the bank.
        amountText.setText(AppUtils.formatWithThousandsSeparator(amount) + " ریال ");
        dateText.setText(date);
        commentText.setText(description);
        transferCommentText.setText(transferDescription);
        destinationShebaText.setText(sheba);
        serialText.setText(serialValue);
        seriesNumberText.setText(seriesValue);
        statusText.setText(statusValue);
        typeText.setText(typeValue);
        personalTypeText.setText(personalTypeValue);
        shebaText.setText(shebaValue);
        // The DeleteListener is empty, so a delete callback from a row changes nothing, and the
        // preview lists stay as passed in.
        holderAdapter = new SayyadChequeHolderAdapter(getContext()
                , R.layout.row_sayad_cheque_holder
                , holders, false, new DeleteListener() {
            @Override
            public void onDelete(int position) {
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // stackFromEnd makes the RecyclerView fill from its bottom edge, so a short list sits at
        // the lower end of the view.
        linearLayoutManager.setStackFromEnd(true);
        holderList.setLayoutManager(linearLayoutManager);
        holderList.setAdapter(holderAdapter);
        destinationAdapter = new SayyadChequeHolderAdapter(getContext()
                , R.layout.row_sayad_cheque_holder
                , receivers, false, new DeleteListener() {
            @Override
            public void onDelete(int position) {
            }
        });
        // A second layout manager is needed because a LinearLayoutManager can be attached to only
        // one RecyclerView.
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(getActivity());
        linearLayoutManager2.setStackFromEnd(true);
        destinationList.setLayoutManager(linearLayoutManager2);
        destinationList.setAdapter(destinationAdapter);
    }

    /**
     * Order matters here: views are bound first, then arguments are read, then populateViews
     * renders them, and only afterwards are the submit and back handlers installed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sayyad_cheque_transfer_preview, container, false);
        amountText = view.findViewById(R.id.amount);
        dateText = view.findViewById(R.id.date);
        commentText = view.findViewById(R.id.comment);
        transferCommentText = view.findViewById(R.id.transfer_comment);
        destinationShebaText = view.findViewById(R.id.destination_sheba);
        submitButton = view.findViewById(R.id.submit);
        holderList = view.findViewById(R.id.holder_list);
        destinationList = view.findViewById(R.id.destination_list);
        serialText = view.findViewById(R.id.serial_id);
        seriesNumberText = view.findViewById(R.id.series_number_id);
        statusText = view.findViewById(R.id.status);
        typeText = view.findViewById(R.id.type);
        personalTypeText = view.findViewById(R.id.personal_type);
        shebaText = view.findViewById(R.id.sheba);
        submitButton.setText(getString(R.string.transfer_cheque));
        // Any exception while reading arguments is logged and swallowed. Fields read before the
        // failure keep their new values, the rest keep their defaults, and populateViews still
        // runs.
        try {
            if (getArguments() != null) {
                Bundle bundle = getArguments();
                sayadId = bundle.getString("sayad_id");
                amount = bundle.getString("amount");
                date = bundle.getString("date");
                description = bundle.getString("description");
                transferDescription = bundle.getString("transfer_description");
                sheba = bundle.getString("sheba");
                holders = bundle.getParcelableArrayList("holder_list");
                receivers = bundle.getParcelableArrayList("receivers_list");
                serialValue = bundle.getString("chequeSerialText");
                seriesValue = bundle.getString("chequeSeriesText");
                statusValue = bundle.getString("chequeStatusText");
                typeValue = bundle.getString("chequeTypeText");
                personalTypeValue = bundle.getString("personalTypeText");
                shebaValue = bundle.getString("chequeShebaText");
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        populateViews();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while the button reports itself disabled.
                if (!submitButton.isEnabled())
                    return;
                // The loading state lasts until showIcon is called, either from the success branch
                // or from the ServiceException branch on the UI thread.
                submitButton.showLoadingKeepText();
                StringBuilder sb = new StringBuilder();
                String receiversValues;
                // Each receiver's toString() is followed by "|". Two receivers R1 and R2 give
                // "R1|R2|" with a trailing separator, and no receivers give an empty string.
                for (int i = 0; i < receivers.size(); i++) {
                    sb.append(receivers.get(i).toString());
                    sb.append("|");
                }
                receiversValues = sb.toString();
                String holdersValues;
                for (int i = 0; i < holders.size(); i++) {
                    holders.get(i).toString();
                }

                // Holders are sent only by national ID, in the same pipe-terminated form: IDs 111
                // and 222 become "111|222|".
                sb = new StringBuilder();
                for (int i = 0; i < holders.size(); i++) {
                    sb.append(holders.get(i).getNationalId());
                    sb.append("|");
                }
                holdersValues = sb.toString();
                // The bank call runs off the UI thread, so every view change after it goes back
                // through TaskRunner.runOnUiThread.
                TaskRunner.execute(new BackgroundTask() {
                    @Override
                    public void run() {
                        try {

                            // The card number and PIN come from static getters on
                            // CardServicesSayyadChequeActivity at submit time, not from the
                            // arguments. The remaining values come from the fields filled in
                            // onCreateView.
                            CardServisesSayadChequeTransferRequestBean sayadChequeTransferRequestBean =
                                    new CardServisesSayadChequeTransferRequestBean(
                                            CardServicesSayyadChequeActivity.getCardNumber(),
                                            sayadId,
                                            holdersValues,
                                            transferDescription,
                                            sheba,
                                            receiversValues,
                                            CardServicesSayyadChequeActivity.getCardPin()
                                    );
                            // The amount is passed beside the bean rather than inside it. The
                            // second element of the returned Pair is what the report dialog lists.
                            Pair pair = BankService.getInstance(getActivity()).transferChequeRequest(sayadChequeTransferRequestBean, amount);

                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    Dialog reportDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report_sayyad_cheque, true);
                                    // pair.second is cast to a raw List and handed to
                                    // AppUtils.setupSayyadLogDialog. Choosing any entry, whatever
                                    // its index, opens ChequeMenuFragment.
                                    AppUtils.setupSayyadLogDialog(getActivity(), reportDialog, (List) pair.second, new IndexSelectedListener() {
                                        @Override
                                        public void onIndexSelected(int index) {
                                            showFragment(new ChequeMenuFragment(), getString(R.string.card_services_tab22));
                                        }
                                    });
                                    reportDialog.setOnKeyListener(new Dialog.OnKeyListener() {
                                        @Override
                                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                            // Back on the report dialog opens the cheque menu and
                                            // then dismisses the dialog through AppUtils.
                                            if (keyCode == KeyEvent.KEYCODE_BACK) {

                                                showFragment(new ChequeMenuFragment(), getString(R.string.card_services_tab22));
                                                AppUtils.dismissDialog(getActivity());

                                            }
                                            // Returning true for every key, not just back, means
                                            // the dialog consumes all key events it receives.
                                            return true;
                                        }
                                    });
                                    // Restores the button's icon once the dialog is set up, ending
                                    // the loading state begun on tap.
                                    submitButton.showIcon();
                                }
                            });
                        } catch (final ServiceException e) {
                            // Only ServiceException is caught. Its message is shown as a long
                            // toast on the UI thread, and the button is restored so the user can
                            // tap again.
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.logException(e);
                                    AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                    submitButton.showIcon();
                                }
                            });
                        }
                    }
                });
            }
        });
        // The back action of this screen opens ChequeTransferFragment.
        setBackHandler(new BackListener() {
            @Override
            public void doBack() {
                showFragment(new ChequeTransferFragment(), getString(R.string.cheque_transfer));
            }
        });
        clearActionItems();
        return view;
    }
}
