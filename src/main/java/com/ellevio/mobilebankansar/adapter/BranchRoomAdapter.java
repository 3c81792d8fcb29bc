/*
 * Fills the same branch row layout as BranchAdapter, but from BranchRoom database entities. The
 * city name is looked up from the app database by city id on every bind, and the province field
 * shows a dash. Type label, services text and map visibility follow the same rules as in
 * BranchAdapter.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.LocationSelectedListener;
import com.ellevio.mobilebankansar.model.room.BranchRoom;
import com.ellevio.mobilebankansar.model.room.CityRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.ArrayList;
import java.util.List;

public class BranchRoomAdapter extends ArrayAdapter<BranchRoom> {

    private ArrayList<BranchRoom> branches;
    private Activity activity;
    private LocationSelectedListener listener;

    /**
     * The list is shared with the ArrayAdapter superclass, so the superclass's count and
     * branches.get read the same items.
     */
    public BranchRoomAdapter(Activity activity, ArrayList<BranchRoom> branches, LocationSelectedListener listener) {
        super(activity, R.layout.row_branch2, branches);
        this.activity = activity;
        this.branches = branches;
        this.listener = listener;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View view;

        // A recycled row is reused when offered; every field below is overwritten, so no earlier
        // branch's data remains.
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

        final BranchRoom branch = branches.get(position);

        // The value-2 label is the fallback for activity codes outside 0 to 3, because the switch
        // has no default.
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
        // The entity's province is not used; a fixed dash fills the field.
        provinceBranchText.setText("-");
        telephoneBranchText.setText(branch.getTelephone());
        faxBranchText.setText(branch.getFax());
        addressBranchText.setText(branch.getAddress());
        postalCodeText.setText("" + branch.getPostalCode());
        managerText.setText("" + branch.getManagerName());

        // The city lookup runs a cityDao query on each getView call, so on every display or
        // recycle of a row, and it runs on whichever thread calls getView.
        List<CityRoom> cities = HamrahBankAnsarApplication.getInstance()
                .getDatabase().cityDao().selectById(branch.getCityId());
        // Only the first match is used, and an empty result shows a dash. For example, a city id
        // with no stored city gives "-".
        cityBranchText.setText(cities.size() != 0 ? cities.get(0).getName() : "-");

        // With both flags the services text is first + " - " + second; with only the queue flag it
        // starts with the separator, and with neither it is empty.
        String services = "";
        if (branch.isHasAniCard())
            services += "آنی‌کارت";
        if (branch.isHasQueueSystem())
            services += " - صف انتظار";
        servicesText.setText(services);

        servicesText.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.black));

        // A coordinate of exactly 0.0 counts as missing. INVISIBLE keeps the icon's space in the
        // row.
        mapImage.setVisibility(branch.getLatitude() == 0.0 || branch.getLongitude() == 0.0 ?
                View.INVISIBLE : View.VISIBLE);

        mapImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        telephoneBranchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        return view;
    }
}
