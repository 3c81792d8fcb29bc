/*
 * Renders each ATM entry from a shared list into a recycled row, filling the code label, status
 * text, name, province, city and address. A map icon is shown only when both coordinates are
 * nonzero. The atmMode flag fixed at construction picks both the code label and the type string
 * ("atm" or "cashless") that is passed with the bean when the map icon is tapped, so one adapter
 * instance serves one mode. Rows are read from the same list that is handed to ArrayAdapter.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.LocationSelectedListener;
import com.ellevio.mobilebankansar.model.AtmBean;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.ArrayList;

/**
 * Adapter to populate ListView of ATMs
 */
public final class AtmAdapter extends ArrayAdapter<AtmBean> {

    /**
     * Same list reference given to the superclass; getView reads each row from it by position.
     */
    private ArrayList<AtmBean> atms;
    private LocationSelectedListener listener;
    private Activity activity;
    /**
     * True selects the first fixed label and the "atm" type string; false selects the other label
     * and "cashless".
     */
    private boolean atmMode;

    public AtmAdapter(Activity activity, ArrayList<AtmBean> atms, boolean atmMode, LocationSelectedListener listener) {
        super(activity, R.layout.row_atm, atms);
        this.activity = activity;
        this.atms = atms;
        this.atmMode = atmMode;
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //convertView is automatically reusable, use it
        if (convertView == null)
            convertView = activity.getLayoutInflater().inflate(R.layout.row_atm, parent, false);

        // Views are looked up on every bind because no holder is cached in the tag; each field of
        // a reused row is reassigned below.
        AnsarTextView codeView = (AnsarTextView) convertView.findViewById(R.id.code_branch);
        AnsarTextView statusView = (AnsarTextView) convertView.findViewById(R.id.status);
        AnsarTextView nameView = (AnsarTextView) convertView.findViewById(R.id.name_branch);
        AnsarTextView addressView = (AnsarTextView) convertView.findViewById(R.id.address_branch);
        AnsarTextView city2View = (AnsarTextView) convertView.findViewById(R.id.city2_branch);
        AnsarTextView cityView = (AnsarTextView) convertView.findViewById(R.id.city_branch);
        ImageView mapView = (ImageView) convertView.findViewById(R.id.map);

        //set static texts
        codeView.setText(atmMode ? "خودپرداز" : "پیشخوان");

        // Final so the click listener created below captures this row's bean; a recycled row gets
        // a fresh listener on each bind, so it never reports an older entry.
        final AtmBean atm = atms.get(position);

        // Status codes 1, 0, 2 and 3 each map to one fixed label; any other code sets no status
        // text.
        switch (atm.getStatus()) {
            case 1:
                statusView.setText("فعال");
                break;
            case 0:
                statusView.setText("نامشخص");
                break;
            case 2:
                statusView.setText("غیرفعال");
                break;
            case 3:
                statusView.setText("بدون وجه نقد");
                break;
        }

        nameView.setText(atm.getName());
        cityView.setText(atm.getProvince());
        city2View.setText(atm.getCity());
        addressView.setText(atm.getAddress());

        // A coordinate of exactly 0 on either axis counts as missing, e.g. latitude 35.7 with
        // longitude 0 hides the icon; INVISIBLE keeps the icon's space so row layouts stay
        // aligned.
        if (atm.getLatitude() != 0 && atm.getLongitude() != 0)
            mapView.setVisibility(View.VISIBLE);
        else
            mapView.setVisibility(View.INVISIBLE);

        mapView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no listener supplied, taps on the map icon do nothing.
                if (listener != null)
                    if (atmMode)
                        listener.onAtmSelected("atm", atm);
                    else
                        listener.onAtmSelected("cashless", atm);
            }
        });

        return convertView;
    }
}
