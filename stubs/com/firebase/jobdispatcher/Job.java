/*
 * Stand-in for firebase-jobdispatcher's Job (the scheduler runs on the Play services host, which
 * is not here): a job description made with Job.Builder from FirebaseJobDispatcher.newJobBuilder().
 */
package com.firebase.jobdispatcher;

public final class Job implements JobParameters {

    private final Class<? extends JobService> mService;
    private final String mTag;
    private final boolean mReplaceCurrent;
    private final boolean mRecurring;
    /**
     * The lifetime is stored, but this stub has no getter for it, so nothing here acts on it. In
     * the library, FOREVER asks the scheduler to keep the job across reboots.
     */
    private final int mLifetime;
    private final Trigger mTrigger;

    private Job(Builder builder) {
        mService = builder.mService;
        mTag = builder.mTag;
        mReplaceCurrent = builder.mReplaceCurrent;
        mRecurring = builder.mRecurring;
        mLifetime = builder.mLifetime;
        mTrigger = builder.mTrigger;
    }

    Class<? extends JobService> getService() {
        return mService;
    }

    String getTag() {
        return mTag;
    }

    boolean shouldReplaceCurrent() {
        return mReplaceCurrent;
    }

    boolean isRecurring() {
        return mRecurring;
    }

    Trigger getTrigger() {
        return mTrigger;
    }

    public static final class Builder {

        private Class<? extends JobService> mService;
        private String mTag;
        private boolean mReplaceCurrent;
        private boolean mRecurring;
        private int mLifetime = Lifetime.UNTIL_NEXT_BOOT;
        private Trigger mTrigger = Trigger.executionWindow(0, 0);

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            mService = service;
            return this;
        }

        public Builder setTag(String tag) {
            mTag = tag;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            mReplaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            mRecurring = recurring;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            mLifetime = lifetime;
            return this;
        }

        public Builder setTrigger(Trigger trigger) {
            mTrigger = trigger;
            return this;
        }

        public Job build() {
            if (mService == null) {
                throw new IllegalStateException("A job needs a service");
            }
            if (mTag == null || mTag.isEmpty()) {
                throw new IllegalStateException("A job needs a tag");
            }
            if (mTrigger == null) {
                throw new IllegalStateException("A job needs a trigger");
            }
            if (mRecurring && mTrigger.getWindowEnd() == 0) {
                throw new IllegalStateException("A recurring job needs a window end above 0");
            }
            return new Job(this);
        }
    }
}
