/*
 * Serves PFM category rows in two layouts. With row_pfm_category it shows a color swatch, the
 * title with its type, and a remove button that passes the category to a PfmCategoryListener. With
 * row_spinner it shows only the title, in both the closed spinner and its dropdown. The listener
 * and an optional dialog are set after construction through setters.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.PfmCategoryListener;
import com.ellevio.mobilebankansar.model.room.PFMCategoryRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

public final class PfmCategoryAdapter extends ArrayAdapter<PFMCategoryRoom> {

    /**
     * This is cast to Activity to reach its layout inflater, so a non-Activity context fails with
     * ClassCastException.
     */
    Context context;
    int layoutId;
    List<PFMCategoryRoom> items = null;
    PfmCategoryListener actions;
    Dialog dialog;

    public PfmCategoryAdapter(Context context, int layoutId, List<PFMCategoryRoom> items) {
        super(context, layoutId, items);
        this.layoutId = layoutId;
        this.context = context;
        this.items = items;
    }

    /**
     * The dialog is only checked for null, to decide whether a remove tap should also close the
     * dialog through AppUtils.dismissDialog.
     */
    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public void setActions(PfmCategoryListener actions) {
        this.actions = actions;
    }

    /**
     * Dropdown rows are filled only for row_spinner, and any other layout comes back inflated but
     * blank.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = ((Activity) context).getLayoutInflater().inflate(layoutId, parent, false);

        final PFMCategoryRoom item = items.get(position);

        if (layoutId == R.layout.row_spinner) {

            AnsarTextView tv = (AnsarTextView) convertView.findViewById(R.id.textView1);
            tv.setText(item.getTitle());
            tv.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.black));
            tv.applyStyle();

        }
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = ((Activity) context).getLayoutInflater().inflate(layoutId, parent, false);

        final PFMCategoryRoom item = items.get(position);

        if (layoutId == R.layout.row_pfm_category) {
            ImageView ivColor = (ImageView) convertView.findViewById(R.id.category_color);
            // Color.parseColor throws IllegalArgumentException when the stored color string is not
            // a form it accepts, such as "#RRGGBB".
            ivColor.setImageDrawable(new ColorDrawable(Color.parseColor(item.getColor())));

            TextView tvCategory = (TextView) convertView.findViewById(R.id.category);
            tvCategory.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.black));
            tvCategory.setText(item.getTitle()+" ("+item.getType().toString()+")");

            ImageView removeButton = (ImageView) convertView.findViewById(R.id.removeButton);
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setActions must be called before a remove button is tapped, because this
                    // call has no null check.
                    actions.onCategorySelected(item);
                    if (dialog != null) {
                        AppUtils.dismissDialog(context);
                    }
                }
            });

        } else if (layoutId == R.layout.row_spinner) {

            AnsarTextView tv = (AnsarTextView) convertView.findViewById(R.id.textView1);
            tv.setText(item.getTitle());
            tv.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.black));
            tv.applyStyle();

        }


        return convertView;

    }

}
