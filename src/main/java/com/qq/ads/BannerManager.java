/*
 * Loads and places the banner ad: init stores the Activity, the banner slot id read from the
 * manifest and the state listener; showBanner(Activity, boolean) builds a reusable white container
 * and, in a Unity project, pins it to the top or bottom of the Activity's content; then the
 * ViewGroup overload creates a GMBannerAd on the main thread and loads it into that container. The
 * mIsLoadAd flag admits one request at a time and is set back on failure, close or hide. A failed
 * load schedules a retry after seven seconds, counted by mCurrentRequestCount, and loads,
 * failures, impressions and clicks are reported to analytics, AdsCallbackCenter and the listener.
 */
package com.qq.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAd;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAdListener;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotBanner;
import com.qq.ads.constant.AdsUtils;
import com.qq.ads.constant.WorkExecutor;
import com.qq.analytics.ThinkingManager;
import com.qq.tools.CommonUtils;
import com.qq.tools.Loggers;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerManager {

    /**
     * Position from the last showBanner(Activity, boolean) call; retries reuse it.
     */
    private boolean mIsTop;
    private WeakReference<Activity> mRefAct;
    /**
     * Reused across calls and replaced by whatever ViewGroup the second showBanner overload
     * receives; a loaded banner view is placed in it.
     */
    private ViewGroup bannerContainer;
    private GMBannerAd mBannerViewAd;
    private AdsManager.AdsStateChangeListener mAdsStateChangeListener;
    /**
     * Counts scheduled retries in a chain of failed loads; reset to 0 by the boolean showBanner
     * and by a successful load.
     */
    private int mCurrentRequestCount;
    /**
     * True means a new request may start. The boolean showBanner flips it to false atomically, so
     * only one caller passes at a time; the ViewGroup overload does not check it.
     */
    private AtomicBoolean mIsLoadAd = new AtomicBoolean(true);
    private String mBannerId;
    /**
     * When false, the boolean showBanner loads into the container without attaching it to the
     * Activity.
     */
    private boolean mIsUnityProject = true;

    /**
     * The instance is built when getInstance first touches this holder class, and class
     * initialization makes that happen once.
     */
    private static final class OmHolder {
        private static final BannerManager INSTANCE = new BannerManager();
    }

    public static BannerManager getInstance() {
        return OmHolder.INSTANCE;
    }

    public void setIsUnityProject(boolean isUnityProject) {
        this.mIsUnityProject = isUnityProject;
    }

    public void init(Activity act, AdsManager.AdsStateChangeListener adsStateChangeListener) {
        mRefAct = new WeakReference<>(act);
        // The id comes back as a string; an empty one makes both showBanner overloads log and
        // return without loading.
        mBannerId = AdsUtils.readValueFromManifestInt(act, "tt_banner_id");
        mAdsStateChangeListener = adsStateChangeListener;
    }

    /**
     * 日志
     *
     * @param object 日志内容
     */
    private void log(Object object) {
        Loggers.LogE(object.toString());
    }

    /**
     * 延迟7秒重新加载banner广告，最多重试10次
     */
    void onTimeLoadBanner() {
        log("延迟7秒加载banner广告中...");
        // Trace: the first failure finds 0 and schedules a retry; that retry's showBanner resets
        // the field to 0, then the runnable stores 1. After the retry that stores 10, the next
        // failure returns here, so a chain gets at most 10 retries.
        if (mCurrentRequestCount >= 10) {
            return;
        }
        WorkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The next count is read before showBanner clears the field.
                int requestCount = mCurrentRequestCount + 1;
                // hideBanner is posted to the main looper before showBanner posts its UI task, so
                // the old banner is removed and destroyed before the new container work runs.
                hideBanner();
                showBanner(mRefAct.get(), mIsTop);
                // showBanner starts the count afresh for the game's calls; a retry keeps counting.
                mCurrentRequestCount = requestCount;
            }
        }, 7L, TimeUnit.SECONDS);
    }

    /**
     * 显示banner
     *
     * @param isTop         是否显示在顶部，如果false，显示在底部
     * @param activity      上下文
     */
    protected void showBanner(final Activity activity, boolean isTop) {
        // A call from the game starts a new retry chain.
        mCurrentRequestCount = 0;
        this.mIsTop = isTop;
        mRefAct = new WeakReference<>(activity);
        if (TextUtils.isEmpty(mBannerId)) {
            log("banner id 不能为空");
            return;
        }
        // Only the caller that changes true to false goes on; later calls do nothing until a
        // callback or hideBanner sets the flag back.
        if (mIsLoadAd.compareAndSet(true, false)) {
            // The container is built once, on the calling thread, and reused; the layout params
            // set here are replaced when it is added to the content view below.
            if (bannerContainer == null) {
                FrameLayout.LayoutParams bannerLayoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                bannerContainer = new FrameLayout(activity);
                bannerContainer.setBackgroundColor(Color.parseColor("#ffffff"));
                bannerContainer.setLayoutParams(bannerLayoutParams);
            }
            activity.runOnUiThread(() -> {
                if (mIsUnityProject){
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT
                    );
                    if (mIsTop) {
                        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    } else {
                        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    }
                    // A View can have only one parent, so the container is detached from any
                    // earlier place before addContentView adds it again.
                    if (bannerContainer.getParent() != null) {
                        ((ViewGroup) bannerContainer.getParent()).removeView(bannerContainer);
                    }
                    activity.addContentView(bannerContainer, params);
                }
                // Runs inside the UI task, after the container is in place; the overload then
                // posts its own load task.
                showBanner(activity, bannerContainer);
            });
        }
    }

    /**
     * 显示banner
     *  @param activity      上下文
     * @param adContainer 要放banner容器
     */
    protected void showBanner(final Activity activity, ViewGroup adContainer) {
        if (TextUtils.isEmpty(mBannerId)) {
            log("banner id 不能为空");
            return;
        }
        // The load callback reads this field when the ad arrives, so a later call that stores
        // another container redirects a pending banner there.
        this.bannerContainer = adContainer;

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A banner this overload made earlier is released before it is replaced.
                if (mBannerViewAd != null) {
                    mBannerViewAd.destroy();
                }
                mBannerViewAd = new GMBannerAd(activity, mBannerId);

                mBannerViewAd.setAdBannerListener(new GMBannerAdListener() {
                    @Override
                    public void onAdClicked() {
                        log("banner点击");
                        ThinkingManager.instance().logClickEventWithPage("ad", "content", "adclick", thinkingTaskParams("banner", "", ""));
                        AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "BANNER_CLICK");
                        if (mAdsStateChangeListener != null) {
                            mAdsStateChangeListener.onAdsStateChange("BANNER_CLICK", "");
                        }
                    }

                    @Override
                    public void onAdShow() {
                        ThinkingManager.instance().logShowEventWithPage("ad", "content", "impression", thinkingTaskParams("banner", "", ""));
                        AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "BANNER_IMPRESSION");
                        if (mAdsStateChangeListener != null) {
                            mAdsStateChangeListener.onAdsStateChange("BANNER_IMPRESSION", "");
                        }
                        // 获取广告平台方返回的广告展示的ecpm信息
                        GMAdEcpmInfo showEcpm = mBannerViewAd.getShowEcpm();
                        // Revenue is reported only when the SDK supplies ecpm info for this show.
                        if (showEcpm != null) {
                            // 获取该广告平台的名称，例如"穿山甲"，"gdt"
                            String networkName = showEcpm.getAdNetworkPlatformName();
                            // 获取广告平台的代码位id
                            String instanceID = showEcpm.getAdNetworkRitId();
                            //穿山甲的原生ecpm
                            double preEcpm = BigDecimal.valueOf(Double.parseDouble(showEcpm.getPreEcpm())).doubleValue();
                            // The native ecpm divided by 100 goes through CommonUtils.div, and
                            // that result divided by 1000 is this impression's revenue; for
                            // example an ecpmValue of 15.0 gives 0.015.
                            double ecpmValue = CommonUtils.div(preEcpm / 100.0);  //获得每千次展示收益
                            double value = ecpmValue / 1000.0; // 获取此次广告变现收益
                            //上报事件给TD，并回调到UnityJava层
                            AdsManager.instance().ThinkingTaskEvent(networkName, instanceID, "banner", "banner", instanceID, value, "", ecpmValue, "0.00");
                            log("banner广告价值 networkName = " + networkName + "原生ecpm = " + preEcpm + "ecpm = " + ecpmValue + " revenue = " + value);
                        }
                    }

                    @Override
                    public void onAdShowFail(AdError adError) {
                        log("banner异常...msg = " + adError.toString());
                        // Resetting the flag lets the next showBanner call request again; no retry
                        // is scheduled for a show failure.
                        mIsLoadAd.set(true);
                    }

                    @Override
                    public void onAdClosed() {
                        log("banner 广告关闭...");
                        // hideBanner also destroys the ad and empties the container.
                        mIsLoadAd.set(true);
                        hideBanner();
                    }

                    @Override
                    public void onAdOpened() {

                    }

                    @Override
                    public void onAdLeftApplication() {

                    }
                });

                // Requests a 320 by 50 image size, with a close button allowed and sound muted.
                GMAdSlotBanner adSlotBanner = new GMAdSlotBanner.Builder()
                        .setBannerSize(6)
                        .setImageAdSize(320, 50)
                        .setAllowShowCloseBtn(true)
                        .setMuted(true)
                        .build();

                mBannerViewAd.loadAd(adSlotBanner, new GMBannerAdLoadCallback() {
                    @Override
                    public void onAdLoaded() {
                        log("banner加载成功...");
                        // A success ends the retry chain.
                        mCurrentRequestCount = 0;
                        ThinkingManager.instance().logTaskEventWithPage("ad", "content", "result", true, thinkingTaskParams("banner", "", "1"));
                        AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "BANNER_LOADED");
                        if (mAdsStateChangeListener != null) {
                            mAdsStateChangeListener.onAdsStateChange("BANNER_LOADED", "");
                        }
                        try {
                            // With no container the ad stays loaded but is not placed anywhere.
                            if (bannerContainer == null) return;
                            // Clearing first keeps a single banner view in the container even when
                            // an older one is still inside.
                            bannerContainer.removeAllViews();
                            View bannerView = mBannerViewAd.getBannerView();
                            if (null != bannerView) {
                                bannerContainer.addView(bannerView);
                            }
                        } catch (Exception e) {
                            // A failure while placing the view frees the flag so another request
                            // can start.
                            mIsLoadAd.set(true);
                            log("banner" + e.getLocalizedMessage());
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(AdError adError) {
                        log("banner加载失败...msg = " + adError.message);
                        mIsLoadAd.set(true);
                        // Schedules the retry before reporting; the retry only repeats the show
                        // call after seven seconds on WorkExecutor.
                        onTimeLoadBanner();
                        ThinkingManager.instance().logTaskEventWithPage("ad", "content", "result", false, thinkingTaskParams("banner", adError.toString(), "1"));
                        AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "BANNER_FAILED");
                        if (mAdsStateChangeListener != null) {
                            mAdsStateChangeListener.onAdsStateChange("BANNER_FAILED", adError.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * 隐藏banner
     */
    public void hideBanner() {
        new Handler(Looper.getMainLooper()).post(() -> {
            // The flag goes back to true only when this task runs on the main thread, not when
            // hideBanner returns. The container is only emptied and stays attached, so a later
            // show can reuse it.
            mIsLoadAd.set(true);
            if (this.bannerContainer != null) {
                this.bannerContainer.removeAllViews();
            }
            if (mBannerViewAd != null) {
                // Nulling the field keeps the ViewGroup overload from destroying the same ad a
                // second time.
                mBannerViewAd.destroy();
                mBannerViewAd = null;
            }
        });
    }

    /**
     * 扩展参数
     *
     * @param adType    广告的类型
     * @param error     错误
     * @param tech      上报的tech
     * @return 扩展参数的JSON数组字符串
     */
    private String thinkingTaskParams(String adType, String error, String tech) {
        // Same layout as AdsManager.thinkingTaskParams: for example ("banner", "", "") gives an
        // array with one object holding only ad_type "banner".
        JSONObject argsJson; // 存放事件扩展参数的Json
        JSONArray argsJsonArray = new JSONArray(); // 数组形式的扩展参数。
        argsJson = new JSONObject();
        try {
            if (!TextUtils.isEmpty(error)) {
                argsJson.put("errorcode", error);
            }

            if (!TextUtils.isEmpty(tech)) {
                argsJson.put("tech", tech);
            }

            argsJson.put("ad_type", adType);

        } catch (Exception e) {
            log("ThinkingTaskArgs == 扩展参数异常");
        }
        argsJsonArray.put(argsJson);

        return argsJsonArray.toString();
    }
}
