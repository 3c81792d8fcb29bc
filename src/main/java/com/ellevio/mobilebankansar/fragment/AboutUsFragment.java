/*
 * Builds a static information screen. It inflates the layout, styles the texts, and fills in the
 * version name from the application and a fixed date shown in the Iranian calendar. It then wires
 * four taps: the comment button passes the app's package id to Utils.commentApp, while the link,
 * email and phone texts each launch an outside activity through an intent.
 */
package com.ellevio.mobilebankansar.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.utils.CalendarTool;
import com.ellevio.mobilebankansar.utils.PersianReshape;
import com.ellevio.mobilebankansar.utils.Utils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

public class AboutUsFragment extends BaseFragment {

    private TextView title;
    private AnsarTextView desc;
    private AnsarTextView version;
    private AnsarTextView date;
    private AnsarTextView url;
    private AnsarTextView email;
    private AnsarTextView tel;
    private AnsarButton comment;
    private TextView bank;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_aboutus, container, false);
        title = (TextView) view.findViewById(R.id.title);
        desc = (AnsarTextView) view.findViewById(R.id.desc);
        version = (AnsarTextView) view.findViewById(R.id.version);
        date = (AnsarTextView) view.findViewById(R.id.date);
        url = (AnsarTextView) view.findViewById(R.id.url);
        email = (AnsarTextView) view.findViewById(R.id.email);
        tel = (AnsarTextView) view.findViewById(R.id.tel);
        comment = (AnsarButton) view.findViewById(R.id.comment);

        // Only the title is given the typeface from getTitrTypeface.
        title.setTypeface(HamrahBankAnsarApplication.getInstance().getTitrTypeface());
        comment.setText(getString(R.string.comment));
        comment.setIcon(R.drawable.comment);
        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.commentApp(getActivity(), "com.ellevio.mobilebankansar");
            }
        });

        version.setText(HamrahBankAnsarApplication.getInstance().getVersionName());
        version.setTextColor(getResources().getColor(android.R.color.black));
        // A fixed Gregorian date is set and read back as an Iranian date, so the shown date never
        // follows the device clock.
        CalendarTool jalaliCalendarUtil = new CalendarTool();
        jalaliCalendarUtil.setGregorianDate(2017, 6, 21);
        date.setText(jalaliCalendarUtil.getIranianDate());
        date.setTextColor(getResources().getColor(android.R.color.black));
        url.setTextColor(getResources().getColor(android.R.color.white));
        email.setTextColor(getResources().getColor(android.R.color.white));
        tel.setTextColor(getResources().getColor(android.R.color.white));
        url.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + url.getText().toString()));
                startActivity(browserIntent);
            }
        });
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A mailto URI built from the shown address targets apps that handle mailto. The
                // subject and the chooser title both pass through PersianReshape first.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", email.getText().toString(), null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, PersianReshape.reshape(getString(R.string.app_name)));
                startActivity(Intent.createChooser(emailIntent, PersianReshape.reshape(getString(R.string.send_email))));
            }
        });
        tel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number dialled is this fixed string, not the tel view's text. ACTION_DIAL
                // only opens the dialer with the number filled in and places no call.
                String uri = "tel:012345";
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(uri));
                startActivity(intent);
            }
        });
        return view;
    }
}
