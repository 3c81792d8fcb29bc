/*
 * Places tappable AR markers for an ATM, a cashless point or a bank branch in a Sceneform location
 * scene, and opens Google Maps directions when one is touched. Each generate method stores its
 * bean and type flags, then builds a view renderable from the location_tag layout asynchronously.
 * Once the layout loads, it wraps the renderable in a Node with a touch listener, adds an
 * ArLocationMarker at the bean's coordinates to the scene's marker list and registers render as
 * that marker's renderer. render then reads the same fields to pick the icon and fill in the
 * distance text.
 */
package com.ellevio.mobilebankansar.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.rendering.ViewRenderable;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.utils.AppLogger;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import ar.location.scene.core.ArSceneManager;
import ar.location.scene.core.ArLocationMarker;
import ar.location.scene.core.rendering.ArMarker;
import ar.location.scene.core.rendering.ArMarkerRenderer;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

/**
 * Each instance holds one bean, one pair of type flags and one renderable at a time, and render
 * reads all of them, so an instance should back a single marker.
 */
public class LocationTag implements ArMarkerRenderer {

    private ArSceneManager locationScene;
    /**
     * Assigned only inside the handle callback of a generate method, and read by the
     * touch-listener setup and by render.
     */
    private ViewRenderable tagRenderable;
    private Context context;
    private Activity activity;
    private BranchBean branchBean;
    private AtmBean atmBean;
    /**
     * Together with isCashless this selects the branch in render: ATM when isATM is true, cashless
     * when only isCashless is true, and branch when both are false.
     */
    private boolean isATM = false;
    private boolean isCashless = false;


    public LocationTag(Context context, ArSceneManager locationScene) {

        this.context = context;
        this.locationScene = locationScene;
        // The cast requires the context to be an Activity, otherwise construction throws
        // ClassCastException; the Activity is later used to start the maps intent.
        activity = (Activity) context;
    }

