/*
 * Plain stand-in for the GroMore ad SDK, an ad service that is not served here: only what the ad
 * code uses, so that it runs. What every stand-in ad shares: a load fails before
 * GMMediationAdSdk.initialize or without a unit id (empty, or "0" for a missing meta-data key) and
 * succeeds otherwise; isReady holds from a success until the ad is shown or destroyed; a shown ad
 * plays for PLAY_MILLIS before it closes, and its eCPM info names NETWORK, its unit id and
 * PRE_ECPM. Each callback is posted to the main looper.
 */
package com.bytedance.msdk.api.v2.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;

import java.util.function.Consumer;

public abstract class GMBaseAd {

    public static final String NETWORK = "gromore_stand_in";
    public static final String PRE_ECPM = "1500";
    public static final long PLAY_MILLIS = 3000;

    protected static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected final Activity activity;
    protected final String adUnitId;
    private boolean ready;
    private boolean shown;

    protected GMBaseAd(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    protected void load(Consumer<AdError> onFail, Runnable... onSuccess) {
        MAIN.post(() -> {
            if (!GMMediationAdSdk.isInitialized()) {
                onFail.accept(new AdError(1, "not initialized"));
            } else if (TextUtils.isEmpty(adUnitId) || "0".equals(adUnitId)) {
                onFail.accept(new AdError(2, "no ad unit id"));
            } else {
                ready = true;
                for (Runnable callback : onSuccess) {
                    callback.run();
                }
            }
        });
    }

    /**
     * atShow runs now, atClose once the ad has played.
     */
    protected void show(Runnable atShow, Runnable atClose) {
        ready = false;
        shown = true;
        MAIN.post(atShow);
        MAIN.postDelayed(atClose, PLAY_MILLIS);
    }

    /**
     * A plain view standing for the ad's creative, made for the screen that shows it.
     */
    protected TextView creative(Context context) {
        TextView view = new TextView(context);
        view.setText("AD");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(Color.LTGRAY);
        return view;
    }

    public boolean isReady() {
        return ready;
    }

    public GMAdEcpmInfo getShowEcpm() {
        return shown ? new GMAdEcpmInfo(NETWORK, adUnitId, PRE_ECPM) : null;
    }

    public void destroy() {
        ready = false;
    }
}
