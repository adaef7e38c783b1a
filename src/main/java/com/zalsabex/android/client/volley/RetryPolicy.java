package com.zalsabex.android.client.volley;

/**
 * Retry policy for a request.
 */
public class RetryPolicy {

    /** The current retry count. */
    private int mCurrentRetryCount;

    /** The maximum number of retries. */
    private int mMaxNumRetries = DEFAULT_MAX_RETRIES;

    /**
     * Zero means the first retry() call already returns false.
     */
    private static final int DEFAULT_MAX_RETRIES = 0;

    /**
     * Constructs a new retry policy.
     */
    public RetryPolicy() {
    }

    public void setMaxRetries(int maxNumRetries) {
        this.mMaxNumRetries = maxNumRetries;
    }

    /**
     * Counts every call. With max 2 it returns true, true, then false.
     */
    public boolean retry() {
        mCurrentRetryCount++;
        return mCurrentRetryCount <= mMaxNumRetries;
    }

    public int getRetries() {
        return mCurrentRetryCount;
    }
}
