/*
 * Builds a fixed, in-code list of help entries, one per app section, and shows it in a list whose
 * rows slide open to reveal each entry's help. Each Help pairs a section title and help text from
 * string resources with a menu icon and a help image. The list adapter is wrapped in a
 * SlideExpandableListAdapter, which runs the expand and collapse animation. The progress bar and
 * empty-state view are hidden at once because the data is local and the list is never empty.
 */
package com.ellevio.mobilebankansar.cardservices;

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

public final class HelpListFragment extends MainBaseFragment {

    /**
     * The list that shows the help rows; it is also handed to HelpAdapter.
     */
    private ListView helpList;
    private CircularProgress progressBar;
    private RelativeLayout noDataView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the generic fragment_listview layout, which holds a list, a progress bar and a
        // no-data view, so all three lookups below must find their ids there.
        View v = inflater.inflate(R.layout.fragment_listview, container, false);

        helpList = (ListView) v.findViewById(R.id.listview);
        progressBar = (CircularProgress) v.findViewById(R.id.progressbar);
        // Nothing is fetched, so the spinner is hidden as soon as the view exists.
        progressBar.setVisibility(View.GONE);
        noDataView = (RelativeLayout) v.findViewById(R.id.no_data);
        // The list built below always has entries, so the empty-state view stays hidden.
        noDataView.setVisibility(View.GONE);

        // The order of the add calls is the on-screen order of the rows, so adding, moving or
        // removing a section means editing these lines.
        ArrayList<Help> items = new ArrayList<>();

        // Arguments are title, help text, menu icon and help image, in that order. The help string
        // numbers do not follow row order, so match each row by its resource names rather than by
        // number.
        items.add(new Help(getString(R.string.dashboard), getString(R.string.help11), R.drawable.menu_dashboard, R.drawable.help_dashboard));
        items.add(new Help(getString(R.string.deposits), getString(R.string.help1), R.drawable.menu_deposit, R.drawable.help_deposit));
        items.add(new Help(getString(R.string.cards), getString(R.string.help2), R.drawable.menu_card, R.drawable.help_cards));
        items.add(new Help(getString(R.string.loans), getString(R.string.help3), R.drawable.menu_loans, R.drawable.help_loans));
        items.add(new Help(getString(R.string.transfer), getString(R.string.help4), R.drawable.menu_transfer, R.drawable.help_transfer));
        items.add(new Help(getString(R.string.bills), getString(R.string.help34), R.drawable.menu_bill, R.drawable.help_bill_inquiry2));
        items.add(new Help(getString(R.string.charge), getString(R.string.help6), R.drawable.menu_charge, R.drawable.help_charge));
        items.add(new Help(getString(R.string.loan_plans), getString(R.string.help26), R.drawable.menu_loan_plans, R.drawable.help_loan_plans));
        items.add(new Help(getString(R.string.cheques), getString(R.string.help35), R.drawable.menu_cheque, R.drawable.help_cheque2));
        items.add(new Help(getString(R.string.penalty), getString(R.string.help13), R.drawable.menu_penalty, R.drawable.help_penalty));
        items.add(new Help(getString(R.string.charity), getString(R.string.help7), R.drawable.menu_charity, R.drawable.help_charity));
        items.add(new Help(getString(R.string.open_deposit), getString(R.string.help21), R.drawable.menu_open_deposit, R.drawable.help_open_deposit));
        items.add(new Help(getString(R.string.pfm), getString(R.string.help25), R.drawable.menu_pfm, R.drawable.help_pfm));
        items.add(new Help(getString(R.string.reminder_facilities_cheque), getString(R.string.help36), R.drawable.menu_reminder, R.drawable.help_reminder));
        items.add(new Help(getString(R.string.reports), getString(R.string.help22), R.drawable.menu_reports, R.drawable.help_auto_transfer));
        items.add(new Help(getString(R.string.tools), getString(R.string.help24), R.drawable.menu_tools, R.drawable.help_tools));
        items.add(new Help(getString(R.string.institutional), getString(R.string.help23), R.drawable.menu_instutional, R.drawable.help_instutional));
        items.add(new Help(getString(R.string.contacts), getString(R.string.help32), R.drawable.menu_contacts_new_2, R.drawable.help_contacts));
        items.add(new Help(getString(R.string.bill_management), getString(R.string.help33), R.drawable.menu_bill_managment_new_2, R.drawable.help_bill_managment));
        // Card services uses the same menu icon as the cards row, so the two rows differ only in
        // title, text and help image.
        items.add(new Help(getString(R.string.card_services), getString(R.string.help19), R.drawable.menu_card, R.drawable.help_card_services));
        items.add(new Help(getString(R.string.comments), getString(R.string.help29), R.drawable.menu_comment, R.drawable.help_comment));
        items.add(new Help(getString(R.string.chatbot), getString(R.string.help30), R.drawable.icon_chatbot, R.drawable.help_chatbot));
        items.add(new Help(getString(R.string.archives), getString(R.string.help9), R.drawable.menu_archive, R.drawable.help_archive));
        items.add(new Help(getString(R.string.settings), getString(R.string.help8), R.drawable.menu_setting, R.drawable.help_settings));
        items.add(new Help(getString(R.string.branches), getString(R.string.help15), R.drawable.menu_branch, R.drawable.help_branch));
        items.add(new Help(getString(R.string.messages), getString(R.string.help17), R.drawable.menu_notifications, R.drawable.help_messages));
        items.add(new Help(getString(R.string.information), getString(R.string.help18), R.drawable.menu_info, R.drawable.help_about));
        // The voice row takes its icon from the mic drawable rather than a menu_ drawable.
        items.add(new Help(getString(R.string.voice), getString(R.string.help28), R.drawable.mic, R.drawable.help_voice));

        // The adapter receives the ListView as well as the items and the row_help layout.
        HelpAdapter adp = new HelpAdapter(getActivity(), R.layout.row_help, items, helpList);
        // In each row_help row, the view with id toggle acts as the click target and the view with
        // id expandable is the area that slides open. The arrow id is passed along with them, so
        // row_help must contain views with all three ids.
        SlideExpandableListAdapter animAdp = new SlideExpandableListAdapter(adp, R.id.toggle, R.id.expandable, R.id.arrow);
        // The wrapper, not adp, is set on the list; that is what gives the rows their slide
        // behaviour.
        helpList.setAdapter(animAdp);

        return v;
    }
}
