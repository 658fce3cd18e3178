package com.qq.ads.constant;

/**
 * Current state of an ad type, kept by IsManager and RvManager to explain a not-ready answer.
 */
public enum AdLoadStatus {
    AD_DEFAULT,
    AD_REQUESTING,
    AD_LOADED,
    AD_NO_FILL,
    AD_PLAYING,
    AD_CLOSE
}
