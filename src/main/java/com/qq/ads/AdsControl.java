package com.qq.ads;

import android.app.Activity;

/**
 * Lifecycle entry of the ad layer; QQSDKAds.onDestroy comes here.
 */
public class AdsControl {

    private static AdsControl instance;

    public static AdsControl instance() {
        if (instance == null) {
            instance = new AdsControl();
        }
        return instance;
    }

    public void onDestroy(Activity activity) {
        AdsManager.instance().onDestroy(activity);
    }
}
