/*
 * Shows each IBAN entry as one line of text: its name and fname joined by a space. A holder
 * holding that single text view is created when a row is first inflated, kept in the row's tag and
 * reused when the row is recycled.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.model.IbanInfo;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

public final class IbanAdapter extends ArrayAdapter<IbanInfo> {

    int layoutResource;
    Activity activity;
    List<IbanInfo> ibans = null;
    private ListView listView;

    public IbanAdapter(Activity activity, int layoutResource, List<IbanInfo> ibans, ListView listView) {
        super(activity, layoutResource, ibans);

        this.layoutResource = layoutResource;
        this.activity = activity;
        this.ibans = ibans;
        this.listView = listView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        IbanViewHolder holder = null;
        IbanInfo iban = ibans.get(position);

        // Recycled rows are assumed to carry an IbanViewHolder in their tag, set when this adapter
        // inflated them.
        if (row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(layoutResource, parent, false);
            AnsarTextView nameView = row.findViewById(R.id.name);
            holder = new IbanViewHolder(nameView);
            row.setTag(holder);
        } else {
            holder = (IbanViewHolder) row.getTag();
        }
        // String concatenation turns a null name or fname into the text "null", for example "null
        // Smith".
        holder.nameView.setText(iban.getName() + " " + iban.getFname());
        // The size 14 is set again on each bind, overriding whatever the layout gave the view.
        holder.nameView.setTextSize(14);

        return row;
    }

    private static class IbanViewHolder {
        private AnsarTextView nameView;

        public IbanViewHolder(AnsarTextView nameView) {
            this.nameView = nameView;
        }
    }
}
