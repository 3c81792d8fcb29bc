// Stand-in for SlideExpandableListView's SlideExpandableListAdapter (com.tjerkw.slideexpandable,
// not on Maven Central): wraps a list adapter; in each row a click on the toggle view opens or
// closes the row's expandable view, one row open at a time, and turns the arrow view (if any).
// No slide animation.
package com.tjerkw.slideexpandable.library;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

public class SlideExpandableListAdapter implements WrapperListAdapter {

    private final ListAdapter wrapped;
    private final int toggleButtonId;
    private final int expandableViewId;
    private final Integer arrowViewId;
    private int openPosition = -1;

    public SlideExpandableListAdapter(ListAdapter wrapped, int toggleButtonId, int expandableViewId, Integer arrowViewId) {
        this.wrapped = wrapped;
        this.toggleButtonId = toggleButtonId;
        this.expandableViewId = expandableViewId;
        this.arrowViewId = arrowViewId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View row = wrapped.getView(position, convertView, parent);
        final View toggle = row.findViewById(toggleButtonId);
        final View expandable = row.findViewById(expandableViewId);
        final View arrow = arrowViewId == null ? null : row.findViewById(arrowViewId);
        show(expandable, arrow, position == openPosition);
        if (toggle != null) {
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean open = position != openPosition;
                    openPosition = open ? position : -1;
                    show(expandable, arrow, open);
                    // other rows close: redraw them
                    if (open && wrapped instanceof android.widget.BaseAdapter) {
                        ((android.widget.BaseAdapter) wrapped).notifyDataSetChanged();
                    }
                }
            });
        }
        return row;
    }

    private static void show(View expandable, View arrow, boolean open) {
        if (expandable != null) {
            expandable.setVisibility(open ? View.VISIBLE : View.GONE);
        }
        if (arrow != null) {
            arrow.setRotation(open ? 180f : 0f);
        }
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return wrapped;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return wrapped.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return wrapped.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        wrapped.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        wrapped.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return wrapped.getCount();
    }

    @Override
    public Object getItem(int position) {
        return wrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return wrapped.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return wrapped.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return wrapped.isEmpty();
    }
}
