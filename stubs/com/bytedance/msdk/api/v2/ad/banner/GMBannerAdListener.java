/*
 * Plain stand-in for the GroMore ad SDK, an ad service that is not served here: only what the ad
 * code uses, so that it runs. See GMBaseAd for what the ads do.
 */
package com.bytedance.msdk.api.v2.ad.banner;

import com.bytedance.msdk.api.AdError;

public interface GMBannerAdListener {

    void onAdClicked();

    void onAdShow();

    void onAdShowFail(AdError adError);

    void onAdClosed();

    void onAdOpened();

    void onAdLeftApplication();
}
