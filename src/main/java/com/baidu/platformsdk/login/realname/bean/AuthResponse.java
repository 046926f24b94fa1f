/*
 * Reads the real-name answer from a JSON string into string fields, one per key. The keys use
 * capitalised names such as "AuthStatus". localData is not parsed; the caller sets it separately.
 */
package com.baidu.platformsdk.login.realname.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The real-name state of the logged-in user, as the platform server's auth query
 * and the auth page's result (which also carries "ResultCode") give it.
 */
public class AuthResponse {
    private String authStatus;
    private String authUrl;
    private String message;
    private String tipType;
    private String tipContent;
    private String authFlag;
    private String timestamp;
    private String localData;

    /**
     * Throws JSONException when the text is not a JSON object; a missing key leaves its field
     * null.
     */
    public static AuthResponse parse(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        AuthResponse r = new AuthResponse();
        // optString turns a number into text, so "AuthStatus": 1 comes back as "1".
        r.authStatus = o.optString("AuthStatus", null);
        r.authUrl = o.optString("AuthUrl", null);
        r.message = o.optString("Message", null);
        r.tipType = o.optString("TipType", null);
        r.tipContent = o.optString("TipContent", null);
        r.authFlag = o.optString("AuthFlag", null);
        r.timestamp = o.optString("Timestamp", null);
        return r;
    }

    public String getAuthStatus() {
        return authStatus;
    }

    public String getAuthUrl() {
        return authUrl;
    }

    public String getMessage() {
        return message;
    }

    public String getTipType() {
        return tipType;
    }

    public String getTipContent() {
        return tipContent;
    }

    public String getAuthFlag() {
        return authFlag;
    }

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * The only field that parse does not fill; it stays null until this is called.
     */
    public void setLocalData(String localData) {
        this.localData = localData;
    }
}
