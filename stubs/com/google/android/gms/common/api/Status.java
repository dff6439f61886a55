package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' call status: success or failure with a message.
 */
public class Status {
    private final boolean success;
    private final String message;

    public Status(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return "Status{" + message + "}";
    }
}
