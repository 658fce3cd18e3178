/*
 * Plain stand-in for the GroMore ad SDK, an ad service that is not served here: the full-screen
 * activity a reward ad plays on. It shows the stand-in's plain creative, plays the ad that started
 * it and finishes when the ad closes.
 */
package com.bytedance.msdk.api.v2.ad.reward;

import android.app.Activity;
import android.os.Bundle;

public class RewardAdScreen extends Activity {

    /** The ad handed on by GMRewardAd.showRewardAd, played once this screen is created. */
    static GMRewardAd playing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GMRewardAd ad = playing;
        playing = null;
        if (ad == null) {
            finish();
            return;
        }
        ad.play(this);
    }
}
