package com.baidu.platformsdk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** Encodes the auth page's "param" (the JSON of the user and device) as Base64 of its UTF-8 bytes. */
public class ParamEncoder {
    public String encode(String param) {
        // NO_WRAP keeps the output on one line. param must not be null.
        return Base64.encodeToString(param.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
