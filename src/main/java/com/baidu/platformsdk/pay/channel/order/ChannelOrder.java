package com.baidu.platformsdk.pay.channel.order;

import com.baidu.platformsdk.pay.result.ResultStatus;

/**
 * A channel's answer for an order: the status it saw (null when it cannot tell), and the voucher
 * and Baidu coins spent on it (null when none).
 */
public class ChannelOrder {
    /**
     * Null means the channel could not tell the outcome.
     */
    private final ResultStatus status;
    private final String voucher;
    /**
     * A boxed Long, so null means no coins were used, which differs from 0.
     */
    private final Long baiduCoin;

    public ChannelOrder(ResultStatus status, String voucher, Long baiduCoin) {
        this.status = status;
        this.voucher = voucher;
        this.baiduCoin = baiduCoin;
    }

    public ResultStatus getStatus() {
        return status;
    }

    public String getVoucher() {
        return voucher;
    }

    public Long getBaiduCoin() {
        return baiduCoin;
    }
}
