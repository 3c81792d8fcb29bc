/*
 * Shows branch, ATM and cashless locations as markers on a Google Map, each with a tappable
 * info-window fragment, and helps the user navigate to one. onCreate reads the intent extras and
 * requests the map asynchronously. onMapReady then either fetches locations near the last known
 * position or draws the single branch, ATM or cashless point, or the full location set, that was
 * passed in. Location comes from two paths: the map's my-location layer and a GoogleApiClient
 * connected on demand. Both feed onLocationReceived, which stores the position in the
 * application-wide lastLocation and stops further updates. The toolbar menu button routes through
 * onMenuClick to the permission-checked AR screen, which receives the same location set.
 */
package com.ellevio.mobilebankansar.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.appolica.interactiveinfowindow.InfoWindow;
import com.appolica.interactiveinfowindow.InfoWindowManager;
import com.appolica.interactiveinfowindow.fragment.MapInfoWindowFragment;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ellevio.mobilebankansar.BranchApiService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.exception.ApiException;
import com.ellevio.mobilebankansar.cardservices.AtmInfoWindowFragment;
import com.ellevio.mobilebankansar.cardservices.BranchInfoFragment;
import com.ellevio.mobilebankansar.listener.MapInteractionListener;
import com.ellevio.mobilebankansar.listener.MenuClickListener;
import com.ellevio.mobilebankansar.model.AtmBean;
import com.ellevio.mobilebankansar.model.BranchBean;
import com.ellevio.mobilebankansar.model.BranchRequestBean;
import com.ellevio.mobilebankansar.model.GetBranchResponseBean;
import com.ellevio.mobilebankansar.model.MapLocationsBean;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.UiThreadRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.CircularProgress;

import java.util.Locale;

/**
 * Acts as its own Play Services connection and location callback, map-ready callback, info-window
 * action listener and menu-click listener, so every callback lands on this instance.
 */
