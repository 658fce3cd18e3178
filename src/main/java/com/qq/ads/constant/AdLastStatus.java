package com.qq.ads.constant;

/**
 * Outcome of the last finished load of an ad type.
 */
public enum AdLastStatus {
    LAST_DEFAULT,
    LAST_LOADED,
    LAST_NO_FILL
}
