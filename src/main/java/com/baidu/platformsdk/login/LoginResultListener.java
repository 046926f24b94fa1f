package com.baidu.platformsdk.login;

/**
 * Answer of a passport login (web, SMS, WeChat, QQ): 0 when the passport holds a session.
 */
public interface LoginResultListener {
    /**
     * Any code other than 0 is a failure; a missing WeChat or QQ app gives -1001 with a readable
     * message.
     */
    void onCallback2(int code, String msg, Object extra);
}
