/*
 * Holds one account's identity, tokens, real-name state and server login session, and converts it
 * to JSON and back for storage on the device. save writes every field into one string, with the
 * session as a nested "session" object, and load builds a new instance from that string, so both
 * must use the same key names. If no text is stored, or the text is not valid JSON, load returns
 * null rather than a partly filled account. getUserInfo and getLoginToken take their values from
 * the session, and fall back to 0 or null when there is none.
 */
package com.baidu.platformsdk.login.account;

import android.content.Context;

import com.baidu.platform.storage.LocalPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in (or last) account. save/load keep it on this device as JSON under
 * "nativeAutoLogin", so removing that key forgets it.
 */
public class UserAccount {

    /**
     * The one key that both load and save use, so a new save overwrites the account stored before
     * it and only one account is kept.
     */
    private static final String KEY = "nativeAutoLogin";

    private String userId;
    private String userName;
    private String displayName;
    private String accessToken;
    private boolean guest;
    private LoginSession loginSession;
    private int resultCode;
    private boolean hasPhoneNum;
    private String baiduAccessToken;
    private String baiduOauthId;
    private String ueda;
    private String bduss;
    private int authStatus;
    private long timestamp;

    /**
     * Each call returns a fresh instance; changes to it reach storage only through save.
     */
    public static UserAccount load(Context context) {
        String text = LocalPrefs.getInstance(context).getString(KEY);
        // No stored text means nothing was saved yet, or the key has been removed.
        if (text == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            UserAccount account = new UserAccount();
            // The null default keeps a missing key as null instead of an empty string; save leaves
            // a key out when its field is null.
            account.userId = json.optString("userId", null);
            account.userName = json.optString("userName", null);
            account.displayName = json.optString("displayName", null);
            account.accessToken = json.optString("accessToken", null);
            // Missing booleans, ints and the long load as false, 0 and 0L, so an account stored
            // without "authStatus" loads as not verified.
            account.guest = json.optBoolean("guest");
            account.resultCode = json.optInt("resultCode");
            account.hasPhoneNum = json.optBoolean("hasPhoneNum");
            account.baiduAccessToken = json.optString("baiduAccessToken", null);
            account.baiduOauthId = json.optString("baiduOauthId", null);
            account.ueda = json.optString("ueda", null);
            account.bduss = json.optString("bduss", null);
            account.authStatus = json.optInt("authStatus");
            account.timestamp = json.optLong("timestamp");
            // Without a "session" object the account has no session, and getUserInfo then reports
            // account type 0.
            JSONObject session = json.optJSONObject("session");
            if (session != null) {
                account.loginSession = new LoginSession();
                account.loginSession.setLoginType(session.optInt("loginType"));
                account.loginSession.setAccountId(session.optString("accountId", null));
                account.loginSession.setAutoLoginSign(session.optString("autoLoginSign", null));
            }
            return account;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Replaces whatever account was stored under the key before.
     */
    public void save(Context context) {
        try {
            JSONObject json = new JSONObject();
            // org.json's put removes the key when the value is null, so null strings are left out
            // of the text and load reads them back as null.
            json.put("userId", userId);
            json.put("userName", userName);
            json.put("displayName", displayName);
            json.put("accessToken", accessToken);
            json.put("guest", guest);
            json.put("resultCode", resultCode);
            json.put("hasPhoneNum", hasPhoneNum);
            json.put("baiduAccessToken", baiduAccessToken);
            json.put("baiduOauthId", baiduOauthId);
            json.put("ueda", ueda);
            json.put("bduss", bduss);
            json.put("authStatus", authStatus);
            json.put("timestamp", timestamp);
            if (loginSession != null) {
                JSONObject session = new JSONObject();
                session.put("loginType", loginSession.getLoginType());
                session.put("accountId", loginSession.getAccountId());
                session.put("autoLoginSign", loginSession.getAutoLoginSign());
                json.put("session", session);
            }
            // The text is written only after the whole object is built, so a failure while
            // building leaves the earlier stored text as it was.
            LocalPrefs.getInstance(context).putString(KEY, json.toString());
        } catch (JSONException e) {
            // Wraps the checked JSONException in an unchecked one, so callers of save need no try
            // block.
            throw new IllegalStateException(e);
        }
    }

    /** Built from the account: its id, and the session's login type as the account type. */
    public UserInfo getUserInfo() {
        // For example, a session with login type 3 gives a UserInfo with type 3, and an account
        // with no session gives type 0.
        return new UserInfo(userId, loginSession == null ? 0 : loginSession.getLoginType());
    }

    /** The sign the server gave for the next automatic login. */
    public String getLoginToken() {
        // Null when there is no session, or when the session holds no sign.
        return loginSession == null ? null : loginSession.getAutoLoginSign();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public boolean isGuest() {
        return guest;
    }

    public void setGuest(boolean guest) {
        this.guest = guest;
    }

    public LoginSession getLoginSession() {
        return loginSession;
    }

    public void setLoginSession(LoginSession loginSession) {
        this.loginSession = loginSession;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setHasPhoneNum(boolean hasPhoneNum) {
        this.hasPhoneNum = hasPhoneNum;
    }

    public void setBaiduAccessToken(String baiduAccessToken) {
        this.baiduAccessToken = baiduAccessToken;
    }

    public void setBaiduOauthId(String baiduOauthId) {
        this.baiduOauthId = baiduOauthId;
    }

    public void setUeda(String ueda) {
        this.ueda = ueda;
    }

    /** The passport's session key; guests and session logins have none. */
    public String getBduss() {
        return bduss;
    }

    public void setBduss(String bduss) {
        this.bduss = bduss;
    }

    /** A guest's id is its user id. */
    public String getGuestId() {
        return userId;
    }

    /** The real-name state the server last gave: 0 not verified. */
    public boolean isVerified() {
        // For example, authStatus 1 or -1 counts as verified, while 0 does not.
        return authStatus != 0;
    }

    public void setAuthStatus(int authStatus) {
        this.authStatus = authStatus;
    }

    /** When the server last gave the real-name state. */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
