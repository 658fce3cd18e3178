package com.qq.ads.interstitialad;

import android.app.Activity;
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
 * Holds at most one ad at a time, stored in mIsAds under mInterstitialId. mIsLoadRvAd is true only
 * when no request is in flight and no ad is held.
 */
public class IsInstance {
    private String mInterstitialId;
    private ConcurrentMap<String, GMInterstitialFullAd> mIsAds;
    private boolean mIsAutoLoaded;
    private AtomicBoolean mIsLoadRvAd;
    private IsManagerListener mListener;
    private float mVolumeValue;
    private WeakReference<Activity> mRefAct;
    private String mFlag = "234";
    /**
     * Multiplier for the reload delay. It is raised before every request and set back to 1 only
     * when an ad is cached.
     */
    private int mLoadAdErrorCount = 1;

    public IsInstance(String gromoreId, boolean isAutoLoad, float volumeValue) {
        this.mIsLoadRvAd = new AtomicBoolean(true);
        this.mInterstitialId = gromoreId;
        this.mIsAds = new ConcurrentHashMap();
        this.mIsAutoLoaded = isAutoLoad;
        this.mVolumeValue = volumeValue;
    }

    void setFlag(String flag) {
        this.mFlag = flag;
    }

    void setIsManagerListener(IsManagerListener listener) {
        this.mListener = listener;
    }

