/*
 * Shows the loan suggestions that RezvanDepositsFragment received for the chosen deposit and
 * dates, and shows the server's message if it sent one. It keeps the deposits bean it was given
 * only so that back can rebuild the deposits screen with the same list.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.RezvanSuggestionAdapter;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.model.RezvanLoanSuggestionBean;
import com.ellevio.mobilebankansar.model.RezvanWithCardResponseBean;
import com.ellevio.mobilebankansar.utils.AppUtils;

/**
 * کارت خدمات - خدمات دارندگان کارت - فراهم آوری تسهیلات رزوا
 *
 */
public final class RezvanLoansFragment extends BaseFragment {
    private ListView                    suggestionsList;
    private RezvanLoanSuggestionBean    suggestionsBean;
    private RezvanWithCardResponseBean  depositsBean;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_loanplan_rezvan_loans, container, false);
        suggestionsList = v.findViewById(R.id.listview);

        // Both "suggestions" and "deposits" arguments are required; RezvanDepositsFragment sets
        // them, and it opens this screen only for a non-empty suggestion list.
        suggestionsBean = getArguments().getParcelable("suggestions");
        depositsBean = getArguments().getParcelable("deposits");
        RezvanSuggestionAdapter adapter = new RezvanSuggestionAdapter(getActivity(), R.layout.row_loan_rezvan, suggestionsBean.getRezvanSugestionsResList());
        // The adapter's index window spans the whole array, for example 0 to 2 for three
        // suggestions.
        adapter.setMinIndex(0);
        adapter.setMaxIndex(suggestionsBean.getRezvanSugestionsResList().length - 1);
        suggestionsList.setAdapter(adapter);

        // A non-null, non-empty server message is shown as a long toast next to the list.
        if (suggestionsBean.getMessage() != null && suggestionsBean.getMessage().length() > 0) {
            AppUtils.showMessage(getActivity(), suggestionsBean.getMessage(), Toast.LENGTH_LONG);
        }
        setBackHandler(new BackListener() {
            @Override
            public void doBack() {
                // Back builds a fresh deposits fragment from the kept deposits bean; that
                // fragment's dates and pickers start hidden again.
                RezvanDepositsFragment fragment = new RezvanDepositsFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("deposits", depositsBean);
                fragment.setArguments(bundle);
                showFragment(fragment, getString(R.string.loan_plan_rezva_deposits));
            }
        });
        return v;
    }
}
