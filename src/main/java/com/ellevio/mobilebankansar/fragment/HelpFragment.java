/*
 * Shows a fixed list of help entries, one per app section, in a ListView whose rows expand to show
 * more detail. Each entry is built from a title string, a help text, a menu icon and a help image,
 * all taken from resources. HelpAdapter renders the rows and SlideExpandableListAdapter wraps it
 * to handle expanding them. Nothing is loaded in the background, so the progress spinner and the
 * no-data view stay hidden.
 */
package com.ellevio.mobilebankansar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.HelpAdapter;
import com.ellevio.mobilebankansar.model.Help;
import com.ellevio.mobilebankansar.widget.CircularProgress;
import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;

import java.util.ArrayList;

public class HelpFragment extends BaseFragment {

    /**
     * Display
     */
    private CircularProgress progress;

    private ListView listView;
    private RelativeLayout nodata;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_listview, container, false);

        listView = (ListView) v.findViewById(R.id.listview);

        progress = (CircularProgress) v.findViewById(R.id.progressbar);
        // The list is filled synchronously below, so the spinner is not needed.
        progress.setVisibility(View.GONE);

        nodata = (RelativeLayout) v.findViewById(R.id.no_data);
        // The list is never empty, so the no-data view is not needed.
        nodata.setVisibility(View.GONE);

        // Rows appear in the order they are added here.
        ArrayList<Help> helps = new ArrayList<>();

        // The help text numbers do not follow row order: the dashboard row uses help11 and the
        // deposits row uses help1.
        helps.add(new Help(getString(R.string.dashboard), getString(R.string.help11), R.drawable.menu_dashboard2, R.drawable
                .help_dashboard));
        helps.add(new Help(getString(R.string.deposits), getString(R.string.help1), R.drawable.menu_deposit2, R.drawable.help_deposit));
        helps.add(new Help(getString(R.string.cards), getString(R.string.help2), R.drawable.menu_card2, R.drawable.help_cards));
        helps.add(new Help(getString(R.string.loans), getString(R.string.help3), R.drawable.menu_loans2, R.drawable.help_loans));
        helps.add(new Help(getString(R.string.transfer), getString(R.string.help4), R.drawable.menu_transfer2, R.drawable.help_transfer));
        helps.add(new Help(getString(R.string.bills), getString(R.string.help5), R.drawable.menu_bill2, R.drawable.help_bill));
        helps.add(new Help(getString(R.string.charge), getString(R.string.help6), R.drawable.menu_charge2, R.drawable.help_charge));
        helps.add(new Help(getString(R.string.charity), getString(R.string.help7), R.drawable.menu_charity2, R.drawable.help_charity));
        helps.add(new Help(getString(R.string.cheques), getString(R.string.help12), R.drawable.menu_cheque2, R.drawable.help_cheque));
        // Card services reuses the cards menu icon but has its own help image.
        helps.add(new Help(getString(R.string.card_services), getString(R.string.help19), R.drawable.menu_card2, R.drawable.help_card_services));
        helps.add(new Help(getString(R.string.archives), getString(R.string.help9), R.drawable.menu_archive2, R.drawable.help_archive));
        helps.add(new Help(getString(R.string.penalty), getString(R.string.help13), R.drawable.menu_penalty2, R.drawable.help_penalty));
        helps.add(new Help(getString(R.string.branches), getString(R.string.help15), R.drawable.menu_branch2, R.drawable.help_branches));
        helps.add(new Help(getString(R.string.favorites), getString(R.string.help16), R.drawable.menu_favorite2, R.drawable.help_favorits));
        helps.add(new Help(getString(R.string.messages), getString(R.string.help17), R.drawable.menu_notifications2, R.drawable.help_messages));
        helps.add(new Help(getString(R.string.settings), getString(R.string.help8), R.drawable.menu_setting2, R.drawable.help_settings));
        helps.add(new Help(getString(R.string.information), getString(R.string.help18), R.drawable.menu_info2, R.drawable.help_info));

        // The adapter also gets the ListView itself, along with the row layout and the entries.
        HelpAdapter helpAdapter = new HelpAdapter(getActivity(), R.layout.row_help, helps, listView);

        // The three ids point into each row_help row: the toggle view, the expandable part and the
        // arrow.
        listView.setAdapter(new SlideExpandableListAdapter(helpAdapter, R.id.toggle, R.id.expandable, R.id.arrow));

        return v;
    }
}
