/*
 * Loads and shows one interstitial-full ad slot through the ad SDK and reports each stage to an
 * IsManagerListener tagged with mFlag. loadIs claims the mIsLoadIsAd gate, then on the main looper
 * creates the ad, stores it in mIsAds, attaches show callbacks and starts the load. Close, show
 * failure and load failure call onInterStatusClear, which reopens the gate, and with auto-load on
 * they schedule delayedLoadInter. hasIs and showIs read the held ad. setIsManagerListener must be
 * called before loadIs or showIs, since mListener is used without a null check.
 */
package com.qq.ads.interstitialad;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAd;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdListener;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull;
import com.qq.ads.AdsManager;
import com.qq.ads.constant.WorkExecutor;
import com.qq.tools.CommonUtils;
import com.qq.tools.Loggers;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds at most one ad at a time, stored in mIsAds under mInterstitialId. mIsLoadIsAd is true only
 * when no request is in flight and no ad is held.
 */
public class IsInstance {
    /**
     * Serves both as the slot id given to the SDK and as the only key used in mIsAds.
     */
    private String mInterstitialId;
    private ConcurrentMap<String, GMInterstitialFullAd> mIsAds;
    /**
     * When true, closing, show failure, load failure and an empty hasIs check all schedule a
     * delayed reload.
     */
    private boolean mIsAutoLoaded;
    private AtomicBoolean mIsLoadIsAd;
    private IsManagerListener mListener;
    private float mVolumeValue;
    /**
     * Refreshed by loadIs and hasIs; a delayed reload uses whichever activity was recorded last.
     */
    private WeakReference<Activity> mRefAct;
    /**
     * Passed to every listener callback and used as the log tag.
     */
    private String mFlag = "234";
    /**
     * Drives the reload delay. Example: it starts at 1 and the first request raises it to 2, so a
     * failed load waits 2*3=6 s; the retry raises it to 3, so the next wait is 9 s; a cached ad
     * resets it to 1.
     */
    private int mLoadAdErrorCount = 1;

    public IsInstance(String gromoreId, boolean isAutoLoad, float volumeValue) {
        // Starts true so that the first loadIs can claim the gate.
        mIsLoadIsAd = new AtomicBoolean(true);
        mInterstitialId = gromoreId;
        mIsAds = new ConcurrentHashMap<>();
        mIsAutoLoaded = isAutoLoad;
        mVolumeValue = volumeValue;
    }

    void setFlag(String flag) {
        mFlag = flag;
    }

    void setIsManagerListener(IsManagerListener listener) {
        mListener = listener;
    }

