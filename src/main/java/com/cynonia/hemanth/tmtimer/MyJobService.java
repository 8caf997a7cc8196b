/*
 * Target of the job scheduled by MyFirebaseMessagingService; running it only writes a log line.
 */
package com.cynonia.hemanth.tmtimer;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class MyJobService extends JobService {

    private static final String TAG = "MyJobService";

    @Override
    public boolean onStartJob(JobParameters job) {
        Log.d(TAG, "Performing long running task in scheduled job");
        // false tells the dispatcher no work continues in the background, so the job ends here.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // false asks the dispatcher not to reschedule a job that is stopped early.
        return false;
    }
}
