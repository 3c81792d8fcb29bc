/*
 * Renders BranchBean records into list rows for an ArrayAdapter, filling text fields and wiring a
 * map icon and the telephone field. Tapping the map reports the branch to the
 * LocationSelectedListener. Tapping the telephone opens a confirmation dialog. Its confirm action
 * splits the stored number on dashes, lists the parts through PhoneNumberAdapter in a second
 * dialog, and opens the dialer for the part the user picks. Every dialog is created and dismissed
 * through AppUtils with the activity.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.LocationSelectedListener;
import com.ellevio.mobilebankansar.model.BranchBean;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.ArrayList;
import java.util.Arrays;

public final class BranchAdapter extends ArrayAdapter<BranchBean> {

    private ArrayList<BranchBean> branches;
    private Activity activity;
    private LocationSelectedListener listener;

    /**
     * The same list is handed to the ArrayAdapter superclass and kept here, so the superclass's
     * count and branches.get in getView read the same items.
     */
    public BranchAdapter(Activity activity, ArrayList<BranchBean> branches,
                         LocationSelectedListener listener) {
        super(activity, R.layout.row_branch2, branches);
        this.activity = activity;
        this.branches = branches;
        this.listener = listener;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View view;

        // A recycled row is reused when one is offered. Every field and listener is overwritten
        // below, so no earlier branch's data stays on it.
        if (null == convertView)
            view = activity.getLayoutInflater().inflate(R.layout.row_branch2, parent, false);
        else
            view = convertView;

        final AnsarTextView typeText = (AnsarTextView) view.findViewById(R.id.type_branch);
        AnsarTextView codeBranchText = (AnsarTextView) view.findViewById(R.id.code_branch);
        AnsarTextView nameBranchText = (AnsarTextView) view.findViewById(R.id.name_branch);
        AnsarTextView addressBranchText = (AnsarTextView) view.findViewById(R.id.address_branch);
        final AnsarTextView telephoneBranchText = (AnsarTextView) view.findViewById(R.id.tel_branch);
        AnsarTextView faxBranchText = (AnsarTextView) view.findViewById(R.id.fax_branch);
        AnsarTextView cityBranchText = (AnsarTextView) view.findViewById(R.id.city2_branch);
        AnsarTextView provinceBranchText = (AnsarTextView) view.findViewById(R.id.city_branch);
        AnsarTextView postalCodeText = (AnsarTextView) view.findViewById(R.id.post_branch);
        AnsarTextView managerText = (AnsarTextView) view.findViewById(R.id.manager);
        AnsarTextView servicesText = (AnsarTextView) view.findViewById(R.id.services);
        ImageView mapImage = (ImageView) view.findViewById(R.id.map);

        final BranchBean branch = branches.get(position);

        // The value-2 label is set first, so an activity code outside 0 to 3 keeps it, since the
        // switch has no default. For example, code 5 matches no case and shows this label.
        typeText.setText("ریالی");
        switch (branch.getActivity()) {
            case 0:
                typeText.setText("نامشخص");
                break;
            case 1:
                typeText.setText("ارزی");
                break;
            case 2:
                typeText.setText("ریالی");
                break;
            case 3:
                typeText.setText("ارزی - ریالی");
                break;
        }

        codeBranchText.setText("شعبه " + branch.getCode());
        nameBranchText.setText(branch.getName());
        provinceBranchText.setText(branch.getProvince());
        cityBranchText.setText(branch.getCity());
        telephoneBranchText.setText(branch.getTelephone());
        faxBranchText.setText(branch.getFax());
        addressBranchText.setText(branch.getAddress());
        // Concatenating with "" turns the postal code and manager name into strings; a null
        // manager name would show as the text null.
        postalCodeText.setText("" + branch.getPostalCode());
        managerText.setText("" + branch.getManagerName());

        // Services are built by appending fixed labels: the first when isHasAniCard is true, the
        // second, prefixed with " - ", when isHasQueueSystem is true. With both flags the result
        // is first + " - " + second, and with neither it is the empty string.
        String services = "";
        if (branch.isHasAniCard())
            services += "آنی‌کارت";
        if (branch.isHasQueueSystem())
            services += " - صف انتظار";
        servicesText.setText(services);

        servicesText.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.black));

        // A coordinate of exactly 0.0 counts as missing and hides the map icon. INVISIBLE rather
        // than GONE keeps the icon's space, so the row layout does not shift.
        mapImage.setVisibility(branch.getLatitude() == 0.0 || branch.getLongitude() == 0.0 ?
                View.INVISIBLE : View.VISIBLE);

        mapImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the tap does nothing. Otherwise the branch is reported with
                // the tag "branch".
                if(listener != null)
                    listener.onBranchSelected("branch", branch);
            }
        });

        telephoneBranchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = AppUtils.createDialog(activity, R.layout.dialog_general, true);
                ((AnsarTextView)dialog.findViewById(R.id.delete_title))
                        .setText(activity.getString(R.string.call_branch_title));
                ((AnsarTextView)dialog.findViewById(R.id.delete_desc))
                        .setText(activity.getString(R.string.call_branch_desc));

                AnsarTextView yesText = (AnsarTextView) dialog.findViewById(R.id.yes);
                yesText.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.green2));
                AnsarTextView noText = (AnsarTextView) dialog.findViewById(R.id.no);

                yesText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The telephone field can hold several numbers separated by dashes;
                        // "111-222" gives two entries. split returns an empty array only for a
                        // value made entirely of dashes, and the length check stops that case
                        // before an empty dialog is shown.
                        final String[] ss = branch.getTelephone().split("-");
                        if(ss.length == 0)
                            return;

                        // ss is final so the item listener below can index it by the tapped
                        // position, which matches the adapter's order.
                        Dialog dialog = AppUtils.createDialog(activity, R.layout.dialog_branch_phone_list, true);
                        ListView listview = (ListView) dialog.findViewById(R.id.confirmListView);
                        listview.setAdapter(new PhoneNumberAdapter(activity,
                                R.layout.row_branch_phone_list, Arrays.asList(ss)));

                        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView parent, View view, int position, long id) {
                                AppUtils.dismissDialog(activity);
                                // ACTION_DIAL opens the dialer with the number filled in and does
                                // not place the call.
                                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                                dialIntent.setData(Uri.parse("tel:" + ss[position]));
                                activity.startActivity(dialIntent);
                                AppUtils.dismissDialog(activity);
                            }
                        });
                    }
                });

                noText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelling only dismisses the dialog, without dialing.
                        AppUtils.dismissDialog(activity);
                    }
                });
            }
        });

        return view;
    }
}
