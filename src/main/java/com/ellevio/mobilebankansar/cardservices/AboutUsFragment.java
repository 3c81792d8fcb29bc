/*
 * Builds the about screen: it inflates the layout, picks the logo to match the night-theme flag,
 * colors the texts from theme attributes, and wires buttons and links that each start an outside
 * activity through an Intent or AppUtils. All the work happens in onCreateView. The view fields
 * are assigned there and used there and in the click handlers it installs.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.utils.PersianDate;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

public final class AboutUsFragment extends MainBaseFragment {

    private TextView titleView;
    private AnsarTextView descriptionView, versionView, dateView, urlView,
            emailView, telView;
    private AnsarButton commentButton;
    private AnsarButton otherAppsButton;
    private ImageView logoView;
    private AnsarTextView ibankLinkView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_aboutus, group, false);

        titleView = view.findViewById(R.id.title);
        descriptionView = view.findViewById(R.id.desc);
        versionView = view.findViewById(R.id.version);
        dateView = view.findViewById(R.id.date);
        urlView = view.findViewById(R.id.url);
        ibankLinkView = view.findViewById(R.id.pishkhan);
        emailView = view.findViewById(R.id.email);
        telView = view.findViewById(R.id.tel);
        commentButton = view.findViewById(R.id.comment);
        otherAppsButton = view.findViewById(R.id.other_apps);
        logoView = view.findViewById(R.id.imageView41);

        // The logo follows the NIGHT_THEME flag in secure preferences; when the key is missing,
        // the default of false selects the day logo.
        if (HamrahBankAnsarApplication.getInstance().getSecurePreferences().getBoolean("NIGHT_THEME", false)) {
            logoView.setImageResource(R.drawable.logo2);
        } else {
            logoView.setImageResource(R.drawable.logo);
        }

        titleView.setTypeface(AppUtils.getBtitrTypeface(getActivity()));
        // setJustificationMode exists only from API 26 (Android O), so older devices skip this
        // call and keep the default alignment for the description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            descriptionView.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }

        commentButton.setText(getString(R.string.comment));
        commentButton.setIcon(R.drawable.comment);
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The package name comes from the running application's info, so the store edit
                // page that opens matches the installed package.
                String packageName = HamrahBankAnsarApplication.getInstance().getApplicationInfo().packageName;
                AppUtils.openBazaarEditPage(AboutUsFragment.this.getActivity(), packageName);
            }
        });

        otherAppsButton.setText(getString(R.string.other_apps));
        otherAppsButton.setIcon(R.drawable.other_apps);
        otherAppsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The author page is opened with a fixed identifier string rather than a value
                // read at runtime.
                AppUtils.openBazaarAuthorPage(AboutUsFragment.this.getActivity(), "DEVELOPER_ID");
            }
        });

        versionView.setText(HamrahBankAnsarApplication.getInstance().getVersionName());
        // Colors are resolved from theme attributes, so they follow the active theme. The version
        // and date use the black attribute, and the contact links use the white one.
        versionView.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
        new PersianDate().fromGregorian(2020, 5, 3);
        dateView.setText("بهمن ماه 1400");
        dateView.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
        urlView.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.white));
        emailView.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.white));
        telView.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.white));
        urlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each link is opened with ACTION_VIEW, so the system picks which installed app
                // handles the address.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.bank.example"));
                startActivity(i);
            }
        });
        ibankLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://ibank.bank.example"));
                startActivity(i);
            }
        });
        emailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The recipient is read from the email view's displayed text when the view is
                // clicked, so it matches whatever the layout shows. The subject is the app name,
                // and the chooser lets the user pick a mail app each time.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailView.getText().toString(), null));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                startActivity(Intent.createChooser(intent, getString(R.string.send_email)));
            }
        });
        telView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only fills in the number in the dialer for the user to place the
                // call. Unlike the email handler, the number is fixed here rather than read from
                // telView.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:555000"));
                startActivity(intent);
            }
        });

        return view;
    }
}
