/*
 * Binds help entries to rows showing a title, a description, an icon and a large screenshot. A
 * view holder is built when a row is first inflated, stored in the row's tag and read back when
 * the row is recycled. The screenshot is fetched with Picasso, resized to sizes derived from 270
 * by 480 dp; any exception there is logged and the row is still returned.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.model.Help;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.squareup.picasso.Picasso;

import java.util.List;

public final class HelpAdapter extends ArrayAdapter<Help> {

    int layoutResource;
    Activity activity;
    /**
     * The same list passed to super; getView reads items from it by position.
     */
    List<Help> helps = null;
    /**
     * Stored only so that callers can get it back through getListView.
     */
    private ListView listView;

    public HelpAdapter(Activity activity, int layoutResource, List<Help> helps, ListView listView) {
        super(activity, layoutResource, helps);

        this.layoutResource = layoutResource;
        this.activity = activity;
        this.helps = helps;
        this.listView = listView;
    }

    public ListView getListView() {
        return listView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        HelpViewHolder holder = null;
        Help help = helps.get(position);

        // Only freshly inflated rows build a holder; recycled ones must come from this adapter so
        // that their tag is a HelpViewHolder.
        if (row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(layoutResource, parent, false);
            AnsarTextView titleView = row.findViewById(R.id.title);
            AnsarTextView descView = row.findViewById(R.id.desc);
            ImageView imageView = row.findViewById(R.id.image);
            ImageView bigimageView = row.findViewById(R.id.imagebig);
            holder = new HelpViewHolder(titleView, descView, imageView, bigimageView);
            row.setTag(holder);

        } else {
            holder = (HelpViewHolder) row.getTag();
        }
        holder.descView.setText(help.getDesc());
        holder.titleView.setText(help.getTitle());
        // getIcon is used as a drawable resource id.
        holder.imageView.setImageResource(help.getIcon());
        try {
            // The target size is computed from 270 by 480 dp by AppUtils.dpToPx, so the pixel size
            // follows the screen density.
            int dp1 = AppUtils.dpToPx(activity, 270.0F);
            int dp2 = AppUtils.dpToPx(activity, 480.0F);
            Picasso.get().load(help.getScreenshot()).resize(dp1, dp2).into(holder.bigImageView);
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        return row;
    }

    /**
     * Holds the row's four views so that recycled rows skip findViewById.
     */
    private static class HelpViewHolder {
        private AnsarTextView titleView;
        private AnsarTextView descView;
        private ImageView imageView;
        private ImageView bigImageView;

        public HelpViewHolder(AnsarTextView titleView, AnsarTextView descView,
                              ImageView imageView, ImageView bigImageView) {
            this.titleView = titleView;
            this.descView = descView;
            this.imageView = imageView;
            this.bigImageView = bigImageView;
        }
    }

}
