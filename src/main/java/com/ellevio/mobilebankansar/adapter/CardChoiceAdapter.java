/*
 * Binds a list of CardRoom records into two-line rows, one row per card, for a list or spinner.
 * getView reuses the recycled row when one is given, otherwise it inflates the layout passed to
 * the constructor. It then puts getPan() in the first text view and the card type's toString() in
 * the second, using an empty string when the type is null. Both texts take the theme's black
 * attribute colour before applyStyle() runs.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.model.room.CardRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

/**
 * Provides card information.
 */
public final class CardChoiceAdapter extends ArrayAdapter<CardRoom> {

    int layoutResId;
    Context context;
    List<CardRoom> cards;

    public CardChoiceAdapter(Context context, int layoutResId,
                        List<CardRoom> cards) {
        super(context, layoutResId, cards);
        this.layoutResId = layoutResId;
        this.context = context;
        this.cards = cards;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // The context is cast to Activity to reach its inflater, so the adapter must be built
            // with an Activity; any other Context throws ClassCastException here. Passing
            // attachToRoot false lets the parent list attach the row itself.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(this.layoutResId, parent, false);
        }

        // A null list gives back the blank inflated row without reading any record.
        if (cards == null) {
            return row;
        }

        CardRoom cardRoom = cards.get(position);

        AnsarTextView textView1 = (AnsarTextView) row.findViewById(R.id.text1);
        textView1.setText(cardRoom.getPan());
        textView1.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.black));
        textView1.applyStyle();

        AnsarTextView textView2 = (AnsarTextView) row.findViewById(R.id.text2);
        textView2.setText(cardRoom.getType() != null ? cardRoom.getType().toString() : "");
        textView2.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.black));
        textView2.applyStyle();

        return row;
    }
}
