/*
 * Loads and shows a full-screen splash ad through GMSplashAd and reports each stage to three
 * places: AdsCallbackCenter messages, an optional AdsStateChangeListener, and ThinkingManager
 * analytics events. A caller runs init first to read the slot id from manifest meta-data and keep
 * the listener. It then calls one of the two loadSplash overloads, which both end in
 * requestSplash. That method stores the container and ad in fields, registers the ad listener and
 * starts loading. showSplash later draws the loaded ad into the stored container on the main
 * thread, and dismissal or load failure clears that container and hides the logo.
 */
package com.qq.ads;

import static com.qq.ads.constant.AdsState.KKAD_AD_TYPE;
import static com.qq.ads.constant.AdsState.SPLASH_CLICK;
import static com.qq.ads.constant.AdsState.SPLASH_FAILED;
import static com.qq.ads.constant.AdsState.SPLASH_LOADED;
import static com.qq.ads.constant.AdsState.SPLASH_SHOW;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bytedance.msdk.adapter.util.UIUtils;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdListener;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;
import com.qq.ads.constant.AdsUtils;
import com.qq.analytics.ThinkingManager;
import com.qq.tools.CommonUtils;
import com.qq.tools.Loggers;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashManager {
    /**
     * Slot id set in init; it stays null until init runs, and loadSplash(Activity, boolean) then
     * logs and returns.
     */
    private String mSplashId;
    private AdsManager.AdsStateChangeListener mAdsStateChangeListener;
    /**
     * Container the ad is drawn into; requestSplash sets it and showSplash and the dismiss and
     * load-fail handlers read it, so each new request replaces the one before.
     */
    private FrameLayout splashContainer;
    /**
     * Only the boolean loadSplash overload sets this, so with the ViewGroup overload it stays null
     * or keeps an earlier logo, and the null checks below cover that.
     */
    private ImageView splashImage;
    /**
     * Ad of the latest request; showSplash and onAdShow both read it.
     */
    private GMSplashAd mTTSplashAd;

    /**
     * Holder idiom: INSTANCE is built once, on the first getInstance call, under the JVM's
     * class-initialisation locking.
     */
    private static final class OmHolder {
        private static final SplashManager INSTANCE = new SplashManager();
    }

    public static SplashManager getInstance() {
        return OmHolder.INSTANCE;
    }

    /**
     * Must run before either load call; a missing meta-data key gives the string "0" here, not an
     * empty id.
     */
    public void init(Activity context, AdsManager.AdsStateChangeListener listener) {
        mSplashId = AdsUtils.readValueFromManifestInt(context, "tt_splash_id");
        mAdsStateChangeListener = listener;
    }

    /**
     * Adds the splash layout on top of the activity's content and requests an ad into its
     * sp_container frame; the work runs on the UI thread because Android views must be inflated
     * and added there.
     */
    public void loadSplash(final Activity context, final boolean hasLogo) {
        if (TextUtils.isEmpty(mSplashId)) {
            log("splash id 不能为空");
            return;
        }

        // 切到主线程创建 View
        context.runOnUiThread(() -> {
            View splashView = LayoutInflater.from(context).inflate(R.layout.open_mediation_splash, null, true);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            FrameLayout splashLayout = splashView.findViewById(R.id.sp_container);
            splashImage = splashView.findViewById(R.id.iv_logo);
            // Empties the container of an earlier request before the new layout is added; the
            // earlier layout itself stays in the content view.
            if (splashContainer != null) {
                splashContainer.removeAllViews();
            }
            if (!hasLogo) splashImage.setVisibility(View.VISIBLE);
            context.addContentView(splashView, params);
            requestSplash(context, splashLayout);
        });
    }

    /**
     * For callers that supply their own parent; unlike the other overload it does not switch
     * threads, inflate a layout or check mSplashId.
     */
    protected void loadSplash(final Activity context, final ViewGroup splashView) {
        if (splashView == null) {
            log("splashView 父view不能为空");
            return;
        }
        requestSplash(context, splashView);
    }

    /**
     * Needs a prior load so that splashContainer and mTTSplashAd are set; with no container it
     * only logs, and the post runs showAd on the main thread whatever thread calls this.
     */
    protected void showSplash() {
        if (splashContainer == null) {
            log("开屏 === showSplash  splashContainer 不能为空");
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (splashContainer != null) {
                log("开屏展示 showSplash");
                //展示开屏广告，传入的viewGroup必须有值
                mTTSplashAd.showAd(splashContainer);
            }
        });
    }

    private void requestSplash(final Activity context, final ViewGroup splashView) {
        // Request event; the "1" becomes the tech field, which request and result events carry and
        // impression, click and close events leave out.
        ThinkingManager.instance().logTaskEventWithPage("ad", "content", "request", true, thinkingTaskParams("", "1"));
        try {
            // splashView must be a FrameLayout. Any other ViewGroup throws here, and the catch
            // below reports it as a failed splash.
            splashContainer = (FrameLayout) splashView;
            mTTSplashAd = new GMSplashAd(context, mSplashId);
            // The listener is set before loadAd so that show, click, skip and dismiss callbacks
            // are wired for this ad.
            mTTSplashAd.setAdSplashListener(new GMSplashAdListener() {
                @Override
                public void onAdClicked() {
                    log("开屏广告点击...");
                    AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), SPLASH_CLICK);
                    ThinkingManager.instance().logClickEventWithPage("ad", "content", "adclick", thinkingTaskParams("", ""));
                }

                /**
                 * 开屏广告关闭
                 */
                @Override
                public void onAdDismiss() {
                    log("开屏广告结束..");
                    // Dismissal is reported under SPLASH_SHOW, whose value is SPLASH_IMPRESSION;
                    // onAdShow sends no callback message of its own.
                    AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), SPLASH_SHOW);
                    ThinkingManager.instance().logTaskEventWithPage("ad", "content", "adclose", true, thinkingTaskParams("", ""));
                    if (mAdsStateChangeListener != null) mAdsStateChangeListener.onAdsStateChange(SPLASH_SHOW, "");
                    // View cleanup is posted to the main thread, since the thread this callback
                    // runs on is not assumed.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (splashImage != null) splashImage.setVisibility(View.GONE);
                        if (splashContainer != null) splashContainer.removeAllViews();
                    });
                }

                @Override
                public void onAdSkip() {
                    log("splash 跳过...");
                }

                @Override
                public void onAdShow() {
                    log("splash 展示...");
                    ThinkingManager.instance().logShowEventWithPage("ad", "content", "impression", thinkingTaskParams("", ""));

                    // Worked example: a preEcpm of "1500" gives basePrice 1500.0, and 1500.0 / 100
                    // = 15.0 goes into CommonUtils.div; revenue is that result divided by 1000, so
                    // an ecpm of 15.0 gives 0.015. A null info object skips the revenue event.
                    GMAdEcpmInfo adEcpmInfo = mTTSplashAd.getShowEcpm();
                    if (adEcpmInfo == null) {
                        return;
                    }
                    String adNetworkPlatformName = adEcpmInfo.getAdNetworkPlatformName(); // 获取平台三方广告平台名称
                    String adNetworkRitId = adEcpmInfo.getAdNetworkRitId(); // 三方广告代码位ID
                    double preEcpm = Double.parseDouble(adEcpmInfo.getPreEcpm()); // 获取广告的ecpm
                    double basePrice = BigDecimal.valueOf(preEcpm).doubleValue();
                    double ecpm = CommonUtils.div(basePrice / 100);
                    double revenue = ecpm / 1000;
                    AdsManager.instance().ThinkingTaskEvent(adNetworkPlatformName, adNetworkRitId, "splash", "splash", adNetworkRitId, revenue, "", ecpm, "0.00");
                    log("splash广告价值 networkName = " + adNetworkPlatformName + "原生ecpm = " + basePrice + "ecpm = " + ecpm + " revenue = " + revenue);
                }

                @Override
                public void onAdShowFail(AdError adError) {
                    log("splash展示失败...msg = " + adError.toString());
                    ThinkingManager.instance().logTaskEventWithPage("ad", "content", "error", false, thinkingTaskParams(adError.toString(), "1"));
                    AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), SPLASH_FAILED);
                    if (mAdsStateChangeListener != null)
                        mAdsStateChangeListener.onAdsStateChange(SPLASH_FAILED, adError.toString());
                }
            });

            // The image size asked for is the full screen width and height as UIUtils reports
            // them.
            GMAdSlotSplash gmAdSlotSplash = new GMAdSlotSplash.Builder()
                    .setImageAdSize(UIUtils.getScreenWidth(context), UIUtils.getScreenHeight(context))//设置开屏图片宽高
                    .setSplashPreLoad(true)// 设置开屏是否开启预加载
                    .setMuted(false) // 开屏视频不静音
                    .build();
            mTTSplashAd.loadAd(gmAdSlotSplash, new GMSplashAdLoadCallback() {
                /**
                 * 广告加载成功
                 */
                @Override
                public void onSplashAdLoadSuccess() {
                    // Success only signals readiness; nothing is drawn until showSplash is called.
                    log("splash 加载成功...");
                    ThinkingManager.instance().logTaskEventWithPage("ad", "content", "result", true, thinkingTaskParams("", "1"));
                    AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), SPLASH_LOADED);
                    if (mAdsStateChangeListener != null) mAdsStateChangeListener.onAdsStateChange(SPLASH_LOADED, "");
                }

                /**
                 * 广告加载失败
                 */
                @Override
                public void onSplashAdLoadFail(AdError adError) {
                    log("开屏加载失败 msg = " + adError.toString());
                    // Same cleanup as onAdDismiss, so a failed load leaves no logo or stale ad
                    // view.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (splashImage != null) splashImage.setVisibility(View.GONE);
                        if (splashContainer != null) splashContainer.removeAllViews();
                    });
                    ThinkingManager.instance().logTaskEventWithPage("ad", "content", "result", false, thinkingTaskParams(adError.toString(), "1"));
                    AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), SPLASH_FAILED);
                    if (mAdsStateChangeListener != null)
                        mAdsStateChangeListener.onAdsStateChange(SPLASH_FAILED, adError.toString());
                }

                /**
                 * 广告加载超时
                 */
                @Override
                public void onAdLoadTimeout() {
                    // Timeout reports SPLASH_FAILED with a fixed message but, unlike
                    // onSplashAdLoadFail, does not clear the container or hide the logo.
                    log("开屏加载超时");
                    ThinkingManager.instance().logTaskEventWithPage("ad", "content", "result", false, thinkingTaskParams("splash load Timeout...", "1"));
                    AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), SPLASH_FAILED);
                    if (mAdsStateChangeListener != null)
                        mAdsStateChangeListener.onAdsStateChange(SPLASH_FAILED, "splash load Timeout...");
                }
            });
        } catch (Exception e) {
            log("splash 加载异常...msg = " + e.getMessage());
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), SPLASH_FAILED);
            if (mAdsStateChangeListener != null) mAdsStateChangeListener.onAdsStateChange(SPLASH_FAILED, e.toString());
        }
    }

    /**
     * Builds the analytics extra-params string as a JSON array with one object, where empty
     * arguments are left out and ad_type is always splash; ("", "1") gives an object holding tech
     * "1" and ad_type "splash".
     */
    private String thinkingTaskParams(String errorCode, String tech) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(errorCode)) jsonObject.put("errorcode", errorCode);
            if (!TextUtils.isEmpty(tech)) jsonObject.put("tech", tech);
            jsonObject.put(KKAD_AD_TYPE, "splash");
        } catch (Exception e) {
            log("ThinkingTaskArgs == 扩展参数异常");
        }
        jsonArray.put(jsonObject);
        return jsonArray.toString();
    }

    /**
     * msg must be non-null, since toString is called on it.
     */
    private void log(Object msg) {
        Loggers.LogE(msg.toString());
    }
}
