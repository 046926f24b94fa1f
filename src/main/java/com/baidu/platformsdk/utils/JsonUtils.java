package com.baidu.platformsdk.utils;

import org.json.JSONObject;

public class JsonUtils {

    /** The value as a string, or null when the key is missing or null. */
    public static String getString(JSONObject json, String key) {
        if (json == null || !json.has(key) || json.isNull(key)) {
            return null;
        }
        // Non-string values come back as their text, e.g. 3 gives "3".
        return json.optString(key);
    }
}
