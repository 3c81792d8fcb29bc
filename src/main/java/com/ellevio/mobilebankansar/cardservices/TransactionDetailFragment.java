package com.ellevio.mobilebankansar.cardservices;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.PfmCategoryAdapter;
import com.ellevio.mobilebankansar.model.room.HamrahBankAnsarDatabase;
import com.ellevio.mobilebankansar.model.room.PFMCategoryRoom;
import com.ellevio.mobilebankansar.model.room.TransactionRoom;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the PFM notification: a transaction (argument "transaction") and the PFM category
 * it belongs to. Picking another category saves it at once; the unknown category stays in the
 * list so the notification can tell which transactions are still unsorted.
 */
public final class TransactionDetailFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transaction_detail, container, false);
        final TransactionRoom transaction = getArguments().getParcelable("transaction");
        ((AnsarTextView) view.findViewById(R.id.date_tv)).setText(transaction.getDate() + " " + transaction.getTime());
        ((AnsarTextView) view.findViewById(R.id.amount_tv)).setText(AppUtils.formatAmountSuffixSign(transaction.getAmount()) + " " + getString(R.string.rial));
        ((AnsarTextView) view.findViewById(R.id.transaction_desc)).setText(transaction.getDescription());

        HamrahBankAnsarDatabase database = HamrahBankAnsarApplication.getInstance().getDatabase();
        List<PFMCategoryRoom> categories = new ArrayList<>();
        PFMCategoryRoom unknown = database.pfmCategoryDao().selectUnknownCategory();
        if (unknown != null)
            categories.add(unknown);
        // Withdrawals ("-" amounts) go to the OUT categories, everything else to the IN ones.
        categories.addAll(database.pfmCategoryDao().selectByType(transaction.getAmount().startsWith("-")
                ? PFMCategoryRoom.Type.OUT.name() : PFMCategoryRoom.Type.IN.name()));
        AnsarSpinnerView spinnerView = view.findViewById(R.id.spinnerview);
        spinnerView.setIcon(R.drawable.loan_status);
        spinnerView.setText(getString(R.string.type));
        spinnerView.setAdapter(new PfmCategoryAdapter(getActivity(), R.layout.row_spinner, categories));
        for (int i = 0; i < categories.size(); i++)
            if (categories.get(i).getId() == transaction.getPfm_id())
                spinnerView.setSelection(i);
        spinnerView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                PFMCategoryRoom category = (PFMCategoryRoom) parent.getItemAtPosition(position);
                // The spinner also reports its first selection; only a change is saved.
                if (category.getId() == transaction.getPfm_id())
                    return;
                transaction.setPfm_id(category.getId());
                TaskRunner.runInBackground(new BackgroundTask() {
                    @Override
                    public void run() {
                        HamrahBankAnsarApplication.getInstance().getDatabase().transactionDao().update(transaction);
                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return view;
    }
}
