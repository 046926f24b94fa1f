/*
 * Gets SDK strings by their resource name through ResourceUtils.
 */
package com.baidu.platformsdk.utils;

import android.content.Context;

import com.baidu.platformsdk.resource.ResourceUtils;

public class StringResources {

    public static String getString(Context context, String name) {
        // A name with no string resource resolves to id 0, which makes getString throw
        // Resources.NotFoundException.
        return context.getString(ResourceUtils.getStringId(context, name));
    }

    public static String formatString(Context context, String name, Object... args) {
        // The args fill the string's format placeholders.
        return context.getString(ResourceUtils.getStringId(context, name), args);
    }
}
