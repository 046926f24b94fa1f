package com.baidu.platform.data;

import com.baidu.platformsdk.common.AppInfo;
import com.baidu.platformsdk.login.account.UserAccount;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds what the platform side hands on: results for the game, and the session data for platform pages. */
public class DataBuilder {
    private static final DataBuilder INSTANCE = new DataBuilder();

    public static DataBuilder getInstance() {
        return INSTANCE;
    }

    /** A result code and message for the game's result listener. */
    public static class Result {
        public final int resultCode;
        public final String resultMsg;

        public Result(int resultCode, String resultMsg) {
            this.resultCode = resultCode;
            this.resultMsg = resultMsg;
        }
    }

    /**
     * data and extra are dropped, so only the code and message reach the listener.
     */
    public Result buildError(int resultCode, String resultMsg, Object data, Object extra) {
        return new Result(resultCode, resultMsg);
    }

    /** The logged-in account's id, name and token, as JSON, for a platform page. */
    public String buildH5Data() {
        // With no account the answer is the empty object "{}", never null.
        JSONObject json = new JSONObject();
        UserAccount account = AppInfo.getInstance().getAccount();
        try {
            if (account != null) {
                // put() with a null value leaves the key out, so a missing name or token drops
                // only that field.
                json.put("uid", account.getUserId());
                json.put("userName", account.getUserName());
                json.put("accessToken", account.getAccessToken());
            }
        } catch (JSONException e) {
            // put() fails only on non-finite numbers
        }
        return json.toString();
    }
}
