/*
 * Shows cheque holders in a RecyclerView, each card with a name, a national code, a personality
 * type, a label chosen by that type, and a pervasive id. The RecyclerView overrides delegate to
 * createHolder, which inflates the card, and to bindHolder, which fills it. A card's delete button
 * reports its bound position to the supplied DeleteListener. getHolders and getItems return the
 * very list the adapter reads, so changes made through either one alter what is displayed.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.DeleteListener;
import com.ellevio.mobilebankansar.model.SayyadChequeHolder;
import com.ellevio.mobilebankansar.model.SayyadPersonalityType;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

public class SayyadChequeHolderAdapter extends RecyclerView.Adapter {

    Context context;
    int layoutRes;
    List<SayyadChequeHolder> holders;
    boolean showDeleteButton = false;

    /**
     * showDeleteButton decides whether delete buttons are shown. It is fixed for the adapter's life, so
     * a hidden button never has to be made visible again on a recycled holder.
     */
    public SayyadChequeHolderAdapter(Context context, int layoutRes, List<SayyadChequeHolder> holders, boolean showDeleteButton, DeleteListener deleteListener) {
        this.layoutRes = layoutRes;
        this.context = context;
        this.holders = holders;
        this.showDeleteButton = showDeleteButton;
        this.deleteListener = deleteListener;
        // With stable ids off, the RecyclerView tracks items by position alone.
        setHasStableIds(false);
    }

    /**
     * The card's views are looked up once, when the holder is created, so binding does no view
     * lookups.
     */
    public final class ChequeViewHolder extends RecyclerView.ViewHolder {


        AnsarTextView idView, nameView, typeView, codeView, idLabelView, citizensIdView;
        ImageView deleteButton;

        public ChequeViewHolder(View v) {
            super(v);
            idView = v.findViewById(R.id.id);
            nameView = v.findViewById(R.id.name);
            typeView = v.findViewById(R.id.type);
            codeView = v.findViewById(R.id.code);
            idLabelView = v.findViewById(R.id.idLable);
            citizensIdView = v.findViewById(R.id.citizens_id);
            deleteButton = v.findViewById(R.id.delete);
        }
    }

    private DeleteListener deleteListener;

    @Override
    public int getItemCount() {
        return holders.size();
    }

    public ChequeViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = ((Activity) context).getLayoutInflater().inflate(layoutRes, parent, false);
        return new ChequeViewHolder(view);
    }

    /**
     * The adapter uses the raw ViewHolder type, so each holder is cast back to ChequeViewHolder
     * before binding.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder chequeViewHolder, int position) {
        bindHolder((ChequeViewHolder) chequeViewHolder, position);
    }

    public void bindHolder(final ChequeViewHolder holder, final int position) {
        SayyadChequeHolder ch = holders.get(position);
        holder.nameView.setText(ch.getName());
        holder.codeView.setText(ch.getNationalCode());
        holder.typeView.setText(ch.getPersonalityType().toString());
        // The label is one of two fixed strings: the first for ACTUAL persons and the second for
        // every other personality type.
        holder.idLabelView.setText(ch.getPersonalityType() == SayyadPersonalityType.ACTUAL ? "کد ملی" : "شناسه حقوقی");
        holder.citizensIdView.setText(ch.getPervasiveId());
        if (!showDeleteButton)
            holder.deleteButton.setVisibility(View.GONE);
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position passed to the listener is the one captured when the card was bound.
                deleteListener.onDelete(position);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    public List<SayyadChequeHolder> getHolders() {
        return holders;
    }

    public List<SayyadChequeHolder> getItems() {
        return holders;
    }

}
