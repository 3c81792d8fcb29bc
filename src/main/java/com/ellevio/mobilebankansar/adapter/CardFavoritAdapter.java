/*
 * Shows CardFavorite entries as list rows in one of two layouts, picked by the layout id given at
 * construction, and lets the user delete an entry from the favourites layout. getView inflates a
 * row only when no recycled one is passed in, then fills the views that layout has. The delete
 * icon opens a confirmation dialog; its yes button removes the card from the ORMLite table, then
 * from the shared list, then refreshes the adapter.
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.model.CardFavorite;
import com.ellevio.mobilebankansar.utils.Utils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.List;

public class CardFavoritAdapter extends ArrayAdapter<CardFavorite> {

	private Context mContext;
	/**
	 * Inflated for every row and also switched on in getView, so any layout other than the two
	 * handled ones is inflated but left unfilled.
	 */
	private int resid;
	/**
	 * Same list reference handed to ArrayAdapter, so removing a card here also changes the
	 * caller's list.
	 */
	private List<CardFavorite> cardFavorites;

	public CardFavoritAdapter(final Context mContext,
			int resid, List<CardFavorite> cardFavorites) {
		super(mContext, resid, cardFavorites);
		this.mContext = mContext;
		this.resid = resid;
		this.cardFavorites =cardFavorites;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {   
			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = mInflater.inflate(resid, parent, false);

		}
		// Indexes the list directly, so the list must match the count ArrayAdapter reports for
		// this position to be valid.
		final CardFavorite cardFavorite = cardFavorites.get(position);
		switch (resid) {
			case R.layout.row_favourite:
				AnsarTextView number = (AnsarTextView) row.findViewById(R.id.textView1);
				number.setTextColor(mContext.getResources().getColor(android.R.color.black));
				AnsarTextView desc = (AnsarTextView) row.findViewById(R.id.textView3);
				ImageView image = (ImageView) row.findViewById(R.id.imageView);

				ImageView delete = (ImageView) row.findViewById(R.id.removeButton);

				number.setText(cardFavorite.getNumber());
				desc.setText(cardFavorite.getName());
				image.setImageResource(R.drawable.card);



				// A fresh listener is set on every bind, replacing the recycled row's old one, so
				// the icon always deletes the card the row now shows.
				delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						final Dialog view = new Dialog(mContext, R.style.Theme_Dialog);
						view.setContentView(R.layout.dialog_delete);

						view.setCancelable(true);
						// The cast requires mContext to be an Activity; the dialog is not shown
						// while that activity is finishing.
						if (!((Activity) mContext).isFinishing())
							view.show();

						view.getWindow().setLayout(Utils.dp2px(mContext), LinearLayout.LayoutParams.WRAP_CONTENT);
						view.getWindow().setGravity(Gravity.CENTER);

						AnsarTextView title = (AnsarTextView) view.findViewById(R.id.delete_title);
						title.setText(mContext.getString(R.string.delete_deposit_title));

						AnsarTextView desc = (AnsarTextView) view.findViewById(R.id.delete_desc);
						desc.setText("آیا میخواهید کارت \n" + cardFavorite.getNumber() + "\nحذف گردد؟");

						AnsarTextView yes = (AnsarTextView) view.findViewById(R.id.yes);
						yes.setTextColor(mContext.getResources().getColor(R.color.color8));
						AnsarTextView no = (AnsarTextView) view.findViewById(R.id.no);


						yes.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {

								// Deletes the database record first, then removes the same object
								// from the list and calls notifyDataSetChanged so the row
								// disappears without a reload.
								RuntimeExceptionDao<CardFavorite, Integer> depositFavoritesDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getCardFavoritDataDao();
								depositFavoritesDao.delete(cardFavorite);
								cardFavorites.remove(cardFavorite);
								notifyDataSetChanged();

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
				break;
			case R.layout.row_spinner2:
				AnsarTextView number2 = (AnsarTextView) row.findViewById(R.id.text1);
				number2.setText(cardFavorite.getNumber());

				AnsarTextView name2 = (AnsarTextView) row.findViewById(R.id.text2);
				name2.setText(cardFavorite.getName());
				break;
		}

		return row;
	}


}
