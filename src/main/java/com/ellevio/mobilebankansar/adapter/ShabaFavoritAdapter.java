/*
 * Binds ShabaFavorite entries to one of two row layouts, chosen by the resource id given at
 * construction. The favourite row shows the number, the name and a fixed icon, plus a remove
 * button whose confirmation dialog deletes the entry from the ORMLite table and from the shared
 * list, then redraws the list. The spinner row shows only the number and the name. Any other
 * layout id is inflated but left unbound. The remove path casts the context to Activity, so that
 * layout needs an Activity context, while the spinner layout only inflates through the system
 * service.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.model.ShabaFavorite;
import com.ellevio.mobilebankansar.utils.Utils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.List;

public class ShabaFavoritAdapter extends ArrayAdapter<ShabaFavorite> {
	private Context mContext;
	/**
	 * Fixed at construction, this id decides which branch of the switch in getView binds every
	 * row.
	 */
	private int resid;
	private List<ShabaFavorite> shabaFavorites;

	public ShabaFavoritAdapter(Context context, int resourceId,
							   List<ShabaFavorite> shabaFavorites) {
		super(context, resourceId, shabaFavorites);
		this.mContext = context;
		this.resid = resourceId;
		this.shabaFavorites = shabaFavorites;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null) {

			// Inflating through the system service works with any Context, not only an Activity.
			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			view = mInflater.inflate(resid, parent, false);
		}

		final ShabaFavorite shabaFavorite = shabaFavorites
				.get(position);

		// When the id matches neither case, the row is returned exactly as inflated or recycled.
		switch (resid) {
			case R.layout.row_favourite: {
				final AnsarTextView textView = (AnsarTextView) view.findViewById(R.id.textView1);
				// The black color and left gravity are set on every bind, so recycled rows look
				// the same.
				textView.setTextColor(mContext.getResources().getColor(android.R.color.black));
				textView.setGravity(Gravity.LEFT);
				final AnsarTextView textView2 = (AnsarTextView) view.findViewById(R.id.textView3);
				final ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
				final ImageView removeButton = (ImageView) view
						.findViewById(R.id.removeButton);

				textView.setText(shabaFavorite.getNumber());
				textView2.setText(shabaFavorite.getName());
				imageView.setImageResource(R.drawable.shaba);

				removeButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final Dialog dialog = new Dialog(
								mContext, R.style.Theme_Dialog);
						dialog.setContentView(R.layout.dialog_delete);
						dialog.setCancelable(true);
						// Showing on a finishing activity can fail, so the dialog is only shown
						// while the activity is alive.
						if (!((Activity) mContext).isFinishing()) {
							dialog.show();
						}
						dialog.getWindow().setLayout(
								Utils.dp2px(mContext),
								WindowManager.LayoutParams.WRAP_CONTENT);
						dialog.getWindow().setGravity(Gravity.CENTER);

						final AnsarTextView titleTextView = (AnsarTextView) dialog
								.findViewById(R.id.delete_title);
						titleTextView.setText(mContext.getString(R.string.delete_deposit_title));
						final AnsarTextView bodyTextView = (AnsarTextView) dialog
								.findViewById(R.id.delete_desc);
						// The prompt puts the number on its own line between fixed text.
						bodyTextView.setText("آیا می\u200cخواهید شبای\n" + shabaFavorite.getNumber() + "\nحذف گردد؟");

						final AnsarTextView yes = (AnsarTextView) dialog
								.findViewById(R.id.yes);
						yes.setTextColor(mContext.getResources().getColor(
								R.color.color8));
						final AnsarTextView no = (AnsarTextView) dialog
								.findViewById(R.id.no);
						// The entry is deleted from the database, then removed from the list
						// shared with the base adapter. The list is then redrawn and the dialog
						// closed.
						yes.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								RuntimeExceptionDao<ShabaFavorite, Integer> depositFavoritesDao = HamrahBankAnsarApplication
										.getInstance().getDatabaseHelper()
										.getShabaFavoritDataDao();
								depositFavoritesDao.delete(shabaFavorite);
								shabaFavorites.remove(shabaFavorite);
								ShabaFavoritAdapter.this.notifyDataSetChanged();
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

				break;
			}
			// The spinner row binds only text: text1 gets the number and text2 the name.
			case R.layout.row_spinner2: {
				final AnsarTextView number = (AnsarTextView) view.findViewById(R.id.text1);
				number.setText(shabaFavorite.getNumber());
				final AnsarTextView name = (AnsarTextView) view.findViewById(R.id.text2);
				name.setText(shabaFavorite.getName());

				break;
			}
		}
		return view;
	}

}
