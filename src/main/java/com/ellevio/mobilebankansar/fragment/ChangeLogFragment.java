/*
 * Shows a fixed, in-app change log. Eleven entries are built from the string resources change_log0
 * to change_log10, each tagged with its index, and handed to ChangeLogAdapter for display in a
 * plain list.
 */
package com.ellevio.mobilebankansar.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.ChangeLogAdapter;
import com.ellevio.mobilebankansar.model.ChangeLogBean;

import java.util.ArrayList;

public class ChangeLogFragment extends BaseFragment {

	private ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_listview, container, false);
		listView = (ListView) rootView.findViewById(R.id.listview);
		// The loading and empty views of the shared list layout are hidden at once, since the data
		// is built locally and is never empty.
		rootView.findViewById(R.id.progressbar).setVisibility(View.GONE);
		rootView.findViewById(R.id.no_data).setVisibility(View.GONE);

		// The index given to each entry matches its resource suffix. A new entry needs a new
		// string resource and a line here with the next index.
		ArrayList<ChangeLogBean> changeLogBeen = new ArrayList<>();

		changeLogBeen.add(new ChangeLogBean(0, getString(R.string.change_log0)));
		changeLogBeen.add(new ChangeLogBean(1, getString(R.string.change_log1)));
		changeLogBeen.add(new ChangeLogBean(2, getString(R.string.change_log2)));
		changeLogBeen.add(new ChangeLogBean(3, getString(R.string.change_log3)));
		changeLogBeen.add(new ChangeLogBean(4, getString(R.string.change_log4)));
		changeLogBeen.add(new ChangeLogBean(5, getString(R.string.change_log5)));
		changeLogBeen.add(new ChangeLogBean(6, getString(R.string.change_log6)));
		changeLogBeen.add(new ChangeLogBean(7, getString(R.string.change_log7)));
		changeLogBeen.add(new ChangeLogBean(8, getString(R.string.change_log8)));
		changeLogBeen.add(new ChangeLogBean(9, getString(R.string.change_log9)));
		changeLogBeen.add(new ChangeLogBean(10, getString(R.string.change_log10)));

		ChangeLogAdapter changeLogAdapter = new ChangeLogAdapter(getActivity(), R.layout.row_change_log, changeLogBeen);
		listView.setAdapter(changeLogAdapter);
		// A transparent divider and selector remove the separator lines and the selection
		// highlight, so the rows supply their own look.
		listView.setDivider(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		listView.setSelector(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

		return rootView;
	}
}
