// Stand-in for the Baidu platform server (com.baidu.platformsdk.network): a request in flight;
// once cancelled its answer is dropped.
package com.baidu.platformsdk.network;

public class LoginTask {

    private boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    boolean isCancelled() {
        return cancelled;
    }
}
