/*
 * Shows a confirmation screen for opening a deposit, built from two parcelled beans passed in the
 * fragment arguments. It fills read-only labels with rial values and a computed total. On confirm
 * it calls BankService.openDeposit on a background task. It then returns to the UI thread to show
 * either a success dialog, which finishes the activity, or an error toast. Back navigation
 * rebuilds a DepositSummaryFragment from the second bean, so the arguments must hold both
 * "deposit" and "deposit2" before onCreateView runs.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.OpenDepositBean;
import com.ellevio.mobilebankansar.model.OpenDepositRequestBean;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

public final class OpenDepositDetailFragment extends OpenDepositBaseFragment {
	private RelativeLayout soodLayout;
	private AnsarTextView fullAmount, stampAmount, depositType, depositCurrency, depositMinimum, depositAmount, deposit, depositSood, depositDay;
	private AnsarButton confirmButton;
	/**
	 * Holds the values the user chose; it supplies both the labels and the parameters of the
	 * openDeposit call.
	 */
	private OpenDepositRequestBean request;
	/**
	 * Kept only to rebuild the previous summary screen when the user goes back.
	 */
	private OpenDepositBean depositBean;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_open_deposit_detail, container, false);
		depositType = view.findViewById(R.id.deposit_type);
		depositCurrency = view.findViewById(R.id.deposit_currency);
		depositMinimum = view.findViewById(R.id.deposit_minimum);
		depositAmount = view.findViewById(R.id.deposit_amount);
		deposit = view.findViewById(R.id.deposit);
		depositSood = view.findViewById(R.id.deposit_sood);
		depositDay = view.findViewById(R.id.deposit_day);
		stampAmount = view.findViewById(R.id.stamp_amount);
		fullAmount = view.findViewById(R.id.full_amount);
		confirmButton = view.findViewById(R.id.button);
		soodLayout = view.findViewById(R.id.rel);
		// Every label is recoloured with the theme's black attribute so the text follows the
		// active theme rather than the layout's default colour.
		depositType.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
		depositCurrency.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
		depositMinimum.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
		depositAmount.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
		deposit.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
		depositSood.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
		depositDay.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
		stampAmount.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
		fullAmount.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
		// getArguments() is dereferenced directly, so this fragment must be created with an
		// arguments Bundle containing both keys.
		request = getArguments().getParcelable("deposit");
		depositBean = getArguments().getParcelable("deposit2");
		// The sood row is hidden when the request says not to show it, but its three labels below
		// are still filled.
		if(!request.isShowSood())
			soodLayout.setVisibility(View.GONE);
		confirmButton.setIcon(R.drawable.confirm);
		confirmButton.setText(getString(R.string.open_deposit));
		depositType.setText(request.getTitle());
		depositCurrency.setText(getString(R.string.rial));
		depositMinimum.setText(AppUtils.formatWithThousandsSeparator(request.getMinimum()) + " " + getString(R.string.rial));
		depositAmount.setText(AppUtils.formatWithThousandsSeparator(request.getAmount()) + " " + getString(R.string.rial));
		stampAmount.setText(AppUtils.formatWithThousandsSeparator(request.getStampPrice()) + " " + getString(R.string.rial));
		// Total of minimum, amount and stamp price; stays 0 if any of them fails to parse
		long amount = 0;
		try {
			// Example: minimum "500000", amount "1000000" and stamp "20000" give 1520000. A null
			// or non-numeric string throws, which leaves amount at 0.
			long sum = Long.parseLong(request.getMinimum()) + Long.parseLong(request.getAmount());
			amount = Long.parseLong(request.getStampPrice()) + sum;
		} catch (Exception e) {
			AppUtils.logException(e);
		}
		fullAmount.setText(AppUtils.formatWithThousandsSeparator(String.valueOf(amount)) + " " + getString(R.string.rial));
		deposit.setText(request.getDeposit());
		depositSood.setText(request.getSoodDeposit());
		depositDay.setText(request.getSoodDateTitle() + " " + getString(R.string.each_month));
		// Copied into a final local because the anonymous listener below can only capture
		// effectively final variables.
		final long finalAmount = amount;
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Puts the button into its loading state while keeping its label; each outcome
				// path restores the icon.
				confirmButton.showLoadingKeepText();
				TaskRunner.execute(new BackgroundTask() {
					@Override
					public void run() {
						try {
							// The network call runs inside the BackgroundTask, off the UI thread.
							// The computed total is sent as the amount, so a total that fell back
							// to 0 is sent as "0".
							String response = BankService.getInstance(getActivity()).openDeposit(request.getBranch_code(), request.getType(), String.valueOf(finalAmount),
									request.getDeposit(), request.getCurrency(), request.getSoodDeposit(), request.getSoodDate());
							// Views may only be touched on the UI thread, so the dialog is built
							// inside runOnUiThread.
							TaskRunner.runOnUiThread(getActivity(), new Runnable() {
								@Override
								public void run() {
									confirmButton.showIcon();
									Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);
									AnsarTextView title = dialog.findViewById(R.id.delete_title);
									title.setText(getActivity().getString(R.string.deposit_opened));
									title.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.red6));
									AnsarTextView desc = dialog.findViewById(R.id.delete_desc);
									// The service response string is shown as the new account
									// number under a fixed label.
									desc.setText("شماره حساب" + ":\n" + response + "\n" + getString(R.string.open_deposit_desc2));
									AnsarTextView yes = dialog.findViewById(R.id.yes);
									yes.setText(getActivity().getString(R.string.confirm));
									AnsarTextView no = dialog.findViewById(R.id.no);
									// Only one button is needed for an acknowledgement, so the
									// negative button is hidden.
									no.setVisibility(View.GONE);
									yes.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											AppUtils.dismissDialog(getActivity());
											// Reports RESULT_OK to the calling activity before
											// closing the whole flow.
											getActivity().setResult(Activity.RESULT_OK);
											getActivity().finish();
										}
									});
								}
							});
						} catch (final ServiceException e) {
							// Only ServiceException is caught here; the button is reset and the
							// exception message is shown as a long toast.
							TaskRunner.runOnUiThread(getActivity(), new Runnable() {
								@Override
								public void run() {
									confirmButton.showIcon();
									AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
								}
							});
						}
					}
				});
			}
		});
		// Back rebuilds the summary step from depositBean under the key "deposit" instead of
		// popping the stack.
		setBackHandler(new BackListener() {
			@Override
			public void doBack() {
				Bundle args = new Bundle();
				args.putParcelable("deposit", depositBean);
				DepositSummaryFragment fragment = new DepositSummaryFragment();
				fragment.setArguments(args);
				String title = getString(R.string.open_deposit) + " " + depositBean.getTitle();
				showFragment(fragment, title);
			}
		});
		// Clears any action-bar items that a previous step of this flow added.
		clearActionItems();
		return view;
	}
}
