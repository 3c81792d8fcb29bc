package com.ellevio.mobilebankansar.activity;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the screens outside the voice-enabled hosts (map, AR, scanner). Each sets
 * currentActivity to itself in onCreate; it is cleared when that screen is destroyed.
 */
public class BaseActivity extends AppCompatActivity {

    public static Activity currentActivity;

    @Override
    protected void onDestroy() {
        if (currentActivity == this) {
            currentActivity = null;
        }
        super.onDestroy();
    }
}
