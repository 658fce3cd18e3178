/*
 * Manages interstitial ads through one shared instance that owns two IsInstance objects, each
 * built from an ad id read from the manifest. init creates both and hands each the same listener
 * object, whose callbacks update the shared load status, forward events to the
 * AdsStateChangeListener and AdsCallbackCenter, and log analytics events. showInterstitial and
 * hasInterstitial check the second instance before the first. When no ad is ready, hasInterstitial
 * turns the current and last statuses into a numeric reason code for the analytics log. init must
 * run before the load, show or has calls do anything.
 */
package com.qq.ads.interstitialad;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.qq.ads.AdsCallbackCenter;
import com.qq.ads.AdsManager;
import com.qq.ads.constant.AdLastStatus;
import com.qq.ads.constant.AdLoadStatus;
import com.qq.ads.constant.AdsUtils;
import com.qq.analytics.ThinkingManager;
import com.qq.tools.CommonUtils;
import com.qq.tools.Loggers;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

public class IsManager {

    /**
     * One listener object is shared by both instances, so the status fields it writes reflect
     * whichever instance reported last, not either instance on its own.
     */
    IsManagerListener listener = new IsManagerListener() {

        @Override
        public void onInterstitialRequest() {
            log("插屏请求");
            mCurrentInterStatus = AdLoadStatus.AD_REQUESTING;
            ThinkingManager.instance().logTaskEventWithPage("ad", "content", "request", true, thinkingTaskParams("", "1"));
        }

        @Override
        public void onInterstitialTrigger() {
            log("插屏触发");
            ThinkingManager.instance().logTaskEventWithPage("ad", "content", "trigger", true, thinkingTaskParams("", "1"));
        }

        @Override
        public void onInterstitialLoaded(String tag) {
            log(tag + "插屏加载成功...");
            // Besides the current status, the "last" status is recorded so that hasInterstitial
            // can tell a repeat request after a success from one after a failure.
            mCurrentInterStatus = AdLoadStatus.AD_LOADED;

            mAdLastInterStatus = AdLastStatus.LAST_LOADED;
            // Clearing the message means a later 3211 report can only carry text from a failure
            // that came after this load.
            mAdLastInterMsg = "";

            if (mAdsStateChangeListener != null) {
                mAdsStateChangeListener.onAdsStateChange("INTERSTITIAL_LOADED", "");
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(),"INTERSTITIAL_LOADED");
            ThinkingManager.instance().logTaskEventWithPage("ad", "content", "result", true, thinkingTaskParams("", "1"));
        }

        @Override
        public void onInterstitialLoadedFailed(String tag, AdError adError) {
            log(tag + "插屏加载失败...msg ==" +adError.toString());
            mCurrentInterStatus = AdLoadStatus.AD_NO_FILL;

            mAdLastInterStatus = AdLastStatus.LAST_NO_FILL;
            // Stored for hasInterstitial's 3211 and 3250 reports; for example, code 1 with message
            // "x" gives "code:1msg:x", with no separator before "msg".
            mAdLastInterMsg = "code:" + adError.code + "msg:" + adError.message;
            if (mAdsStateChangeListener != null) {
                mAdsStateChangeListener.onAdsStateChange("INTERSTITIAL_FAILED", adError.toString());
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(),"INTERSTITIAL_FAILED");

            // error
            JSONArray ja = new JSONArray();
            JSONObject jo = new JSONObject();
            // If any put throws, jo is never added to ja, and the failure event is still logged
            // but with an empty array.
            try {
                jo.put("ad_type", "inter");
                jo.put("tech", "1");
                jo.put("code", adError.code);
                jo.put("msg", adError.message);
                jo.put("network_code", "");
                jo.put("network_msg", "");
                jo.put("duration", 0);
                ja.put(jo);
            } catch (Exception e) {
            }
            ThinkingManager.instance().logTaskEventWithPage("ad", "content", "result", false, ja.toString());
        }

        @Override
        public void onInterstitialShow(String tag, GMAdEcpmInfo adInfo) {
            log("插屏有效曝光");
            mCurrentInterStatus = AdLoadStatus.AD_PLAYING;

            if (mAdsStateChangeListener != null) {
                mAdsStateChangeListener.onAdsStateChange("INTERSTITIAL_OPEN", "");
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(),"INTERSTITIAL_OPEN");
            JSONArray ja = new JSONArray();
            JSONObject jo = new JSONObject();
            try {
                jo.put("ad_type", "inter");
                jo.put("tech", "1");
                jo.put("network", adInfo.getAdNetworkPlatformName());
                jo.put("network_id", adInfo.getAdNetworkRitId());
                // The pre-ecpm string is logged as the SDK reports it; onAdLtvRevenue below
                // converts it to a revenue number.
                jo.put("ecpm", adInfo.getPreEcpm());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Unlike the load-failure path, jo is added outside the try, so any object that
            // reaches this line is always logged.
            ja.put(jo);
            ThinkingManager.instance().logShowEventWithPage("ad", "content", "impression", ja.toString());

        }

        @Override
        public void onInterstitialPlayFailed(String tag, AdError adError) {
            // The same code-and-message text goes to the state listener; only the numeric code and
            // the raw message go into the analytics payload.
            String errorMsg = "error code = " + adError.code + " msg = " + adError.message;
            log("插屏广告播放失败" + errorMsg);
            if (mAdsStateChangeListener != null) {
                mAdsStateChangeListener.onAdsStateChange("INTERSTITIAL_PLAY_ERROR", errorMsg);
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(),"INTERSTITIAL_PLAY_ERROR");
            JSONArray ja = new JSONArray();
            JSONObject jo = new JSONObject();
            try {
                jo.put("ad_type", "inter");
                jo.put("tech", "1");
                jo.put("errorcode", adError.code);
                jo.put("msg", adError.message);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            ja.put(jo);
            ThinkingManager.instance().logTaskEventWithPage("ad", "content", "error", false, ja.toString());
        }

        @Override
        public void onInterstitialClick(String tag) {
            log(tag + "插屏点击..");
            // Click events carry no tech field, because thinkingTaskParams skips empty values.
            ThinkingManager.instance().logClickEventWithPage("ad", "content", "adclick", thinkingTaskParams("", ""));
            if (mAdsStateChangeListener != null) {
                mAdsStateChangeListener.onAdsStateChange("INTERSTITIAL_CLICK", "");
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(),"INTERSTITIAL_CLICK");
        }

        @Override
        public void onInterstitialClose(String tag) {
            log(tag + "插屏关闭..");
            // AD_CLOSE stays in place until the next request or load callback, and hasInterstitial
            // reads it to choose between codes 3230 and 3231.
            mCurrentInterStatus = AdLoadStatus.AD_CLOSE;
            ThinkingManager.instance().logTaskEventWithPage("ad", "content", "adclose", true, thinkingTaskParams("", ""));
            if (mAdsStateChangeListener != null) {
                mAdsStateChangeListener.onAdsStateChange("INTERSTITIAL_CLOSE", "");
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(),"INTERSTITIAL_CLOSE");
        }

        @Override
        public void onAdLtvRevenue(String tag, String adType, GMAdEcpmInfo adInfo) {
            log("插屏收入上报 onAdLtvRevenue ");

            try {
                String name = adInfo.getAdNetworkPlatformName();
                String id = adInfo.getAdNetworkRitId();
                // A missing or non-numeric pre-ecpm throws here, and the catch below drops the
                // whole revenue report.
                double preEcpm = Double.parseDouble(adInfo.getPreEcpm());

                BigDecimal decimal = BigDecimal.valueOf(preEcpm);

                // For example, a pre-ecpm of "250" gives 2.5 here; that value goes through
                // CommonUtils.div, and the result is divided by 1000 to get the revenue for one
                // impression.
                double ecpm = decimal.doubleValue() / 100.0;
                double revenue = CommonUtils.div(ecpm) / 1000.0;

                JSONObject object = new JSONObject();
                object.put("adType", adType);
                object.put("revenue", revenue);
                object.put("unitId", id);
                object.put("networkName", name);

                // Revenue goes only to the state listener, not to AdsCallbackCenter or analytics.
                if (mAdsStateChangeListener != null) {
                    mAdsStateChangeListener.onAdsStateChange("LTV_IMPRESSION_DATA", object.toString());
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * The current load status is shared by both instances and starts as AD_DEFAULT, which
     * hasInterstitial reads as "nothing requested yet".
     */
    private AdLoadStatus mCurrentInterStatus = AdLoadStatus.AD_DEFAULT;
    /**
     * This is the outcome of the most recent load (loaded or no fill) and is only read while a new
     * request is in progress.
     */
    private AdLastStatus mAdLastInterStatus = AdLastStatus.LAST_DEFAULT;
    /**
     * Holds the error text of the last failed load; it is null before any load result and empty
     * after a success.
     */
    private String mAdLastInterMsg;


    /**
     * This is null until init; every forwarding call checks it, so callbacks that arrive without a
     * listener only reach AdsCallbackCenter and analytics.
     */
    private AdsManager.AdsStateChangeListener mAdsStateChangeListener;
    /**
     * 插屏广告
     */
    private IsInstance mIsInstance1;
    /**
     * The second instance comes from tt_interstitial_id2 and is preferred when showing and
     * checking readiness.
     */
    private IsInstance mIsInstance2;
    /**
     * Both ids are read as strings from manifest metadata during init.
     */
    private String mIsAdId1;
    private String mIsAdId2;
    /**
     * 是否自动加载广告
     */
    private boolean mAdAutoLoaded;
    /**
     * 是否初始化了广告
     */
    private boolean mAdsInitialized;
    /**
     * 广告前置参数
     */
    private String mScenes;


    /**
     * The holder class is loaded on the first call, so the JVM builds the single instance lazily
     * and only once, even across threads.
     */
    public static IsManager getInstance() {
        return OmHolder.INSTANCE;
    }

    private static final class OmHolder {
        private static final IsManager INSTANCE = new IsManager();
    }


    /**
     * 初始化广告
     */
    public void init(Activity context, final AdsManager.AdsStateChangeListener adsListener, boolean autoLoadAds) {
        // The listener and flags are set before the instances are built, so callbacks fired from
        // their construction already see them; calling init again replaces both instances.
        mAdsStateChangeListener = adsListener;
        mAdAutoLoaded = autoLoadAds;
        mAdsInitialized = true;

        mIsAdId1 = AdsUtils.readValueFromManifestInt(context, "tt_interstitial_id1");
        mIsAdId2 = AdsUtils.readValueFromManifestInt(context, "tt_interstitial_id2");
        // A single volume value read from the manifest is passed to both instances.
        float volume = AdsUtils.readValueFromManifestFloat(context, "tt_volume_value");

        this.mIsInstance1 = new IsInstance(mIsAdId1, autoLoadAds, volume);
        this.mIsInstance1.setIsManagerListener(listener);
        this.mIsInstance2 = new IsInstance(mIsAdId2, autoLoadAds, volume);
        this.mIsInstance2.setIsManagerListener(listener);

    }

    /**
     * 获取插屏数据
     */
    public void loadInterstitial(Activity context) {
        // Both instances are loaded each time, and neither load depends on the result of the
        // other.
        if (mIsInstance1 != null) {
            mIsInstance1.loadIs(context);
        }
        if (mIsInstance2 != null) {
            mIsInstance2.loadIs(context);
        }
    }

    /**
     * 展示插屏广告
     */
    public void showInterstitial(Activity context, String adsType) {
        // Does nothing before init, like loadInterstitial and hasInterstitial.
        if (mIsInstance1 == null || mIsInstance2 == null) {
            return;
        }
        mScenes = adsType;
        // The trigger event is logged before readiness is checked, so it is recorded even when
        // neither instance has an ad to show.
        ThinkingManager.instance().logTaskEventWithPage("ad", "content", "trigger", true, thinkingTaskParams("", "1"));
        if (mIsInstance2.hasIs(context)) {
            mIsInstance2.showIs(context);
        } else if (mIsInstance1.hasIs(context)) {
            mIsInstance1.showIs(context);
        }
    }

    /**
     * 是否获取了插屏数据
     */
    public boolean hasInterstitial(Activity context) {
        // Only the second instance must exist; if it is not ready and the first is null, false is
        // returned without any error log.
        if (mIsInstance2 == null) {
            return false;
        }
        if (mIsInstance2.hasIs(context)) {
            ThinkingManager.instance().logTaskEventWithPage("ad", "content", "ready", true, thinkingTaskParams("", ""));
            return true;
        } else if (mIsInstance1 == null) {
            return false;
        } else if (mIsInstance1.hasIs(context)) {
            ThinkingManager.instance().logTaskEventWithPage("ad", "content", "ready", true, thinkingTaskParams("", ""));
            return true;
        }

        // 不展示广告返回的错误日志
        JSONArray ja = new JSONArray();
        JSONObject jo = new JSONObject();
        try {
            jo.put("ad_type", "inter");
            jo.put("tech", "1");

            // The reason code comes from the status fields: for example, a new request after a
            // failed load leaves AD_REQUESTING with LAST_NO_FILL, which gives 3211 plus the stored
            // failure text.
            if (mCurrentInterStatus == AdLoadStatus.AD_DEFAULT) {
                if (mAdAutoLoaded) {
                    jo.put("code", 3201);
                    log("自动模式下，聚合尚未初始化完成");
                } else {
                    if (mAdsInitialized) {
                        jo.put("code", 3202);
                        log("非自动模式下，插屏没有调用手动请求");
                    } else {
                        jo.put("code", 3203);
                        log("非自动模式下，聚合尚未初始化完成");
                    }
                }
            } else if (mCurrentInterStatus == AdLoadStatus.AD_REQUESTING) {
                // The last status tells a first request (3210) from a retry after a failure (3211)
                // or after a success (3212).
                if (mAdLastInterStatus == AdLastStatus.LAST_DEFAULT) {
                    jo.put("code", 3210);
                    log("首次插屏广告请求中");
                } else if (mAdLastInterStatus == AdLastStatus.LAST_NO_FILL) {
                    jo.put("code", 3211);
                    jo.put("msg", mAdLastInterMsg);
                    log("上一次插屏广告加载失败 msg = " + mAdLastInterMsg);
                } else if (mAdLastInterStatus == AdLastStatus.LAST_LOADED) {
                    jo.put("code", 3212);
                    log("插屏广告请求中");
                } else {
                    jo.put("code", 3213);
                    jo.put("msg", "当前状态异常 = " + mCurrentInterStatus + " 上一次状态 = " + mAdLastInterStatus);
                }
            } else if (mCurrentInterStatus == AdLoadStatus.AD_PLAYING) {
                jo.put("code", 3220);
                log("插屏广告正在播放中");
            } else if (mCurrentInterStatus == AdLoadStatus.AD_CLOSE) {
                // After a close, the code depends on the auto-load mode passed to init: 3230 when
                // auto-loading, 3231 when not.
                if (mAdAutoLoaded) {
                    jo.put("code", 3230);
                    log("请求过于频繁，插屏广告间隔小于延迟时间");
                } else {
                    jo.put("code", 3231);
                    log("非自动请求广告模式下，插屏没有请求下一个广告");
                }
            } else if (mCurrentInterStatus == AdLoadStatus.AD_LOADED) {
                jo.put("code", 3240);
                log("聚合广告加载成功，实际isReady是false");
            } else if (mCurrentInterStatus == AdLoadStatus.AD_NO_FILL) {
                jo.put("code", 3250);
                jo.put("msg", mAdLastInterMsg);
                log("聚合广告刚加载失败，状态请求广告之前过早调用has接口");
            } else {
                jo.put("code", 3290);
                jo.put("msg", "当前状态异常");
            }

            ja.put(jo);
            ThinkingManager.instance().logTaskEventWithPage("ad", "content", "ready", false, ja.toString());
        } catch (Exception e) {
        }
        // This is reached only when neither instance reported an ad, and if building the JSON
        // throws, the error event is skipped.
        return false;
    }


    /**
     * Builds a one-element JSON array string, always with ad_type "inter" and with errorcode and
     * tech added only when they are not empty; ("", "1") gives an object with tech "1" and
     * ad_type.
     */
    private String thinkingTaskParams(String errorcode, String tech) {
        JSONArray ja = new JSONArray();
        JSONObject jo = new JSONObject();

        try {
            if (!TextUtils.isEmpty(errorcode)) {
                jo.put("errorcode", errorcode);
            }
            if (!TextUtils.isEmpty(tech)) {
                jo.put("tech", tech);
            }
            jo.put("ad_type", "inter");
        } catch (Exception e) {
            log("ThinkingTaskArgs == 扩展参数异常");
        }
        ja.put(jo);
        return ja.toString();
    }
    /**
     * Everything goes through Loggers.LogE, so even normal progress messages are logged at error
     * level.
     */
    private void log(Object o) {
        Loggers.LogE(o.toString());
    }
}
