/*
 * Binds each OtherApp in a list to a row showing its name, its description, an image decoded from
 * Base64 text, and a button that opens the app when it is installed or starts an install when it
 * is not. getView reuses the recycled row when one is given and otherwise inflates the layout.
 * Each bind then overwrites the text, the button's look and listener, and the image, so a reused
 * row keeps nothing from its previous item.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.model.OtherApp;
import com.ellevio.mobilebankansar.utils.Utils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

public class OtherAppsAdapter extends ArrayAdapter<OtherApp> {

	/**
	 * Typed as Activity because getView calls getLayoutInflater on it.
	 */
	Activity mContext;
	int layoutResourceId;
	/**
	 * The same list is handed to the ArrayAdapter base, so the row count and this lookup read one
	 * list.
	 */
	List<OtherApp> data = null;

	public OtherAppsAdapter(Activity mContext, int layoutResourceId, List<OtherApp> objects) {
		super(mContext, layoutResourceId, objects);
		this.layoutResourceId = layoutResourceId;
		this.mContext = mContext;
		this.data = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;

		// A null convertView means the list has no row to recycle, so a new one is inflated
		// without attaching it to the parent.
		if (view == null) {
			LayoutInflater inflater = mContext.getLayoutInflater();
			view = inflater.inflate(layoutResourceId, parent, false);
		}

		OtherApp otherApp = data.get(position);
		final AnsarTextView name = (AnsarTextView) view.findViewById(R.id.other_app_name);
		// The color is set on every bind, not once at inflation.
		name.setTextColor(mContext.getResources().getColor(R.color.color8));
		final AnsarTextView desc = (AnsarTextView) view.findViewById(R.id.other_app_desc);
		final AnsarButton install = (AnsarButton) view.findViewById(R.id.other_app_install);
		final ImageView imageView = (ImageView) view.findViewById(R.id.other_app_img);

		name.setText(otherApp.getName());
		desc.setText(otherApp.getDesc());

		final String packagename = otherApp.getPackagename();
		// A non-null result from Utils.hasApp picks the open branch; null picks the install
		// branch.
		if (Utils.hasApp(mContext, packagename) != null) {
			install.setText(mContext.getString(R.string.open_app));
			install.setIcon(R.drawable.open_app);
			install.setBackground(R.drawable.background_rect9);
			// The listener captures the final packagename and is replaced on each bind, so a
			// recycled row acts on its current item.
			install.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Utils.openApp(mContext, packagename);
				}
			});
		} else {
			install.setText(mContext.getString(R.string.install_app));
			install.setIcon(R.drawable.install_app);
			install.setBackground(R.drawable.background_rect1);
			install.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Utils.installApp(mContext, packagename);
				}
			});
		}

		// The image arrives as URL-safe Base64, with '-' and '_' in place of '+' and '/'.
		// Malformed text throws, and undecodable bytes give a null bitmap. Either way the row
		// still shows, with the ImageView left empty.
		imageView.setImageDrawable(null);
		try {
			byte[] decodedString = Base64.decode(otherApp.getImg(), Base64.URL_SAFE);
			Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

			if (decodedByte != null) {
				imageView.setImageBitmap(decodedByte);
			}
		} catch (Exception e) {
			// The failure is only logged.
			e.printStackTrace();
		}

		return view;
	}

}
