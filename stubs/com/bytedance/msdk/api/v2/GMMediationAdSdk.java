/*
 * Plain stand-in for the GroMore ad SDK, an ad service that is not served here: only what the ad
 * code uses, so that it runs. See GMBaseAd for what the ads do.
 */
package com.bytedance.msdk.api.v2;

import android.content.Context;

public class GMMediationAdSdk {

    private static boolean initialized;

    public static void initialize(Context context, GMAdConfig config) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
