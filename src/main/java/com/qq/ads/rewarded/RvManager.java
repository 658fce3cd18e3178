/*
 * Coordinates two rewarded-video ad units behind one singleton. init builds an RvInstance for each
 * unit id read from the manifest, loadRewardVideo requests both, and showRewardVideo plays the
 * second unit if it is ready, otherwise the first. Both instances report through the single
 * RvManagerListener, which keeps one shared status (current state, last outcome, last failure
 * message), forwards each event to the AdsStateChangeListener and to AdsCallbackCenter, and writes
 * analytics through ThinkingManager. hasRewardVideo turns that shared status into a diagnostic
 * code when neither unit is ready. Activity-creation callbacks track the latest activity, which
 * gets a text banner and a short-lived full-window popup on each impression.
 */
package com.qq.ads.rewarded;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.reward.RewardItem;
import com.qq.ads.AdsCallbackCenter;
import com.qq.ads.AdsManager;
import com.qq.ads.R;
import com.qq.ads.constant.AdLastStatus;
import com.qq.ads.constant.AdLoadStatus;
import com.qq.ads.constant.AdsUtils;
import com.qq.analytics.ThinkingManager;
import com.qq.tools.CommonUtils;
import com.qq.tools.Loggers;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Of the lifecycle callbacks, only onActivityCreated has a body; it keeps mRefAct pointing at the
 * newest activity.
 */
