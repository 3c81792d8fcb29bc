/*
 * Shows ChequeBookList items as rows in either a selection layout or a plain detail layout, picked
 * by the layout id passed at construction. In the selection layout each row mirrors the item's
 * chosen flag in a checkbox and has a remove icon. That icon opens a confirmation dialog;
 * confirming deletes the cheque book from the ORMLite table and from the shared list, refreshes
 * the adapter, and then notifies an optional ReloadOthersListener.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.ReloadOthersListener;
import com.ellevio.mobilebankansar.model.ChequeBookList;
import com.ellevio.mobilebankansar.utils.PersianReshape;
import com.ellevio.mobilebankansar.utils.Utils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.List;

public class ChequeStackAdapter extends ArrayAdapter<ChequeBookList> {

	Context mContext;
	int layoutResourceId;
	/**
	 * The same reference given to ArrayAdapter, so deletions here also change the caller's list.
	 */
	List<ChequeBookList> data = null;
	/**
	 * Stays null until setReloadListener is called; the yes handler checks for null, so
	 * registering a listener is optional.
	 */
	private ReloadOthersListener reloadListener = null;


	public ChequeStackAdapter(Context mContext, int layoutResourceId, List<ChequeBookList> data) {
		super(mContext, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.mContext = mContext;
		this.data = data;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;

		if (row == null) {
			// The cast means this adapter only works when mContext is an Activity.
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
		}

		final ChequeBookList item = data.get(position);

		if (layoutResourceId == R.layout.row_cheque_selection) {
			TextView textViewItem = (TextView) row
					.findViewById(R.id.textView1);
			// Every displayed text, including the dialog message, goes through
			// PersianReshape.reshape before it is set.
			textViewItem.setText(PersianReshape.reshape(item.getNumber()));
			textViewItem.setTextColor(mContext.getResources().getColor(android.R.color.black));

			TextView textViewItem2 = (TextView) row
					.findViewById(R.id.textView2);
			textViewItem2.setText(PersianReshape.reshape(item.getDeposite_number()));
			textViewItem2.setTextColor(mContext.getResources().getColor(android.R.color.black));

				CheckBox cb = (CheckBox) row.findViewById(R.id.checkBox);
				// The checkbox is set in both branches because a recycled row would otherwise keep
				// the previous item's checked state.
				if (item.isChoosen()) {
					cb.setChecked(true);
				} else {
					cb.setChecked(false);
				}

				ImageView removeButton = (ImageView) row.findViewById(R.id.removeButton);
				// The listener is replaced on each bind, so a recycled row removes the item it
				// currently shows rather than an earlier one.
				removeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						final Dialog view = new Dialog(mContext, R.style.Theme_Dialog);
						view.setContentView(R.layout.dialog_delete);

						view.setCancelable(true);
						if (!((Activity) mContext).isFinishing())
							view.show();

						view.getWindow().setLayout(Utils.dp2px(mContext), LinearLayout.LayoutParams.WRAP_CONTENT);
						view.getWindow().setGravity(Gravity.CENTER);

						AnsarTextView title = (AnsarTextView) view.findViewById(R.id.delete_title);
						title.setText(mContext.getString(R.string.delete_deposit_title));

						AnsarTextView desc = (AnsarTextView) view.findViewById(R.id.delete_desc);
						desc.setText(PersianReshape.reshape("آیا می خواهید دسته چک\n" + item.getNumber() + "\nحذف گردد؟"));

						AnsarTextView yes = (AnsarTextView) view.findViewById(R.id.yes);
						yes.setTextColor(mContext.getResources().getColor(R.color.color8));
						AnsarTextView no = (AnsarTextView) view.findViewById(R.id.no);


						yes.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {


								// Removes the record from the database, then from the list, then
								// calls notifyDataSetChanged. Only after that does it tell the
								// listener, so any reload it triggers sees the updated data.
								RuntimeExceptionDao<ChequeBookList, Integer> chequeDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getChequeBookListDataDao();
								chequeDao.delete(item);
								data.remove(item);
								notifyDataSetChanged();
								if (reloadListener != null)
									reloadListener.reloadOthers();

								view.dismiss();

							}
						});

						no.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								view.dismiss();
							}
						});
					}
				});

			} else {
				// Every other layout shows the number, issue date and deposit number, with no
				// checkbox or remove icon.
				TextView textViewItem = (TextView) row
						.findViewById(R.id.textView1);
				textViewItem.setText(PersianReshape.reshape(item.getNumber()));
				textViewItem.setTextColor(mContext.getResources().getColor(android.R.color.black));

			TextView textViewItem4 = (TextView) row
					.findViewById(R.id.textView4);
			textViewItem4.setTextColor(mContext.getResources().getColor(android.R.color.black));
			textViewItem4.setText(PersianReshape.reshape(item.getIssue_date()));

			TextView textViewItem2 = (TextView) row
					.findViewById(R.id.textView2);
			textViewItem2.setTextColor(mContext.getResources().getColor(android.R.color.black));
			textViewItem2.setText(PersianReshape.reshape(item.getDeposite_number()));

			}
		return row;
	}

	/**
	 * Can be called at any time; the deletion handler reads the field only when yes is tapped.
	 */
	public void setReloadListener(ReloadOthersListener reloadListener) {
		this.reloadListener = reloadListener;
	}

}
