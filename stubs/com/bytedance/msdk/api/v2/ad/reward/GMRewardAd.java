/*
 * Plain stand-in for the GroMore ad SDK, an ad service that is not served here: only what the ad
 * code uses, so that it runs. See GMBaseAd for what the ads do.
 */
package com.bytedance.msdk.api.v2.ad.reward;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.ad.GMBaseAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;

import java.util.Collections;

/**
 * A shown reward ad opens its own screen, RewardAdScreen. Once that is up it gives
 * onRewardedAdShow; once played, onRewardVerify with a reward the server side verified, then
 * onRewardedAdClosed, and the screen finishes. There is no play-again.
 */
public class GMRewardAd extends GMBaseAd {

    private GMRewardedAdListener listener;

    public GMRewardAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    public void setRewardAdListener(GMRewardedAdListener listener) {
        this.listener = listener;
    }

    public void setRewardPlayAgainListener(GMRewardedAdListener listener) {
    }

    public void loadAd(GMAdSlotRewardVideo slot, GMRewardedAdLoadCallback callback) {
        load(callback::onRewardVideoLoadFail, callback::onRewardVideoAdLoad, callback::onRewardVideoCached);
    }

    /**
     * Opens the ad's own screen, RewardAdScreen, from the given activity; the ad plays once that
     * screen is created.
     */
    public void showRewardAd(Activity activity) {
        RewardAdScreen.playing = this;
        activity.startActivity(new Intent(activity, RewardAdScreen.class));
    }

    void play(Activity screen) {
        screen.setContentView(creative(screen));
        show(listener::onRewardedAdShow, () -> {
            listener.onRewardVerify(new RewardItem(true, Collections.singletonMap("isGroMoreServerSideVerify", true)));
            listener.onRewardedAdClosed();
            screen.finish();
        });
    }
}