    /**
     * mListener must be set before this is called. An empty id only logs, and leaves the gate and
     * counter untouched.
     */
    void loadIs(final Activity act) {
        this.mRefAct = new WeakReference(act);
        if (TextUtils.isEmpty(this.mInterstitialId)) {
            log("插屏广告id不能为空....");
        } else {
            // Gate: a call made while a request or a held ad is active does nothing. The gate
            // reopens only through onInterStatusClear.
            if (this.mIsLoadRvAd.compareAndSet(true, false)) {
                // Example: from 1, the first request makes this 2. A failure then waits 6 s, and
                // the next failure waits 9 s.
                this.mLoadAdErrorCount += 1;
                this.mListener.onInterstitialRequest();
                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    public void run() {
                        final GMInterstitialFullAd ad = new GMInterstitialFullAd((Activity) IsInstance.this.mRefAct.get(), IsInstance.this.mInterstitialId);
                        IsInstance.this.mIsAds.put(IsInstance.this.mInterstitialId, ad);
                        ad.setAdInterstitialFullListener(new GMInterstitialFullAdListener() {
                            public void onAdLeftApplication() {
                            }

                            public void onAdOpened() {
                            }

                            public void onInterstitialFullShow() {
                                GMInterstitialFullAd fullAd = (GMInterstitialFullAd) IsInstance.this.mIsAds.get(IsInstance.this.mInterstitialId);
                                if (fullAd != null && fullAd.getShowEcpm() != null) {
                                    GMAdEcpmInfo showEcpm = fullAd.getShowEcpm();
                                    if (showEcpm != null) {
                                        IsInstance.this.mListener.onInterstitialShow(IsInstance.this.mFlag, showEcpm);
                                        IsInstance.this.mListener.onAdLtvRevenue(IsInstance.this.mFlag, "inter", showEcpm);
                                        String network = showEcpm.getAdNetworkPlatformName();
                                        String slotId = showEcpm.getAdNetworkRitId();
                                        // getPreEcpm must be a decimal string, or parseDouble
                                        // throws. The raw value is divided by 100 before
                                        // CommonUtils.div. Revenue is that result divided by 1000,
                                        // so 15 gives 0.015.
                                        double preEcpm = Double.parseDouble(showEcpm.getPreEcpm());
                                        BigDecimal bigDecimal = BigDecimal.valueOf(preEcpm);
                                        double ecpm = bigDecimal.doubleValue();

                                        double ecpmNew = CommonUtils.div(ecpm / 100.0D);
                                        double revenue = ecpmNew / 1000.0D;
                                        AdsManager.instance().ThinkingTaskEvent(network, slotId, "inter", "inter", slotId, revenue, "", ecpmNew, "0.00");
                                        IsInstance.this.log("inter广告价值 networkName = " + network + "原生ecpm = " + ecpm + "ecpm = " + ecpmNew + " revenue = " + revenue);
                                    }
                                }

                            }

                            public void onInterstitialFullClick() {
                                IsInstance.this.mListener.onInterstitialClick(IsInstance.this.mFlag);
                            }

                            // The state is cleared before the reload is scheduled. Otherwise the
                            // reload would find the gate closed and request nothing.
                            public void onInterstitialFullClosed() {
                                IsInstance.this.mListener.onInterstitialClose(IsInstance.this.mFlag);
                                IsInstance.this.onInterStatusClear();
                                if (IsInstance.this.mIsAutoLoaded) {
                                    IsInstance.this.delayedLoadInter();
                                }

                            }

                            public void onVideoComplete() {
                            }

                            public void onVideoError() {
                                IsInstance.this.onInterStatusClear();
                            }

                            public void onSkippedVideo() {
                            }

                            public void onRewardVerify(RewardItem rewardItem) {
                            }

                            public void onInterstitialFullShowFail(AdError adError) {
                                IsInstance.this.onInterStatusClear();
                                IsInstance.this.mListener.onInterstitialPlayFailed(IsInstance.this.mFlag, adError);
                                if (IsInstance.this.mIsAutoLoaded) {
                                    IsInstance.this.delayedLoadInter();
                                }

                            }
                        });
                        GMAdSlotInterstitialFull fullAdSlot = (new GMAdSlotInterstitialFull.Builder()).setOrientation(1).setMuted(true).setVolume(IsInstance.this.mVolumeValue).build();
                        ad.loadAd(fullAdSlot, new GMInterstitialFullAdLoadCallback() {
                            public void onInterstitialFullLoadFail(AdError adError) {
                                IsInstance.this.mListener.onInterstitialLoadedFailed(IsInstance.this.mFlag, adError);
                                IsInstance.this.onInterStatusClear();
                                if (IsInstance.this.mIsAutoLoaded) {
                                    IsInstance.this.delayedLoadInter();
                                }

                            }

                            public void onInterstitialFullAdLoad() {
                            }

                            // Caching is the only success path. It resets the backoff, so the next
                            // failure waits 6 s again.
                            public void onInterstitialFullCached() {
                                IsInstance.this.mLoadAdErrorCount = 1;
                                IsInstance.this.mListener.onInterstitialLoaded(IsInstance.this.mFlag);
                            }
                        });
                    }
                });
            }

        }
    }

    /**
     * Reopens the gate and drops the held ad. After this, hasIs reports false and may start a
     * reload.
     */
    private void onInterStatusClear() {
        this.mIsLoadRvAd.set(true);
        this.mIsAds.clear();
    }

    /**
     * Also refreshes the stored Activity, so later delayed reloads use the latest one. A held ad
     * is reported through isReady without reloading.
     */
    boolean hasIs(Activity act) {
        if (this.mIsAds == null) {
            return false;
        } else {
            this.mRefAct = new WeakReference(act);
            GMInterstitialFullAd ad = (GMInterstitialFullAd) this.mIsAds.get(this.mInterstitialId);
            if (ad != null) {
                return ad.isReady();
            } else {
                // A reload starts only when auto-load is on and no request is pending, so repeated
                // polling cannot stack requests.
                if (this.mIsAutoLoaded && this.mIsLoadRvAd.get()) {
                    this.delayedLoadInter();
                }

                return false;
            }
        }
    }

    /**
     * The trigger is reported even when no ready ad exists and nothing is shown.
     */
    void showIs(final Activity act) {
        this.mListener.onInterstitialTrigger();
        if (this.mIsAds != null) {
            act.runOnUiThread(() -> {
                GMInterstitialFullAd ad = (GMInterstitialFullAd)this.mIsAds.get(this.mInterstitialId);
                if (ad != null && ad.isReady()) {
                    ad.showAd(act);
                }

            });
        }
    }

    void delayedLoadInter() {
        this.log("插屏广告延迟加载...");
        // The delay grows with each load attempt since the last successful cache
        WorkExecutor.execute(new Runnable() {
            public void run() {
                IsInstance.this.loadIs((Activity) IsInstance.this.mRefAct.get());
            }
        }, (long) this.mLoadAdErrorCount * 3L, TimeUnit.SECONDS);
    }

    private void log(Object o) {
        Loggers.LogE(this.mFlag, o.toString());
    }
}
