/*
 * Shows the application's change-log entries as an expandable list, with each entry as a group
 * header and its own change items as the children. The first group starts open, and at most one
 * group stays open at a time.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.ChangeLogExpandableAdapter;
import com.ellevio.mobilebankansar.model.ChangeLogBean;
import com.ellevio.mobilebankansar.model.ChangeLogNewBean;

import java.util.ArrayList;
import java.util.HashMap;

public final class ChangeLogFragment
        extends MainBaseFragment {

    private ExpandableListView listView;

    private int selectedGroup = -1;

    /**
     * Collapses the group that was previously open when a different group opens, then records the
     * new one. The expandGroup(0) call in onCreateView also reaches this listener, so group 0 is
     * the one recorded at first.
     */
    private void onGroupSelected(int position) {
        if (selectedGroup != -1 && position != selectedGroup) {
            listView.collapseGroup(selectedGroup);
        }
        selectedGroup = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.fragment_changelog, container, false);

        listView = content.findViewById(R.id.listview);

        // Headers are used as map keys for their children, while the headers list keeps the
        // display order that HashMap does not keep.
        HashMap<ChangeLogNewBean, ArrayList<ChangeLogBean>> map = new HashMap<>();
        ArrayList<ChangeLogNewBean> headers = new ArrayList<>();
        ArrayList<ChangeLogNewBean> changeLogsNewBeanArrayList = HamrahBankAnsarApplication.getInstance().getChangeLogs();
        for (int i = 0; i < changeLogsNewBeanArrayList.size(); i++) {
            ChangeLogNewBean header = changeLogsNewBeanArrayList.get(i);
            headers.add(header);
            ArrayList<ChangeLogBean> children = header.getChangeLogBeans();
            map.put(header, children);
        }

        ChangeLogExpandableAdapter listAdapter = new ChangeLogExpandableAdapter(getContext(), headers, map);
        listView.setAdapter(listAdapter);
        listView.setOnGroupExpandListener(this::onGroupSelected);
        // An empty change-log list leaves the adapter with no group 0 to open.
        listView.expandGroup(0);
        return content;
    }
}
