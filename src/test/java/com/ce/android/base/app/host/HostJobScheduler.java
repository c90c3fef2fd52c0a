package com.ce.android.base.app.host;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

/**
 * Robolectric's JobScheduler shadow, recording the work that JobIntentService.enqueueWork hands
 * it so that {@link ServiceHost#settle()} can run it.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class HostJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    @Override
    @Implementation
    public int enqueue(JobInfo job, JobWorkItem work) {
        // The job's service becomes the work's component. settle() runs this copy; the shadow's
        // own queue is not run.
        ServiceHost.recordWork(job.getService(), work.getIntent());
        return super.enqueue(job, work);
    }
}
