package com.ellevio.mobilebankansar.cardservices;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.activity.ARBranchesActivity;
import com.ellevio.mobilebankansar.activity.LoginActivity;
import com.ellevio.mobilebankansar.activity.MapActivity;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.callback.MapPointListener;
import com.ellevio.mobilebankansar.callback.PositionListener;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.google.android.gms.maps.model.LatLng;

/**
 * Branches and ATMs. With a "branch", "atm" or "cashless" argument (a pick from BranchListFragment)
 * it shows that item's details (BranchInfoFragment / AtmInfoWindowFragment); its navigation
 * buttons and the map button open MapActivity on the same arguments, which without an item looks
 * for the nearest branches ("isNearest"); without an item it shows BranchMenuFragment (a branch list
 * by province and city). The action icons are refresh (the map) and AR.
 */
public class BranchesFragment extends BaseFragment implements MapPointListener, PositionListener {

    private Bundle mapExtras() {
        Bundle extras = new Bundle();
        if (getArguments() != null) {
            for (String key : new String[]{"branch", "atm", "cashless", "locations"}) {
                Parcelable value = getArguments().getParcelable(key);
                if (value != null) {
                    extras.putParcelable(key, value);
                }
            }
            extras.putBoolean("isNearest", getArguments().getBoolean("isNearest",
                    !extras.containsKey("branch") && !extras.containsKey("atm") && !extras.containsKey("cashless")));
        } else {
            extras.putBoolean("isNearest", true);
        }
        return extras;
    }

    private void openMap() {
        Intent intent = new Intent(getActivity(), MapActivity.class);
        intent.putExtras(mapExtras());
        AppUtils.startActivitySafely(getActivity(), intent);
        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    void onCameraPermissionGranted() {
        Parcelable locations = getArguments() == null ? null : getArguments().getParcelable("locations");
        if (locations == null) {
            // The AR screen shows the locations the map found; without them the map comes first.
            openMap();
            return;
        }
        Intent intent = new Intent(getActivity(), ARBranchesActivity.class);
        intent.putExtra("locations", locations);
        AppUtils.startActivitySafely(getActivity(), intent);
    }

    void showCameraPermissionDenied() {
        AppUtils.showMessageRes(getActivity(), R.string.permission_needed, Toast.LENGTH_LONG);
    }

    void showCameraPermissionRationale() {
        AppUtils.showMessageRes(getActivity(), R.string.permission_needed, Toast.LENGTH_LONG);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CameraPermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onMapPointSelected(LatLng point) {
        openMap();
    }

    @Override
    public void onMapPointChanged(LatLng point) {
        openMap();
    }

    @Override
    public void onPosition(int position) {
        // 1 is the refresh icon, 2 the AR icon of the branches tab.
        if (position == 2) {
            CameraPermissionHelper.requestCameraPermission(this);
        } else {
            openMap();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_branches, container, false);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        boolean main = args.getBoolean("main", false);
        if (getActivity() instanceof LoginActivity) {
            // BranchListFragment opens its picks here when this screen stands on its own.
            ((LoginActivity) getActivity()).enabled = main;
        }

        Fragment details = null;
        if (args.getParcelable("branch") != null) {
            BranchInfoFragment branchInfo = new BranchInfoFragment();
            Bundle b = new Bundle();
            b.putParcelable("branch", args.getParcelable("branch"));
            branchInfo.setArguments(b);
            branchInfo.setMapListener(this);
            details = branchInfo;
        } else if (args.getParcelable("atm") != null || args.getParcelable("cashless") != null) {
            AtmInfoWindowFragment atmInfo = new AtmInfoWindowFragment();
            Bundle b = new Bundle();
            boolean isAtm = args.getParcelable("atm") != null;
            b.putParcelable("atm", args.getParcelable(isAtm ? "atm" : "cashless"));
            b.putBoolean("isAtm", isAtm);
            atmInfo.setArguments(b);
            atmInfo.setListener(this);
            details = atmInfo;
        } else {
            // No pick yet: the province and city menu leads to BranchListFragment.
            details = new BranchMenuFragment();
        }
        if (details != null) {
            getChildFragmentManager().beginTransaction().replace(R.id.container, details).commit();
        }

        AnsarButton mapButton = view.findViewById(R.id.button);
        mapButton.setText(getString(R.string.map));
        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMap();
            }
        });

        // The branches tab of CardServicesTabsFragment shows the icons; this screen answers them.
        setMenuListener(this);
        if (main) {
            setBackHandler(new BackListener() {
                @Override
                public void doBack() {
                    getActivity().finish();
                }
            });
        }
        return view;
    }
}
