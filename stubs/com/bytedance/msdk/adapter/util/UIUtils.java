/*
 * Plain stand-in for the GroMore ad SDK, an ad service that is not served here: only what the ad
 * code uses, so that it runs. See GMBaseAd for what the ads do.
 */
package com.bytedance.msdk.adapter.util;

import android.content.Context;

public class UIUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