public final class RvManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Ad unit ids read from the manifest in init; unit 1 feeds mRvInstance1 and unit 2 feeds
     * mRvInstance2.
     */
    private String mRwAdId1;
    private String mRwAdId2;

    /**
     * Both stay null until init, which assigns them one after the other; the public methods test
     * them for null before use, and the second one has priority when showing.
     */
    private RvInstance mRvInstance1;
    private RvInstance mRvInstance2;


    /**
     * Holder idiom: the JVM creates INSTANCE when OmHolder is first touched, which is the first
     * getInstance call, and class initialization runs that creation once even across threads.
     */
    private static final class OmHolder {
        private static final RvManager INSTANCE = new RvManager();
    }

    public static RvManager getInstance() {
        return OmHolder.INSTANCE;
    }

    /**
     * Non-null only while an impression popup is up. showPopupWindow creates it only when it is
     * null, and the timer's onFinish clears it, so at most one popup exists at a time.
     */
    private PopupWindow mRewardPopupWindow;
    /**
     * Weak so that a finished activity can still be collected; get() returns null once it has
     * been.
     */
    private WeakReference<Activity> mRefAct;

    /**
     * Host listener receiving an event name such as REWARD_LOADED plus a detail string; it may be
     * null, so every call to it below is guarded.
     */
    private AdsManager.AdsStateChangeListener mAdsStateChangeListener;
    // 聚合SDK是否已经初始化完成
    private boolean mAdsInitialized;
    // 是否是自动请求模式
    private boolean mAdAutoLoaded;

    // 当前激励广告状态，在激励广告做一些逻辑判定...
    private AdLoadStatus mCurrentRewardStatus = AdLoadStatus.AD_DEFAULT;
    // 上一次激励广告状态，在激励广告做一些逻辑判定...
    private AdLastStatus mAdLastRewardStatus = AdLastStatus.LAST_DEFAULT;
    // 上一次请求失败的msg信息
    private String mAdLastRewardMsg;

    private String mScenes;

    /**
     * The activity passed here is only used to reach the application and read manifest values; it
     * is not stored. Callbacks are registered only from now on, so this activity never becomes
     * mRefAct, and mRefAct stays null until another activity is created. Both instances get the
     * same autoload flag, volume and listener. A second call registers again and replaces both
     * instances.
     */
    public void init(Activity activity, AdsManager.AdsStateChangeListener adsStateChangeListener, boolean adAutoLoaded) {
        activity.getApplication().registerActivityLifecycleCallbacks(this);
        mAdsStateChangeListener = adsStateChangeListener;

        mAdAutoLoaded = adAutoLoaded;

        mAdsInitialized = true;

        mRwAdId1 = AdsUtils.readValueFromManifestInt(activity, "tt_rewardVideo_id1");
        mRwAdId2 = AdsUtils.readValueFromManifestInt(activity, "tt_rewardVideo_id2");

        // One volume value is shared by both units.
        float volume = AdsUtils.readValueFromManifestFloat(activity, "tt_volume_value");

        mRvInstance1 = new RvInstance(mRwAdId1, adAutoLoaded, volume);
        mRvInstance1.setRvManagerListener(listener);

        mRvInstance2 = new RvInstance(mRwAdId2, adAutoLoaded, volume);
        mRvInstance2.setRvManagerListener(listener);
    }

    /**
     * Requests both units on the given activity, unit 1 first. Outcomes arrive later through
     * listener callbacks, which update the shared status fields.
     */
    public void loadRewardVideo(Activity activity) {
        if (mRvInstance1 != null) {
            mRvInstance1.loadRv(activity);
        }

        if (mRvInstance2 != null) {
            mRvInstance2.loadRv(activity);
        }
    }

    /**
     * Does nothing before init, like loadRewardVideo and hasRewardVideo.
     */
    public void showRewardVideo(Activity activity, String scenes) {
        if (mRvInstance1 == null || mRvInstance2 == null) {
            return;
        }
        // The trigger event is logged before readiness is checked, so it is logged even when
        // neither unit can play.
        mScenes = scenes;
        ThinkingManager.instance()
                       .logTaskEventWithPage("ad", "content", "trigger", true,
                                             thinkingTaskParams("", "1"));
        // Unit 2 is tried first; unit 1 is used only when unit 2 has nothing ready. If neither is
        // ready the call ends with no host callback and no popup.
        if (mRvInstance2.hasRv(activity)) {
            mRvInstance2.showRV(activity);
            return;
        }

        if (mRvInstance1.hasRv(activity)) {
            mRvInstance1.showRV(activity);
        }
    }

    /**
     * Returns true as soon as one unit is ready, checking unit 2 first, and logs a positive ready
     * event on each such call. When neither is ready it logs a negative ready event carrying a
     * diagnostic code and returns false.
     */
    public boolean hasRewardVideo(Activity activity) {
        if (mRvInstance2 != null) {
            if (mRvInstance2.hasRv(activity)) {
                ThinkingManager.instance()
                               .logTaskEventWithPage("ad", "content", "ready", true,
                                                     thinkingTaskParams("", ""));
                return true;
            }
        } else {
            // A null instance means init has not run, so the method returns before any diagnostic
            // is logged.
            return false;
        }

        if (mRvInstance1 != null) {
            if (mRvInstance1.hasRv(activity)) {
                ThinkingManager.instance()
                               .logTaskEventWithPage("ad", "content", "ready", true,
                                                     thinkingTaskParams("", ""));
                return true;
            }
        } else {
            return false;
        }

        // Neither unit is ready. The tens digit of the code names the current status (0 default, 1
        // requesting, 2 playing, 3 closed, 4 loaded, 5 no fill, 9 anything else) and the last
        // digit the sub-case.
        JSONArray jsonReadyArray = new JSONArray();
        JSONObject jsonReadyObject = new JSONObject();
        try {
            jsonReadyObject.put("ad_type", "reward");
            jsonReadyObject.put("tech", "1");

            // 1、初始化之前
            if (mCurrentRewardStatus == AdLoadStatus.AD_DEFAULT) {
                // Auto mode gives 3101 whatever the initialized flag says; the flag only separates
                // 3102 from 3103 in manual mode.
                if (mAdAutoLoaded) {
                    jsonReadyObject.put("code", 3101);
                    log("自动模式下，聚合尚未初始化完成");
                } else {
                    if (mAdsInitialized) {
                        jsonReadyObject.put("code", 3102);
                        log("非自动模式下，激励没有调用手动请求");
                    } else {
                        jsonReadyObject.put("code", 3103);
                        log("非自动模式下，聚合尚未初始化完成");
                    }
                }

            } // 2、正在请求中
            else if (mCurrentRewardStatus == AdLoadStatus.AD_REQUESTING) {
                // Example: a load failed with code 5 and message "x", then a new request started.
                // The current status is AD_REQUESTING and the last is LAST_NO_FILL, so code 3111
                // is sent with msg "code:5msg:x", the string built in onRewardVideoLoadedFailed.
                if (mAdLastRewardStatus == AdLastStatus.LAST_DEFAULT) {

                    jsonReadyObject.put("code", 3110);
                    log("首次激励广告请求中");
                } else if (mAdLastRewardStatus == AdLastStatus.LAST_NO_FILL) {
                    jsonReadyObject.put("code", 3111);
                    jsonReadyObject.put("msg", mAdLastRewardMsg);
                    log("上一次激励广告加载失败 msg = " + mAdLastRewardMsg);
                } else if (mAdLastRewardStatus == AdLastStatus.LAST_LOADED) {
                    jsonReadyObject.put("code", 3112);
                    log("激励广告请求中");
                } else {
                    // Any other last status while requesting lands here; the msg records both
                    // states so the combination can be inspected.
                    jsonReadyObject.put("code", 3113);
                    jsonReadyObject.put("msg",
                                        "当前状态异常 = " + mCurrentRewardStatus + " 上一次状态 = " + mAdLastRewardStatus);
                }

            } // 3、广告显示播放中
            else if (mCurrentRewardStatus == AdLoadStatus.AD_PLAYING) {
                jsonReadyObject.put("code", 3120);
                log("激励广告正在播放中");
            } // 4、广告关闭...下个广告请求中...
            else if (mCurrentRewardStatus == AdLoadStatus.AD_CLOSE) {
                // After a close, the auto flag alone picks between 3130 and 3131.
                if (mAdAutoLoaded) {
                    jsonReadyObject.put("code", 3130);
                    log("请求过于频繁，激励广告间隔小于延迟时间");
                } else {
                    jsonReadyObject.put("code", 3131);
                    log("非自动请求广告模式下，激励没有请求下一个广告");
                }

            } // 5、广告请求成功...
            else if (mCurrentRewardStatus == AdLoadStatus.AD_LOADED) {
                // The status says loaded while neither hasRv call returned true. The two can
                // disagree because the status follows callbacks of either unit, while hasRv asks
                // each instance directly.
                jsonReadyObject.put("code", 3140);
                log("聚合广告加载成功，实际isReady是false");
            } // 6、广告请求失败...
            else if (mCurrentRewardStatus == AdLoadStatus.AD_NO_FILL) {
                jsonReadyObject.put("code", 3150);
                jsonReadyObject.put("msg", mAdLastRewardMsg);
                log("聚合广告刚加载失败，状态请求广告之前过早调用has接口");
            } else {
                jsonReadyObject.put("code", 3190);
                jsonReadyObject.put("msg", "当前状态异常");
            }

            // The diagnostic is a one-element array, like the other analytics payloads here.
            jsonReadyArray.put(jsonReadyObject);
            // A failure while building the JSON skips this log entirely, since the catch is empty,
            // but the method still returns false.
            ThinkingManager.instance()
                           .logTaskEventWithPage("ad", "content", "ready", false,
                                                 jsonReadyArray.toString());
        } catch (Exception e) {

        }

        return false;
    }

    /**
     * Builds a one-element JSON array whose object always has ad_type "reward"; errorCode and tech
     * are added only when non-empty. For example, ("", "1") gives one object with tech "1" and
     * ad_type "reward", and no errorcode key.
     */
    private String thinkingTaskParams(String errorCode, String tech) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(errorCode)) {
                jsonObject.put("errorcode", errorCode);
            }
            if (!TextUtils.isEmpty(tech)) {
                jsonObject.put("tech", tech);
            }
            jsonObject.put("ad_type", "reward");

        } catch (Exception e) {
            log("ThinkingTaskArgs == 扩展参数异常");
        }
        jsonArray.put(jsonObject);
        return jsonArray.toString();
    }

    /**
     * One callback object is shared by both instances, so every status field reflects the latest
     * event from either unit. For example, unit 1 failing after unit 2 loaded sets AD_NO_FILL even
     * though unit 2 still holds an ad.
     */
    RvManagerListener listener = new RvManagerListener() {

        @Override
        public void onRewardVideoRequest() {
            log("激励请求 onRewardVideoRequest");
            // hasRewardVideo reports the 311x codes while this status holds.
            mCurrentRewardStatus = AdLoadStatus.AD_REQUESTING;
            ThinkingManager.instance()
                           .logTaskEventWithPage("ad", "content", "request", true,
                                                 thinkingTaskParams("", "1"));
        }

        @Override
        public void onRewardVideoTrigger() {
            log("激励广告触发 onRewardVideoTrigger");
            ThinkingManager.instance()
                           .logTaskEventWithPage("ad", "content", "trigger", true,
                                                 thinkingTaskParams("", "1"));
        }

        @Override
        public void onRewardVideoLoaded(String tag) {
            log(tag + "激励加载成功...onRewardVideoLoaded");
            // A success clears the stored failure message, so a later 3111 cannot carry a stale
            // message unless a new failure replaces it.
            mCurrentRewardStatus = AdLoadStatus.AD_LOADED;
            mAdLastRewardStatus = AdLastStatus.LAST_LOADED;
            mAdLastRewardMsg = "";
            if (mAdsStateChangeListener != null) {
                mAdsStateChangeListener.onAdsStateChange("REWARD_LOADED", "");
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_LOADED");
            ThinkingManager.instance()
                           .logTaskEventWithPage("ad", "content", "result", true,
                                                 thinkingTaskParams("", "1"));
        }

        @Override
        public void onRewardVideoLoadedFailed(String tag, AdError adError) {
            log(tag + "激励加载失败...msg ==" + adError.toString());
            // Both the current and the last status become no-fill. A following request moves only
            // the current one, which is how hasRewardVideo tells "requesting after a failure"
            // apart.
            mCurrentRewardStatus = AdLoadStatus.AD_NO_FILL;
            mAdLastRewardStatus = AdLastStatus.LAST_NO_FILL;
            // There are no separators beyond the labels; code 5 with message "x" becomes
            // "code:5msg:x".
            mAdLastRewardMsg = "code:" + adError.code + "msg:" + adError.message;
            if (mAdsStateChangeListener != null) {
                mAdsStateChangeListener.onAdsStateChange("REWARD_FAILED", adError.toString());
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_FAILED");
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ad_type", "reward");
                jsonObject.put("tech", "1");
                jsonObject.put("code", adError.code);
                jsonObject.put("msg", adError.message);
                // The network fields are sent empty and duration as 0.
                jsonObject.put("network_code", "");
                jsonObject.put("network_msg", "");
                jsonObject.put("duration", 0);
                jsonArray.put(jsonObject);
            } catch (Exception e) {

            }
            ThinkingManager.instance()
                           .logTaskEventWithPage("ad", "content", "result", false,
                                                 jsonArray.toString());
        }

        @Override
        public void onRewardVideoShow(String tag, GMAdEcpmInfo gmAdEcpmInfo) {
            log(tag + "激励展示成功..");
            // This status gives code 3120 in hasRewardVideo until a close or a new request
            // callback changes it.
            mCurrentRewardStatus = AdLoadStatus.AD_PLAYING;
            if (mAdsStateChangeListener != null) {
                mAdsStateChangeListener.onAdsStateChange("REWARD_OPEN", "");
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_OPEN");

            JSONArray jsonShowArray = new JSONArray();
            JSONObject jsonShowObject = new JSONObject();
            try {
                jsonShowObject.put("ad_type", "reward");
                jsonShowObject.put("tech", "1");
                // A failure here, including a null gmAdEcpmInfo, is rethrown unchecked and leaves
                // the callback before the impression is logged and before the banner and popup are
                // added.
                jsonShowObject.put("network", gmAdEcpmInfo.getAdNetworkPlatformName());
                jsonShowObject.put("network_id", gmAdEcpmInfo.getAdNetworkRitId());
                jsonShowObject.put("ecpm", gmAdEcpmInfo.getPreEcpm());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            jsonShowArray.put(jsonShowObject);
            ThinkingManager.instance()
                           .logShowEventWithPage("ad", "content", "impression",
                                                 jsonShowArray.toString());
            // The banner and popup go onto mRefAct, the activity most recently created since init,
            // not the activity passed to showRewardVideo. Returning to an older activity does not
            // move it. With no such activity left, the banner and popup are skipped.
            Activity activity = mRefAct != null ? mRefAct.get() : null;
            if (activity != null) {
                addText(activity);
                showPopupWindow(activity);
            }
        }

        // Playback failure leaves mCurrentRewardStatus unchanged, so hasRewardVideo keeps
        // reporting whatever state came before.
        @Override
        public void onRewardVideoPlayFailed(String tag, AdError adError) {
            log(tag + "激励展示失败...msg = " + adError.toString());
            if (mAdsStateChangeListener != null) {
                mAdsStateChangeListener.onAdsStateChange("REWARD_PLAY_ERROR", adError.toString());
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(),
                                              "REWARD_PLAY_ERROR");
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ad_type", "reward");
                jsonObject.put("tech", "1");
                // again "0" marks the first play; the play-again handler below sends "1" under the
                // same "error" event.
                jsonObject.put("again", "0");
                jsonObject.put("errorcode", adError.code);
                jsonObject.put("msg", adError.message);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            jsonArray.put(jsonObject);
            ThinkingManager.instance()
                           .logTaskEventWithPage("ad", "content", "error", false,
                                                 jsonArray.toString());
        }

        @Override
        public void onRewardVideoPlayFailedAgain(String tag, AdError adError) {
            log(tag + "再看一个 激励加载失败...msg ==" + adError.toString());
            if (mAdsStateChangeListener != null) {
                mAdsStateChangeListener.onAdsStateChange("REWARD_PLAY_ERROR_AGAIN", adError.toString());
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(),
                                              "REWARD_PLAY_ERROR_AGAIN");
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ad_type", "reward");
                jsonObject.put("tech", "1");
                jsonObject.put("again", "1");
                jsonObject.put("errorcode", adError.code);
                jsonObject.put("msg", adError.message);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            jsonArray.put(jsonObject);
            ThinkingManager.instance()
                           .logTaskEventWithPage("ad", "content", "error", false,
                                                 jsonArray.toString());
        }

        @Override
        public void onRewardVideoAdVerify(String tag, RewardItem rewardItem, GMAdEcpmInfo gmAdEcpmInfo) {
            log(tag + "激励验证....");

            Map<String, Object> map = rewardItem.getCustomData();
            if (map != null) {
                Boolean verify = (Boolean) map.get("isGroMoreServerSideVerify");
                if (verify != null && verify) {
                    if (rewardItem.rewardVerify()) {
                        log(tag + "激励验证成功....");
                        ThinkingManager.instance()
                                       .logTaskEventWithPage("ad", "content", "rewardcplete", true,
                                                             thinkingTaskParams("", ""));
                        // REWARD_COMPLETE goes to AdsCallbackCenter before the price is computed;
                        // the host listener gets it afterwards with the price as detail.
                        AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(),
                                                          "REWARD_COMPLETE");
                        // Starts at 0.0 and stays there when getPreEcpm is null or not a number,
                        // because the parse exception is swallowed. Otherwise the pre-eCPM is
                        // divided by 100 before CommonUtils.div; "1500" gives it 15.0. The host
                        // receives the result as text, "0.0" on failure.
                        double ecpmPrice = 0.0d;
                        try {
                            BigDecimal preEcpm = BigDecimal.valueOf(Double.parseDouble(gmAdEcpmInfo.getPreEcpm()));
                            ecpmPrice = CommonUtils.div(preEcpm.doubleValue() / 100);
                        } catch (Exception e) {

                        }
                        if (mAdsStateChangeListener != null) {
                            mAdsStateChangeListener.onAdsStateChange("REWARD_COMPLETE", String.valueOf(ecpmPrice));
                        }
                    } else {
                        // The values are cast to Integer; reason is only logged. This branch has
                        // no surrounding try, so a value of another type throws out of the
                        // callback.
                        Integer errCode = (Integer) map.get("errorCode");
                        Integer reason = (Integer) map.get("reason");
                        if (errCode != null) {
                            String errMsg = "中台服务验证失败";
                            // Known server codes get a specific message; any other code keeps the
                            // generic one. In both cases the raw code goes to analytics as
                            // errorcode.
                            if (errCode == 40001) {
                                errMsg = "请求报文解析失败";
                            } else if (errCode == 40002) {
                                errMsg = "奖励回调未配置";
                            } else if (errCode == 50001) {
                                errMsg = "请求媒体服务端失败";
                            } else if (errCode == 50002) {
                                errMsg = "服务端处理异常";
                            }
                            log(tag + "激励验证失败..msg == " + errMsg + " reason = " + reason);

                            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(),
                                                              "REWARD_INTERRUPT");
                            if (mAdsStateChangeListener != null) {
                                mAdsStateChangeListener.onAdsStateChange("REWARD_INTERRUPT", errMsg);
                            }
                            JSONArray jsonArray = new JSONArray();
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("ad_type", "reward");
                                jsonObject.put("tech", "1");
                                jsonObject.put("again", "0");
                                jsonObject.put("errorcode", errCode);
                                jsonObject.put("msg", errMsg);
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                            jsonArray.put(jsonObject);
                            ThinkingManager.instance()
                                           .logTaskEventWithPage("ad", "content", "error", false,
                                                                 jsonArray.toString());

                        } else {
                            // Without errorCode nothing is sent to the host or to analytics; the
                            // failure is only logged.
                            log(tag + "激励验证失败..errorCode 为空");
                        }
                    }
                }
            }

        }

        @Override
        public void onRewardVideoAdPlayAgainVerify(String tag, RewardItem rewardItem, GMAdEcpmInfo gmAdEcpmInfo) {
            log(tag + "激励二次播放验证..");
            Map<String, Object> map = rewardItem.getCustomData();
            if (map != null) {
                Boolean verify = (Boolean) map.get("isGroMoreServerSideVerify");
                if (verify != null && verify) {
                    if (rewardItem.rewardVerify()) {
                        ThinkingManager.instance()
                                       .logTaskEventWithPage("ad", "content", "rewardcplete", true,
                                                             thinkingTaskParams("", ""));
                        AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(),
                                                          "REWARD_AGAIN_COMPLETE");
                        double ecpmPrice = 0.0d;
                        try {
                            BigDecimal preEcpm = BigDecimal.valueOf(Double.parseDouble(gmAdEcpmInfo.getPreEcpm()));
                            ecpmPrice = CommonUtils.div(preEcpm.doubleValue() / 100);
                        } catch (Exception e) {

                        }
                        if (mAdsStateChangeListener != null) {
                            mAdsStateChangeListener.onAdsStateChange("REWARD_AGAIN_COMPLETE",
                                                                     String.valueOf(ecpmPrice));
                        }
                    } else {
                        // Unlike the first-play handler, this whole failure branch is wrapped in a
                        // try. Any exception in it, including the RuntimeException rethrown from
                        // the inner JSON block, is swallowed, and the remaining reports are
                        // skipped.
                        try {
                            Integer errCode = (Integer) map.get("errorCode");
                            if (errCode != null) {
                                String errMsg = "中台服务验证失败";
                                if (errCode == 40001) {
                                    errMsg = "请求报文解析失败";
                                } else if (errCode == 40002) {
                                    errMsg = "奖励回调未配置";
                                } else if (errCode == 50001) {
                                    errMsg = "请求媒体服务端失败";
                                } else if (errCode == 50002) {
                                    errMsg = "服务端处理异常";
                                }
                                log(tag + "激励验证失败..msg == " + errMsg);
                                AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(),
                                                                  "REWARD_INTERRUPT_AGAIN");
                                if (mAdsStateChangeListener != null) {
                                    mAdsStateChangeListener.onAdsStateChange("REWARD_INTERRUPT_AGAIN", errMsg);
                                }

                                JSONArray jsonArray = new JSONArray();
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("ad_type", "reward");
                                    jsonObject.put("tech", "1");
                                    jsonObject.put("again", "1");
                                    jsonObject.put("errorcode", errCode);
                                    jsonObject.put("msg", errMsg);
                                } catch (Exception e) {
                                    throw new RuntimeException(e);
                                }
                                jsonArray.put(jsonObject);
                                ThinkingManager.instance()
                                               .logTaskEventWithPage("ad", "content", "error", false,
                                                                     jsonArray.toString());
                            } else {
                                log(tag + "激励验证失败..errorCode 为空");
                            }
                        } catch (Exception e) {

                        }

                    }
                }
            }
        }

        @Override
        public void onRewardVideoClick(String tag) {
            log(tag + "激励点击..");
            ThinkingManager.instance()
                           .logClickEventWithPage("ad", "content", "adclick",
                                                  thinkingTaskParams("", ""));
            if (mAdsStateChangeListener != null) {
                mAdsStateChangeListener.onAdsStateChange("REWARD_CLICK", "");
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_CLICK");
        }

        @Override
        public void onRewardVideoClose(String tag) {
            log(tag + "激励关闭..");
            // AD_CLOSE makes hasRewardVideo report 3130 or 3131 until another callback changes the
            // status.
            mCurrentRewardStatus = AdLoadStatus.AD_CLOSE;
            ThinkingManager.instance()
                           .logTaskEventWithPage("ad", "content", "adclose", true,
                                                 thinkingTaskParams("", ""));
            if (mAdsStateChangeListener != null) {
                mAdsStateChangeListener.onAdsStateChange("REWARD_CLOSE", "");
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_CLOSE");
        }

        @Override
        public void onAdLtvRevenue(String tag, String adType, GMAdEcpmInfo gmAdEcpmInfo) {
            log("激励收入上报 onAdLtvRevenue ");
            try {
                String networkName = gmAdEcpmInfo.getAdNetworkPlatformName();
                String adUnitIdStr = gmAdEcpmInfo.getAdNetworkRitId();
                BigDecimal preEcpm = BigDecimal.valueOf(Double.parseDouble(gmAdEcpmInfo.getPreEcpm()));
                // The same conversion as the reward handlers: the pre-eCPM divided by 100, then
                // passed through CommonUtils.div.
                double ecpm = CommonUtils.div(preEcpm.doubleValue() / 100);
                // eCPM is a price per thousand impressions, so dividing by 1000 gives the value of
                // this single impression.
                double dataRevenue = ecpm / 1000;

                JSONObject jsonMsgObject = new JSONObject();
                jsonMsgObject.put("adType", adType);
                jsonMsgObject.put("revenue", dataRevenue);
                jsonMsgObject.put("unitId", adUnitIdStr);
                jsonMsgObject.put("networkName", networkName);
                if (mAdsStateChangeListener != null) {
                    mAdsStateChangeListener.onAdsStateChange("LTV_IMPRESSION_DATA", jsonMsgObject.toString());
                }
            } catch (Exception e) {
            }
        }
    };


    /**
     * Overlays a text banner on the activity's decor view, drawn above the activity's content.
     * Each impression adds one more view.
     */
    private void addText(Activity activity) {
        FrameLayout rootView = (FrameLayout) activity.getWindow().getDecorView();
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated without a parent, so the layout root's own layout attributes are not applied
        // when it is added below.
        View topView = inflater.inflate(R.layout.top_text_reward, null);

        SpannableStringBuilder builder = new SpannableStringBuilder("观看完整视频即可获得现金红包");
        ForegroundColorSpan yellowSpan = new ForegroundColorSpan(Color.parseColor("#ffff00"));
        // The text has 14 characters, and indices 10 to 14 colour its last four in yellow. With
        // the inclusive end, text appended later would take the colour too.
        builder.setSpan(yellowSpan, 10, 14, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        TextView tvTop = topView.findViewById(R.id.text1);
        tvTop.setText(builder);

        // The top padding is in pixels and pushes the text down from the top edge of the window.
        topView.setPadding(0, 250, 0, 0);
        rootView.addView(topView);
    }

    /**
     * Posts the work to the decor view, so the popup is built later when the view's message queue
     * runs it, not during the impression callback. The posted runnable reads and writes
     * mRewardPopupWindow.
     */
    private void showPopupWindow(Activity activity) {
        final View activityView = activity.getWindow().getDecorView();
        activityView.post(new Runnable() {
            @Override
            public void run() {
                // A popup already showing makes this call do nothing, and the timer is not
                // restarted.
                if (mRewardPopupWindow == null) {
                    LayoutInflater inflater = LayoutInflater.from(activity);
                    View contentView = inflater.inflate(R.layout.popupwindow_reward, null);

                    // Disabling clipping lets the popup cover the whole window, system bar areas
                    // included.
                    mRewardPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    mRewardPopupWindow.setClippingEnabled(false);
                    mRewardPopupWindow.setAnimationStyle(R.style.anim_popupWindow);
                    // Anchored to the decor view at the top-left corner with no offset.
                    mRewardPopupWindow.showAtLocation(activityView, Gravity.NO_GRAVITY, 0, 0);
                    mRewardPopupWindow.setFocusable(true);
                    mRewardPopupWindow.setTouchable(false);

                    // The timer starts only when a new popup is created, and the popup is cleared
                    // only in onFinish. The one shared timer therefore never starts while it is
                    // already running.
                    timer.start();
                }
            }
        });
    }


    /**
     * Every message is written at the error level; the argument must be non-null because toString
     * is called on it.
     */
    private void log(Object object) {
        Loggers.LogE(object.toString());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Replaced on every creation, including recreation of the same screen. Destroyed
        // activities are not cleared here; the weak reference simply returns null once they are
        // collected.
        mRefAct = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * 2500 ms in total with 1000 ms ticks. onTick is empty, so only onFinish matters: it dismisses
     * the popup about 2.5 s after showPopupWindow started it.
     */
    CountDownTimer timer = new CountDownTimer(2500, 1000) {

        @Override
        public void onFinish() {
            if (mRewardPopupWindow != null) {
                mRewardPopupWindow.dismiss();
                mRewardPopupWindow = null;
                timer.cancel();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    };

}
