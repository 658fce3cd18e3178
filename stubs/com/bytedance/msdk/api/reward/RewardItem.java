/*
 * Plain stand-in for the GroMore ad SDK, an ad service that is not served here: only what the ad
 * code uses, so that it runs. See GMBaseAd for what the ads do.
 */
package com.bytedance.msdk.api.reward;

import java.util.Map;

public class RewardItem {

    private final boolean rewardVerify;
    private final Map<String, Object> customData;

    public RewardItem(boolean rewardVerify, Map<String, Object> customData) {
        this.rewardVerify = rewardVerify;
        this.customData = customData;
    }

    public boolean rewardVerify() {
        return rewardVerify;
    }

    public Map<String, Object> getCustomData() {
        return customData;
    }
}
