package com.ellevio.mobilebankansar.cardservices;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.activity.CardServicesSayyadChequeActivity;
import com.ellevio.mobilebankansar.adapter.SayyadChequeHolderAdapter;
import com.ellevio.mobilebankansar.callback.DeleteListener;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.SayyadCheque;
import com.ellevio.mobilebankansar.model.SayyadChequeHolder;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.ArrayList;

/**
 * Inquiry of a Sayyad cheque by its id, for its drawer, holders or receivers: its state, amount,
 * due date and holders.
 */
public final class ChequeReceiverInquiryFragment extends BaseFragment {
    private AnsarEditTextView sayyadChequeIdView;
    private AnsarButton inquiryButton;
    private AnsarTextView resultView;
    private RecyclerView holderList;

    /**
     * The details the accept/reject and transfer previews show, under the keys they read.
     */
    static void putChequeDetails(Bundle bundle, SayyadCheque cheque) {
        bundle.putString("chequeSerialText", cheque.getSerialNumber());
        bundle.putString("chequeSeriesText", cheque.getSeriesNumber());
        bundle.putString("chequeStatusText", cheque.getChequeStatus() == null ? "" : cheque.getChequeStatus().toString());
        bundle.putString("chequeTypeText", cheque.getChequeType() == null ? "" : cheque.getChequeType().toString());
        bundle.putString("personalTypeText", cheque.getPersonalityType() == null ? "" : cheque.getPersonalityType().toString());
        bundle.putString("chequeShebaText", cheque.getSourceIban());
    }

    /**
     * Checks the 16-digit id field; false marks it.
     */
    static boolean isValidId(BaseFragment fragment, AnsarEditTextView idView) {
        if (idView.getText().length() == 0) {
            idView.setError(fragment.getString(R.string.error_empty));
            return false;
        }
        if (idView.getText().length() != 16) {
            idView.setError(fragment.getString(R.string.invalid_sayyad_cheque_id));
            return false;
        }
        return true;
    }

    static ArrayList<SayyadChequeHolder> holdersOf(SayyadCheque cheque) {
        ArrayList<SayyadChequeHolder> holders = new ArrayList<>();
        if (cheque.getHolders() != null) {
            holders.addAll(cheque.getHolders());
        }
        return holders;
    }

    /** A call to the Sayyad service for the signed-in Sayyad user. */
    interface SayyadCall<T> {
        T call(BankService bank, String userId, String token);
    }

    /** What the screen does with the bank's answer, on the UI thread. */
    interface SayyadAnswer<T> {
        void show(T answer);
    }

    /**
     * Runs the call in the background; on the UI thread, resetButton runs and then the answer is
     * shown, or the bank's refusal as a message.
     */
    static <T> void askBank(final BaseFragment fragment, final Runnable resetButton, final SayyadCall<T> call, final SayyadAnswer<T> answer) {
        TaskRunner.runInBackground(new BackgroundTask() {
            @Override
            public void run() {
                try {
                    final T result = call.call(BankService.getInstance(fragment.getActivity()), CardServicesSayyadChequeActivity.getSayyadUserId(), CardServicesSayyadChequeActivity.getUserToken());
                    TaskRunner.runOnUiThread(fragment.getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            resetButton.run();
                            answer.show(result);
                        }
                    });
                } catch (final ServiceException e) {
                    AppUtils.logException(e);
                    TaskRunner.runOnUiThread(fragment.getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            resetButton.run();
                            AppUtils.showMessage(fragment.getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                        }
                    });
                }
            }
        });
    }

    static void setUpIdView(BaseFragment fragment, AnsarEditTextView idView) {
        idView.setIcon(R.drawable.billid);
        idView.setHint(fragment.getString(R.string.sayyad_cheque_id));
        idView.setInputType(InputType.TYPE_CLASS_NUMBER);
        idView.setMax(16);
    }

    private void showCheque(SayyadCheque cheque) {
        resultView.setText(getString(R.string.status) + ": " + (cheque.getChequeStatus() == null ? "" : cheque.getChequeStatus().toString())
                + "\n" + getString(R.string.amount) + ": " + AppUtils.formatWithThousandsSeparator(cheque.getAmount())
                + "\n" + getString(R.string.date) + ": " + (cheque.getDueDate() == null ? "" : cheque.getDueDate().getDate())
                + "\n" + getString(R.string.type) + ": " + (cheque.getChequeType() == null ? "" : cheque.getChequeType().toString())
                + "\n" + cheque.getSourceIban());
        holderList.setAdapter(new SayyadChequeHolderAdapter(getContext(), R.layout.row_sayad_cheque_holder, holdersOf(cheque), false, new DeleteListener() {
            @Override
            public void onDelete(int index) {
            }
        }));
    }

    private void inquire(View v) {
        if (!inquiryButton.isEnabled() || !isValidId(this, sayyadChequeIdView)) {
            return;
        }
        final String sayyadId = sayyadChequeIdView.getText();
        inquiryButton.showLoadingKeepText();
        askBank(this, inquiryButton::showIcon, (bank, userId, token) -> bank.inquireSayyadCheque(userId, token, sayyadId), this::showCheque);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sayyad_cheque_inquiry, container, false);

        clearActionItems();
        final ChequeReceiverInquiryFragment mFragment = this;
        setBackHandler(() -> mFragment.showFragment(new ChequeMenuFragment(), getString(R.string.card_services_tab22)));

        sayyadChequeIdView = rootView.findViewById(R.id.sayyad_cheque_id);
        setUpIdView(this, sayyadChequeIdView);
        resultView = rootView.findViewById(R.id.result);
        holderList = rootView.findViewById(R.id.holder_list);
        holderList.setLayoutManager(new LinearLayoutManager(getActivity()));

        inquiryButton = rootView.findViewById(R.id.button);
        inquiryButton.setText(getString(R.string.inquiry));
        inquiryButton.setOnClickListener(view -> mFragment.inquire(view));
        return rootView;
    }
}
