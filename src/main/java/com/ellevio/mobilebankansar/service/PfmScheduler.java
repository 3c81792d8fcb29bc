/*
 * Singleton whose scheduleChecks only logs how many deposits were passed in, and whose cancelJob
 * cancels every job tagged PFMJob through JobManager.
 */
package com.ellevio.mobilebankansar.service;

import android.content.Context;

import com.evernote.android.job.JobManager;
import com.ellevio.mobilebankansar.utils.AppUtils;

public final class PfmScheduler {

    private final Context context = com.ellevio.mobilebankansar.HamrahBankAnsarApplication.getContext();
    private static final PfmScheduler instance = new PfmScheduler();

    private PfmScheduler() {

    }

    public static PfmScheduler getInstance() {
        return instance;
    }

    /**
     * A null array throws here, since its length is read.
     */
    public void scheduleChecks(String[] deposits) {
        AppUtils.logDebug("pfm check scheduled for " + deposits.length + " deposits");
    }

    public void cancelJob() {
        JobManager.instance().cancelAllForTag("PFMJob");
    }

}
