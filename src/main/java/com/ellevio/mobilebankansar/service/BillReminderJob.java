/*
 * Builds an exact one-off job that carries a favorite's id under EXTRA_ID. When that job runs, the
 * id goes to BillReminderScheduler.showReminder, and its boolean becomes SUCCESS or FAILURE.
 */
package com.ellevio.mobilebankansar.service;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.ellevio.mobilebankansar.utils.AppUtils;

public class BillReminderJob extends Job {

    @Override
    protected Job.Result onRunJob(Job.Params params) {
        PersistableBundleCompat bundle = params.getExtras();
        // -1 is the default when the extra is absent, so a missing or negative id fails the run
        // before the database is read.
        int favoriteId = bundle.getInt("EXTRA_ID", -1);
        if (favoriteId < 0) {
            return Job.Result.FAILURE;
        }
        AppUtils.logDebug("bill onRunJob");
        if(BillReminderScheduler.getInstance().showReminder(favoriteId)) {
            return Job.Result.SUCCESS;
        }
        return Job.Result.FAILURE;
    }

    static int scheduleJob(int favoriteId, long reminderTime) {
        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putInt("EXTRA_ID", favoriteId);
        // The delay is clamped to at least 1 ms: a reminder time already 5000 ms in the past gives
        // a delay of 1, so the job fires almost at once.
        long delay = Math.max(1, reminderTime - System.currentTimeMillis());
        AppUtils.logDebug("bill schedule");
        // With update-current off, other pending jobs under the same tag are left in place. The
        // returned job id is what callers store so they can cancel the job later.
        return new JobRequest.Builder("BillJob")
                .setExact(delay)
                .setExtras(extras)
                .setUpdateCurrent(false)
                .build()
                .schedule();
    }

}
