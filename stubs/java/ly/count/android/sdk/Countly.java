// Stand-in for the Countly analytics SDK (ly.count.android.sdk): the served versions lack the
// calls the app makes (initMessaging, a public DeviceInfo). Analytics is an outside service: this
// keeps the session state and the recorded events, and writes them to the log instead of sending
// them to a Countly server.
package ly.count.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Countly {

    public enum CountlyMessagingMode {TEST, PRODUCTION}

    private static final String TAG = "Countly";
    private static final Countly INSTANCE = new Countly();

    private String serverUrl;
    private String appKey;
    private boolean initialized;
    private boolean loggingEnabled;
    private boolean viewTracking;
    private int activityCount;
    private Class<? extends Activity> messagingActivity;
    private final List<String> events = new ArrayList<>();

    public static Countly sharedInstance() {
        return INSTANCE;
    }

    /** Starts the SDK for the server and app key; deviceId null means one of the device's own. */
    public synchronized Countly init(Context context, String serverUrl, String appKey, String deviceId) {
        if (context == null) {
            throw new IllegalArgumentException("valid context is required");
        }
        if (serverUrl == null || serverUrl.isEmpty()) {
            throw new IllegalArgumentException("valid serverURL is required");
        }
        if (appKey == null || appKey.isEmpty()) {
            throw new IllegalArgumentException("valid appKey is required");
        }
        this.serverUrl = serverUrl;
        this.appKey = appKey;
        initialized = true;
        log("init " + serverUrl + " device " + (deviceId == null ? DeviceInfo.generateDeviceIdentifier(context) : deviceId));
        return this;
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }

    public synchronized Countly setViewTracking(boolean enable) {
        viewTracking = enable;
        return this;
    }

    public synchronized Countly setLoggingEnabled(boolean enable) {
        loggingEnabled = enable;
        return this;
    }

    /** Crashes are recorded as an event before the previous handler takes them. */
    public synchronized Countly enableCrashReporting() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                recordEvent("[CLY]_crash " + error);
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            }
        });
        return this;
    }

    /** Push messages open the given activity; there is no push service here, so it is kept only. */
    public synchronized Countly initMessaging(Activity activity, Class<? extends Activity> activityClass, String projectId, CountlyMessagingMode mode) {
        if (!initialized) {
            throw new IllegalStateException("init must be called before initMessaging");
        }
        messagingActivity = activityClass;
        log("messaging " + mode + " opens " + activityClass.getName());
        return this;
    }

    public synchronized void onStart(Activity activity) {
        if (!initialized) {
            throw new IllegalStateException("init must be called before onStart");
        }
        if (activityCount++ == 0) {
            log("session begin");
        }
        if (viewTracking && activity != null) {
            recordEvent("[CLY]_view " + activity.getClass().getName());
        }
    }

    public synchronized void onStop() {
        if (!initialized) {
            throw new IllegalStateException("init must be called before onStop");
        }
        if (activityCount == 0) {
            throw new IllegalStateException("must call onStart before onStop");
        }
        if (--activityCount == 0) {
            log("session end");
        }
    }

    public synchronized void recordEvent(String key) {
        if (!initialized) {
            throw new IllegalStateException("init must be called before recordEvent");
        }
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("valid key is required");
        }
        events.add(key);
        log("event " + key + " -> " + serverUrl);
    }

    private void log(String message) {
        if (loggingEnabled) {
            Log.d(TAG, message);
        }
    }
}
