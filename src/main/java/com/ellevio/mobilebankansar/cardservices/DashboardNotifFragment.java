/*
 * Shows one dashboard notification card built from a DashboardNotifBean passed in the arguments
 * under "notif". The bean's type code chooses the label text and whether the detail text is
 * visible and what tapping it does. Type 0 hides the detail. Type 1 opens a recommendation dialog
 * about a deposit. Type 2 asks MainActivity to show a feature fragment. Types 3 to 6 start another
 * activity. The host activity must be a MainActivity, because the click handlers cast
 * getActivity() to it.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.activity.LoginActivity;
import com.ellevio.mobilebankansar.activity.MainActivity;
import com.ellevio.mobilebankansar.activity.SayyadChequeActivity;
import com.ellevio.mobilebankansar.model.DashboardNotifBean;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

public final class DashboardNotifFragment extends MainBaseFragment {
    private View rootView;
    private AnsarTextView typeText;
    private AnsarTextView descText;
    private AnsarTextView detailText;
    private DashboardNotifBean notif;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cell_dashboard_notif, container, false);
        typeText = rootView.findViewById(R.id.type);
        descText = rootView.findViewById(R.id.desc);
        detailText = rootView.findViewById(R.id.detail);
        // getArguments() must be non-null and hold a parcelable under "notif". Otherwise notif is
        // null and the setText call below throws.
        notif = getArguments().getParcelable("notif");

        typeText.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.blue3));
        descText.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.gray4));
        detailText.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.white_text));


        descText.setText(notif.getDesc());
        // A type outside 0 to 6 matches no case, so the label and detail keep whatever the layout
        // defines and no click listener is set.
        switch (notif.getType()) {
            case 0:
                typeText.setText(getString(R.string.last_login));
                // Type 0 has no action, so the detail line is removed from the layout entirely.
                detailText.setVisibility(View.GONE);
                break;
            case 1:
                typeText.setText(getString(R.string.recommend));
                detailText.setVisibility(View.VISIBLE);
                detailText.setText(getString(R.string.recommend_detail));
                // Each tap builds a new recommendation dialog from notif.getRecommend(), so that
                // object must be present for type 1.
                detailText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A dialog recorded by an earlier tap is dismissed and the field is
                        // cleared before the new one is created and stored.
                        if (dialog != null) {
                            AppUtils.dismissDialog(getActivity());
                            dialog = null;
                        }
                        dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_recommender, true);

                        AnsarTextView title =  dialog.findViewById(R.id.deposit_title);
                        title.setText(notif.getRecommend().getDesc());
                        title.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));

                        AnsarTextView code =  dialog.findViewById(R.id.deposit_code);
                        code.setText(notif.getRecommend().getCode());
                        code.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));

                        AnsarTextView variz =  dialog.findViewById(R.id.variz);
                        // The deposit field is parsed as an integer. Any value above 0, such as
                        // "1", selects the first word, and "0" or a negative value selects the
                        // second. A non-numeric or null string throws NumberFormatException.
                        variz.setText(Integer.parseInt(notif.getRecommend().getDeposit()) > 0 ? "دارد" : "ندارد");
                        variz.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));

                        AnsarTextView bardasht =  dialog.findViewById(R.id.bardasht);
                        // The withdrawal field follows the same rule as the deposit field above.
                        bardasht.setText(Integer.parseInt(notif.getRecommend().getWithdraw()) > 0 ? "دارد" : "ندارد");
                        bardasht.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));

                        AnsarTextView min_amount =  dialog.findViewById(R.id.min_amount);
                        // The minimum amount is shown with thousands separators and the rial
                        // suffix appended after a space.
                        min_amount.setText((AppUtils.formatWithThousandsSeparator(notif.getRecommend().getAmount()) + " " + getString(R.string.rial)));
                        min_amount.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));

                        AnsarButton button = dialog.findViewById(R.id.button);
                        button.setIcon(R.drawable.confirm);
                        button.setText(getString(R.string.open_deposit));
                        // The button passes the recommended code and description to
                        // MainActivity.showDepositList and then dismisses the dialog.
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((MainActivity)getActivity()).showDepositList(notif.getRecommend().getCode(), notif.getRecommend().getDesc());
                                AppUtils.dismissDialog(getActivity());
                            }
                        });

                    }
                });
                break;
            case 2:
                typeText.setText(getString(R.string.new_feature));
                detailText.setVisibility(View.VISIBLE);
                detailText.setText(getString(R.string.feature_goto));
                // Type 2 passes the feature's fragment and title from notif.getFeature() to
                // MainActivity.showFragmentClass.
                detailText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainActivity)getActivity()).showFragmentClass(notif.getFeature().getFragment(),notif.getFeature().getTitle());
                    }
                });
                break;
            case 3:
                typeText.setText(getString(R.string.new_feature));
                detailText.setVisibility(View.VISIBLE);
                detailText.setText(getString(R.string.feature_goto));
                detailText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Types 3, 4 and 5 all open LoginActivity and differ only in their boolean
                        // extras: isBranch for type 3, isCard with isPayToll for type 4, and
                        // isCard with isDestination for type 5.
                        Intent intent = new Intent(((MainActivity)getActivity()), LoginActivity.class);
                        intent.putExtra("isBranch", true);
                        AppUtils.startActivitySafely(((MainActivity)getActivity()),intent);
                    }
                });
                break;
            case 4:
                typeText.setText(getString(R.string.new_feature));
                detailText.setVisibility(View.VISIBLE);
                detailText.setText(getString(R.string.feature_goto));
                detailText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(((MainActivity)getActivity()), LoginActivity.class);
                        intent.putExtra("isCard", true);
                        intent.putExtra("isPayToll", true);
                        AppUtils.startActivitySafely(((MainActivity)getActivity()),intent);
                    }
                });
                break;
            case 5:
                typeText.setText(getString(R.string.new_feature));
                detailText.setVisibility(View.VISIBLE);
                detailText.setText(getString(R.string.feature_goto));
                detailText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(((MainActivity)getActivity()), LoginActivity.class);
                        intent.putExtra("isCard", true);
                        intent.putExtra("isDestination", true);
                        AppUtils.startActivitySafely(((MainActivity)getActivity()),intent);
                    }
                });
                break;
            case 6:
                typeText.setText(getString(R.string.new_feature));
                detailText.setVisibility(View.VISIBLE);
                detailText.setText(getString(R.string.feature_goto));
                detailText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Type 6 starts SayyadChequeActivity directly, with no extras.
                        Intent intent = new Intent(((MainActivity)getActivity()), SayyadChequeActivity.class);
                        AppUtils.startActivitySafely(((MainActivity)getActivity()),intent);
                    }
                });
                break;
        }
        return rootView;
    }

    /**
     * Holds the last recommendation dialog so the next tap can dismiss it first. It is null until
     * the first type 1 tap.
     */
    private Dialog dialog;
}
