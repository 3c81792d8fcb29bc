/*
 * Shows a pay form for the loan held by the host activity and sends the payment through
 * BankService. onCreateView binds the views, fills the loan fields through populateLoanInfo and
 * wires the pay button. onRefresh fills the source-deposit spinner from the locally stored chosen
 * deposits, and each selection fetches that deposit's balance. Paying runs in order: the form is
 * checked, a confirm dialog shows source, loan and amount, and on submit a background call pays.
 * The result is shown in a shareable report dialog, and an error is shown as a toast. Network work
 * runs off the UI thread, and every view update is posted back through TaskRunner.runOnUiThread.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.activity.LoanDetailTabActivity;
import com.ellevio.mobilebankansar.adapter.DepositArrayAdapter;
import com.ellevio.mobilebankansar.callback.Refreshable;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.TransactionLogBean;
import com.ellevio.mobilebankansar.model.room.DepositRoom;
import com.ellevio.mobilebankansar.model.room.LoanRoom;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

public final class LoanPayFragment extends MainBaseFragment implements Refreshable {

	/**
	 * Set from the host activity in populateLoanInfo; the confirm dialog later reads its loan
	 * number as the payment target.
	 */
	private LoanRoom loan;

	private AnsarTextView loanNumberText;

	private AnsarTextView customerNameText;

	private AnsarTextView fixedGhestText;

	private AnsarTextView currentGhestText;
	
	private AnsarTextView penaltyText;
	
	private AnsarSpinnerView depositSpinner;

	private AnsarEditTextView amountEdit;

	private AnsarButton payButton;

	@Override
	public void onRefresh() {
		// Once an adapter is installed, later refreshes return here, so the deposit list is read
		// and the listener attached only once per view.
		if(depositSpinner.getSpinner().getAdapter() != null)
			return;
		final List<DepositRoom> list = HamrahBankAnsarApplication.getInstance().getDatabase().depositDao().selectChosen();
		// With no chosen deposits and an attached activity, a dialog offers to open the deposits
		// screen; the spinner still gets an empty adapter below.
		if(list.size() == 0 && getActivity() != null){
			TaskRunner.runOnUiThread(getActivity(),new Runnable() {
				@Override
				public void run() {
					final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);
					AnsarTextView textView = (AnsarTextView) dialog.findViewById(R.id.delete_title);
					textView.setText(getString(R.string.no_deposit_title));
					textView = (AnsarTextView) dialog.findViewById(R.id.delete_desc);
					textView.setText(getString(R.string.deposit_select));
					textView = (AnsarTextView) dialog.findViewById(R.id.yes);
					textView.setTextColor(AppUtils.getThemeAttrValue(getContext(),R.attr.green2));
					final AnsarTextView dismissView = (AnsarTextView) dialog.findViewById(R.id.no);
					// The confirm option closes the dialog and opens DepositsFragment with a
					// "position" argument of 2.
					textView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							AppUtils.dismissDialog(getActivity());
							final DepositsFragment fragment = new DepositsFragment();
							Bundle bundle = new Bundle();
							bundle.putInt("position",2);
							fragment.setArguments(bundle);
							showFragment(fragment,getString(R.string.deposits));
						}
					});
					dismissView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AppUtils.dismissDialog(getActivity());
						}
					});
				}
			});
		}
		DepositArrayAdapter adapter = new DepositArrayAdapter(getActivity(), R.layout.row_spinner, list, null);
		depositSpinner.setAdapter(adapter);
		// Selecting the first entry means that when the list is not empty, getSelectedItem is
		// non-null and passes the pay button's deposit check.
		if (adapter.getCount() > 0)
			depositSpinner.setSelection(0);
		// Each selection fetches that deposit's balance in the background. A failed fetch
		// clears the info text.
		depositSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				final DepositRoom deposit = (DepositRoom) parent.getItemAtPosition(position);
				// updateDepositBalance runs off the UI thread; the label is set on the UI thread
				// only after it returns, from the deposit's available balance plus a rial suffix.
				TaskRunner.submit(new BackgroundTask() {
					@Override
					public void run() {
						try {
							BankService.getInstance(getActivity()).updateDepositBalance(deposit);
							TaskRunner.runOnUiThread(getActivity(), new Runnable() {
								@Override
								public void run() {
									final String info = "موجودی قابل برداشت: "+deposit.getAvailableBalance();
									depositSpinner.setInfo(info+" ریال");
								}
							});
						} catch (ServiceException e) {
							TaskRunner.runOnUiThread(getActivity(), new Runnable() {
								@Override
								public void run() {
									depositSpinner.setInfo("");
								}
							});
						}
					}
				});
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}
	
	/**
	 * Requires the host to be a LoanDetailTabActivity, or the cast fails. The customer name comes
	 * from secure preferences and is empty when unset. The amount field is prefilled with the
	 * payable amount followed by the rial suffix.
	 */
	public void populateLoanInfo() {
		loan = ((LoanDetailTabActivity) getActivity()).getLoan();

		final String customerName = HamrahBankAnsarApplication.getInstance().getSecurePreferences().getString("CUSTOMER_NAME", "");

		customerNameText.setText(customerName);
		loanNumberText.setText(loan.getLoanNumber());
		fixedGhestText.setText(loan.getFixedGhest() + " ریال");
		currentGhestText.setText(loan.getCurrentGhest()+ " ریال");
		penaltyText.setText(loan.getPenalty()+ " ریال");
		amountEdit.setText(loan.getPayableAmount()+ " ریال");
		
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_loan_pay, container, false);
		// The layout ids differ from the field names; this mapping decides which loan value
		// appears in which view.
		loanNumberText = (AnsarTextView) view.findViewById(R.id.balanceCache);
		customerNameText = (AnsarTextView) view.findViewById(R.id.accountNo);
		fixedGhestText = (AnsarTextView) view.findViewById(R.id.depositCurrency);
		currentGhestText = (AnsarTextView) view.findViewById(R.id.current_ghest);
		penaltyText = (AnsarTextView) view.findViewById(R.id.penalty);
		depositSpinner = (AnsarSpinnerView) view.findViewById(R.id.deposit_spinner);
		amountEdit = (AnsarEditTextView) view.findViewById(R.id.amount);
		payButton = (AnsarButton) view.findViewById(R.id.button);
		amountEdit.setIcon(R.drawable.amount);
		amountEdit.setHint(getString(R.string.pay_amount));
		amountEdit.enableAmountInput();
		amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		amountEdit.setHumanReadable(true);
		customerNameText.setTextColor(AppUtils.getThemeAttrValue(getContext(),R.attr.black));
		loanNumberText.setTextColor(AppUtils.getThemeAttrValue(getContext(),R.attr.black));
		fixedGhestText.setTextColor(AppUtils.getThemeAttrValue(getContext(),R.attr.black));
		currentGhestText.setTextColor(AppUtils.getThemeAttrValue(getContext(),R.attr.black));
		penaltyText.setTextColor(AppUtils.getThemeAttrValue(getContext(),R.attr.black));
		// Must run after the text views above are bound, because it writes into them.
		populateLoanInfo();
		depositSpinner.setIcon(R.drawable.deposit_detail_number);
		depositSpinner.setText(getString(R.string.from_deposit));
		depositSpinner.applyStyle();

		payButton.setIcon(R.drawable.confirm);

		payButton.setText(getString(R.string.confirm_destination));

		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A button that is already disabled ignores taps.
				if (!payButton.isEnabled())
					return;

				// Checks run in order: an empty amount shows a field error first, and the deposit
				// check runs only when an amount is present.
				if (amountEdit.getText().length() <= 0) {
					amountEdit.setError(getString(R.string.error_empty));
				} else if (depositSpinner.getSelectedItem() == null) {
					AppUtils.showMessage(getActivity(), getString(R.string.deposit_select), Toast.LENGTH_LONG);
				} else {
					// The button keeps its loading state until the dialog's cancel or submit
					// button restores its icon.
					payButton.showLoadingKeepText();
					final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_confirm, false);
					final AnsarTextView fromText = (AnsarTextView) dialog.findViewById(R.id.fromTextView);
					final AnsarTextView toText = (AnsarTextView) dialog.findViewById(R.id.toTextView);
					final AnsarTextView amountText = (AnsarTextView) dialog.findViewById(R.id.amount);
					final DepositRoom deposit = (DepositRoom) depositSpinner.getSelectedItem();
					final LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.saveCardLayout);
					final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.checkBox);

					// The confirm layout's save-card row is hidden and its box cleared for this
					// payment.
					layout.setVisibility(View.GONE);
					checkBox.setChecked(false);

					fromText.setText(deposit.getNumber());

					toText.setText(loan.getLoanNumber());

					// This text is read back as the payment amount on submit, so what the user
					// confirms is what gets sent.
					amountText.setText(amountEdit.getText() + " " + getString(R.string.rial));

					final AnsarButton returnButton = (AnsarButton) dialog.findViewById(R.id.returnButton);

					returnButton.setText(getString(R.string.cancel));
					returnButton.setBackground(R.attr.background_rect11);
					returnButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							AppUtils.dismissDialog(getActivity());
							payButton.showIcon();
						}
					});

					final AnsarButton submitButton = (AnsarButton) dialog.findViewById(R.id.submitButton);

					submitButton.setText(getString(R.string.confirm));
					submitButton.setIcon(R.drawable.confirm);
					submitButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (!submitButton.isEnabled())
								return;

							// Repeat submits are expected to be stopped by the isEnabled check
							// above while the submit button shows its loading state.
							payButton.showIcon();
							submitButton.showLoadingKeepText();

							TaskRunner.execute(new BackgroundTask() {
								@Override
								public void run() {
									try {

										// Arguments come from the confirm dialog's texts: the
										// deposit number, the loan number and the amount with
										// commas removed, so 1,500,000 becomes 1500000.
										final Pair<String, List<TransactionLogBean>> result = BankService.getInstance(getActivity()).payLoan(fromText.getText().toString(), toText.getText().toString(), amountText.getText().toString().replaceAll(",", ""));
										TaskRunner.runOnUiThread(getActivity(), new Runnable() {
											@Override
											public void run() {
												// On success the confirm dialog closes, only the
												// transaction log list in result.second feeds the
												// report dialog, and the amount field is emptied.
												AppUtils.dismissDialog(getActivity());
												Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report3, true);
												AppUtils.setupShareDialog(getActivity(), dialog, (List) result.second);
												amountEdit.setText("");
											}
										});

									} catch (final ServiceException e) {
										TaskRunner.runOnUiThread(getActivity(), new Runnable() {
											@Override
											public void run() {
												// On failure the cancel button is enabled again, the
												// service message is shown and submit leaves its
												// loading state, so the user can retry or cancel.
												returnButton.setEnabled(true);
												AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
												submitButton.showIcon();
											}
										});
									}
								}
							});

						}
					});

				}
			}
		});

		return view;
	}
}
