/*
 * Binds saved bill favorites into RecyclerView rows, each showing the bill number, its
 * description, a type derived from the number, a logo and a reminder icon. RecyclerView calls
 * onCreateViewHolder, which hands off to inflateViewHolder, and onBindViewHolder, which casts and
 * hands off to bindItem. The holder caches the row's child views and the logo's original
 * background and padding, so a recycled row can be put back to its layout defaults. Taps on a row
 * and on its reminder icon go to the FavoriteListener with that row's favorite. The list is kept
 * by reference, not copied.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.FavoriteListener;
import com.ellevio.mobilebankansar.model.room.FavoriteRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.ArrayList;
import java.util.List;

public class BillFavoriteAdapter extends RecyclerView.Adapter {


    private List<FavoriteRoom> favorites;
    private Activity activity;
    private FavoriteListener listener;

    /**
     * Looks up each row's child views once, at inflation, so binds don't repeat findViewById.
     */
    public class FavoriteViewHolder extends RecyclerView.ViewHolder {

        private ImageView logoImage, reminderImage;
        private AnsarTextView numberText, descriptionText, formattedNumberText;
        private ConstraintLayout rootLayout;
        private Drawable logoBackground;
        private int[] logoPadding;

        public FavoriteViewHolder(View itemView) {
            super(itemView);
            numberText = (AnsarTextView) itemView.findViewById(R.id.textView1);
            formattedNumberText = (AnsarTextView) itemView.findViewById(R.id.textView3);
            descriptionText = (AnsarTextView) itemView.findViewById(R.id.textView5);
            logoImage = (ImageView) itemView.findViewById(R.id.imageView);
            reminderImage = (ImageView) itemView.findViewById(R.id.reminder);
            rootLayout = (ConstraintLayout) itemView.findViewById(R.id.rootView);
            // The logo's layout-defined background and padding are captured here, before any bind
            // changes them. bindItem strips them for rows that have a specific bill icon and must
            // restore them when a recycled holder later shows a row without one. The array order
            // is left, top, right, bottom, matching setPadding.
            logoBackground = logoImage.getBackground();
            logoPadding = new int[]{logoImage.getPaddingLeft(), logoImage.getPaddingTop(),
                    logoImage.getPaddingRight(), logoImage.getPaddingBottom()};
        }
    }

    public BillFavoriteAdapter(Activity activity, List<FavoriteRoom> favorites, FavoriteListener listener) {
        this.activity = activity;
        this.favorites = favorites;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return favorites.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup viewGroup, int i) {
        // The view type argument is not used, so every row is inflated from the same layout.
        return inflateViewHolder(viewGroup, i);
    }

    public FavoriteViewHolder inflateViewHolder(android.view.ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the row's layout params are resolved against it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_bill_favorite, parent, false);
        return new FavoriteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever creates FavoriteViewHolder
        // instances.
        bindItem((FavoriteViewHolder) viewHolder, position);
    }

    public void bindItem(FavoriteViewHolder viewHolder, int position) {

        // favorite is final so the click listeners below capture this row's item. Each bind
        // replaces both listeners, so a recycled holder never reports an earlier row.
        final FavoriteRoom favorite = favorites.get(position);
        viewHolder.numberText.setText(favorite.getNumber());
        viewHolder.descriptionText.setText(favorite.getDescription());
        viewHolder.formattedNumberText.setText(AppUtils.getBillType(favorite.getNumber()).toString());


        // A nonzero resource id means a specific icon exists for this number. getBillIconRes is
        // called once to test and again to set. A null number or a zero result falls through to
        // the generic image.
        if(favorite.getNumber() != null && AppUtils.getBillIconRes(favorite.getNumber(), activity) != 0) {
            viewHolder.logoImage.setImageResource(AppUtils.getBillIconRes(favorite.getNumber(), activity));
            // Background and padding are cleared so the specific icon fills the view. Both
            // branches set image, background and padding, so nothing is left over from a recycled
            // row.
            viewHolder.logoImage.setBackgroundResource(0);
            viewHolder.logoImage.setPadding(0, 0, 0, 0);
        } else {
            viewHolder.logoImage.setImageResource(R.drawable.billid2);
            viewHolder.logoImage.setBackgroundDrawable(viewHolder.logoBackground);
            viewHolder.logoImage.setPadding(viewHolder.logoPadding[0], viewHolder.logoPadding[1],
                    viewHolder.logoPadding[2], viewHolder.logoPadding[3]);
        }

        viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFavoriteSelected(favorite);
            }
        });

        // Highlight the reminder icon when reminder jobs are stored for this favorite
        ArrayList reminders = new com.google.gson.Gson().fromJson(favorite.getReminderJobIds(), ArrayList.class);
        // Gson parses the stored JSON array of job ids, and a null string gives null, so null and
        // empty both mean no reminder. For example, "[3,7]" has size 2 and gets the highlighted
        // background, while "[]" gets the grey one.
        if(reminders != null && reminders.size() > 0)
            viewHolder.reminderImage.setBackgroundResource(AppUtils.getThemeAttrResourceId(activity, R.attr.background_rect1));
        else
            viewHolder.reminderImage.setBackgroundResource(AppUtils.getThemeAttrResourceId(activity, R.attr.background_dark_grey));

        viewHolder.reminderImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the reminder icon is reported to the listener as a deletion of this
                // favorite.
                listener.onFavoriteDeleted(favorite);
            }
        });
    }
}
