// Stand-in for the Baidu billing server's order query. No billing server can be had here: every
// order is pending (status 0) until a test's own call to setOrderStatus marks it paid or failed.
package com.baidu.platformsdk.request;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.pay.protocol.PayQueryResult;

import java.util.HashMap;
import java.util.Map;

public final class PayRequests {
    private static final Map<String, PayQueryResult> ORDERS = new HashMap<String, PayQueryResult>();

    private PayRequests() {
    }

    /**
     * Asks for the order's status; false when no request can be sent (no network). The answer comes
     * later on the main thread.
     */
    public static boolean queryPayResult(Context context, String orderId, final ICallback<PayQueryResult> callback) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return false;
        }
        PayQueryResult known;
        synchronized (ORDERS) {
            known = ORDERS.get(orderId);
        }
        final PayQueryResult result = known != null ? known : new PayQueryResult(0, null, null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCallback(0, null, result);
            }
        });
        return true;
    }

    /** For tests only: marks an order paid (1) or failed (2) with the server's message. */
    public static void setOrderStatus(String orderId, int status, String message) {
        synchronized (ORDERS) {
            ORDERS.put(orderId, new PayQueryResult(status, message, null));
        }
    }
}
