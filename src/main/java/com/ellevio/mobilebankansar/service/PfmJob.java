/*
 * A job whose run ignores its parameters and always reports FAILURE.
 */
package com.ellevio.mobilebankansar.service;

import com.evernote.android.job.Job;

public final class PfmJob extends Job {

    @Override
    protected Job.Result onRunJob(Job.Params params) {

        return Job.Result.FAILURE;

    }

}
