/*
 * Binds each PushMessage to a row with its text, a date shown through CalendarTool's Iranian date,
 * an HH:mm time, an optional button that opens the message link in a browser, and a remove button.
 * The remove button opens a confirmation dialog. Confirming deletes the message from the ORMLite
 * table, removes it from the adapter's list and redraws the list. The context is cast to Activity
 * for inflation, the finishing check and dialogs, so it has to be an Activity. The message list is
 * shared with the ArrayAdapter base, which lets a removal change the row count at once.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.ReloadListener;
import com.ellevio.mobilebankansar.model.PushMessage;
import com.ellevio.mobilebankansar.utils.CalendarTool;
import com.ellevio.mobilebankansar.utils.Utils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PushAdapter extends ArrayAdapter<PushMessage> {

	Context mContext;
	int layoutResourceId;
	List<PushMessage> data = null;
	private ReloadListener reloadListener;

	public PushAdapter(Context mContext, int layoutResourceId, List<PushMessage> objects, ReloadListener reloadListener) {
		super(mContext, layoutResourceId, objects);
		this.layoutResourceId = layoutResourceId;
		this.mContext = mContext;
		this.data = objects;
		this.reloadListener = reloadListener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = convertView;

		if (view == null) {
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			view = inflater.inflate(layoutResourceId, parent, false);
		}

		final PushMessage pushMessage = data.get(position);
		final AnsarTextView descView = (AnsarTextView) view.findViewById(R.id.textView1);
		descView.setText(pushMessage.getDesc());
		// The current time is the fallback, so a message whose date is missing or not a number
		// (for example "abc") shows the moment it was drawn.
		long date = System.currentTimeMillis();
		try {
			date = Long.parseLong(pushMessage.getDate());
		} catch (Exception e) {
		}
		Calendar calendar = Calendar.getInstance();
		// The stored value is taken as epoch milliseconds and read in the device's default time
		// zone.
		calendar.setTimeInMillis(date);
		CalendarTool calendarTool = new CalendarTool(calendar);
		final AnsarTextView dateView = (AnsarTextView) view.findViewById(R.id.textView3);
		dateView.setText(calendarTool.getIranianDate());
		final AnsarTextView timeView = (AnsarTextView) view.findViewById(R.id.textView4);
		// Locale.US keeps Latin digits and zero-pads both fields, so 9 hours and 5 minutes gives
		// "09:05".
		String time = String.format(Locale.US, "%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE));
		timeView.setText(time);

		AnsarButton open = (AnsarButton) view.findViewById(R.id.push_button_close);
		// Rows without a link get the button set to GONE, so a recycled row never shows a stale
		// link button.
		if (pushMessage.hasLink()) {
			open.setVisibility(View.VISIBLE);
			open.setBackground(R.drawable.background_rect11);
			open.setText(mContext.getString(R.string.open_link));
			open.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String msglink = pushMessage.getUrl();
					if (!msglink.startsWith("http")) {
						msglink = "http://" + msglink;
					}
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(msglink));
					mContext.startActivity(browserIntent);
				}
			});
		} else {
			open.setVisibility(View.GONE);
		}

		final ImageView removeButton = (ImageView) view
				.findViewById(R.id.removeButton);
		// A new dialog is built each time the button is clicked.
		removeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(
						mContext, R.style.Theme_Dialog);
				dialog.setContentView(R.layout.dialog_delete);
				dialog.setCancelable(true);
				// Showing a dialog on a finishing activity can throw a window token error, so it
				// is skipped then. The window is still sized below.
				if (!((Activity) mContext).isFinishing()) {
					dialog.show();
				}

				// The width comes from Utils.dp2px and the height wraps the dialog's content.
				dialog.getWindow().setLayout(
						Utils.dp2px(mContext),
						WindowManager.LayoutParams.WRAP_CONTENT);
				dialog.getWindow().setGravity(Gravity.CENTER);

				final AnsarTextView titleTextView = (AnsarTextView) dialog
						.findViewById(R.id.delete_title);
				titleTextView.setText(mContext.getString(R.string.delete_message_title));
				final AnsarTextView bodyTextView = (AnsarTextView) dialog
						.findViewById(R.id.delete_desc);
				bodyTextView.setText(mContext.getString(R.string.delete_message_body));

				final AnsarTextView yes = (AnsarTextView) dialog
						.findViewById(R.id.yes);
				yes.setTextColor(mContext.getResources().getColor(
						R.color.color8));
				final AnsarTextView no = (AnsarTextView) dialog
						.findViewById(R.id.no);
				// The message is deleted from the database first, then from the in-memory list.
				// notifyDataSetChanged then redraws the rows with the new count, and the dialog
				// closes last.
				yes.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						RuntimeExceptionDao<PushMessage, Integer> pushDao = HamrahBankAnsarApplication
								.getInstance().getDatabaseHelper()
								.getPushMessageDataDao();
						pushDao.delete(pushMessage);
						// Removal goes through the list's equality check. Because the list is
						// shared with the base adapter, the deleted row disappears from the count.
						data.remove(pushMessage);
						PushAdapter.this.notifyDataSetChanged();
						dialog.dismiss();
					}
				});

				no.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		});
		return view;
	}

}