    /**
     * Does nothing beyond logging when the id is empty, and does nothing when the gate is already
     * closed; mRefAct is still updated in both cases.
     */
    void loadIs(final Activity act) {
        mRefAct = new WeakReference<>(act);
        if (TextUtils.isEmpty(mInterstitialId)) {
            log("插屏广告id不能为空....");
        } else {
            // The atomic claim means that repeated or overlapping calls start at most one request
            // until onInterStatusClear reopens the gate.
            if (mIsLoadIsAd.compareAndSet(true, false)) {
                mLoadAdErrorCount += 1;
                mListener.onInterstitialRequest();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        final GMInterstitialFullAd ad = new GMInterstitialFullAd(mRefAct.get(), mInterstitialId);
                        // The ad is stored before it loads, so hasIs finds it and returns isReady
                        // (false until cached) instead of scheduling another reload.
                        mIsAds.put(mInterstitialId, ad);
                        ad.setAdInterstitialFullListener(new GMInterstitialFullAdListener() {
                            @Override
                            public void onAdLeftApplication() {
                            }

                            @Override
                            public void onAdOpened() {
                            }

                            @Override
                            public void onInterstitialFullShow() {
                                // Reads the held ad back to get the eCPM of the impression that
                                // was just shown.
                                GMInterstitialFullAd fullAd = mIsAds.get(mInterstitialId);
                                if (fullAd != null && fullAd.getShowEcpm() != null) {
                                    GMAdEcpmInfo showEcpm = fullAd.getShowEcpm();
                                    if (showEcpm != null) {
                                        mListener.onInterstitialShow(mFlag, showEcpm);
                                        mListener.onAdLtvRevenue(mFlag, "inter", showEcpm);
                                        String network = showEcpm.getAdNetworkPlatformName();
                                        String slotId = showEcpm.getAdNetworkRitId();
                                        // parseDouble throws if the SDK returns a null or
                                        // non-numeric string. Example: "1500" gives 1500.0;
                                        // 1500.0/100 = 15.0 goes into CommonUtils.div, and if that
                                        // yields 15.0, revenue is 15.0/1000 = 0.015.
                                        double preEcpm = Double.parseDouble(showEcpm.getPreEcpm());
                                        double ecpm = BigDecimal.valueOf(preEcpm).doubleValue();

                                        double ecpmNew = CommonUtils.div(ecpm / 100.0);
                                        double revenue = ecpmNew / 1000.0;
                                        AdsManager.instance().ThinkingTaskEvent(network, slotId, "inter", "inter", slotId, revenue, "", ecpmNew, "0.00");
                                        log("inter广告价值 networkName = " + network + "原生ecpm = " + ecpm + "ecpm = " + ecpmNew + " revenue = " + revenue);
                                    }
                                }

                            }

                            @Override
                            public void onInterstitialFullClick() {
                                mListener.onInterstitialClick(mFlag);
                            }

                            @Override
                            public void onInterstitialFullClosed() {
                                // The listener hears of the close before state is cleared;
                                // clearing reopens the gate so that the reload can claim it.
                                mListener.onInterstitialClose(mFlag);
                                onInterStatusClear();
                                if (mIsAutoLoaded) {
                                    delayedLoadInter();
                                }

                            }

                            @Override
                            public void onVideoComplete() {
                            }

                            @Override
                            public void onVideoError() {
                                // Clears state but reports nothing and schedules no reload.
                                onInterStatusClear();
                            }

                            @Override
                            public void onSkippedVideo() {
                            }

                            @Override
                            public void onRewardVerify(RewardItem rewardItem) {
                            }

                            @Override
                            public void onInterstitialFullShowFail(AdError adError) {
                                // Clears state before notifying, so a listener that calls loadIs
                                // from the callback can start a new request.
                                onInterStatusClear();
                                mListener.onInterstitialPlayFailed(mFlag, adError);
                                if (mIsAutoLoaded) {
                                    delayedLoadInter();
                                }

                            }
                        });
                        // Portrait and muted, with the configured volume.
                        GMAdSlotInterstitialFull fullAdSlot = new GMAdSlotInterstitialFull.Builder().setOrientation(Configuration.ORIENTATION_PORTRAIT).setMuted(true).setVolume(mVolumeValue).build();
                        ad.loadAd(fullAdSlot, new GMInterstitialFullAdLoadCallback() {
                            @Override
                            public void onInterstitialFullLoadFail(AdError adError) {
                                // Reports before clearing; the reload waits mLoadAdErrorCount*3
                                // seconds.
                                mListener.onInterstitialLoadedFailed(mFlag, adError);
                                onInterStatusClear();
                                if (mIsAutoLoaded) {
                                    delayedLoadInter();
                                }

                            }

                            @Override
                            public void onInterstitialFullAdLoad() {
                            }

                            @Override
                            public void onInterstitialFullCached() {
                                // A cached ad resets the backoff so that the next request starts
                                // again at the shortest delay.
                                mLoadAdErrorCount = 1;
                                mListener.onInterstitialLoaded(mFlag);
                            }
                        });
                    }
                });
            }

        }
    }

    /**
     * Both steps are needed: the open gate lets loadIs claim a request, and the empty map makes
     * hasIs report no ad.
     */
    private void onInterStatusClear() {
        mIsLoadIsAd.set(true);
        mIsAds.clear();
    }

    /**
     * Records act for later reloads. When no ad is held, the gate is open and auto-load is on, it
     * schedules a reload; repeated calls may schedule several, but the gate lets only one of them
     * proceed.
     */
    boolean hasIs(Activity act) {
        if (mIsAds == null) {
            return false;
        } else {
            mRefAct = new WeakReference<>(act);
            GMInterstitialFullAd ad = mIsAds.get(mInterstitialId);
            if (ad != null) {
                return ad.isReady();
            } else {
                if (mIsAutoLoaded && mIsLoadIsAd.get()) {
                    delayedLoadInter();
                }

                return false;
            }
        }
    }

    void showIs(final Activity act) {
        // Fires before any readiness check, so a trigger is reported even when nothing gets shown.
        mListener.onInterstitialTrigger();
        if (mIsAds != null) {
            // Readiness is checked again on the UI thread; when the ad is not ready, nothing is
            // shown and nothing is reported.
            act.runOnUiThread(() -> {
                GMInterstitialFullAd ad = mIsAds.get(mInterstitialId);
                if (ad != null && ad.isReady()) {
                    ad.showAd(act);
                }

            });
        }
    }

    void delayedLoadInter() {
        log("插屏广告延迟加载...");
        // The delay grows with each load attempt since the last successful cache
        WorkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Reads the activity when the task runs, not when it is scheduled.
                loadIs(mRefAct.get());
            }
        }, mLoadAdErrorCount * 3L, TimeUnit.SECONDS);
    }

    private void log(Object o) {
        // Every message is logged at error level under the current flag.
        Loggers.LogE(mFlag, o.toString());
    }
}
