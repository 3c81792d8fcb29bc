/*
 * Shows bank branches, ATMs and cashless points from the "locations" intent extra as markers in an
 * augmented-reality view centred on the application's last known location. onCreate inflates an
 * off-screen cell layout and finds the AR fragment, then setUpArView builds the World and collects
 * markers. sortAndTrimMarkers orders them and keeps at most ten, and refreshMarkers renders the
 * cell layout once per marker into a PNG and adds each marker to the World. The cell view, its
 * distance text and its pin image are shared scratch state that is rewritten for each marker.
 */
package com.ellevio.mobilebankansar.activity;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beyondar.android.world.World;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.model.AtmBean;
import com.ellevio.mobilebankansar.model.BranchBean;
import com.ellevio.mobilebankansar.model.MapLocationsBean;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.ar.AnsarARFragmentSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ARBranchesActivity extends BaseActivity {
    private AnsarARFragmentSupport   arFragment;
    private World arDataManager;
    private MapLocationsBean   locations;
    private View               cellView;
    private ImageView          pinImage;
    private TextView           distanceText;
    private Random             random = new Random();
    /**
     * Markers collected before they reach the World; the copy-on-write list lets the loops in
     * sortAndTrimMarkers and refreshMarkers iterate over a snapshot.
     */
    private List<com.beyondar.android.world.GeoObject> markers = new CopyOnWriteArrayList<com.beyondar.android.world.GeoObject>();
    /**
     * Writes the bitmap as a PNG into the private image directory. Failures are only logged, so
     * the path is returned whether or not the file was written.
     */
    private String saveBitmap(Bitmap bm, String fn) {
        File file = new File(getImageDir(), fn);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return file.toString();
    }
    private void addMarker(double lat, double lon, String name, int type) {
        // Random id with its sign flipped to nonnegative; refreshMarkers also uses it as the
        // marker's image file name.
        long markerId = random.nextLong();
        if (markerId < 0) markerId *= -1;
        com.beyondar.android.world.GeoObject marker = new com.beyondar.android.world.GeoObject(markerId);
        marker.setGeoPosition(lat,
                lon);
        marker.setImageResource(R.drawable.logo_big);
        marker.setName(name);
        markers.add(marker);
    }

    private void setUpArView(Context context) {
        arDataManager = new World(context);
        arDataManager.setDefaultImage(R.drawable.logo_big);
        // Centres the World on the last known location, which must already be set before this
        // activity starts.
        arDataManager.setGeoPosition(HamrahBankAnsarApplication.getInstance().lastLocation.getLatitude(),
                HamrahBankAnsarApplication.getInstance().lastLocation.getLongitude());
        arFragment.getArView().setPullCloserDistance(25);
        if (locations.getBranchBeans() != null)
            for (BranchBean branchBean : locations.getBranchBeans()) {
                // A latitude of exactly 0 is treated as having no coordinates, so that entry gets
                // no marker.
                if (branchBean.getLatitude() != 0)
                    addMarker(branchBean.getLatitude(), branchBean.getLongitude(), branchBean.getName(), 0);
            }
        if (locations.getAtmBeans() != null)
            for (AtmBean atmBean : locations.getAtmBeans()) {
                if (atmBean.getLatitude() != 0)
                    addMarker(atmBean.getLatitude(), atmBean.getLongitude(), atmBean.getName(), 1);
            }
        if (locations.getCashlessBeans() != null)
            for (AtmBean cashlessBean : locations.getCashlessBeans()) {
                if (cashlessBean.getLatitude() != 0)
                    addMarker(cashlessBean.getLatitude(), cashlessBean.getLongitude(), cashlessBean.getName(), 2);
            }
        sortAndTrimMarkers();
    }
    // Orders markers farthest first, then drops the farthest until only the ten nearest remain
    private void sortAndTrimMarkers() {
        // Swaps whenever the earlier marker is closer, so after pass i the farthest remaining
        // marker sits at i. Example: distances 100, 300, 50 become 300, 100, 50.
        for (int i = 0; i < markers.size() - 1; i++) {
            for (int j = i + 1; j < markers.size(); j++)
            {
                com.beyondar.android.world.GeoObject a = markers.get(i);
                com.beyondar.android.world.GeoObject b = markers.get(j);
                Location locationA = new Location("");
                locationA.setLatitude(a.getLatitude());
                locationA.setLongitude(a.getLongitude());
                Location locationB = new Location("");
                locationB.setLatitude(b.getLatitude());
                locationB.setLongitude(b.getLongitude());
                if (locationA.distanceTo(HamrahBankAnsarApplication.getInstance().lastLocation) < locationB.distanceTo(HamrahBankAnsarApplication.getInstance().lastLocation)) {
                    // Because i < j, removing and re-inserting at i leaves the list size and
                    // position j unchanged before the second swap.
                    markers.remove(i);
                    markers.add(i, b);
                    markers.remove(j);
                    markers.add(j, a);
                }
            }
        }
        // With 15 markers, indices 0 to 4 are the farthest five and are removed.
        while (markers.size() > 10)
            markers.remove(0);
        for (com.beyondar.android.world.GeoObject marker:markers) {
            Location location = new Location("");
            location.setLatitude(marker.getLatitude());
            location.setLongitude(marker.getLongitude());
            AppUtils.logDebug("object distance = " + location.distanceTo(HamrahBankAnsarApplication.getInstance().lastLocation));
        }
        refreshMarkers();
    }
    private void refreshMarkers() {
        for (final com.beyondar.android.world.GeoObject marker : markers) {
            // Shows the rounded distance with thousands separators and a fixed suffix. This must
            // happen before rendering, because the bitmap snapshots the shared cell view's current
            // state.
            distanceText.setText(AppUtils.formatWithThousandsSeparator("" + Math.round(marker.getDistanceFromUser())) + " \u0645\u062a\u0631");
            pinImage.setImageResource(R.drawable.marker_branch);
            try {
                // Each marker gets its own image file named by its id. If rendering or saving
                // throws, the marker is still added without a custom image.
                marker.setImageUri(saveBitmap(renderCellBitmap(), marker.getId() + ".png"));
            } catch (Exception e) {
                AppUtils.logException(e);
            }
            arDataManager.addBeyondarObject(marker);
        }
    }
    /**
     * Renders the detached cell view at its natural size. Layout params are set because a view
     * inflated without a parent has none. Measuring with UNSPECIFIED specs lets the content pick
     * the size, and the view is laid out at the origin before drawing onto a matching ARGB_8888
     * bitmap.
     */
    private Bitmap renderCellBitmap() {
        cellView.setDrawingCacheEnabled(true);
        cellView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        cellView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
        cellView.measure(widthSpec, heightSpec);
        final int width = cellView.getMeasuredWidth();
        final int height = cellView.getMeasuredHeight();
        cellView.layout(0, 0, width, height);
        final Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas c = new Canvas(b);
        cellView.layout(cellView.getLeft(), cellView.getTop(), cellView.getRight(), cellView.getBottom());
        cellView.draw(c);
        cellView.setDrawingCacheEnabled(false);
        return b;
    }
    /**
     * getDir returns the app-private "imageDir" directory and creates it if it is absent.
     */
    private String getImageDir() {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        return directory.toString();
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the custom transition animations to the activity that is closing.
        overridePendingTransition(R.anim.enter,R.anim.exit);
    }

    @Override
    public void onCreate(Bundle bundle) {
        currentActivity = this;
        // Must run before setContentView, because window features cannot be requested once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        setContentView(R.layout.activity_arbranches);
        locations = getIntent().getParcelableExtra("locations");
        // Inflated without a parent and never attached; it serves only as a template rendered into
        // marker images.
        cellView = getLayoutInflater().inflate(R.layout.cell_ar_branch, null);
        distanceText = (TextView) cellView.findViewById(R.id.distance);
        pinImage = (ImageView) cellView.findViewById(R.id.pin);
        arFragment = (AnsarARFragmentSupport) getSupportFragmentManager().findFragmentById(R.id.beyondarFragment);
        // Needs cellView, its children and arFragment first, because marker rendering and the
        // pull-closer setting use them.
        setUpArView(this);
        // The World is handed over only after all markers have been added to it.
        arFragment.setWorld(arDataManager);
        AppUtils.logDebug("size = " + arFragment.getWorld().getBeyondarObjectList().size());
    }
}
