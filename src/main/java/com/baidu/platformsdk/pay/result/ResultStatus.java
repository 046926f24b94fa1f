package com.baidu.platformsdk.pay.result;

/**
 * The outcome of a payment as a channel or the order query reports it.
 */
public enum ResultStatus {
    /**
     * The constants are lower-case, so valueOf needs exactly these names.
     */
    success, fail, cancel, notSupport, submit
}
