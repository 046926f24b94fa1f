package com.baidu.platform.model;

/** The platform's settings for the floating ball: its pages and the unread message count. */
public class FloatConfig {
    private String profileUrl;
    private String messageUrl;
    private int unreadCount;

    public FloatConfig(String profileUrl, String messageUrl, int unreadCount) {
        this.profileUrl = profileUrl;
        this.messageUrl = messageUrl;
        this.unreadCount = unreadCount;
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

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
