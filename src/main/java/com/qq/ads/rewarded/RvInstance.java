/*
 * Loads, holds and shows a single rewarded video ad for one ad unit id, and forwards each SDK
 * event to an RvManagerListener together with the instance's tag. loadRv claims the idle flag,
 * then on the main thread builds a GMRewardAd, stores it in the map and starts the load. hasRv and
 * showRV later read that stored ad. Close, show failure, load failure and video error reset the
 * flag and empty the map through onRewardStatusClear. With auto-load on, the first three of these
 * also schedule a delayed reload whose delay grows with consecutive attempts. The listener must be
 * set before loadRv or showRV is called, since it is used without a null check.
 */
package com.qq.ads.rewarded;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;
import com.qq.ads.AdsManager;
import com.qq.ads.constant.WorkExecutor;
import com.qq.analytics.ThinkingManager;
import com.qq.tools.CommonUtils;
import com.qq.tools.Loggers;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 该类提供实例对象
 */
public class RvInstance {
    // 奖励视频广告
    private ConcurrentMap<String, GMRewardAd> mRvAds;
    private RvManagerListener mListener;
    // 广告位Id
    private String mRewardAdId;
    // 关闭或失败后自动重新加载
    private boolean mIsAutoLoaded;
    // Tag
    private String mFlag = "123";

    // 标志位控制, 避免重复加载广告
    private AtomicBoolean mIsLoadRvAd = new AtomicBoolean(true);
    /**
     * Delay multiplier for delayedLoadRv: it goes up by one at the start of each accepted loadRv
     * and is reset to 1 when an ad is cached. Starting at 1, the first load makes it 2, so a
     * failure reloads after 6 s and the next failure after 9 s; after a cached ad is closed, the
     * reload waits 3 s.
     */
    private int mLoadAdErrorCount = 1;

    /**
     * volumeValue is kept for the ad slot built in loadRv. The map is created here and never
     * replaced, and it holds at most one ad because it is keyed only by rewardAdId.
     */
    public RvInstance(String rewardAdId, boolean isAutoLoaded, float volumeValue) {
        mRewardAdId = rewardAdId;
        mIsAutoLoaded = isAutoLoaded;
        mVolumeValue = volumeValue;
        mRvAds = new ConcurrentHashMap<>();
    }

    /**
     * 日志Tag
     *
     * @param flag Tag
     */
    void setFlag(String flag) {
        // The tag is both the log tag and the first argument of most listener callbacks, so
        // changing it after loading changes how later events are labelled.
        mFlag = flag;
    }

    /**
     * 设置监听
     *
     * @param listener 监听
     */
    void setRvManagerListener(RvManagerListener listener) {
        mListener = listener;
    }

    // 视频音量
    private float mVolumeValue;

