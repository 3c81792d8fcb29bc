/*
 * Feeds a spinner with contact detail types, labelling each one with its toString. Dropdown rows
 * always receive the label. The closed spinner view is labelled only when the layout is
 * R.layout.row_spinner, and any other layout is returned as inflated. The context must be an
 * Activity because inflation casts it.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.model.room.ContactDetailRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

/**
 * Adapter to populate spinner of Detail types
 **/
public final class ContactDetailTypeAdapter extends ArrayAdapter<ContactDetailRoom.ContactDetailType> {

    Context context;
    int layoutRes;
    /**
     * Same list the superclass holds; both views read it by position.
     */
    List<ContactDetailRoom.ContactDetailType> types = null;

    public ContactDetailTypeAdapter(Context context, int resLayout, List<ContactDetailRoom.ContactDetailType> objects) {

        super(context, resLayout, objects);
        this.layoutRes = resLayout;
        this.context = context;
        this.types = objects;

    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {

        //convertView is automatically reusable, use it
        if (convertView == null)
            convertView = ((Activity) context).getLayoutInflater().inflate(layoutRes, parent, false);

        final ContactDetailRoom.ContactDetailType type = types.get(position);

        AnsarTextView tv = (AnsarTextView) convertView.findViewById(R.id.textView1);
        // Text, theme color and applyTypeface are reapplied on every bind because the row view may
        // be recycled.
        tv.setText(type.toString());
        tv.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.black));
        tv.applyTypeface();

        return convertView;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        //convertView is automatically reusable, use it
        if (convertView == null)
            convertView = ((Activity) context).getLayoutInflater().inflate(layoutRes, parent, false);

        final ContactDetailRoom.ContactDetailType type = types.get(position);

        // The selected-item view is filled only for row_spinner; with any other layout the
        // inflated view is returned untouched.
        if (layoutRes == R.layout.row_spinner) {

            //set name of selected type
            AnsarTextView tv = (AnsarTextView) convertView.findViewById(R.id.textView1);
            tv.setText(type.toString());
            tv.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.black));
            tv.applyTypeface();

        }

        return convertView;
    }
}
