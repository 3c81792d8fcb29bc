/*
 * Feeds CardServiceBean items to a list widget, showing each item's title and icon resource in a
 * row inflated from the layout id passed to the constructor. getView inflates a row only when no
 * recycled view is offered. It keeps the title and icon views in a CardServiceViewHolder stored as
 * the row's tag, so later rebinds skip the view lookups.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.model.CardServiceBean;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

public final class CardServiceAdapter extends ArrayAdapter<CardServiceBean> {


    List<CardServiceBean> items = null;
    int layoutId;
    Activity activity = null;

    public CardServiceAdapter(Activity activity, int textViewResourceId, List<CardServiceBean> items) {
        super(activity, textViewResourceId, items);
        this.layoutId = textViewResourceId;
        this.activity = activity;
        this.items = items;
    }




    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        CardServiceBean item = items.get(position);


        CardServiceViewHolder holder = null;


        if (convertView == null) {
            // Passing parent with attachToRoot false lets the row take layout params from the
            // parent without being added to it; the list adds it itself.
            convertView = activity.getLayoutInflater().inflate(layoutId, parent, false);
            AnsarTextView titleView = (AnsarTextView) convertView.findViewById(R.id.nav_drawer_list_row_title);
            ImageView iconView = (ImageView) convertView.findViewById(R.id.nav_drawer_list_row_icon);
            holder = new CardServiceViewHolder(titleView, iconView);
            convertView.setTag(holder);
        } else {
            // A recycled row always carries the holder set when it was first inflated, since the
            // tag is assigned only in the branch above.
            holder = (CardServiceViewHolder) convertView.getTag();
        }




        holder.titleView.setText(item.getTitle());
        holder.iconView.setImageResource(item.getRes_id());

        return convertView;
    }

    private static class CardServiceViewHolder {

        private AnsarTextView titleView;
        private ImageView iconView;


        public CardServiceViewHolder(AnsarTextView titleView, ImageView iconView) {
            this.titleView = titleView;
            this.iconView = iconView;
        }
    }


}
