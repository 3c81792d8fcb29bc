/*
 * Shows a draggable RecyclerView list of DashboardSetting rows, each with a number, a description,
 * a type icon and a marker that is visible only for selected rows. The caller's list is used
 * directly and reordered in place by onMoveItem, so getData returns the current order after drags.
 * Dragging an item into or out of the top slot resets the selection so that only the first row is
 * selected, unless the moved item is type 3. Clicks go to an optional listener along with the
 * row's current adapter position.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.RecyclerOnItemClickListener;
import com.ellevio.mobilebankansar.model.DashboardSetting;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

public class DashboardSettingsAdapter extends RecyclerView.Adapter<DashboardSettingsAdapter.MyViewHolder> implements DraggableItemAdapter<DashboardSettingsAdapter.MyViewHolder> {
	List<DashboardSetting> data = null;
	Context mContext;
	int layoutResourceId;
	private RecyclerOnItemClickListener recyclerOnItemClickListener;

	public DashboardSettingsAdapter(Context context, int resource, List<DashboardSetting> objects) {
		layoutResourceId = resource;
		mContext = context;
		data = objects;
		// Stable ids come from each setting's getId, so those ids should be unique; they let
		// RecyclerView keep track of a row while it moves.
		setHasStableIds(true);
	}

	public void setRecyclerOnItemClickListener(RecyclerOnItemClickListener recyclerOnItemClickListener) {
		this.recyclerOnItemClickListener = recyclerOnItemClickListener;
	}

	@Override
	public long getItemId(int position) {
		return data.get(position).getId();
	}

	public List<DashboardSetting> getData() {
		return data;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The context must be an Activity, because it is cast to one to get the inflater; any
		// other Context throws ClassCastException here.
		LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
		View v = inflater.inflate(layoutResourceId, parent, false);
		return new MyViewHolder(v);
	}

	// Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(final MyViewHolder holder, int position) {

		// - get element from your dataset at this position
		// - replace the contents of the view with that element
		final DashboardSetting dashboardSetting = data.get(position);
		holder.textViewItem.setText(dashboardSetting.getNumber());
		holder.textViewItem.setTextColor(mContext.getResources().getColor(android.R.color.black));
		holder.textViewItem3.setText(dashboardSetting.getDesc());
		// The marker is hidden first and shown again only for selected rows, because a recycled
		// holder keeps the visibility from the row it showed before.
		holder.textViewItem2.setVisibility(View.GONE);
		if (dashboardSetting.isSelected())
			holder.textViewItem2.setVisibility(View.VISIBLE);

		// Types 1, 2 and 3 map to the deposit, card and loan icons; any other type leaves whatever
		// image the recycled view already had.
		if (dashboardSetting.getType() == 1)
			holder.imageView.setImageResource(R.drawable.deposit);
		else if (dashboardSetting.getType() == 2)
			holder.imageView.setImageResource(R.drawable.card);
		else if (dashboardSetting.getType() == 3)
			holder.imageView.setImageResource(R.drawable.loan);

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recyclerOnItemClickListener != null) {
					// The position is read at click time rather than captured at bind time, since
					// a drag can move the row after binding. It may be NO_POSITION (-1) while an
					// update is pending.
					recyclerOnItemClickListener.onItemClick(v, holder.getAdapterPosition());
				}
			}
		});
	}

	// Return the size of your dataset (invoked by the layout manager)
	@Override
	public int getItemCount() {
		return data.size();
	}

	@Override
	public void onMoveItem(int fromPosition, int toPosition) {
		if (fromPosition == toPosition)
			return;
		// Removing and then inserting at toPosition shifts the items in between; for example,
		// moving from 2 to 0 turns [A,B,C] into [C,A,B].
		DashboardSetting movedItem = data.remove(fromPosition);
		data.add(toPosition, movedItem);
		notifyItemMoved(fromPosition, toPosition);
		// Continuing the example, C is now first; if C is not type 3, C becomes selected, A and B
		// are cleared, and the full refresh redraws every marker. Moving a type 3 item to or from
		// the top leaves the selection as it was.
		if (fromPosition == 0 || toPosition == 0) {
			if (movedItem.getType() != 3) {
				for (int i = 0; i < data.size(); i++) {
					DashboardSetting dashboardSetting = data.get(i);
					if (i == 0)
						dashboardSetting.setSelected(true);
					else
						dashboardSetting.setSelected(false);
				}
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public boolean onCheckCanStartDrag(MyViewHolder holder, int position, int x, int y) {
		return true;
	}

	@Override
	public ItemDraggableRange onGetItemDraggableRange(DashboardSettingsAdapter.MyViewHolder holder, int position) {
		// Null places no range limit on dragging, and onCheckCanDrop accepts any drop, so every
		// row can be moved to any position.
		return null;
	}

	@Override
	public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
		return true;
	}

	// Provide a reference to the views for each data item
	// Complex data items may need more than one view per item, and
	// you provide access to all the views for a data item in a view holder
	public class MyViewHolder extends AbstractDraggableItemViewHolder {
		public AnsarTextView textViewItem;
		public AnsarTextView textViewItem2;
		public AnsarTextView textViewItem3;
		public ImageView imageView;

		public MyViewHolder(View v) {
			super(v);
			// Views are looked up once per holder so that binding does not search the view tree
			// again; textView2 is the view toggled by the selection state.
			textViewItem = (AnsarTextView) v.findViewById(R.id.textView1);
			textViewItem3 = (AnsarTextView) v.findViewById(R.id.textView3);
			textViewItem2 = (AnsarTextView) v.findViewById(R.id.textView2);
			imageView = (ImageView) v.findViewById(R.id.imageView);
		}
	}
}
