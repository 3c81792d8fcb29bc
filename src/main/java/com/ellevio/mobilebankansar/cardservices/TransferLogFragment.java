/*
 * Shows the transfer records from the local Room log in a list, opens a detail dialog for a tapped
 * record, and exports the records to a PDF. Records are loaded in a background task and the
 * adapter is attached on the UI thread; getTransfers reads that adapter back for the export. The
 * export runs from startPdfExport through StoragePermissionHelper to showPdfDialog, and
 * onRequestPermissionsResult forwards the permission answer to the helper. Each description is
 * parsed as a JSON array of TransactionLogBean, and a plain description-and-date layout is used
 * when that parse fails.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.StringListAdapter;
import com.ellevio.mobilebankansar.adapter.TransactionLogDetailAdapter;
import com.ellevio.mobilebankansar.adapter.TransactionLogRoomAdapter;
import com.ellevio.mobilebankansar.callback.RetryListener;
import com.ellevio.mobilebankansar.model.TransactionLogBean;
import com.ellevio.mobilebankansar.model.room.TransactionLogRoom;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class TransferLogFragment extends MainBaseFragment implements RetryListener {

	/**
	 * Replaced by loadTransfers and setTransfers; getTransfers prefers its items over a new query.
	 */
	private TransactionLogRoomAdapter adapter;
	private ListView listView;
	/**
	 * listView must already be bound when the UI callback runs, which onCreateView ensures by
	 * calling this only after finding the list.
	 */
	private void loadTransfers()
	{
		TaskRunner.runInBackground(new BackgroundTask()
		{
			@Override
			public void run()
			{
				List<TransactionLogRoom> logs = HamrahBankAnsarApplication.getInstance().getDatabase().transactionLogDao().selectTransfers();
				adapter = new TransactionLogRoomAdapter(getActivity(), R.layout.row_transactionlog, logs);
				TaskRunner.runOnUiThread(getActivity(), new Runnable()
				{
					@Override
					public void run()
					{
						listView.setAdapter(adapter);
					}
				});
			}
		});

	}

	/**
	 * On confirmation, deletes the rows that selectTransfers returns, reloads the list in the
	 * background and closes the dialog.
	 */
	public void showClearDialog()
	{
		final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);
		AnsarTextView title = dialog.findViewById(R.id.delete_title);
		title.setText(getActivity().getString(R.string.delete_log_title));
		AnsarTextView description = dialog.findViewById(R.id.delete_desc);
		description.setText(getString(R.string.transacation_log_clear_transfer));
		final AnsarTextView yes = dialog.findViewById(R.id.yes);
		yes.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.green2));
		AnsarTextView no = dialog.findViewById(R.id.no);
		yes.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				List<TransactionLogRoom> logs = HamrahBankAnsarApplication.getInstance().getDatabase().transactionLogDao().selectTransfers();
				HamrahBankAnsarApplication.getInstance().getDatabase().transactionLogDao().delete(logs);
				loadTransfers();
				AppUtils.dismissDialog(getActivity());
			}
		});
		no.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				AppUtils.dismissDialog(getActivity());
			}
		});

	}


	public void setTransfers(List<TransactionLogRoom> logs) {
		adapter = new TransactionLogRoomAdapter(getActivity(), R.layout.row_transactionlog,
				logs);
		listView.setAdapter(adapter);
	}

	/**
	 * Falls back to the database when the adapter is missing or empty, so an export before the
	 * first load still finds the stored transfers.
	 */
	public List<TransactionLogRoom> getTransfers() {
		if (adapter != null && adapter.getItems() != null && adapter.getItems().size() != 0)
			return adapter.getItems();
		return HamrahBankAnsarApplication.getInstance().getDatabase().transactionLogDao().selectTransfers();
	}

	/**
	 * On versions before KitKat, the user gets only an error message.
	 */
	public void startPdfExport() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			StoragePermissionHelper.requestStoragePermission(this);
		}
		else
			AppUtils.showMessageRes(getActivity(), R.string.error_android_version, Toast.LENGTH_LONG);
	}


	/**
	 * Builds the export preview with one text entry per transfer; the export button renders that
	 * list into a PDF tagged "transfer" and then closes the dialog.
	 */
	public void showPdfDialog() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			final Dialog pdfDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_pdf, true);
			final AnsarButton export = pdfDialog.findViewById(R.id.share);
			export.setText(getString(R.string.create_pdf));
			export.setIcon(R.drawable.ic_export);
			export.setBackground(R.attr.background_rect9);
			final ListView listView = pdfDialog.findViewById(R.id.transaction_desc);

			export.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					AppUtils.exportListToPdfFile(getActivity(), "transfer", listView);
					AppUtils.dismissDialog(getActivity());
				}
			});

			List<TransactionLogRoom> transfers = getTransfers();
			List<String> logs = new ArrayList<>();

			for (TransactionLogRoom t : transfers) {
				try {
					Gson gson = new Gson();
					// For a description holding two beans, the entry is two lines of the form
					// "type: value", each ending in a newline.
					TransactionLogBean[] tlBeans = gson.fromJson(t.getDescription(), TransactionLogBean[].class);
					String entry = "";
					for (TransactionLogBean bean : tlBeans)
						entry += bean.type.toString() + ": " + bean.value + "\n";
					logs.add(entry);

				} catch (Exception e) {
					// Fallback for a description that is not a bean array; it needs the stored
					// date to hold a newline between the date and the time.
					String entry = "";
					entry += "توضیحات: " + t.getDescription() + "\n";
					String[] date = t.getDate().split("\n");
					entry += "تاریخ: " + date[0] + "\n";
					entry += "ساعت: " + date[1];
					logs.add(entry);

				}
			}
			// With no transfers there is nothing to export, so the dialog already opened is
			// dismissed with a message.
			if (logs.size() == 0) {
				AppUtils.showMessageRes(getActivity(), R.string.error_no_pdf_log, Toast.LENGTH_SHORT);
				AppUtils.dismissDialog(getActivity());
				return;
			}
			StringListAdapter adapter = new StringListAdapter(getActivity(), R.layout.row_transactionlog_pdf, logs);
			listView.setAdapter(adapter);
		}
	}

	public void showPermissionNeeded() {
		AppUtils.showMessageRes(getActivity(), R.string.permission_needed, Toast.LENGTH_LONG);
	}

	public void showPermissionDenied() {
		AppUtils.showPermissionDeniedDialog(getActivity());
	}

	/**
	 * Hides the no-data and progress views, which this screen does not use, and starts the first
	 * load once the list is bound.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_listview, container, false);
		listView = view.findViewById(R.id.listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final TransactionLogRoom item = (TransactionLogRoom) listView.getAdapter().getItem(position);
				// A description that is not a bean array, or that parses to null, throws inside
				// this block, and the catch shows the raw text instead.
				try {
					final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report3, true);
					Gson gson = new Gson();
					TransactionLogBean[] txBeans = gson.fromJson(item.getDescription(), TransactionLogBean[].class);
					dialog.setContentView(R.layout.dialog_report3);
					TextView ok = dialog.findViewById(R.id.ok);
					ok.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.green2));
					ListView listView = dialog.findViewById(R.id.transaction_desc);
					final ArrayList<TransactionLogBean> txBeansList = new ArrayList<>(Arrays.asList(txBeans));
					TransactionLogDetailAdapter adapter = new TransactionLogDetailAdapter(getActivity(), R.layout.row_transactionloglist, txBeansList);
					listView.setAdapter(adapter);
					final AnsarButton share = dialog.findViewById(R.id.share);
					share.setText(getString(R.string.share_text));
					share.setBackground(R.attr.background_rect9);
					share.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The shared text is built from the same bean list that the dialog
							// displays.
							AppUtils.shareText(getActivity(), getString(R.string.report), AppUtils.buildTransactionLogText(txBeansList));
							AppUtils.dismissDialog(getActivity());
						}
					});
					final LinearLayout shareLayout = dialog.findViewById(R.id.shareLayout);
					final ImageView watermark = dialog.findViewById(R.id.watermark);
					final AnsarButton shareScreenshot = dialog.findViewById(R.id.share_screenshot);
					shareScreenshot.setText(getString(R.string.share_screenshot));
					shareScreenshot.setBackground(R.attr.background_rect9);
					shareScreenshot.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// hide the buttons and show the watermark before taking the screenshot
							shareLayout.setVisibility(View.GONE);
							watermark.setVisibility(View.VISIBLE);
							// The screenshot is cached and shared by its Uri before the dialog is
							// dismissed.
							Bitmap bitmap = AppUtils.captureDialogScreenshot(getActivity(), dialog);
							Uri bitmapUri = AppUtils.saveBitmapToCache(getActivity(), bitmap);
							AppUtils.shareImageUri(getActivity(), bitmapUri);
							AppUtils.dismissDialog(getActivity());
						}
					});

				} catch (Exception e) {
					final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report3, true);
					AnsarTextView text = dialog.findViewById(R.id.transaction_desc);
					text.setText(item.getDescription());
					text.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
					final AnsarButton share = dialog.findViewById(R.id.share);
					share.setText(getString(R.string.share));
					share.setIcon(R.drawable.share);
					share.setBackground(R.attr.background_rect9);
					share.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String text = item.getDescription() + "\n" + item.getDate();
							AppUtils.shareText(getActivity(), getString(R.string.report), text);
							AppUtils.dismissDialog(getActivity());
						}
					});

					// The date field holds the date and the time split by a newline; the time goes
					// into the amount row, whose label becomes a time label.
					String date = item.getDate();
					AnsarTextView dateTv = dialog.findViewById(R.id.date_tv);
					dateTv.setText(date.split("\n")[0]);
					dateTv.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
					AnsarTextView amount = dialog.findViewById(R.id.amount);
					amount.setText("ساعت:");
					AnsarTextView amountTv = dialog.findViewById(R.id.amount_tv);
					amountTv.setText(date.split("\n")[1]);
					amountTv.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
				}
			}
		});
		View noData = view.findViewById(R.id.no_data);
		noData.setVisibility(View.GONE);
		View progressBar = view.findViewById(R.id.progressbar);
		progressBar.setVisibility(View.GONE);

		loadTransfers();
		return view;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions,
										   int[] grantResults) {
		// Every result is forwarded; the helper acts only on its own request code.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		StoragePermissionHelper.onPermissionResult(this, requestCode, grantResults);
	}

	@Override
	public void onRetry()
	{
		// Retry reruns the background load.
		loadTransfers();
	}

}
