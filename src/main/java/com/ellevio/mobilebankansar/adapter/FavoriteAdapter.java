package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.ActionCallback;
import com.ellevio.mobilebankansar.callback.FavoriteActionListener;
import com.ellevio.mobilebankansar.model.room.FavoriteRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarPlateTextView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

/**
 * RecyclerView Adapter for favorite records.
 * Displays favorite items in a list with tap actions on the icon and the inquiry button.
 */
public class FavoriteAdapter extends RecyclerView.Adapter {

    /** Context for accessing resources */
    Context context;
    /** List of favorite items to display */
    List<FavoriteRoom> items = null;
    /** Layout resource ID for each item */
    int rowLayout;
    /** Listener for favorite item actions (tap, hold) */
    private FavoriteActionListener listener;
    /** Flag that blocks a new inquiry while one is running */
    private boolean clickEnabled = true;

    /**
     * Constructor for FavoriteAdapter.
     *
     * @param context The context
     * @param rowLayout The layout resource for each row
     * @param items List of favorite items
     * @param listener Listener for favorite actions
     */
    public FavoriteAdapter(Context context, int rowLayout, List<FavoriteRoom> items, FavoriteActionListener listener) {
        this.rowLayout = rowLayout;
        this.context = context;
        this.items = items;
        this.listener = listener;
        // Stable ids require getItemId to return a value that is unique for each item and does not
        // change while the list changes.
        setHasStableIds(true);
    }

    /**
     * ViewHolder class for favorite items.
     * Holds views for displaying favorite data.
     */
    public final class ViewHolder extends RecyclerView.ViewHolder {

        /** Plate number display view */
        AnsarPlateTextView plateView;
        /** Vehicle name view */
        AnsarTextView nameView;
        /** Vehicle type name view */
        AnsarTextView typeView;
        /** Inquiry button */
        AnsarButton inquiryButton;
        /** Action icon */
        ImageView imageView;

        /**
         * Constructor for ViewHolder.
         *
         * @param view The item view
         */
        public ViewHolder(View view) {
            super(view);
            plateView = (AnsarPlateTextView) view.findViewById(R.id.plate_number);
            nameView = (AnsarTextView) view.findViewById(R.id.vehicle_name);
            typeView = (AnsarTextView) view.findViewById(R.id.vehicle_type_name);
            inquiryButton = (AnsarButton) view.findViewById(R.id.inquiry);
            imageView = (ImageView) view.findViewById(R.id.imageView53);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The FavoriteRoom id serves as the stable row id.
        return items.get(position).getId();
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Requires the context to be an Activity; any other context throws ClassCastException.
        View view = ((Activity) context)
                .getLayoutInflater().inflate(rowLayout, parent, false);

        return new ViewHolder(view);
    }

    public void bindFavorite(final ViewHolder holder, final int position) {

        final FavoriteRoom item = items.get(position);

        holder.plateView.setData(item.getNumber());

        holder.nameView.setText(AppUtils.getVehicleTypeName(item.getDescription()) + " - " + item.getName());
        holder.typeView.setText(AppUtils.getVehicleTypeName(item.getDescription()));
        holder.inquiryButton.setText("استعلام");
        holder.inquiryButton.setIcon(R.drawable.confirm);
        holder.nameView.refresh();
        holder.typeView.refresh();

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (listener != null) {
                    // The item is looked up by the position captured when this row was bound. The
                    // hold callback does nothing.
                    listener.onFavoriteHold(view, items.get(position), new ActionCallback() {
                        @Override
                        public void onAction() {

                        }
                    });
                }
            }
        });

        holder.inquiryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // There are two guards: the button's own enabled state, and clickEnabled.
                // clickEnabled is shared by every row, so only one inquiry can run across the
                // whole list at a time.
                if (!holder.inquiryButton.isEnabled()) return;
                if (!clickEnabled) return;
                if (listener != null) {
                    // Loading starts and clickEnabled is cleared before the listener runs. If the
                    // listener never calls onAction, every inquiry button in the list stays
                    // blocked. With a null listener, nothing changes.
                    holder.inquiryButton.showLoadingKeepText();
                    clickEnabled = false;
                    listener.onFavoriteTap(view, items.get(position), new ActionCallback() {
                        @Override
                        public void onAction() {
                            // Completion stops the loading state and lets any row start an inquiry
                            // again.
                            holder.inquiryButton.showIcon();
                            clickEnabled = true;
                        }
                    });
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFavorite((FavoriteAdapter.ViewHolder) holder, position);
    }
}
