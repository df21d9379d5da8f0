/*
 * Stand-in for firebase-jobdispatcher's JobParameters (the scheduler runs on the Play services
 * host, which is not here): what a JobService gets for the job it runs and hands back to
 * jobFinished. The stand-in dispatcher passes the Job itself.
 */
package com.firebase.jobdispatcher;

public interface JobParameters {
}
