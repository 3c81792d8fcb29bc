/*
 * Lists stored cards from the local database, each row showing the card's pan, a checkbox for its
 * chosen flag and a remove button. Tapping a row flips the flag, saves the card through the card
 * DAO and notifies the ConfirmListener. Tapping remove opens a confirmation dialog. Its yes button
 * deletes the card from the database and from the list, refreshes the adapter and notifies the
 * listener again. The list passed in is the one that gets changed, so the caller sees removals.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.ConfirmListener;
import com.ellevio.mobilebankansar.model.room.CardRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

public class CheckableCardAdapter extends RecyclerView.Adapter {

    Context context = null;
    int layoutId;

    List<CardRoom> cards = null;


    private ConfirmListener listener;

    /**
     * Stable ids are turned on here, before any observer can be registered, as RecyclerView
     * requires. The context must be an Activity, since row inflation casts it.
     */
    public CheckableCardAdapter(Context context, int textViewResourceId, List<CardRoom> cards, ConfirmListener listener) {

        this.layoutId = textViewResourceId;
        this.context = context;
        this.cards = cards;
        this.listener = listener;
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @Override
    public long getItemId(int position) {
        // Each id is the card's database id, which keeps rows matched to cards across
        // notifyDataSetChanged.
        return cards.get(position).getId();
    }

    public CheckableCardViewHolder createCheckableCardViewHolder(ViewGroup parent, int viewType) {
        Activity activity = (Activity) context;
        View itemView = activity.getLayoutInflater().inflate(layoutId, parent, false);
        return new CheckableCardViewHolder(itemView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCheckableCardViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
       bindCard((CheckableCardViewHolder) viewHolder, position);
    }

    public void bindCard(CheckableCardViewHolder viewHolder, int position) {
        final CardRoom card = cards.get(position);
        viewHolder.titleView.setText(card.getPan());
        viewHolder.titleView.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.black));
        viewHolder.titleView.applyStyle();
        // The checkbox is set from the stored flag on every bind, so a recycled row does not keep
        // the previous card's check state.
        viewHolder.checkBox.setChecked(card.isChoosen() ? true : false);
        // A final copy lets the click handler reach this holder. Both handlers are replaced on
        // each bind, so they always act on the card currently shown.
        final CheckableCardViewHolder holder = viewHolder;
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is written to the bean first, then shown on the checkbox and
                // saved. That way the list, the view and the database hold the same value when the
                // listener runs.
                boolean isChoosen = !card.isChoosen();
                card.setChoosen(isChoosen);
                holder.checkBox.setChecked(isChoosen);
                HamrahBankAnsarApplication.getInstance().getDatabase().cardDao().update(card);
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });

        viewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Dialog dialog = AppUtils.createDialog(context, R.layout.dialog_general, true);
                ((AnsarTextView) dialog.findViewById(R.id.delete_title)).setText(context.getString(R.string.delete_card_title));
                ((AnsarTextView) dialog.findViewById(R.id.delete_desc)).setText("آیا میخواهید کارت \n" + card.getPan() + "\nحذف گردد؟");
                AnsarTextView ok = (AnsarTextView) dialog.findViewById(R.id.yes);
                ok.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.green2));
                AnsarTextView cancel = (AnsarTextView) dialog.findViewById(R.id.no);

                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v1) {
                        // The card is deleted from the database before it leaves the in-memory
                        // list, and notifyDataSetChanged then rebinds every visible row against
                        // the shorter list.
                        HamrahBankAnsarApplication.getInstance().getDatabase().cardDao().delete(card);

                        cards.remove(card);

                        notifyDataSetChanged();
                        if (listener != null) {
                            listener.onConfirm();
                        }
                        AppUtils.dismissDialog(context);
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v1) {
                        AppUtils.dismissDialog(context);
                    }
                });
            }
        });

    }

    public final class CheckableCardViewHolder extends RecyclerView.ViewHolder {

        final CheckBox checkBox;
        final RelativeLayout rootView;
        final ImageView removeButton;
        AnsarTextView titleView;

        public CheckableCardViewHolder(View v) {
            super(v);
            titleView = (AnsarTextView) v.findViewById(R.id.textView1);
            checkBox = (CheckBox) v.findViewById(R.id.checkBox);
            removeButton = (ImageView) v.findViewById(R.id.removeButton);
            rootView = (RelativeLayout) v.findViewById(R.id.rootView);
        }
    }


}