public class MapActivity extends BaseActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        OnMapReadyCallback,
        MapInteractionListener,
        MenuClickListener {
    /**
     * The three marker icons are built once in loadMarkerIcons, before the map is requested, so
     * they exist before any marker is added.
     */
    private BitmapDescriptor branchMarkerIcon;
    private BitmapDescriptor cashlessMarkerIcon;
    private BitmapDescriptor atmMarkerIcon;
    private CircularProgress progressIndicator;
    private GoogleMap googleMap;
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    private FloatingActionButton fab;
    private ImageView actionbarMenuButton;
    /**
     * Single items passed by the caller. onMapReady shows only the first non-null one, in the
     * order branch, atm, cashless.
     */
    private BranchBean branch;
    private AtmBean atm;
    private AtmBean cashless;
    /**
     * Full set of branches, ATMs and cashless points. It comes from the "locations" extra or is
     * replaced by the nearby-branches response, and it is what the AR screen receives.
     */
    private MapLocationsBean mapLocations;
    /**
     * When true, onMapReady ignores the passed items and loads locations around the last known
     * position instead.
     */
    private boolean isNearest;
    /**
     * Interface to notify the activity that one of the menu buttons is clicked.
     */
    protected MenuClickListener listener;
    /**
     * Fades the menu button from full opacity to half when it is tapped.
     */
    private AlphaAnimation blinkAnimation = new AlphaAnimation(1, 0.5f);
    /**
     * Taken from the map fragment in onCreate. It shows and hides the InfoWindow stored in each
     * marker's tag.
     */
    private InfoWindowManager infoWindowManager;
    private Toolbar toolbar;

    /**
     * Centres on a point at street-level zoom 15, which is used for single items and the user's
     * own position.
     */
    private void moveCamera(LatLng latLng, boolean animate) {
        moveCameraToZoom(latLng, animate, 15F);
    }

    private void moveCameraToZoom(LatLng latLng, boolean animate, float zoom) {
        // Calls made before onMapReady, or with no point, are dropped silently instead of failing.
        if (googleMap == null) return;
        if (latLng == null) return;
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, zoom);
        if (animate) {
            googleMap.animateCamera(cameraUpdate);
        } else {
            googleMap.moveCamera(cameraUpdate);
        }
    }

    private void moveCameraToBounds(LatLngBounds bounds) {
        if (googleMap == null) {
            return;
        }
        if (bounds == null) {
            return;
        }
        // Fits all included points with 150 px of padding on every side. For example, two branches
        // at opposite ends of a city end up both in view with margin around them.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 150);
        googleMap.animateCamera(cameraUpdate);
    }

    /**
     * Adds a marker and attaches its own ATM info-window fragment through the marker tag. The
     * marker click listener in onMapReady depends on that tag being present.
     */
    private void addAtmMarker(AtmBean atm, int type) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(atm.getLatitude(), atm.getLongitude()));
        markerOptions.snippet(atm.getName());
        markerOptions.title(atm.getName());
        // Type 1 selects atmMarkerIcon and sets isAtm true. Any other value selects
        // cashlessMarkerIcon and sets isAtm false.
        markerOptions.icon(type == 1 ? atmMarkerIcon : cashlessMarkerIcon);
        // Requires googleMap to be set, so this is only reached from onMapReady or later.
        Marker marker = googleMap.addMarker(markerOptions);

        int offsetX = AppUtils.dpToPx(this, 0F);
        int offsetY = AppUtils.dpToPx(this, 50F);
        // A vertical offset of 50 dp lines the info window up with the 50 dp high marker icon
        // built in loadMarkerIcons.
        InfoWindow.MarkerSpecification offset = new InfoWindow.MarkerSpecification(offsetX, offsetY);
        Bundle bundle = new Bundle();
        bundle.putParcelable("atm", atm);
        // The fragment gets the bean plus this flag, so a cashless point (type 2) shares the
        // fragment but is shown as non-ATM.
        bundle.putBoolean("isAtm", type == 1);
        AtmInfoWindowFragment atmInfoWindowFragment = new AtmInfoWindowFragment();
        atmInfoWindowFragment.setArguments(bundle);
        // Navigate and route clicks inside the window come back to onNavigateClick and
        // onRouteClick.
        atmInfoWindowFragment.setListener(this);
        InfoWindow window = new InfoWindow(marker, offset, atmInfoWindowFragment);
        marker.setTag(window);
    }

    /**
     * Same construction as addAtmMarker, but with the branch icon and a BranchInfoFragment keyed
     * by "branch".
     */
    private void addBranchMarker(BranchBean branch) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(branch.getLatitude(), branch.getLongitude()));
        markerOptions.snippet(branch.getName());
        markerOptions.title(branch.getName());
        markerOptions.icon(branchMarkerIcon);
        Marker marker = googleMap.addMarker(markerOptions);

        int offsetX = AppUtils.dpToPx(this, 0F);
        int offsetY = AppUtils.dpToPx(this, 50F);
        InfoWindow.MarkerSpecification offset = new InfoWindow.MarkerSpecification(offsetX, offsetY);
        Bundle bundle = new Bundle();
        bundle.putParcelable("branch", branch);
        BranchInfoFragment branchInfoWindowFragment = new BranchInfoFragment();
        branchInfoWindowFragment.setArguments(bundle);
        branchInfoWindowFragment.setMapListener(this);
        InfoWindow window = new InfoWindow(marker, offset, branchInfoWindowFragment);
        marker.setTag(window);
    }

    /**
     * Every location source ends here. The position is stored app-wide so the FAB, the nearby
     * search and the AR screen can read it later.
     */
    private void onLocationReceived(Location location) {
        AppUtils.logDebug("myLocationFound");
        HamrahBankAnsarApplication.getInstance().lastLocation = location;
        // Updates are removed only while the client is connected. Before that, the my-location
        // listener keeps calling this on each change until the client connects.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, MapActivity.this);
            googleMap.setOnMyLocationChangeListener((GoogleMap.OnMyLocationChangeListener) null);
        }
    }

    /**
     * Offers a chooser built on the Google Maps navigation intent, with the Waze intent added as
     * an extra option. If no activity can handle it, a web maps link is opened instead, and if
     * that also fails a message is shown.
     */
    private void openNavigation(LatLng latLng, boolean useWaze) {
        try {
            String wazeUri = "waze://?ll=" + latLng.latitude + ", " + latLng.longitude + "&navigate=yes";
            Intent wazeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(wazeUri));
            wazeIntent.setPackage("com.waze");
            String uri = "google.navigation:q=" + latLng.latitude + "," + latLng.longitude;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
            Intent parentIntent = Intent.createChooser(intent, getString(R.string.map_nav));
            parentIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{wazeIntent});
            startActivity(parentIntent);
        } catch (ActivityNotFoundException e) {
            AppUtils.logException(e);
            try {
                // Locale.ENGLISH keeps the coordinates in ASCII digits with a dot decimal
                // separator. Without it the default Persian locale set in onCreate would localise
                // them.
                String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f", latLng.latitude, latLng.longitude);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                AppUtils.logException(ex);
                AppUtils.showMessageRes(this, R.string.error_navigation_app_not_found, Toast.LENGTH_LONG);
            }
        }

    }

    private void navigateTo(LatLng latLng, boolean useWaze) {
        openNavigation(latLng, useWaze);
    }

    /**
     * On Android 6 and above without fine-location permission, this only asks for the permission
     * and returns. The rest of the setup then happens in onRequestPermissionsResult when request
     * code 99 is granted.
     */
    private void enableMyLocation() {
        if (googleMap == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestLocationPermission();
            } else {
                // Any existing client is disconnected and replaced, so repeated FAB taps do not
                // stack up connections.
                buildGoogleApiClient();
                // Turns on the blue-dot layer. Its change listener delivers the first fix even
                // before the API client connects.
                googleMap.setMyLocationEnabled(true);
                googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                    @Override
                    public void onMyLocationChange(Location location) {
                        onLocationReceived(location);
                    }
                });
            }
        } else {
            // Below Android 6 the permission is granted at install time, so the setup runs without
            // a runtime check.
            buildGoogleApiClient();
            googleMap.setMyLocationEnabled(true);
            googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location location) {
                    onLocationReceived(location);
                }
            });
        }
    }

    private void requestLocationPermission() {
        // Both branches request the same permission with code 99. The rationale branch only adds a
        // toast first, in case the user declined earlier.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                AppUtils.showMessageRes(this, R.string.permission_needed, Toast.LENGTH_LONG);
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 99);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 99);
            }
        }
    }

    /**
     * Points with latitude 0 are skipped, and so are missing lists. Each remaining point gets a
     * marker and widens the camera bounds.
     */
    private void addAllMarkers() {
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        // The bounds builder is created before this check, but nothing is drawn when no location
        // set exists.
        if (mapLocations == null) return;
        if (mapLocations.getBranchBeans() != null) {
            for (BranchBean bean : mapLocations.getBranchBeans()) {
                if (bean.getLatitude() != 0) {
                    addBranchMarker(bean);
                    boundsBuilder.include(new LatLng(bean.getLatitude(), bean.getLongitude()));
                }
            }
        }
        if (mapLocations.getAtmBeans() != null) {
            for (AtmBean bean : mapLocations.getAtmBeans()) {
                if (bean.getLatitude() != 0) {
                    addAtmMarker(bean, 1);
                    boundsBuilder.include(new LatLng(bean.getLatitude(), bean.getLongitude()));
                }
            }
        }
        if (mapLocations.getCashlessBeans() != null) {
            for (AtmBean bean : mapLocations.getCashlessBeans()) {
                if (bean.getLatitude() != 0) {
                    addAtmMarker(bean, 2);
                    boundsBuilder.include(new LatLng(bean.getLatitude(), bean.getLongitude()));
                }
            }
        }
        // LatLngBounds.Builder.build throws when no point was included, for example when all
        // latitudes are 0. newLatLngBounds can also throw before the map is laid out. Either way
        // the camera is left where it is.
        try {
            moveCameraToBounds(boundsBuilder.build());
        } catch (Exception e) {
            // just ignore
        }
    }

    /**
     * Each drawable is scaled to 85×50 dp without filtering. The cast assumes the three marker
     * resources are bitmap drawables.
     */
    private void loadMarkerIcons() {
        int height = AppUtils.dpToPx(this, 50f);
        int width = AppUtils.dpToPx(this, 85f);
        branchMarkerIcon = BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.marker_branch)).getBitmap(), width, height, false));
        atmMarkerIcon = BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.marker_atm)).getBitmap(), width, height, false));
        cashlessMarkerIcon = BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.marker_cashless)).getBitmap(), width, height, false));
    }

    private void loadBranchesNearby() {
        // Simulating a FAB tap turns on my-location and centres on any known position before the
        // search starts.
        fab.performClick();
        // Without a stored position nothing is requested, so on a first launch with no fix this
        // screen stays empty until it is opened again.
        if (HamrahBankAnsarApplication.getInstance().lastLocation != null) {
            progressIndicator.setVisibility(View.VISIBLE);
            UiThreadRunner.runInBackground(new BackgroundTask() {
                @Override
                public void run() {
                    try {
                        // Runs off the main thread, sending the coordinates as strings built by
                        // concatenation. ApiException is the only exception handled here.
                        final GetBranchResponseBean responseBean = BranchApiService.getInstance(MapActivity.this).getBranches(new BranchRequestBean("" + HamrahBankAnsarApplication.getInstance().lastLocation.getLatitude(), "" + HamrahBankAnsarApplication.getInstance().lastLocation.getLongitude()));
                        UiThreadRunner.runOnUiThread(MapActivity.this, new Runnable() {
                            @Override
                            public void run() {
                                progressIndicator.setVisibility(View.GONE);
                                // Clearing removes any markers already drawn, so the response
                                // fully replaces what is shown.
                                googleMap.clear();
                                // The response also becomes mapLocations, so the AR screen later
                                // receives these nearby results.
                                mapLocations = new MapLocationsBean(responseBean.getData().getBranches(), responseBean.getData().getAtMs(), responseBean.getData().getCashlesses());
                                addAllMarkers();
                            }
                        });
                    } catch (final ApiException exception) {
                        AppUtils.logException(exception);
                        UiThreadRunner.runOnUiThread(MapActivity.this, new Runnable() {
                            @Override
                            public void run() {
                                progressIndicator.setVisibility(View.GONE);
                                // The exception message is shown to the user as is.
                                AppUtils.showMessage(MapActivity.this, exception.getMessage(), Toast.LENGTH_LONG);
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        onLocationReceived(location);
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // A default LocationRequest is used, with no interval or priority set here.
        locationRequest = new LocationRequest();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager
                .PERMISSION_GRANTED && googleApiClient != null && googleApiClient.isConnected()) {
            // Updates are registered first and the cached last location is delivered right after.
            // If that location is non-null, onLocationReceived removes the updates at once, so a
            // cached fix ends tracking straight away.
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (lastLocation != null) {
                onLocationReceived(lastLocation);
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    /**
     * Called once the fragment's map is ready. The marker click behaviour and the initial content
     * are set up here.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.setIndoorEnabled(false);
        // The floating action button takes over the built-in my-location button's role.
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        this.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                InfoWindow window = (InfoWindow) marker.getTag();
                // Each marker's tag holds the InfoWindow built for it. Toggling opens it, or
                // closes it if it is already open.
                infoWindowManager.toggle(window, true);
                // Returning true consumes the click, so the map neither centres on the marker nor
                // shows its default title window.
                return true;
            }
        });
        // The isNearest flag takes priority over any items passed in the intent.
        if (isNearest) {
            loadBranchesNearby();
        } else {
            if (branch != null) {
                addBranchMarker(branch);
                moveCamera(new LatLng(branch.getLatitude(), branch.getLongitude()), true);

            } else if (atm != null) {
                addAtmMarker(atm, 1);
                moveCamera(new LatLng(atm.getLatitude(), atm.getLongitude()), true);
            } else if (cashless != null) {
                addAtmMarker(cashless, 2);
                moveCamera(new LatLng(cashless.getLatitude(), cashless.getLongitude()), true);
            } else {
                // Falls back to the full location set. If no set was passed, addAllMarkers draws
                // nothing.
                addAllMarkers();
            }
        }
    }

    @Override
    public void onNavigateClick(LatLng destinationLatLng) {
        navigateTo(destinationLatLng, true);
    }

    public void setListener(MenuClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onRouteClick(LatLng destinationLatLng) {
        navigateTo(destinationLatLng, false);
    }

    /**
     * Shows the toolbar button with the given icon. A tap blinks it and reports button id 0 to the
     * current listener, which onCreate sets to this activity.
     */
    public void setMenuIcon(int menuButtonResourceId) {
        assert actionbarMenuButton != null;
        actionbarMenuButton.setImageResource(menuButtonResourceId);
        actionbarMenuButton.setVisibility(View.VISIBLE);
        actionbarMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (blinkAnimation != null) {
                    actionbarMenuButton.startAnimation(blinkAnimation);
                }
                if (listener != null) {
                    listener.onMenuClick(0);
                }
            }
        });
    }

    @Override
    public void onMenuClick(int buttonId) {
        // Id 0 is the only id handled. It opens the AR screen after the permission check done by
        // MapActivityPermissionsDispatcher.
        if (buttonId == 0) {
            MapActivityPermissionsDispatcher.openArActivityWithPermissionCheck(this);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The same enter and exit animations are used when leaving this screen and when opening
        // the AR screen.
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    public void showPermissionDeniedMessage() {
        AppUtils.showMessageRes(this, R.string.permission_needed, Toast.LENGTH_LONG);
    }

    @Override
    public void onLogout() {
        AppUtils.logout(this);
    }

    /**
     * Replaces any existing client with a new one. connect() is asynchronous, and onConnected runs
     * once the connection is made.
     */
    protected synchronized void buildGoogleApiClient() {
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();
    }

    /**
     * The AR screen needs both a current position and a location set. Without a position the user
     * sees an error, and without a set the call returns quietly.
     */
    public void openArActivity() {
        if (HamrahBankAnsarApplication.getInstance().lastLocation == null) {
            AppUtils.showMessageRes(this, R.string.error_current_location_not_found, Toast.LENGTH_LONG);
            return;
        }
        if (mapLocations == null) return;
        Intent intent = new Intent(MapActivity.this, ARBranchesActivity.class);
        // The location set is passed under the same "locations" key that onCreate reads.
        intent.putExtra("locations", mapLocations);
        startActivity(intent);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        currentActivity = this;
        // The default locale is set before any view is inflated, so later default-locale
        // formatting uses Persian.
        Locale.setDefault(new Locale("fa", "IR"));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        // The standard toolbar title is emptied and replaced by a custom view holding the title,
        // subtitle, up button and menu button.
        actionBar.setDisplayShowCustomEnabled(true);
        ViewGroup viewGroup = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_actionbar_child, null);
        AnsarTextView actionbarTitle = (AnsarTextView) viewGroup.findViewById(R.id.actionbar_title);
        actionbarTitle.setText(getString(R.string.app_name));
        actionbarTitle.setTypeface(AppUtils.getSansTypeface(this));
        TextView actionbarSubTitle = (TextView) viewGroup.findViewById(R.id.actionbar_subtitle);
        actionbarSubTitle.setText(getString(R.string.map));
        actionBar.setCustomView(viewGroup);
        ImageView upButton = (ImageView) viewGroup.findViewById(R.id.actionbar_up);
        upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapActivity.this.finish();
            }
        });
        actionbarMenuButton = (ImageView) viewGroup.findViewById(R.id.actionbar_menu);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        // Each tap re-runs the location setup and recentres on the stored position, if there is
        // one. loadBranchesNearby also triggers this same handler.
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                enableMyLocation();
                if (HamrahBankAnsarApplication.getInstance().lastLocation != null) {
                    moveCamera(new LatLng(HamrahBankAnsarApplication.getInstance().lastLocation.getLatitude(), HamrahBankAnsarApplication.getInstance().lastLocation.getLongitude()), true);
                }
            }
        });
        progressIndicator = (CircularProgress) findViewById(R.id.progress);
        progressIndicator.setVisibility(View.GONE);
        // All intent extras are optional. Missing ones stay null, or false for isNearest, and
        // onMapReady picks what to show from them.
        branch = getIntent().getParcelableExtra("branch");
        atm = getIntent().getParcelableExtra("atm");
        cashless = getIntent().getParcelableExtra("cashless");
        mapLocations = getIntent().getParcelableExtra("locations");
        isNearest = getIntent().getBooleanExtra("isNearest", false);
        // The icons must exist before getMapAsync, because onMapReady adds markers with them right
        // away.
        loadMarkerIcons();
        MapInfoWindowFragment mapFragment = (MapInfoWindowFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        infoWindowManager = mapFragment.getInfoWindowManager();
        // Any open info window closes when the map is flung.
        infoWindowManager.setHideOnFling(true);
        // setListener(this) completes the menu chain: button tap, then onMenuClick(0), then the AR
        // screen.
        setMenuIcon(R.drawable.ic_ar);
        setListener(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Location callbacks stop while the screen is hidden. They are not registered again on
        // return, so a later FAB tap is needed to resume them.
        if (googleApiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            googleMap.setOnMyLocationChangeListener((GoogleMap.OnMyLocationChangeListener) null);
        }
    }

    @Override
    public void onDestroy() {
        // The client is disconnected before the base class tears down, so no connection callback
        // arrives afterwards.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is passed to the AR permission handling first. Only code 99, the location
        // request, is handled below.
        MapActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
        if (requestCode != 99) {
            return;
        }
        // An empty result array, for example from a cancelled dialog, counts as a denial and shows
        // the permission message.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Unlike enableMyLocation, an existing client is kept here and only a missing one
                // is built.
                if (googleApiClient == null) {
                    buildGoogleApiClient();
                }
                googleMap.setMyLocationEnabled(true);
                googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                    @Override
                    public void onMyLocationChange(Location location) {
                        onLocationReceived(location);
                    }
                });
            }
        } else {
            showPermissionDeniedMessage();
        }
    }
}
