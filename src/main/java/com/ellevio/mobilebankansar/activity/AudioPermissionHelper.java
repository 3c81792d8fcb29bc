/*
 * Gates voice recognition behind the record-audio permission for BaseVoiceActivity.
 * requestAudioPermission starts listening at once when the permission is already held, and
 * otherwise asks the system with request code 0. The answer comes back through the activity's
 * permission callback into handlePermissionResult, which completes the same decision.
 */
package com.ellevio.mobilebankansar.activity;

import android.content.Context;
import android.support.v4.app.ActivityCompat;

final class AudioPermissionHelper {
    private static final String[] audioPermissions = new String[]{"android.permission.RECORD_AUDIO"};

    static void requestAudioPermission(BaseVoiceActivity activity) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions((Context) activity, AudioPermissionHelper.audioPermissions)) {
            activity.startListening();
        } else
            ActivityCompat.requestPermissions(activity, AudioPermissionHelper.audioPermissions, 0);
    }

    static void handlePermissionResult(BaseVoiceActivity activity, int requestCode,
                                       int[] grantResults) {
        if (requestCode == 0) {
            if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                activity.startListening();
            } else if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(activity, AudioPermissionHelper.audioPermissions)) {
                activity.showPermissionSettings();
            } else
                activity.showPermissionDeniedMessage();
        }
    }
}
