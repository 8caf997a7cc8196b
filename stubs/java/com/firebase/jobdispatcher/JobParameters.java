/* Stand-in for com.firebase.jobdispatcher.JobParameters (not served): the job's tag. */
package com.firebase.jobdispatcher;

public class JobParameters {

    private final String tag;

    JobParameters(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
