/*
 * Shows a read-only preview of a Sayyad cheque that the user is about to accept or reject, and
 * sends that decision when confirm is tapped. onCreateView binds the views, copies every value
 * from the fragment arguments into fields, and installs the back handler and the confirm listener.
 * The confirm listener reads those same fields on a background task and calls BankService. It then
 * returns to the UI thread to show either a result dialog or an error toast. Back from the preview
 * returns to ChequeConfirmFragment, while leaving the result dialog goes to
 * SayyadChequeServicesFragment.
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
import com.ellevio.mobilebankansar.activity.CardServicesSayyadChequeActivity;
import com.ellevio.mobilebankansar.adapter.SayyadChequeHolderAdapter;
import com.ellevio.mobilebankansar.callback.DeleteListener;
import com.ellevio.mobilebankansar.callback.IndexSelectedListener;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.SayadChequeAcceptOrRejectRequest;
import com.ellevio.mobilebankansar.model.SayyadCheque;
import com.ellevio.mobilebankansar.model.SayyadChequeDueDate;
import com.ellevio.mobilebankansar.model.SayyadChequeHolder;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.ArrayList;
import java.util.List;

public class ChequeAcceptOrRejectFragment extends BaseFragment {
    private AnsarTextView amountView;
    private AnsarTextView dateView;
    private AnsarTextView commentView;
    private AnsarTextView descriptionView;
    private AnsarTextView acceptRejectView;
    private AnsarButton confirmButton;

    /**
     * The values below are copied from the arguments once in onCreateView and later read by the
     * background confirm task, so they must be set before confirm is tapped.
     */
    private String sayyadId;
    private String amount;
    private String date;
    private String description;
    private String description2;
    /**
     * A value of 0 means accept and any other value means reject, both for the label shown and for
     * the boolean sent to the service.
     */
    private int acceptOrReject;
    private RecyclerView holderList;
    private SayyadChequeHolderAdapter holderAdapter;
    /**
     * Replaced by the "List" argument whenever arguments exist; the holder adapter displays this
     * same list reference.
     */
    List<SayyadChequeHolder> holders = new ArrayList<>();
    private AnsarTextView serialView;
    private AnsarTextView seriesView;
    private AnsarTextView statusView;
    private AnsarTextView typeView;
    private AnsarTextView personalTypeView;
    private AnsarTextView shebaView;

    /**
     * These start as empty strings, but an argument Bundle that lacks a key overwrites them with
     * null, because Bundle.getString returns null for missing keys.
     */
    private String chequeSerialText = "";
    private String chequeSeriesText = "";
    private String chequeStatusText = "";
    private String chequeTypeText = "";
    private String personalTypeText = "";
    private String chequeShebaText = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_services_sayyad_accept_or_reject_preview, container, false);
        amountView = view.findViewById(R.id.amount);
        dateView = view.findViewById(R.id.date);
        commentView = view.findViewById(R.id.comment);
        descriptionView = view.findViewById(R.id.desc);
        acceptRejectView = view.findViewById(R.id.accept_reject);
        confirmButton = view.findViewById(R.id.confirm);
        holderList = view.findViewById(R.id.holder_list);
        serialView = view.findViewById(R.id.serial_id);
        seriesView = view.findViewById(R.id.series_number_id);
        statusView = view.findViewById(R.id.status);
        typeView = view.findViewById(R.id.type);
        personalTypeView = view.findViewById(R.id.personal_type);
        shebaView = view.findViewById(R.id.sheba);

        confirmButton.setText(getString(R.string.confirm));

        // The keys read here must match the ones the calling fragment puts into the Bundle; a
        // missing key gives null, or 0 for AcceptOrReject, which then means accept.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            sayyadId = bundle.getString("SayyadId");
            amount = bundle.getString("Amount");
            date = bundle.getString("Date");
            description = bundle.getString("Description");
            description2 = bundle.getString("Description2");
            acceptOrReject = bundle.getInt("AcceptOrReject");
            holders = bundle.getParcelableArrayList("List");
            chequeSerialText = bundle.getString("chequeSerialText");
            chequeSeriesText = bundle.getString("chequeSeriesText");
            chequeStatusText = bundle.getString("chequeStatusText");
            chequeTypeText = bundle.getString("chequeTypeText");
            personalTypeText = bundle.getString("personalTypeText");
            chequeShebaText = bundle.getString("chequeShebaText");
        }

        amountView.setText(amount);
        dateView.setText(date);
        commentView.setText(description);
        descriptionView.setText(description2);
        serialView.setText(chequeSerialText);
        seriesView.setText(chequeSeriesText);
        statusView.setText(chequeStatusText);
        typeView.setText(chequeTypeText);
        personalTypeView.setText(personalTypeText);
        shebaView.setText(chequeShebaText);
        // For example, an AcceptOrReject of 0 shows the accept string and 1 shows the reject
        // string; the same test decides the request flag below.
        String acceptReject = acceptOrReject == 0 ? getString(R.string.accept) : getString(R.string.reject);
        acceptRejectView.setText(acceptReject);

        // The adapter is built with false as its fourth argument; the delete callback removes the
        // row at the given index from the adapter's list and redraws it.
        holderAdapter = new SayyadChequeHolderAdapter(getContext(), R.layout.row_sayad_cheque_holder, holders, false, new DeleteListener() {
            @Override
            public void onDelete(int index) {
                holderAdapter.getHolders().remove(index);
                holderAdapter.notifyDataSetChanged();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // With stack-from-end the rows fill from the bottom of the list area, so a short holder
        // list sits at the end of the view.
        layoutManager.setStackFromEnd(true);
        holderList.setLayoutManager(layoutManager);
        holderList.setAdapter(holderAdapter);

        // Back from the preview goes to ChequeConfirmFragment under the accept-or-reject title
        // instead of popping a back stack.
        setBackHandler(new BackListener() {
            @Override
            public void doBack() {
                showFragment(new ChequeConfirmFragment(), getString(R.string.sayyad_cheque_accept_or_reject));
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks on a disabled button start no request.
                if (!confirmButton.isEnabled())
                    return;

                // The loading state set here is cleared with showIcon on both the success path and
                // the failure path below.
                confirmButton.showLoadingKeepText();
                TaskRunner.execute(new BackgroundTask() {
                    @Override
                    public void run() {
                        boolean accept = acceptOrReject == 0;
                        SayyadChequeDueDate dueDate = new SayyadChequeDueDate();
                        dueDate.setDate(date);
                        SayyadCheque sayyadCheque = new SayyadCheque();
                        sayyadCheque.setSayadId(sayyadId);
                        // Thousand separators are removed before the value is used; for example
                        // "1,250,000" becomes "1250000", and the same stripping is repeated for
                        // the service call.
                        sayyadCheque.setAmount(amount.replaceAll(",", ""));
                        try {
                            // The request takes the user id and token from static getters on
                            // CardServicesSayyadChequeActivity, the accept flag from
                            // acceptOrReject == 0, and description2 as its text.
                            SayadChequeAcceptOrRejectRequest request = new SayadChequeAcceptOrRejectRequest(CardServicesSayyadChequeActivity.getSayyadUserId(), accept, sayyadId, "", description2, CardServicesSayyadChequeActivity.getUserToken());
                            // This call runs on the background thread; a ServiceException jumps
                            // straight to the catch block, so the result dialog is only built when
                            // a list comes back.
                            List result = BankService.getInstance(getActivity()).acceptOrRejectCheque(request, amount.replaceAll(",", ""));
                            // Views may only be touched on the UI thread, so both outcomes post
                            // back through runOnActivity.
                            TaskRunner.runOnActivity(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report_sayyad_cheque, true);
                                    // The dialog lists the returned entries, and choosing any
                                    // index leaves for SayyadChequeServicesFragment.
                                    AppUtils.setupSayyadLogDialog(getActivity(), dialog, result, new IndexSelectedListener() {
                                        @Override
                                        public void onIndexSelected(int index) {
                                            showFragment(new SayyadChequeServicesFragment(), getString(R.string.card_services_tab22));
                                        }
                                    });
                                    // Back closes the dialog and navigates the same way as picking
                                    // an entry; returning true consumes every key event, so other
                                    // keys do nothing while the dialog is open.
                                    dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                                        @Override
                                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                showFragment(new SayyadChequeServicesFragment(), getString(R.string.card_services_tab22));
                                                AppUtils.dismissDialog(getActivity());
                                            }

                                            return true;
                                        }
                                    });
                                    confirmButton.showIcon();
                                }
                            });
                        } catch (ServiceException exception) {
                            // After logging, the exception message is shown to the user as a long
                            // toast.
                            AppUtils.logException(exception);
                            TaskRunner.runOnActivity(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    confirmButton.showIcon();
                                    AppUtils.showMessage(getActivity(), exception.getMessage(), Toast.LENGTH_LONG);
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
