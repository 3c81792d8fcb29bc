/*
 * Renders the detail entries of one contact inside that contact's row, each with a title, value,
 * description and an icon chosen by detail type. Rows reuse views through a DetailViewHolder kept
 * in the view tag. Tapping the value copies the shown text to the clipboard and confirms with a
 * message. Delete calls showTitledError with the contact and detail ids, and edit calls
 * showDetailedMessage with the contact's full name and both ids, on the MessageDisplayer shared
 * with the parent list.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.MessageDisplayer;
import com.ellevio.mobilebankansar.model.ContactBeanRoom;
import com.ellevio.mobilebankansar.model.ContactDetailBeanRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;

import java.util.List;

/**
 * ListView Adapter for Contact Details
 **/
public final class ContactDetailAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<ContactDetailBeanRoom> details = null;
    private MessageDisplayer listener;
    private Activity activity;
    /**
     * The owning contact; its id and name are sent with each detail's id so the handler knows
     * which contact a detail belongs to.
     */
    private ContactBeanRoom contact;

    public ContactDetailAdapter(Activity activity, List<ContactDetailBeanRoom> details, MessageDisplayer listener, ContactBeanRoom contact) {

        inflater = LayoutInflater.from(activity);
        this.details = details;
        this.activity = activity;
        this.listener = listener;
        this.contact = contact;

    }

    @Override
    public int getCount() {
        // Row count follows the detail list size at each call.
        return details.size();
    }

    public ContactDetailBeanRoom getDetail(int position) {
        return details.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getDetail(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Final so the value click listener can read the text currently shown in holder.valueView.
        final DetailViewHolder holder;
        //convertView is automatically reusable, use it

        if (convertView == null) {

            holder = new DetailViewHolder();
            convertView = inflater.inflate(R.layout.row_contact_detail, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.valueView = (TextView) convertView.findViewById(R.id.value);
            holder.descriptionView = (TextView) convertView.findViewById(R.id.desc);
            holder.descTvView = (TextView) convertView.findViewById(R.id.desc_tv);
            holder.iconView = (ImageView) convertView.findViewById(R.id.imageView);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.delete);
            holder.editButton = (ImageView) convertView.findViewById(R.id.edit);

            convertView.setTag(holder);

        } else
            holder = (DetailViewHolder) convertView.getTag();

        // Final so the delete and edit listeners capture this detail's id.
        final ContactDetailBeanRoom bean = details.get(position);

        //set static text
        holder.titleView.setText(bean.title);

        // The raw value is set first; the CARD case below overwrites it with the grouped form.
        holder.valueView.setText(bean.value);
        holder.descriptionView.setText(bean.description);
        // Only the description label's color is themed, and it is set again on every bind.
        holder.descTvView.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.gray_text));

        // Each of the five handled types sets its own icon; only CARD also rewrites the value
        // text.
        switch (bean.type) {
            case DEPOSIT:
                holder.iconView.setImageResource(R.drawable.deposit);
                break;
            case LOAN:
                holder.iconView.setImageResource(R.drawable.loan);
                break;
            case IBAN:
                holder.iconView.setImageResource(R.drawable.shaba);
                break;
            case CARD:
                // Spaces are removed before AppUtils.groupIntoFives, so a value stored with or
                // without spaces is regrouped from the same characters.
                holder.valueView.setText(AppUtils.groupIntoFives(bean.value.replaceAll(" ", "")));
                holder.iconView.setImageResource(R.drawable.card);
                break;
            case MOBILE:
                holder.iconView.setImageResource(R.drawable.phone);
                break;
        }

        holder.valueView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                //set to clipboard
                AppUtils.copyToClipboard(holder.valueView.getText().toString());
                AppUtils.showMessageRes(activity, R.string.copied, 0);

            }

        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Both ids are passed so the handler can find this detail under its contact.
                listener.showTitledError(contact.id, bean.id);

            }

        });

        holder.editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                listener.showDetailedMessage(contact.name + " " + contact.family, contact.id, bean.id);

            }

        });

        return convertView;
    }

    /**
     * Caches detail row subviews so binding a reused view skips the id lookups.
     */
    class DetailViewHolder {
        TextView titleView;
        TextView valueView;
        ImageView iconView;
        TextView descriptionView;
        TextView descTvView;
        ImageView deleteButton;
        ImageView editButton;
    }

}