    /**
     * Must run after tagRenderable is set, because it attaches the listener to that renderable's
     * view.
     */
    private Node getATMView(Context context) {
        Node base = new Node();
        base.setRenderable(tagRenderable);
        tagRenderable.getView().setOnTouchListener((view, event) -> {

            // Without a last known device location, touching does nothing, since the route needs a
            // start point.
            if (HamrahBankAnsarApplication.getInstance().lastLocation != null) {
                // Builds a directions query with saddr set to the device position and daddr set to
                // the ATM. For example, a device at 35.7,51.4 and an ATM named X at 35.71,51.41
                // give daddr=35.71,51.41 (X), with a label after each coordinate pair.
                String geoUri = "http://maps.google.com/maps?saddr=" +
                        HamrahBankAnsarApplication.getInstance().lastLocation.getLatitude() + "," +
                        HamrahBankAnsarApplication.getInstance().lastLocation.getLongitude() + "( مکان شما )&daddr=" + atmBean.getLatitude() + "," +
                        atmBean.getLongitude() + " (" + atmBean.getName() + ")";
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(geoUri));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
                    // Restricting the intent to the Google Maps package makes the route open there
                    // rather than in a chooser; startActivity fails if that app is not installed.
                    intent.setPackage("com.google.android.apps.maps");
                }
                activity.startActivity(intent);

            }
            // Returning false leaves the touch event unconsumed, so the view still handles it
            // normally.
            return false;
        });

        return base;
    }

    /**
     * Same as getATMView, but the destination label joins the branch name and code with a dash.
     */
    private Node getBranchView(Context context) {
        Node base = new Node();
        base.setRenderable(tagRenderable);
        tagRenderable.getView().setOnTouchListener((view, event) -> {

            if (HamrahBankAnsarApplication.getInstance().lastLocation != null) {
                String geoUri = "http://maps.google.com/maps?saddr=" +
                        HamrahBankAnsarApplication.getInstance().lastLocation.getLatitude() + "," +
                        HamrahBankAnsarApplication.getInstance().lastLocation.getLongitude() + "( مکان شما )&daddr=" + branchBean.getLatitude() + "," +
                        branchBean.getLongitude() + " (" + branchBean.getName() + " - " + branchBean.getCode() + ")";
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(geoUri));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
                    intent.setPackage("com.google.android.apps.maps");
                }
                activity.startActivity(intent);
            }
            return false;
        });
        return base;
    }

    /**
     * Sets the type flags before the async load so that render, which runs only after the marker
     * is registered, sees the ATM state.
     */
    public void generateATM(AtmBean atmBean) {

        this.atmBean = atmBean;
        isATM = true;
        isCashless = false;

        // build() returns immediately; the layout is inflated asynchronously and the future
        // completes later.
        CompletableFuture<ViewRenderable> tagLayout =
                ViewRenderable.builder()
                        .setView(context, R.layout.location_tag)
                        .build();
        // Below API 24 the future is created but never handled, so no marker is added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            CompletableFuture.allOf(
                    tagLayout)
                    .handle(
                            (notUsed, throwable) -> {
                                // On a load failure the exception is logged and no marker is
                                // created.
                                if (throwable != null) {
                                    AppLogger.logException(throwable);
                                    return null;
                                }
                                // The future has already completed by this point, so get() returns
                                // at once and does not block.
                                try {
                                    tagRenderable = tagLayout.get();
                                } catch (InterruptedException | ExecutionException ex) {
                                    AppLogger.logException(ex);
                                }
                                // The constructor takes longitude before latitude, matching the
                                // order the bean values are passed in.
                                ArLocationMarker locationMarker = new ArLocationMarker(
                                        atmBean.getLongitude(),
                                        atmBean.getLatitude(),
                                        getATMView(context));
                                // Adding the marker
                                locationScene.markers.add(locationMarker);
                                // Fill in the tag's label whenever the marker is rendered
                                locationMarker.setRenderer(this::render);

                                return null;
                            });
        }

    }

    /**
     * Mirrors generateATM, but sets both flags false so render takes its branch case, and uses
     * getBranchView for the touch behaviour.
     */
    public void generateBranch(BranchBean branchBean) {

        this.branchBean = branchBean;
        isATM = false;
        isCashless = false;
        CompletableFuture<ViewRenderable> tagLayout =
                ViewRenderable.builder()
                        .setView(context, R.layout.location_tag)
                        .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            CompletableFuture.allOf(tagLayout)
                    .handle(
                            (notUsed, throwable) -> {
                                if (throwable != null) {
                                    AppLogger.logException(throwable);
                                    return null;
                                }
                                try {
                                    tagRenderable = tagLayout.get();
                                } catch (InterruptedException | ExecutionException ex) {
                                    AppLogger.logException(ex);
                                }
                                ArLocationMarker locationMarker = new ArLocationMarker(
                                        branchBean.getLongitude(),
                                        branchBean.getLatitude(),
                                        getBranchView(context));
                                // Adding the marker
                                locationScene.markers.add(locationMarker);
                                // Fill in the tag's label whenever the marker is rendered
                                locationMarker.setRenderer(this::render);
                                return null;
                            });
        }
    }

    /**
     * Uses an AtmBean and the same touch behaviour as an ATM, but sets only isCashless so render
     * shows the cashless icon.
     */
    public void generateCashless(AtmBean atmBean) {

        this.atmBean = atmBean;
        isATM = false;
        isCashless = true;

        CompletableFuture<ViewRenderable> tagLayout =
                ViewRenderable.builder()
                        .setView(context, R.layout.location_tag)
                        .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            CompletableFuture.allOf(
                    tagLayout)
                    .handle(
                            (notUsed, throwable) -> {
                                if (throwable != null) {
                                    AppLogger.logException(throwable);
                                    return null;
                                }
                                try {
                                    tagRenderable = tagLayout.get();
                                } catch (InterruptedException | ExecutionException ex) {
                                    AppLogger.logException(ex);
                                }
                                ArLocationMarker locationMarker = new ArLocationMarker(
                                        atmBean.getLongitude(),
                                        atmBean.getLatitude(),
                                        getATMView(context));
                                // Adding the marker
                                locationScene.markers.add(locationMarker);
                                // Fill in the tag's label whenever the marker is rendered
                                locationMarker.setRenderer(this::render);

                                return null;
                            });
        }

    }


    /**
     * Called by the location scene each time the marker is drawn, so the label text is refreshed
     * with the current distance on every frame it renders.
     */
    @Override
    public void render(ArMarker marker) {

        // The renderable must already be set: render is registered only after
        // tagRenderable is assigned in the handle callback.
        View tagView = tagRenderable.getView();
        // The three view ids come from the location_tag layout inflated in the generate methods.
        AnsarTextView nameTextView = tagView.findViewById(R.id.textView);
        AnsarTextView distanceTextView = tagView.findViewById(R.id.textView2);
        ImageView ivAtmBranchIcon = tagView.findViewById(R.id.imageView4);
        AppLogger.log("isATM = " + isATM);
        // The ATM and branch cases skip labelling when their bean is null, and the distance is
        // still written below.
        if (isATM) {
            if (atmBean != null) {
                // The name goes into nameTextView and is then hidden, so only
                // the icon and the distance show.
                nameTextView.setText(atmBean.getName());
                nameTextView.setVisibility(View.GONE);
                ivAtmBranchIcon.setImageResource(R.drawable.ic_ar_atm);
            }
        } else if (isCashless) {
            // Reuses atmBean, which generateCashless sets, for the cashless label.
            nameTextView.setText(atmBean.getName());
            nameTextView.setVisibility(View.GONE);
            ivAtmBranchIcon.setImageResource(R.drawable.ic_ar_cashless);
        } else {
            // Reached when both flags are false, as set by generateBranch.
            if (branchBean != null) {
                nameTextView.setText(branchBean.getName());
                nameTextView.setVisibility(View.GONE);
                ivAtmBranchIcon.setImageResource(R.drawable.ic_ar_shobe);
            }
        }

        // distanceTextView shows the distance from the marker, followed by a meters
        // label.
        distanceTextView.setText(marker.getDistance() + " متر ");
    }
}
