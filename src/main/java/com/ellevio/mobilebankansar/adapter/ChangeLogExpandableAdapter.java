/*
 * Backs an expandable list of change log groups, each a ChangeLogNewBean showing its version name,
 * with that group's ChangeLogBean children listed under it. Groups come from an ordered list and
 * children from a map keyed by the group bean. So every child lookup first fetches the group at
 * that position and then indexes that group's list. Group rows show an up or down arrow depending
 * on whether the group is expanded, and both row kinds are inflated only when no recycled view is
 * offered.
 */
package com.ellevio.mobilebankansar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.model.ChangeLogBean;
import com.ellevio.mobilebankansar.model.ChangeLogNewBean;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ChangeLogExpandableAdapter extends BaseExpandableListAdapter {

    private HashMap<ChangeLogNewBean, ArrayList<ChangeLogBean>> childrenByGroup;

    private Context context;
    private ArrayList<ChangeLogNewBean> groups;

    public ChangeLogExpandableAdapter(Context applicationContext, ArrayList<ChangeLogNewBean> changeLog, HashMap<ChangeLogNewBean, ArrayList<ChangeLogBean>> childrenByGroup) {
        context = applicationContext;
        this.groups = changeLog;
        this.childrenByGroup = childrenByGroup;
    }

    public Object getChild(int groupPosition, int childPosition) {
        // Every group in the list needs an entry in the map; a group without one makes this
        // lookup, and getChildrenCount, fail on null.
        return childrenByGroup.get(groups.get(groupPosition)).get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which matches hasStableIds returning false: an id does not
        // follow its entry if the data moves.
        return childPosition;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        ChangeLogBean item = (ChangeLogBean) getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent view; the list attaches the row after it is returned.
            convertView = infalInflater.inflate(R.layout.row_change_log, null);
        }


        AnsarTextView title = (AnsarTextView) convertView.findViewById(R.id.desc);
        title.setText(item.getDesc());

        return convertView;
    }

    public int getChildrenCount(int groupPosition) {
        return (childrenByGroup.get(groups.get(groupPosition)).size());
    }

    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    public int getGroupCount() {
        return groups.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        final ChangeLogNewBean group = (ChangeLogNewBean) getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inf.inflate(R.layout.row_change_log_header_expandable, null);
        }
        ImageView arrow = (ImageView) convertView.findViewById(R.id.arrow);
        // The arrow is set on every bind, not only when the row is inflated, because a recycled
        // header may have belonged to a group in the other state.
        if (isExpanded) {
            arrow.setImageResource(R.drawable.arrow_up);
        } else {
            arrow.setImageResource(R.drawable.arrow_down);
        }
        AnsarTextView title = (AnsarTextView) convertView.findViewById(R.id.title);
        title.setText(group.getVersionName());
        return convertView;
    }

    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }
}
