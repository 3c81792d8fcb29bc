/*
 * Lists saved favorites (barcode or gas-bill numbers) in a RecyclerView. Each row shows a title
 * chosen by the item's type, the number, a description, an inquiry button and a delete icon. Both
 * buttons pass the row's FavoriteRoom to the FavoriteClickListener. For an inquiry, the adapter
 * sets the shared clickEnabled flag, so one pending inquiry blocks the inquiry buttons on every
 * row. The flag is cleared only when the listener calls the ActionCallback it was handed. Row ids
 * come from FavoriteRoom ids because stable ids are turned on.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.ActionCallback;
import com.ellevio.mobilebankansar.callback.FavoriteClickListener;
import com.ellevio.mobilebankansar.model.room.FavoriteRoom;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

public class InquiryFavoriteAdapter extends RecyclerView.Adapter<InquiryFavoriteAdapter.FavoriteViewHolder>{

    Context context;
    int layoutId ;
    List<FavoriteRoom> favoriteRooms = null;
    private FavoriteClickListener listener;

    // blocks a new inquiry while one is still running
    private boolean clickEnabled = true;

    /**
     * The context must be an Activity, because onCreateViewHolder casts it to get a layout
     * inflater. Turning on stable ids requires every FavoriteRoom id in the list to be unique and
     * unchanging.
     */
    public InquiryFavoriteAdapter(Context context, int layoutId, List<FavoriteRoom> items, FavoriteClickListener listener) {
        this.layoutId=layoutId;
        this.context=context;
        this.favoriteRooms =items;
        setHasStableIds(true);
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return favoriteRooms.size();
    }

    @Override
    public long getItemId(int position) {
        // RecyclerView uses this id to match rows across data changes, so two favorites sharing an
        // id would be treated as the same row.
        return favoriteRooms.get(position).getId();
    }

    @Override
    public InquiryFavoriteAdapter.FavoriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = ((Activity)context).getLayoutInflater().inflate(layoutId, parent, false);

        return  new FavoriteViewHolder(view);
    }



    @Override
    public void onBindViewHolder(final FavoriteViewHolder holder, final int position) {


        FavoriteRoom item = favoriteRooms.get(position);

        // A title is set only for BARCODE and BILL_GAS. A row of any other type keeps whatever
        // title text its view holder last showed.
        if(item.getType() == FavoriteRoom.Type.BARCODE){
            holder.titleView.setText(R.string.barcode);
        }
        else if (item.getType() == FavoriteRoom.Type.BILL_GAS){
            holder.titleView.setText(R.string.subscription_number);
        }
        holder.numberView.setText(item.getNumber());
        holder.descriptionView.setText(item.getDescription());
        // The button label is a fixed literal rather than a string resource. It and the icon are
        // reset on every bind, so a recycled holder whose button was left loading shows the icon
        // again.
        holder.inquiryButton.setText("استعلام");
        holder.inquiryButton.setIcon(R.drawable.confirm);
        holder.numberView.refresh();



        // The delete icon goes to onFavoriteLongClick with an empty callback. The adapter itself
        // neither removes the row nor refreshes after this call.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(listener != null){
                    listener.onFavoriteLongClick(v, favoriteRooms.get(position), new ActionCallback() {
                        @Override
                        public void onAction() {
                        }
                    });
                }

             }
        });

        holder.inquiryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A disabled button ignores taps before the shared flag is even checked.
                if(!holder.inquiryButton.isEnabled()){
                    return;
                }

                // When clickEnabled is false, another row's inquiry is still pending and the tap
                // is dropped without feedback.
                if(clickEnabled){

                    if(listener != null){
                        // The spinner is shown and the flag is cleared before the listener runs,
                        // so a second tap arriving during the call is already blocked.
                        holder.inquiryButton.showLoadingKeepText();
                        clickEnabled = false;
                        // The callback restores the icon on this holder and reopens inquiries for
                        // all rows. If the listener never calls onAction, every inquiry button
                        // stays blocked for the life of this adapter.
                        listener.onFavoriteClick(v, favoriteRooms.get(position), new ActionCallback() {
                            @Override
                            public void onAction() {
                                holder.inquiryButton.showIcon();
                                clickEnabled = true;
                            }
                        });
                    }
                }

            }
        });

    }

    /**
     * Caches the five row views once per holder, so binding does no view lookups. The layout must
     * contain every one of these ids with the matching widget types, or the casts fail.
     */
    public final class FavoriteViewHolder extends RecyclerView.ViewHolder{

        AnsarTextView numberView;
        AnsarTextView descriptionView;
        AnsarButton inquiryButton;
        ImageView deleteButton;
        AnsarTextView titleView;

        public FavoriteViewHolder(View itemView) {
            super(itemView);
            numberView = (AnsarTextView) itemView.findViewById(R.id.vehicle_name);
            descriptionView = (AnsarTextView) itemView.findViewById(R.id.name);
            inquiryButton = (AnsarButton) itemView.findViewById(R.id.inquiry);
            deleteButton = (ImageView)itemView.findViewById(R.id.imageView53);
            titleView = (AnsarTextView)itemView.findViewById(R.id.vehicle_name_title);
        }
    }

}
