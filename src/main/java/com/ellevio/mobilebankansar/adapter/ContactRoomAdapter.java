/*
 * Shows contacts in a spinner, labelling each row with the given name and family name joined by a
 * space in the textView1 view of the supplied layout. Only getView is overridden, so dropdown rows
 * come from ArrayAdapter's own getDropDownView.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.ConfirmListener;
import com.ellevio.mobilebankansar.model.room.ContactRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

/**
 * Adapter to populate spinner of contacts
 **/
public final class ContactRoomAdapter extends ArrayAdapter<ContactRoom> {

    Activity activity;
    int layoutRes;
    /**
     * Same list the superclass holds; getView reads it by position.
     */
    List<ContactRoom> items = null;
    private ConfirmListener listener = null;

    public ContactRoomAdapter(Activity context, int resLayout, List<ContactRoom> objects) {
        super(context, resLayout, objects);
        this.layoutRes = resLayout;
        this.activity = context;
        this.items = objects;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //convertView is automatically reusable, use it
        if (convertView == null)
            convertView = activity.getLayoutInflater().inflate(layoutRes, parent, false);

        // The label is rebuilt on each bind because the row view may be recycled.
        final ContactRoom item = items.get(position);

        //set name
        AnsarTextView nameView = (AnsarTextView) convertView.findViewById(R.id.textView1);
        // For example, the name "Zed" with the family name "Roe" shows "Zed Roe".
        nameView.setText(item.getName() + " " + item.getFamily());
        nameView.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.black));
        nameView.applyTypeface();

        return convertView;
    }

}
