/*
 * Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher, not served):
 * scheduling a job starts its service at once, which runs onStartJob with the job's tag.
 */
package com.firebase.jobdispatcher;

public class FirebaseJobDispatcher {

    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void mustSchedule(Job job) {
        driver.schedule(job);
    }
}
