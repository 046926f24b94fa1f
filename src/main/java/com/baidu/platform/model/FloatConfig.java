package com.baidu.platform.model;

import android.content.Context;

import com.baidu.platform.storage.LocalPrefs;

/** The platform's settings for the floating ball: its pages and the unread message count, as stored on this device. */
public class FloatConfig {
    private static final String DEFAULT_PROFILE_URL = "https://games.example/static/profile.html";

    private String profileUrl;
    private String messageUrl;
    private int unreadCount;

    public static FloatConfig load(Context context) {
        LocalPrefs prefs = LocalPrefs.getInstance(context);
        FloatConfig config = new FloatConfig();
        String profile = prefs.getString("bdp_float_profile_url");
        // A missing profile URL falls back to the built-in page, so getProfileUrl() is never null.
        config.profileUrl = profile == null ? DEFAULT_PROFILE_URL : profile;
        // May be null; the container then opens the profile page instead.
        config.messageUrl = prefs.getString("bdp_float_message_url");
        String unread = prefs.getString("bdp_float_unread_count");
        // A stored value that is not a number makes parseInt throw NumberFormatException.
        config.unreadCount = unread == null ? 0 : Integer.parseInt(unread);
        return config;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public String getMessageUrl() {
        return messageUrl;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    /**
     * Changes only this object; nothing is written back to storage.
     */
    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
