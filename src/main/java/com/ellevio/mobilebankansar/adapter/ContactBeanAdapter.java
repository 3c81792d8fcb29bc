/*
 * Lists saved contacts under first-letter headers, and each row embeds a LinearListView of that
 * contact's details driven by ContactDetailAdapter. Rows reuse their views through a
 * ContactViewHolder kept in the view tag. The row buttons and the nested detail rows all report to
 * the same MessageDisplayer: delete passes the contact id to showMessage, add passes full name and
 * id to showTitledMessage, and edit passes the id to showError. Header visibility is decided by
 * comparing only with the previous item, so the list must be sorted by first letter for each
 * letter to get one header.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.MessageDisplayer;
import com.ellevio.mobilebankansar.model.ContactBeanRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.linearlistview.LinearListView;

import java.util.List;

/**
 * Adapter to populate ListView Contacts
 **/
public final class ContactBeanAdapter extends BaseAdapter {

    /**
     * Built once from the activity and reused for every row inflation.
     */
    private LayoutInflater inflater;
    /**
     * Read directly by position and never copied, so after changing it the caller must call
     * notifyDataSetChanged.
     */
    private List<ContactBeanRoom> contacts = null;
    private Activity activity;
    private MessageDisplayer listener;

    public ContactBeanAdapter(Activity activity, List<ContactBeanRoom> contacts, MessageDisplayer listener) {

        inflater = LayoutInflater.from(activity);
        this.contacts = contacts;
        this.activity = activity;
        this.listener = listener;

    }

    @Override
    public int getCount() {
        // Row count follows the list size at each call.
        return contacts.size();
    }

    public ContactBeanRoom getContact(int position) {
        return contacts.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getContact(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an item's id changes when it moves in the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is created with the view on first inflation and read back from the tag on
        // reuse, so findViewById runs once per row view.
        final ContactViewHolder holder;
        //convertView is automatically reusable, use it

        if (convertView == null) {

            holder = new ContactViewHolder();
            convertView = inflater.inflate(R.layout.row_contact, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.emailView = (TextView) convertView.findViewById(R.id.email);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.delete);
            holder.addButton = (ImageView) convertView.findViewById(R.id.add);
            holder.editButton = (ImageView) convertView.findViewById(R.id.edit);
            holder.detailsList = (LinearListView) convertView.findViewById(R.id.listview);
            holder.headerLetterView = (TextView) convertView.findViewById(R.id.header);
            holder.headerLayout = (RelativeLayout) convertView.findViewById(R.id.headerView);

            convertView.setTag(holder);

        } else
            holder = (ContactViewHolder) convertView.getTag();

        // Final so the three click listeners below capture this row's contact.
        final ContactBeanRoom contact = contacts.get(position);

        //set static texts
        holder.titleView.setText(contact.name + " " + contact.family);
        holder.emailView.setText(contact.email);

        // The header letter is the first character of the given name; an empty name gives a single
        // space, so all such contacts share one header.
        String letter = contact.name.length() > 0 ? contact.name.charAt(0) + "" : " ";
        holder.headerLetterView.setText(letter);

        holder.headerLetterView.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.white_text));

        // The first row always shows its header. Later rows hide it when the previous contact
        // starts with the same letter, e.g. "Z" after "Z" hides the header, while "Z" after "Y"
        // shows it.
        if (position > 0) {

            String nameBefore = contacts.get(position - 1).name;
            String letterBefore = nameBefore.length() > 0 ? nameBefore.charAt(0) + "" : " ";

            if (letterBefore.equals(letter))
                holder.headerLayout.setVisibility(View.GONE);
            else
                holder.headerLayout.setVisibility(View.VISIBLE);

        } else
            holder.headerLayout.setVisibility(View.VISIBLE);

        // A new detail adapter is built on every bind and receives the contact, so detail rows can
        // report its id and name.
        holder.detailsList.setAdapter(new ContactDetailAdapter(activity, contact.contactDetails, listener, contact));

        // Listeners are replaced on each bind so a recycled row acts on its current contact.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                //on delete clicked
                listener.showMessage(contact.id);
            }
        });

        holder.addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                //on add clicked
                listener.showTitledMessage(contact.name + " " + contact.family, contact.id);

            }

        });

        holder.editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                //on edit clicked
                listener.showError(contact.id);
            }

        });

        return convertView;
    }

    /**
     * Caches row subviews so binding a reused view skips the id lookups.
     */
    class ContactViewHolder {
        TextView titleView;
        TextView emailView;
        TextView headerLetterView;
        RelativeLayout headerLayout;
        ImageView deleteButton;
        ImageView editButton;
        ImageView addButton;
        LinearListView detailsList;
    }

}
