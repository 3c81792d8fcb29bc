/*
 * Shows the details of one bank branch and lets the user start navigation to it. The branch
 * arrives as a parcelable under the "branch" argument key; its fields fill the text views, and the
 * two buttons pass the branch's coordinates to a MapPointListener. The listener must be set with
 * setMapListener before either button is tapped.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.MapPointListener;
import com.ellevio.mobilebankansar.model.BranchBean;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

public final class BranchInfoFragment extends Fragment {
    /**
     * Receives the branch coordinates when a navigation button is tapped; it is only assigned
     * through setMapListener.
     */
    private MapPointListener mapListener;

    public void setMapListener(MapPointListener mapListener) {
        this.mapListener = mapListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_branch_infowindow, container, false);
        AnsarTextView typeBranch = view.findViewById(R.id.type_branch);
        AnsarTextView codeBranch = view.findViewById(R.id.code_branch);
        AnsarTextView nameBranch = view.findViewById(R.id.name_branch);
        AnsarTextView addressBranch = view.findViewById(R.id.address_branch);
        AnsarTextView telBranch = view.findViewById(R.id.tel_branch);
        AnsarTextView faxBranch = view.findViewById(R.id.fax_branch);
        AnsarTextView manager = view.findViewById(R.id.manager);
        AnsarTextView services = view.findViewById(R.id.services);
        AnsarButton navCar = view.findViewById(R.id.nav_car);
        AnsarButton navWalk = view.findViewById(R.id.nav_walk);
        // Requires the fragment to have been created with an arguments bundle that holds a
        // BranchBean under "branch"; the branch is final so the click listeners below can read it.
        final BranchBean branch = getArguments().getParcelable("branch");
        // Sets the same text as case 2 before the switch, so an activity value outside 0 to 3
        // still shows that text and the view is never left blank.
        typeBranch.setText("ریالی");
        switch (branch.getActivity()) {
            case 0:
                typeBranch.setText("نامشخص");
                break;
            case 1:
                typeBranch.setText("ارزی");
                break;
            case 2:
                typeBranch.setText("ریالی");
                break;
            case 3:
                typeBranch.setText("ارزی - ریالی");
                break;
        }
        codeBranch.setText("شعبه " + branch.getCode());
        codeBranch.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
        nameBranch.setText(branch.getName());
        nameBranch.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.green2));
        telBranch.setText(branch.getTelephone());
        telBranch.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
        faxBranch.setText(branch.getFax());
        faxBranch.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
        addressBranch.setText(branch.getAddress());
        addressBranch.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
        manager.setText(branch.getManagerName() + "");
        manager.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
        // Builds the services line from the two flags: with both set it reads the ani-card text,
        // then " - ", then the queue text; with only the queue flag it is the queue text with no
        // separator; with neither it stays empty.
        String manage = "";
        if (branch.isHasAniCard()) {
            manage += "آنی\u200cکارت";
        }
        if (branch.isHasQueueSystem()) {
            manage += manage.isEmpty() ? "صف انتظار" : " - صف انتظار";
        }
        services.setText(manage);
        services.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
        navCar.setText(getString(R.string.map_nav));
        // Only the car button gets an icon; the walk button shows text only.
        navCar.setIcon(R.drawable.map_nav);
        navCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The car button reports the branch point through onMapPointSelected, while the
                // walk button uses onMapPointChanged, so the listener can tell the two navigation
                // modes apart.
                mapListener.onMapPointSelected(new LatLng(branch.getLatitude(), branch.getLongitude()));
            }
        });
        navWalk.setText(getString(R.string.map_nav_walk));
        navWalk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapListener.onMapPointChanged(new LatLng(branch.getLatitude(), branch.getLongitude()));
            }
        });

        return view;
    }
}
