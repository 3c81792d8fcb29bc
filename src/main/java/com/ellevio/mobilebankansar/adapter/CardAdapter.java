/*
 * Adapts stored CardRoom cards for spinners and lists, and the layout id given by the caller
 * decides which fields are bound. The spinner layout shows only the card number. The selection
 * layout adds a checkbox and a remove button whose confirmation deletes the card from the database
 * and from the list. Any other layout shows a bank logo found from the card number and a bank and
 * type label. Blocked cards get a red background in every layout but the spinner one.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.ConfirmListener;
import com.ellevio.mobilebankansar.model.room.CardRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

public final class CardAdapter extends ArrayAdapter<CardRoom> {

    /**
     * Used both to inflate rows and to choose the binding branch in getView.
     */
    int layoutId;
    List<CardRoom> cards = null;
    /**
     * Notified after a card is deleted, and only when not null.
     */
    private ConfirmListener listener = null;
    Activity activity;

    public CardAdapter(Activity activity, int layoutId, List<CardRoom> cards) {
        super(activity, layoutId, cards);
        this.layoutId = layoutId;
        this.activity = activity;
        this.cards = cards;
    }

    /**
     * Dropdown rows inflate the same layout and show only the card number, with applyStyle called
     * after the text is set.
     */
    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        if (null == view)
            view = activity.getLayoutInflater().inflate(layoutId, parent, false);

        CardRoom card = cards.get(position);
        AnsarTextView text1 = (AnsarTextView) view.findViewById(R.id.textView1);
        text1.setText(card.getPan());
        text1.applyStyle();
        return view;
    }

    public View getView(int position, View view, ViewGroup parent) {

        if (null == view)
            view = activity.getLayoutInflater().inflate(layoutId, parent, false);

        CardRoom card = cards.get(position);
        // The spinner layout returns early, so it skips the blocked-status background and the
        // other bindings.
        if (layoutId == R.layout.row_spinner) {
            AnsarTextView text1 = (AnsarTextView) view.findViewById(R.id.textView1);
            text1.setText(card.getPan());
            text1.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.black));
            text1.applyStyle();
            return view;
        }

        // A recycled row may still carry the red background of a blocked card, so resource 0
        // clears it for any other status.
        if (card.getStatus().equals("blocked"))
            view.setBackgroundColor(AppUtils.getThemeAttrValue(getContext(), R.attr.red6));
        else
            view.setBackgroundResource(0);

        if (layoutId == R.layout.row_card_selection) {
            AnsarTextView text1 = (AnsarTextView) view.findViewById(R.id.textView1);
            text1.setText(card.getPan());
            text1.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.black));
            CheckBox check = (CheckBox) view.findViewById(R.id.checkBox);
            // The checkbox shows isChoosen. No change listener is set here, so toggling it does
            // not update the card.
            check.setChecked(card.isChoosen());
            ((ImageView) view.findViewById(R.id.removeButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The confirmation message embeds this card's number between fixed text.
                    Dialog dialog = AppUtils.createDialog(activity, R.layout.dialog_general, true);
                    ((AnsarTextView)dialog.findViewById(R.id.delete_title))
                            .setText(activity.getString(R.string.delete_card_title));
                    ((AnsarTextView)dialog.findViewById(R.id.delete_desc))
                            .setText("آیا میخواهید کارت \n"+card.getPan() + "\nحذف گردد؟");

                    AnsarTextView yesText = (AnsarTextView) dialog.findViewById(R.id.yes);
                    yesText.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.green2));
                    AnsarTextView noText = (AnsarTextView) dialog.findViewById(R.id.no);

                    yesText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The card is deleted from the database, then removed from the list.
                            // That list is also the superclass's, so notifyDataSetChanged redraws
                            // without it. The listener is told, and the dialog is closed last. The
                            // DAO delete runs on the thread handling the click.
                            HamrahBankAnsarApplication.getInstance().getDatabase().cardDao().delete(card);
                            cards.remove(card);
                            notifyDataSetChanged();
                            if(listener != null)
                                listener.onConfirm();
                            AppUtils.dismissDialog(activity);
                        }
                    });

                    noText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.dismissDialog(activity);
                        }
                    });
                }
            });
        } else {
            AnsarTextView text1 = (AnsarTextView) view.findViewById(R.id.textView1);
            ImageView image = (ImageView) view.findViewById(R.id.imageView);


            // Spaces are stripped from the displayed card number before the bank lookup. The bank
            // name found from the digits then picks the logo resource.
            String bankName = AppUtils.getBankNameFromCard(card.getPan().replace(" ", ""));
            int resId = AppUtils.getBankLogo(bankName);
            image.setImageResource(resId);
            image.setBackgroundResource(0);
            image.setPadding(0, 0, 0, 0);

            text1.setText(card.getPan());
            text1.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.black));
            AnsarTextView text2 = (AnsarTextView) view.findViewById(R.id.textView3);
            String label = card.getBank();
            // The label is the bank name alone, or bank + " - " + type when a type is present.
            if (card.getType() != null) label = label + " - " + card.getType().toString();
            text2.setText(label);
        }
        return view;
    }
}
