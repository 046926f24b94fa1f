package com.baidu.platformsdk.stat;

/**
 * A numbered SDK event (e.g. 204, the session login) and whether it succeeded.
 */
public class StatEvent {

    private final int id;
    private boolean success;

    private StatEvent(int id) {
        this.id = id;
    }

    public static StatEvent create(int id) {
        return new StatEvent(id);
    }

    /**
     * Returns this so the call can be chained after create().
     */
    public StatEvent setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    @Override
    public String toString() {
        // For example, create(204).setSuccess(true) prints "204 ok"; the default is "fail".
        return id + (success ? " ok" : " fail");
    }
}
