package com.ellevio.mobilebankansar.cardservices;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.DepositArrayAdapter;
import com.ellevio.mobilebankansar.adapter.SoodDateAdapter;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.model.OpenDepositBean;
import com.ellevio.mobilebankansar.model.OpenDepositRequestBean;
import com.ellevio.mobilebankansar.model.SoodDateBean;
import com.ellevio.mobilebankansar.model.room.DepositRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * First step of opening a deposit of the type in the "deposit" argument: shows the type's terms
 * and takes the account that pays, an amount on top of the minimum and, for a type with profit,
 * the account and day of month the profit goes to. Continue shows OpenDepositDetailFragment.
 */
public final class DepositSummaryFragment extends OpenDepositBaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_deposit_summary, container, false);
		final OpenDepositBean type = getArguments().getParcelable("deposit");
		AnsarTextView title = view.findViewById(R.id.deposit_type);
		AnsarTextView minimum = view.findViewById(R.id.deposit_minimum);
		AnsarTextView stamp = view.findViewById(R.id.stamp_amount);
		AnsarTextView profit = view.findViewById(R.id.deposit_profit);
		final AnsarSpinnerView depositSpinner = view.findViewById(R.id.deposit_spinner);
		final AnsarSpinnerView soodSpinner = view.findViewById(R.id.sood_spinner);
		final AnsarSpinnerView daySpinner = view.findViewById(R.id.day_spinner);
		final AnsarEditTextView amountEdit = view.findViewById(R.id.amount);
		AnsarButton button = view.findViewById(R.id.button);

		title.setText(type.getTitle());
		minimum.setText(getString(R.string.minimum_amount) + " " + AppUtils.formatWithThousandsSeparator(type.getMinimumAmount()) + " " + getString(R.string.rial));
		stamp.setText(getString(R.string.stamp_price) + " " + AppUtils.formatWithThousandsSeparator(type.getStampPrice()) + " " + getString(R.string.rial));
		profit.setText(getString(R.string.profit) + " " + type.getProfit() + "%");

		List<DepositRoom> deposits = HamrahBankAnsarApplication.getInstance().getDatabase().depositDao().selectChosen();
		depositSpinner.setIcon(R.drawable.deposit_detail_number);
		depositSpinner.setText(getString(R.string.from_deposit));
		depositSpinner.setAdapter(new DepositArrayAdapter(getActivity(), R.layout.row_spinner, deposits, null));
		soodSpinner.setIcon(R.drawable.deposit_detail_number);
		soodSpinner.setText(getString(R.string.destination));
		soodSpinner.setAdapter(new DepositArrayAdapter(getActivity(), R.layout.row_spinner, deposits, null));
		List<SoodDateBean> days = new ArrayList<>();
		for (int i = 1; i <= 30; i++)
			days.add(new SoodDateBean(i + "", i));
		daySpinner.setIcon(R.drawable.deposit_detail_date);
		daySpinner.setText(getString(R.string.select_date));
		daySpinner.setAdapter(new SoodDateAdapter(getActivity(), R.layout.row_spinner, days));
		// A type without profit has nowhere to pay it.
		final boolean showSood = Double.parseDouble(type.getProfit()) > 0;
		view.findViewById(R.id.sood_layout).setVisibility(showSood ? View.VISIBLE : View.GONE);

		amountEdit.setIcon(R.drawable.amount);
		amountEdit.setHint(getString(R.string.amount));
		amountEdit.enableAmountInput();
		amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		amountEdit.setHumanReadable(true);

		button.setIcon(R.drawable.confirm);
		button.setText(getString(R.string.confirm));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DepositRoom source = (DepositRoom) depositSpinner.getSelectedItem();
				if (source == null) {
					AppUtils.showMessageRes(getActivity(), R.string.error_deposit_not_selected, 1);
					return;
				}
				String amount = AppUtils.extractDigits(amountEdit.getText());
				String soodDeposit = "", soodDate = "", soodDateTitle = "";
				if (showSood && soodSpinner.getSelectedItem() != null) {
					soodDeposit = ((DepositRoom) soodSpinner.getSelectedItem()).getNumber();
					soodDate = ((SoodDateBean) daySpinner.getSelectedItem()).getDay() + "";
					soodDateTitle = ((SoodDateBean) daySpinner.getSelectedItem()).getTitle();
				}
				OpenDepositRequestBean request = new OpenDepositRequestBean(source.getOpenningBranch(), type.getCode(), type.getTitle(),
						type.getCurrency(), amount.isEmpty() ? "0" : amount, type.getMinimumAmount(), type.getStampPrice(),
						source.getNumber(), soodDeposit, soodDate, soodDateTitle, showSood);
				Bundle args = new Bundle();
				args.putParcelable("deposit", request);
				args.putParcelable("deposit2", type);
				OpenDepositDetailFragment fragment = new OpenDepositDetailFragment();
				fragment.setArguments(args);
				showFragment(fragment, getString(R.string.open_deposit) + " " + type.getTitle());
			}
		});
		setBackHandler(new BackListener() {
			@Override
			public void doBack() {
				getActivity().finish();
			}
		});
		clearActionItems();
		return view;
	}
}
