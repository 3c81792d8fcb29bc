/*
 * Lists the suggestions in the "suggestions" argument using RezvanSuggestionAdapter, shows their
 * server message as a toast when one is present, and sends back to the loan plan tabs.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.RezvanSuggestionAdapter;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.model.RezvanLoanSuggestionBean;
import com.ellevio.mobilebankansar.utils.AppUtils;

public final class RezvanLoanFragment extends MainBaseFragment {

	private ListView listView;
	
	private RezvanLoanSuggestionBean suggestions;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    	
		View view = inflater.inflate(R.layout.fragment_loanplan_rezvan_loans, container, false);
		listView = (ListView) view.findViewById(R.id.listview);
		// The fragment must be created with a "suggestions" parcelable in its arguments; without
		// it the lines below fail.
		suggestions = (RezvanLoanSuggestionBean) getArguments().getParcelable("suggestions");
		final RezvanSuggestionAdapter adapter = new RezvanSuggestionAdapter(getActivity(), R.layout.row_loan_rezvan, suggestions.getRezvanSugestionsResList());
		// The visible index range covers the whole array: with 3 suggestions the range is 0 to 2.
		adapter.setMinIndex(0);
		adapter.setMaxIndex(suggestions.getRezvanSugestionsResList().length - 1);
		listView.setAdapter(adapter);
		// A null or empty message shows no toast.
		if(suggestions.getMessage() != null && suggestions.getMessage().length() > 0) {
			AppUtils.showMessage(getActivity(), suggestions.getMessage(), Toast.LENGTH_LONG);
		}
		setBackHandler(new BackListener(){
			@Override
			public void doBack() {
				// Back builds a fresh tabs fragment, which opens again on its customers page.
				showFragment(new LoanPlanTabsFragment(),getString(R.string.card_services_loan_plan_rezvan));
			}
		});
		return view;
	}
	
}
