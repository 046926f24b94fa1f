package com.baidu.platformsdk.pay.model;

import com.baidu.platformsdk.PayOrderInfo;

import java.util.Locale;

/**
 * What the pay screens show of an order: the amount in yuan, e.g. "6.00".
 */
public class PayInfo {
    private final String amount;

    public PayInfo(PayOrderInfo order) {
        long cents = order.getTotalPriceCent();
        // Locale.US keeps the digits ASCII. For example, 600 cents gives "6.00" and 5 cents gives
        // "0.05".
        this.amount = String.format(Locale.US, "%d.%02d", cents / 100, cents % 100);
    }

    public String getAmount() {
        return amount;
    }
}
