// Stand-in for InteractiveInfoWindow's MapInfoWindowFragment (com.appolica.interactiveinfowindow,
// not on Maven Central): a support fragment holding the stand-in map, drawn plainly (markers at
// their points around the camera target, the marker image or a dot), a tap on a marker passed to
// the map's marker listener, and a container above it for the info windows.
package com.appolica.interactiveinfowindow.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.appolica.interactiveinfowindow.InfoWindowManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class MapInfoWindowFragment extends Fragment {

    private final int containerId = View.generateViewId();
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private InfoWindowManager infoWindowManager;
    private GoogleMap map;
    private MapView mapView;

    public InfoWindowManager getInfoWindowManager() {
        if (infoWindowManager == null) {
            infoWindowManager = new InfoWindowManager(getChildFragmentManager(), containerId);
        }
        return infoWindowManager;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        if (map == null) {
            pending.add(callback);
            return;
        }
        mapView.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);
        mapView = new MapView(context);
        map = new GoogleMap(context, new Runnable() {
            @Override
            public void run() {
                mapView.invalidate();
            }
        });
        root.addView(mapView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout windows = new FrameLayout(context);
        windows.setId(containerId);
        root.addView(windows, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (OnMapReadyCallback callback : pending) {
            getMapAsync(callback);
        }
        pending.clear();
    }

    private final class MapView extends View {
        private final Paint land = new Paint();
        private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float touchSlop;
        private float downX;
        private float downY;

        MapView(Context context) {
            super(context);
            land.setColor(Color.rgb(232, 240, 226));
            dot.setColor(Color.rgb(198, 40, 40));
            touchSlop = 24 * context.getResources().getDisplayMetrics().density;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            map.setSize(w, h);
        }

        private float x(LatLng point) {
            return (float) (getWidth() / 2.0 + (point.longitude - map.getCameraTarget().longitude) * map.getScale());
        }

        private float y(LatLng point) {
            return (float) (getHeight() / 2.0 - (point.latitude - map.getCameraTarget().latitude) * map.getScale());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), land);
            for (Marker marker : map.getMarkers()) {
                float x = x(marker.getPosition()), y = y(marker.getPosition());
                if (marker.getIcon() != null) {
                    canvas.drawBitmap(marker.getIcon().getBitmap(), x - marker.getIcon().getBitmap().getWidth() / 2f, y - marker.getIcon().getBitmap().getHeight(), null);
                } else {
                    canvas.drawCircle(x, y, touchSlop / 3, dot);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                    if (infoWindowManager != null && infoWindowManager.isHideOnFling()) {
                        infoWindowManager.hide();
                    }
                    return true;
                }
                for (Marker marker : map.getMarkers()) {
                    if (Math.abs(x(marker.getPosition()) - event.getX()) < touchSlop && Math.abs(y(marker.getPosition()) - event.getY()) < touchSlop * 2) {
                        map.clickMarker(marker);
                        break;
                    }
                }
            }
            return true;
        }
    }
}
