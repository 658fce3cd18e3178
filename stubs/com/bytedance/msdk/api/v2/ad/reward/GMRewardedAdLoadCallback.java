/*
 * Plain stand-in for the GroMore ad SDK, an ad service that is not served here: only what the ad
 * code uses, so that it runs. See GMBaseAd for what the ads do.
 */
package com.bytedance.msdk.api.v2.ad.reward;

import com.bytedance.msdk.api.AdError;

public interface GMRewardedAdLoadCallback {

    void onRewardVideoAdLoad();

    void onRewardVideoCached();

    void onRewardVideoLoadFail(AdError adError);
}
