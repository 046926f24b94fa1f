package com.baidu.platformsdk;

/**
 * Result of an SDK call: 0 is success, anything else an error with its message.
 */
public interface ICallback<T> {
    /**
     * data may be null even on success; login results carry none.
     */
    void onCallback(int resultCode, String resultMsg, T data);
}
