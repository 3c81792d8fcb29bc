// Stand-in for the GataTTS vendor speech SDK (not on any registry). There is no speech engine
// here: it takes the activity it speaks for and each text, and reports the utterance done in the
// log at once (its plain work without a voice).
package com.gata.gatatts;

import android.app.Activity;
import android.util.Log;

public final class CGataTTS {

    private static final CGataTTS INSTANCE = new CGataTTS();

    private Activity activity;

    private CGataTTS() {
    }

    public static CGataTTS getInstance() {
        return INSTANCE;
    }

    /** Binds the engine to the activity that is on screen. */
    public void init(Activity activity) {
        this.activity = activity;
    }

    /** Speaks the text: logged, then reported done. Empty texts are not spoken. */
    public synchronized void speak(String text) {
        if (text == null || text.trim().isEmpty()) {
            return;
        }
        String owner = activity == null ? "-" : activity.getClass().getSimpleName();
        Log.i("CGataTTS", "speak [" + owner + "]: " + text);
        Log.i("CGataTTS", "done: " + text);
    }
}