    /**
     * 加载广告
     */
    void loadRv(Activity activity) {
        // Stored before the id check so delayedLoadRv and hasRv can reuse the latest activity;
        // being a weak reference, later reads may return null once the activity is collected.
        mRefAct = new WeakReference<>(activity);
        if (TextUtils.isEmpty(mRewardAdId)) {
            log("\u6fc0\u52b1\u5e7f\u544aid\u4e0d\u80fd\u4e3a\u7a7a....");
            return;
        }
        // mIsLoadRvAd true means idle. It stays false from here until onRewardStatusClear, so
        // calls made during a pending load, or while a loaded ad waits to be shown, return
        // silently.
        //加载状态。避免重复加载
        if (!mIsLoadRvAd.compareAndSet(true, false)) {
            return;
        }
        // Counted before the request is made, so the delay of any reload scheduled by a failure of
        // this attempt already includes it.
        mLoadAdErrorCount++;

        mListener.onRewardVideoRequest();

        // The whole build-and-load sequence runs on the main thread, even when loadRv is reached
        // from WorkExecutor through delayedLoadRv.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The activity is read from the weak reference when the runnable runs, not when
                // loadRv was called.
                GMRewardAd rewardAd = new GMRewardAd(mRefAct.get(), mRewardAdId);
                // Stored before the load finishes, so hasRv sees this ad at once and answers with
                // its isReady state instead of scheduling another load.
                mRvAds.put(mRewardAdId, rewardAd);
                final String distinctId = ThinkingManager.instance().getDistinctId();

                GMAdSlotRewardVideo adSlot = new GMAdSlotRewardVideo.Builder()
                        .setUserID(distinctId)//透传用户信息
                        .setMuted(true)//设置是否静音
                        .setVolume(mVolumeValue)//设置音量
                        .setOrientation(Configuration.ORIENTATION_PORTRAIT)//期望视频的播放方向：竖屏
                        .build();

                // 设置广告监听
                rewardAd.setRewardAdListener(new GMRewardedAdListener() {
                    @Override
                    public void onRewardVerify(RewardItem rewardItem) {
                        // Callbacks look the ad up in the map instead of using the captured
                        // instance, so once onRewardStatusClear has emptied the map they forward
                        // nothing.
                        GMRewardAd rewardAd = mRvAds.get(mRewardAdId);
                        if (rewardAd != null && rewardAd.getShowEcpm() != null) {
                            GMAdEcpmInfo bestEcpm = rewardAd.getShowEcpm();
                            if (bestEcpm == null) {
                                return;
                            }
                            mListener.onRewardVideoAdVerify(mFlag, rewardItem, bestEcpm);
                        }
                    }

                    @Override
                    public void onRewardedAdShow() {
                        GMRewardAd rewardAd = mRvAds.get(mRewardAdId);
                        if (rewardAd != null && rewardAd.getShowEcpm() != null) {
                            GMAdEcpmInfo bestEcpm = rewardAd.getShowEcpm();
                            if (bestEcpm == null) {
                                return;
                            }
                            mListener.onRewardVideoShow(mFlag, bestEcpm);
                            // Each show is reported twice: once as a show event and once as LTV
                            // revenue with the ad type "reward".
                            mListener.onAdLtvRevenue(mFlag, "reward", bestEcpm);
                            String networkPlatformName = bestEcpm.getAdNetworkPlatformName();
                            String networkRitId = bestEcpm.getAdNetworkRitId();
                            /*
                               原生ecpm的单位是:分
                               转换为元: 1元 = 100分
                             */
                            double ecpm = Double.parseDouble(bestEcpm.getPreEcpm());
                            ecpm = BigDecimal.valueOf(ecpm).doubleValue();

                            // For a preEcpm of "1500", the value passed to CommonUtils.div is
                            // 15.0. Its result is reported as the ecpm, and that result divided by
                            // 1000 is reported as the revenue of this one impression.
                            double finalEcpmCny = CommonUtils.div(ecpm / 100.0);
                            String sdkName = "reward";

                            // 上报数据
                            AdsManager.instance().ThinkingTaskEvent(
                                    networkPlatformName, networkRitId, "reward", sdkName, networkRitId,
                                    finalEcpmCny / 1000.0, "", finalEcpmCny, "0.00");

                            log("reward\u5e7f\u544a\u4ef7\u503c networkName = " + networkPlatformName + "\u539f\u751fecpm = " + ecpm + "ecpm = " + finalEcpmCny + " revenue = " + finalEcpmCny / 1000.0);
                        }
                    }

                    @Override
                    public void onRewardClick() {
                        mListener.onRewardVideoClick(mFlag);
                    }

                    @Override
                    public void onRewardedAdClosed() {
                        // The listener is told before the reset, so a loadRv call made inside
                        // onRewardVideoClose is dropped by the idle check; the reload below runs
                        // after the reset.
                        mListener.onRewardVideoClose(mFlag);
                        onRewardStatusClear();
                        if(mIsAutoLoaded) {
                            delayedLoadRv();
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                    }

                    @Override
                    public void onVideoError() {
                        // Unlike close and show failure, a video error only resets state: the
                        // listener hears nothing and no reload is scheduled, even with auto-load
                        // on.
                        onRewardStatusClear();
                    }

                    @Override
                    public void onRewardedAdShowFail(AdError adError) {
                        // Here the reset comes before the listener call, so a loadRv made from
                        // onRewardVideoPlayFailed gets past the idle check.
                        onRewardStatusClear();
                        mListener.onRewardVideoPlayFailed(mFlag, adError);
                        if(mIsAutoLoaded) {
                            delayedLoadRv();
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                    }
                });

                // Events from a play-again ad are handled apart from the main ones. Only its
                // reward and its show failure reach the listener, the rest are only logged, and
                // none of them resets the load state.
                rewardAd.setRewardPlayAgainListener(new GMRewardedAdListener() {
                    @Override
                    public void onRewardVerify(RewardItem rewardItem) {
                        // 激励视频广告再看一个的激励回调
                        log("\u518d\u770b\u4e00\u4e2a\u76d1\u542c....onRewardVerify");

                        GMRewardAd rewardAd = mRvAds.get(mRewardAdId);
                        if (rewardAd != null && rewardAd.getShowEcpm() != null) {
                            GMAdEcpmInfo bestEcpm = rewardAd.getShowEcpm();
                            if (bestEcpm == null) {
                                return;
                            }
                            mListener.onRewardVideoAdPlayAgainVerify(mFlag, rewardItem, bestEcpm);
                        }

                    }

                    @Override
                    public void onRewardedAdShow() {
                        // 激励视频广告再看一个的展示回调
                        log("\u518d\u770b\u4e00\u4e2a\u76d1\u542c....onRewardedAdShow");
                    }

                    @Override
                    public void onRewardClick() {
                        // 激励视频广告再看一个的点击回调
                        log("\u518d\u770b\u4e00\u4e2a\u76d1\u542c....onRewardClick");

                    }

                    @Override
                    public void onRewardedAdClosed() {
                        // 激励视频广告再看一个的关闭回调
                        log("\u518d\u770b\u4e00\u4e2a\u76d1\u542c....onRewardedAdClosed");
                    }

                    @Override
                    public void onVideoComplete() {
                        // 激励视频广告再看一个的视频播放完成回调
                        log("\u518d\u770b\u4e00\u4e2a\u76d1\u542c....onVideoComplete");

                    }

                    @Override
                    public void onVideoError() {
                        //激励视频广告再看一个的视频播放异常回调
                        log("\u518d\u770b\u4e00\u4e2a\u76d1\u542c....onVideoError\u5f02\u5e38");

                    }

                    @Override
                    public void onRewardedAdShowFail(AdError adError) {
                        // 激励视频广告再看一个的展示失败回调
                        log("\u518d\u770b\u4e00\u4e2a\u76d1\u542c....onRewardedAdShowFail");
                        mListener.onRewardVideoPlayFailedAgain(mFlag, adError);

                    }

                    @Override
                    public void onSkippedVideo() {
                        //激励视频广告再看一个的跳过回调
                        log("\u518d\u770b\u4e00\u4e2a\u76d1\u542c....onSkippedVideo");
                    }

                });

                rewardAd.loadAd(adSlot, new GMRewardedAdLoadCallback() {
                    @Override
                    public void onRewardVideoAdLoad() {
                    }

                    @Override
                    public void onRewardVideoCached() {
                        // A successful cache ends the failure streak, so the next delayed reload
                        // starts again from the shortest delay.
                        mLoadAdErrorCount = 1;
                        mListener.onRewardVideoLoaded(mFlag);
                    }

                    @Override
                    public void onRewardVideoLoadFail(AdError adError) {
                        mListener.onRewardVideoLoadedFailed(mFlag, adError);
                        // Reset after notifying, so, as on close, a loadRv called from
                        // onRewardVideoLoadedFailed is dropped.
                        onRewardStatusClear();
                        if(mIsAutoLoaded) {
                            delayedLoadRv();
                        }
                    }
                });
            }
        });
    }

    /**
     * 激励广告状态清空
     */
    private void onRewardStatusClear() {
        // Setting the flag back to true is what lets loadRv proceed again. Clearing the map drops
        // the finished or failed ad, so hasRv then reports no ad.
        mIsLoadRvAd.set(true);
        mRvAds.clear();
    }

    /**
     * 延迟加载
     */
    void delayedLoadRv() {
        log("\u6fc0\u52b1\u5e7f\u544a\u5ef6\u8fdf\u52a0\u8f7d...");
        // The delay is read when scheduling, as mLoadAdErrorCount times 3 seconds; a count of 2
        // gives 6 s. The task calls loadRv, whose idle check drops it if another load has started
        // meanwhile.
        WorkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                loadRv(mRefAct.get());
            }
        }, mLoadAdErrorCount * 3L, TimeUnit.SECONDS);
    }

    private WeakReference<Activity> mRefAct;

    /**
     * 是否有广告
     *
     * @param activity.
     * @return 是否有广告
     */
    boolean hasRv(Activity activity) {
        if (mRvAds == null) {
            return false;
        }
        // Refreshes the stored activity, so any reload scheduled from here or later uses the
        // activity that asked last.
        mRefAct = new WeakReference<>(activity);
        GMRewardAd rewardAd = mRvAds.get(mRewardAdId);
        if (rewardAd != null) {
            return rewardAd.isReady();
        } else {
            // A reload is scheduled only when auto-load is on, no ad is held and no load is
            // pending. Repeated polling while idle can queue several delayed loads, and only the
            // first to run passes loadRv's idle check.
            if (mIsAutoLoaded && mIsLoadRvAd.get()) {
                delayedLoadRv();
            }
            return false;
        }
    }

    /**
     * 显示激励视频广告
     *
     */
    void showRV(Activity activity) {
        // The trigger event is reported on every call, even when no ready ad exists and nothing is
        // shown.
        mListener.onRewardVideoTrigger();
        if (mRvAds == null) {
            return;
        }
        // If the ad is missing or not ready, the call ends silently, so callers check hasRv first.
        activity.runOnUiThread(() -> {
            GMRewardAd rewardAd = mRvAds.get(mRewardAdId);
            if (rewardAd != null) {
                if (rewardAd.isReady()) {
                    rewardAd.showRewardAd(activity);
                }
            }
        });
    }

    /**
     * 日志
     *
     * @param logs 日志内容
     */
    private void log(Object logs) {
        Loggers.LogE(mFlag, logs.toString());
    }
}
