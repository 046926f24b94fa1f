// Stand-in for the pay channels (Alipay, WeChat wallet, Baidu beans, vouchers) that take an order
// from the pay host. None can be had here: each order is handed over and the channel cannot tell
// the outcome (status null, so the host polls and the order stays unpaid), unless a test's own
// call to setAnswer says what the channel answers for that order.
package com.baidu.platformsdk.pay.channel;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.pay.channel.order.ChannelOrder;

import java.util.HashMap;
import java.util.Map;

public class BillingChannel implements PayChannel {
    private static final Map<String, Object[]> ANSWERS = new HashMap<String, Object[]>();

    private final String channelType;
    private final Object[] answer;

    private BillingChannel(String channelType, Object[] answer) {
        this.channelType = channelType;
        this.answer = answer;
    }

    /** The channel the order is paid with. */
    public static BillingChannel forOrder(String orderId) {
        Object[] answer;
        synchronized (ANSWERS) {
            answer = ANSWERS.get(orderId);
        }
        if (answer == null) {
            answer = new Object[] {"AliPay", 0, null, new ChannelOrder(null, null, null)};
        }
        return new BillingChannel((String) answer[0], answer);
    }

    /** For tests only: what the channel of the given type answers for the order. */
    public static void setAnswer(String orderId, String channelType, int code, String message, ChannelOrder order) {
        synchronized (ANSWERS) {
            ANSWERS.put(orderId, new Object[] {channelType, code, message, order});
        }
    }

    @Override
    public String getChannelType() {
        return channelType;
    }

    @Override
    public void pay(Activity activity, PayOrderInfo order, final ICallback<ChannelOrder> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCallback((Integer) answer[1], (String) answer[2], (ChannelOrder) answer[3]);
            }
        });
    }
}
