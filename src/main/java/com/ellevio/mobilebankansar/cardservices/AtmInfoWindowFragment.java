/*
 * Shows the details of one map point in an info window and lets the user start navigation to it.
 * The fragment reads an AtmBean under "atm" and a boolean under "isAtm" from its arguments, so it
 * must be created with a Bundle holding a non-null "atm" before its view is built. Name and
 * address come straight from the bean, and two labels are chosen from fixed strings. Both
 * navigation buttons hand the point's coordinates to the listener, one through onMapPointSelected
 * and the other through onMapPointChanged.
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
import com.ellevio.mobilebankansar.model.AtmBean;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

public final class AtmInfoWindowFragment extends Fragment {

    /**
     * Receives the coordinates from both button clicks; it must be assigned through setListener
     * before either button is tapped, because the click handlers call it directly.
     */
    private MapPointListener listener;

    public void setListener(MapPointListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_atm_infowindow, container, false);

        AnsarTextView code_branch = (AnsarTextView) v.findViewById(R.id.code_branch);
        final AnsarTextView type_branch = (AnsarTextView) v.findViewById(R.id.type_branch);
        final AnsarTextView name_branch = (AnsarTextView) v.findViewById(R.id.name_branch);
        final AnsarTextView address_branch = (AnsarTextView) v.findViewById(R.id.address_branch);
        final AnsarButton nav_car = (AnsarButton) v.findViewById(R.id.nav_car);
        final AnsarButton nav_walk = (AnsarButton) v.findViewById(R.id.nav_walk);

        final AtmBean atm = getArguments().getParcelable("atm");

        // Bundle.getBoolean returns false for a missing key, so an argument bundle without "isAtm"
        // gets the second of the two fixed labels.
        if (getArguments().getBoolean("isAtm"))
            code_branch.setText("\u062e\u0648\u062f\u067e\u0631\u062f\u0627\u0632");
        else
            code_branch.setText("\u067e\u06cc\u0634\u062e\u0648\u0627\u0646");
        // Status codes 0 to 3 each map to one fixed label; any other value sets nothing, leaving
        // the type view with the text the layout gives it.
        switch (atm.getStatus()) {
            case 0:
                type_branch.setText("\u0646\u0627\u0645\u0634\u062e\u0635");
                break;
            case 1:
                type_branch.setText("\u0641\u0639\u0627\u0644");
                break;
            case 2:
                type_branch.setText("\u063a\u06cc\u0631\u0641\u0639\u0627\u0644");
                break;
            case 3:
                type_branch.setText("\u0628\u062f\u0648\u0646 \u0648\u062c\u0647 \u0646\u0642\u062f");
                break;
        }

        name_branch.setText(atm.getName());
        address_branch.setText(atm.getAddress());
        nav_car.setText(getString(R.string.map_nav));
        nav_car.setIcon(R.drawable.map_nav);
        nav_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new LatLng is built on each click from the bean read when the view was
                // created, so later changes to the arguments are not seen here.
                listener.onMapPointSelected(new LatLng(atm.getLatitude(), atm.getLongitude()));
            }
        });

        nav_walk.setText(getString(R.string.map_nav_walk));
        nav_walk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onMapPointChanged(new LatLng(atm.getLatitude(), atm.getLongitude()));
            }
        });

        return v;

    }
}
