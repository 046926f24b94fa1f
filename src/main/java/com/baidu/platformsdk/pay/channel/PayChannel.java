package com.baidu.platformsdk.pay.channel;

import android.app.Activity;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.pay.channel.order.ChannelOrder;

/**
 * A way to pay (Alipay, WeChat wallet, Baidu beans, vouchers). pay() answers on the main thread:
 * code 0 with the channel's order when the payment was handed over (its status may be null when
 * the channel cannot tell the outcome), any other code when the channel cannot report at all.
 */
public interface PayChannel {
    /**
     * Identifies the channel, e.g. to tell Alipay from vouchers.
     */
    String getChannelType();

    void pay(Activity activity, PayOrderInfo order, ICallback<ChannelOrder> callback);
}
