package com.baidu.platformsdk.pay.protocol;

/**
 * The billing server's answer to an order query: status 0 pending, 1 paid, other failed; the
 * server's message and any promotion text.
 */
public class PayQueryResult {
    /**
     * Any value other than 0 or 1, e.g. 2, counts as failed.
     */
    private final int status;
    private final String message;
    private final String activityText;

    public PayQueryResult(int status, String message, String activityText) {
        this.status = status;
        this.message = message;
        this.activityText = activityText;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getActivityText() {
        return activityText;
    }
}
