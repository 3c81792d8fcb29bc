/*
 * Lists the auto transfers stored locally for the deposit chosen in a spinner, and lets the user
 * refresh, cancel or inspect them. Calls to BankService run in a background task and hand their
 * results to TaskRunner.runOnUiThread, where the views are then updated. The shared progress bar
 * is shown before each background call and hidden by that call's UI callback. Rows report back
 * through ItemSelectedListener: a cancel reaches onItemSelected, which ends by calling
 * syncAutoTransfers, and a detail request reaches onItemIndexSelected. showAutoTransfers is the
 * only method that sets the list adapter, and it reads from the local database.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.AutoTransferAdapter;
import com.ellevio.mobilebankansar.adapter.DepositArrayAdapter;
import com.ellevio.mobilebankansar.callback.ItemSelectedListener;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.room.AutoTransferRoom;
import com.ellevio.mobilebankansar.model.room.DepositRoom;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.CircularProgress;
import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;

import java.util.Collections;
import java.util.List;

public final class AutoTransferListFragment extends MainBaseFragment implements ItemSelectedListener
{

	/**
	 * Shared by the three background actions and hidden by each one's callback; after a successful
	 * cancel, syncAutoTransfers takes over and hides it.
	 */
	private CircularProgress progressBar;
	private ListView listView;
	private RelativeLayout noDataView;

	private AnsarSpinnerView depositSpinner;

	/**
	 * The deposit is read here, on the calling thread, so the background task never touches the
	 * spinner, and the list redrawn after the fetch is for the deposit selected when the sync
	 * began. On a ServiceException the server message is shown and the list is left as it was.
	 */
	public void syncAutoTransfers()
	{
		final DepositRoom deposit = (DepositRoom) depositSpinner.getSelectedItem();

		progressBar.setVisibility(View.VISIBLE);
		TaskRunner.runInBackground(new BackgroundTask()
		{
			@Override
			public void run()
			{
				// The service instance needs the activity, so nothing is fetched once the fragment
				// is detached.
				if (getActivity() == null) return;
				try
				{
					final BankService bankService = BankService.getInstance(getActivity());
					final int count = bankService.fetchAutoTransfers();
					TaskRunner.runOnUiThread(getActivity(), new Runnable()
					{
						@Override
						public void run()
						{
							showAutoTransfers(deposit);
							progressBar.setVisibility(View.INVISIBLE);
							// For example, a count of 3 shows the updated notice and a count of 0
							// shows the no-transfers notice.
							AppUtils.showMessageRes(getActivity(), count > 0 ? R.string.auto_transfers_updated : R.string.no_auto_transfers, Toast.LENGTH_SHORT);
						}
					});

				} catch (final ServiceException se)
				{
					TaskRunner.runOnUiThread(getActivity(), new Runnable()
					{
						@Override
						public void run()
						{
							progressBar.setVisibility(View.INVISIBLE);
							AppUtils.showMessage(getActivity(), se.getMessage(), Toast.LENGTH_LONG);
						}
					});
				}
			}
		});
	}

	/**
	 * Toggles between the list and the no-data view from the Room rows for the deposit number. Any
	 * exception, including a null deposit when the spinner has no selection, ends in the
	 * runtime-error toast.
	 */
	public void showAutoTransfers(DepositRoom deposit)
	{

		final List<AutoTransferRoom> displayItems;
		try
		{
			displayItems = HamrahBankAnsarApplication.getInstance().getDatabase().autoTransferDao().selectByDepositNumber(deposit.getNumber());
			if (displayItems.size() > 0)
			{
				// The DAO order is reversed in place, so rows returned as A, B, C are shown as C,
				// B, A.
				Collections.reverse(displayItems);
				noDataView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				// The visibility switch has already happened; only building the adapter, which
				// needs a context, is skipped when detached.
				if (getActivity() == null) return;
				AutoTransferAdapter adapter = new AutoTransferAdapter(getActivity(), R.layout.row_auto_transfer_paya, displayItems, this);
				// The row adapter gets this fragment as its listener, which is how row actions
				// reach onItemSelected and onItemIndexSelected.
				listView.setAdapter(new SlideExpandableListAdapter(adapter, R.id.toggle, R.id.expandable, R.id.arrow));

			} else
			{
				noDataView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e)
		{
			AppUtils.showMessageRes(getActivity(), R.string.error_runtime, Toast.LENGTH_LONG);
		}
	}

	/**
	 * Cancels the transfer with this id on the server, then calls syncAutoTransfers instead of
	 * hiding the bar here; on failure it hides the bar and shows the server message.
	 */
	@Override
	public void onItemSelected(final String itemId)
	{
		progressBar.setVisibility(View.VISIBLE);
		TaskRunner.runInBackground(new BackgroundTask()
		{
			@Override
			public void run()
			{
				if (getActivity() == null) return;
				try
				{
					final BankService service = BankService.getInstance(getActivity());
					service.cancelAutoTransfer(itemId);
					TaskRunner.runOnUiThread(getActivity(), new Runnable()
					{
						@Override
						public void run()
						{
							syncAutoTransfers();
						}
					});

				} catch (final ServiceException se)
				{
					TaskRunner.runOnUiThread(getActivity(), new Runnable()
					{
						@Override
						public void run()
						{
							progressBar.setVisibility(View.INVISIBLE);
							AppUtils.showMessage(getActivity(), se.getMessage(), Toast.LENGTH_LONG);
						}
					});
				}
			}
		});
	}

	/**
	 * Fetches one transfer's detail, redraws the list for the current deposit, and opens a report
	 * with the date range, the transaction counts by outcome, the amounts in rials and the
	 * destination deposit.
	 */
	@Override
	public void onItemIndexSelected(final String itemIndex, final int position)
	{
		progressBar.setVisibility(View.VISIBLE);
		TaskRunner.runInBackground(new BackgroundTask()
		{
			@Override
			public void run()
			{
				if (getActivity() == null) return;
				try
				{
					final BankService service = BankService.getInstance(getActivity());
					final AutoTransferRoom autoTransferRoom = service.getAutoTransferDetail(itemIndex);
					TaskRunner.runOnUiThread(getActivity(), new Runnable()
					{
						@Override
						public void run()
						{
							progressBar.setVisibility(View.INVISIBLE);
							DepositRoom deposit = (DepositRoom) depositSpinner.getSelectedItem();
							showAutoTransfers(deposit);

							final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_result, true);
							AnsarTextView title = dialog.findViewById(R.id.title);
							title.setText("گزارش جزئیات");
							final AnsarTextView desc = dialog.findViewById(R.id.transaction_desc);

							// The share button sends this same text, read back from the
							// description view after the dialog is dismissed.
							String text = "";
							text += "از تاریخ: " + autoTransferRoom.getStart_date() + "\n";
							text += "تا تاریخ: " + autoTransferRoom.getEnd_date() + "\n";
							text += "تعداد کل تراکنش\u200cها: " + autoTransferRoom.getTransaction_count() + "\n";
							text += "تعداد موفق: " + autoTransferRoom.getSuccess_count() + "\n";
							text += "تعداد ناموفق: " + autoTransferRoom.getFailed_count() + "\n";
							text += "تعداد معلق: " + autoTransferRoom.getSuspended_count() + "\n";
							text += "تعداد پردازش نشده: " + autoTransferRoom.getUnprocessed_count() + "\n";
							text += "مبلغ هر تراکنش: " + autoTransferRoom.getRequested_amount() + " " + getString(R.string.rial) + "\n";
							text += "مبلغ انتقالی تاکنون: " + autoTransferRoom.getTransfered_amount() + " " + getString(R.string.rial) + "\n";
							text += "به سپرده:\n" + autoTransferRoom.getDest_deposit();
							final AnsarButton share = dialog.findViewById(R.id.share);
							share.setText(getString(R.string.share));
							share.setIcon(R.drawable.share);
							share.setBackground(R.attr.background_rect9);
							desc.setText(text);
							share.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View view)
								{
									AppUtils.dismissDialog(getActivity());
									AppUtils.shareText(getActivity(), getString(R.string.report), desc.getText().toString());
								}
							});

						}
					});

				} catch (final ServiceException se)
				{
					TaskRunner.runOnUiThread(getActivity(), new Runnable()
					{
						@Override
						public void run()
						{
							progressBar.setVisibility(View.INVISIBLE);
							AppUtils.showMessage(getActivity(), se.getMessage(), Toast.LENGTH_LONG);
						}
					});
				}
			}
		});

	}

	/**
	 * Fills the deposit spinner from the deposits marked as chosen in the database; this method
	 * does not draw the list itself, which the spinner listener or a sync does.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_paya_autotransfer_list, container, false);

		listView = view.findViewById(R.id.listview);

		progressBar = view.findViewById(R.id.progressbar);
		progressBar.setVisibility(View.GONE);

		noDataView = view.findViewById(R.id.no_data);
		// Tapping the empty-state view acts as a manual refresh.
		noDataView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				syncAutoTransfers();
			}
		});
		depositSpinner = view.findViewById(R.id.deposit_spinner);
		depositSpinner.setIcon(R.drawable.deposit_detail_number);

		depositSpinner.setText(getString(R.string.deposit));

		List<DepositRoom> chosenDeposits = HamrahBankAnsarApplication.getInstance().getDatabase().depositDao().selectChosen();
		// With no chosen deposit, a dialog offers to open DepositsFragment with position 2 in its
		// arguments; the spinner still gets the empty list.
		if (chosenDeposits.size() == 0 && getActivity() != null)
		{
			TaskRunner.runOnUiThread(getActivity(), new Runnable() {
				@Override
				public void run() {
					final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);
					AnsarTextView title = dialog.findViewById(R.id.delete_title);
					title.setText(getString(R.string.no_deposit_title));
					AnsarTextView description = dialog.findViewById(R.id.delete_desc);
					description.setText(getString(R.string.deposit_select));
					final AnsarTextView yes = dialog.findViewById(R.id.yes);
					yes.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.green2));
					AnsarTextView no = dialog.findViewById(R.id.no);
					yes.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							AppUtils.dismissDialog(getActivity());
							DepositsFragment fragment = new DepositsFragment();
							Bundle args = new Bundle();
							args.putInt("position", 2);
							fragment.setArguments(args);
							showFragment(fragment, getString(R.string.deposits));
						}
					});
					no.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							AppUtils.dismissDialog(getActivity());
						}
					});
				}
			});
		}
		DepositArrayAdapter depositAdapter = new DepositArrayAdapter(getActivity(), R.layout.row_spinner, chosenDeposits, null);

		depositSpinner.setAdapter(depositAdapter);
		// Position 0 is selected only when the adapter has at least one deposit.
		if (depositAdapter.getCount() > 0) depositSpinner.setSelection(0);

		depositSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
			{
				DepositRoom deposit = (DepositRoom) adapterView.getItemAtPosition(i);
				showAutoTransfers(deposit);
			}


			@Override
			public void onNothingSelected(AdapterView<?> adapterView)
			{

			}
		});

		return view;
	}



}
