package com.ellevio.mobilebankansar.widget.ar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beyondar.android.world.GeoObject;
import com.beyondar.android.world.World;

/**
 * The AR screen's fragment: shows the objects of its World around the user. Without a camera
 * and a 3D engine here, the view draws each object's image flat: across by its bearing from the
 * user (north at the left edge), and up by its distance, objects nearer than the pull-closer
 * distance standing on the bottom line.
 */
public class AnsarARFragmentSupport extends Fragment {
    private World world;
    private ArView arView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getArView();
    }

    public void setWorld(World world) {
        this.world = world;
        getArView().invalidate();
    }

    public World getWorld() {
        return world;
    }

    public ArView getArView() {
        if (arView == null) {
            arView = new ArView(getActivity());
        }
        return arView;
    }

    public class ArView extends View {
        private int pullCloserDistance = 0;

        public ArView(Context context) {
            super(context);
        }

        /** Objects nearer than this many metres are all drawn as near as the nearest. */
        public void setPullCloserDistance(int metres) {
            pullCloserDistance = metres;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (world == null) {
                return;
            }
            float farthest = pullCloserDistance + 1;
            for (GeoObject object : world.getBeyondarObjectList()) {
                farthest = Math.max(farthest, (float) object.getDistanceFromUser());
            }
            for (GeoObject object : world.getBeyondarObjectList()) {
                Bitmap image = object.getImageUri() != null ? BitmapFactory.decodeFile(object.getImageUri())
                        : BitmapFactory.decodeResource(getResources(), object.getImageResource());
                if (image == null) {
                    continue;
                }
                float[] result = new float[2];
                Location.distanceBetween(world.getLatitude(), world.getLongitude(), object.getLatitude(), object.getLongitude(), result);
                float bearing = (result[1] + 360) % 360;
                float distance = Math.max(result[0], pullCloserDistance);
                float x = bearing / 360 * (getWidth() - image.getWidth());
                float y = (getHeight() - image.getHeight()) * (1 - (distance - pullCloserDistance) / (farthest - pullCloserDistance));
                canvas.drawBitmap(image, x, y, null);
            }
        }
    }
}
