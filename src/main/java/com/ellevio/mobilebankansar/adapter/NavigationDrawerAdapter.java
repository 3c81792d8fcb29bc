/*
 * Backs the navigation drawer list. Each NavigationDrawerBean becomes a row_nav_drawer row with a
 * title, an icon and a background. A selected item gets the gray row background, a red title and a
 * gray icon tint. Every other item gets the gray6 background, a gray title and a red icon tint.
 * Recycled rows keep their view holder in the view tag.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.model.NavigationDrawerBean;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.ArrayList;

public final class NavigationDrawerAdapter extends BaseAdapter
{
    private Activity activity;

    /**
     * Holds the holder of whichever row was bound last. getView overwrites it before any use, so
     * no value carries over between calls.
     */
    private NavigationViewHolder viewHolder;

    private ArrayList<NavigationDrawerBean> items;

    public NavigationDrawerAdapter(Activity activity, ArrayList<NavigationDrawerBean> items) 
    {
        this.activity = activity;
        this.items = items;
    }

    /**
     * Returns the live list rather than a copy, so changes made through it show after the next
     * notify.
     */
    public ArrayList<NavigationDrawerBean> getItems() {
        return items;
    }

    @Override
    public int getCount() 
    {
        return items.size();
    }

    @Override
    public Object getItem(int position) 
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) 
    {
        // The id is the position itself, so it changes when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {

        // A new row is inflated and its holder is stored as the tag. A recycled row reads its
        // holder back from the tag, so findViewById runs only once per row.
        if(null == convertView)
        {
            convertView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_nav_drawer, parent, false);

            viewHolder = new NavigationViewHolder();
            viewHolder.titleView = (AnsarTextView)convertView.findViewById(R.id.nav_drawer_list_row_title);
            viewHolder.iconView = (ImageView)convertView.findViewById(R.id.nav_drawer_list_row_icon);
            viewHolder.contentLayout = (RelativeLayout)convertView.findViewById(R.id.nav_drawer_list_row_content);

            convertView.setTag(viewHolder);

        }else{

            viewHolder = (NavigationViewHolder)convertView.getTag();

        }

        NavigationDrawerBean bean = items.get(position);

        viewHolder.titleView.setText(bean.getTitle());
        // The icon is wrapped so that DrawableCompat.setTint applies on all supported API levels,
        // and it is fetched again by resource id on every bind.
        Drawable iconDrawable = DrawableCompat.wrap(activity.getResources().getDrawable(bean.getIcon()));

        // Both branches set the background, title color and tint. A recycled row therefore never
        // keeps the colors of the item it showed before.
        if(bean.isSelected()) {

            viewHolder.contentLayout.setBackgroundColor(AppUtils.getThemeAttrValue(activity,R.attr.gray_background_row));
            viewHolder.titleView.setTextColor(AppUtils.getThemeAttrValue(activity,R.attr.red_text));
            DrawableCompat.setTint(iconDrawable,AppUtils.getThemeAttrValue(activity,R.attr.gray_text));
        }
        else{

            viewHolder.contentLayout.setBackgroundColor(AppUtils.getThemeAttrValue(activity,R.attr.gray6));
            viewHolder.titleView.setTextColor(AppUtils.getThemeAttrValue(activity,R.attr.gray_text));
            DrawableCompat.setTint(iconDrawable, AppUtils.getThemeAttrValue(activity, R.attr.red_text));

        }


        viewHolder.iconView.setImageDrawable(iconDrawable);

        return convertView;

    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    private static class NavigationViewHolder 
    {
        private AnsarTextView titleView;
        private ImageView iconView;
        private RelativeLayout contentLayout;
    }

}
