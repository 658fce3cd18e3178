/*
 * Acts as the single entry point for the ad features: initAds posts setup to the main thread,
 * reads the debug flag and the ad app id from the manifest, starts the mediation SDK, then hands
 * the Activity and the shared state listener to the banner, splash, interstitial and rewarded
 * managers. The show, load and has methods only forward to those managers. Revenue data from a
 * manager comes back through ThinkingTaskEvent, which reports it to analytics and then to the
 * listener and AdsCallbackCenter. The listener should be set before the posted setup runs, since
 * each manager is handed the reference held at that moment.
 */
package com.qq.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.bytedance.msdk.api.v2.GMAdConfig;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.qq.ads.constant.AdsUtils;
import com.qq.ads.interstitialad.IsManager;
import com.qq.ads.rewarded.RvManager;
import com.qq.analytics.ThinkingManager;
import com.qq.tools.FileUtils;
import com.qq.tools.Loggers;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdsManager {

    /**
     * Wall-clock milliseconds taken when the posted setup task starts; onInitAdsEvent subtracts it
     * from the current time to get the reported init duration.
     */
    private double startInitAdsTime;
    private static AdsManager instance;
    /**
     * Replaced by initAds and by both banner show calls; held weakly so this long-lived singleton
     * does not keep a finished Activity reachable.
     */
    public WeakReference<Activity> mRefAct;
    public AdsStateChangeListener mAdsStateChangeListener;
    public boolean mDebug;
    /**
     * Defaults to true, and initAds(Activity) alone reuses whatever value an earlier two-argument
     * call stored. When true, setup also starts an interstitial and a rewarded load.
     */
    private boolean mAdAutoLoaded = true;
    /**
     * Set once and never cleared here, so it only stops the INIT_ADS reports from repeating; the
     * SDK setup and manager init still run on every initAds call.
     */
    private boolean mIsInitAds;

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static AdsManager instance() {
        if (instance == null) {
            instance = new AdsManager();
        }
        return instance;
    }

    /**
     * 设置广告事件的监听器。
     * 
     * @param adsStateChangeListener 广告事件监听器，用于接收广告加载、展示、关闭等事件的回调。
     */
    void setAdsStateChangeListener(AdsStateChangeListener adsStateChangeListener) {
        // Each manager's init receives the value held when onInitAdsEvent runs; BannerManager
        // stores that reference, so a listener set later does not reach it.
        this.mAdsStateChangeListener = adsStateChangeListener;
    }

    /**
     * 广告事件监听器接口。
     */
    public interface AdsStateChangeListener {
        void onAdsStateChange(String adState, String errorMessage);
    }

    /**
     * The flag is stored before setup is posted, so the posted task sees this call's choice.
     */
    public void initAds(final Activity activity, boolean adAutoLoaded) {
        this.mAdAutoLoaded = adAutoLoaded;
        initAds(activity);
    }

    /**
     * 初始化广告模块。
     * 该方法会在主线程中执行，用于初始化广告SDK及相关配置，并记录广告模块初始化的状态，最终触发广告事件的监听回调。
     * @param activity 用于初始化广告的Activity上下文，以及获取应用信息。
     */
    public void initAds(final Activity activity) {
        // 使用Handler确保该初始化操作在应用的主线程中执行
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            // Runs later from the main looper's queue even when initAds is called on the main
            // thread, so initAds returns before any setup happens.
            @Override
            public void run() {
                // 将传入的activity设置为弱引用，防止内存泄漏
                mRefAct = new WeakReference<>(activity);
                // 读取配置文件中的DEBUG模式状态
                mDebug = FileUtils.readValueFromManifestForBool(activity, "DEBUG_MODEL");
                // 记录当前初始化模式的日志信息
                log("当前模式=" + (mDebug ? "测试模式" : "发布模式"));
                // 记录初始化广告模块的开始时间，用于后续计算初始化耗时
                startInitAdsTime = System.currentTimeMillis();
                //防止多次初始化
                if (!mIsInitAds){
                    mIsInitAds = true;
                    // 上报初始化广告事件，用于数据分析
                    ThinkingManager.instance().logThinkingDataEvent("INIT_ADS");
                    // 通过回调中心发送初始化广告事件，便于外部监听
                    AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INIT_ADS");
                }
                // 记录一个任务事件，表示广告初始化开始
                ThinkingManager.instance().logTaskEventWithPage("ad", "content", "adstart", true, null);
                // 调用onInitAdsEvent方法，进一步初始化广告模块
                onInitAdsEvent(activity);
            }
        });
    }

    // 初始化广告SDK的事件处理方法
    private void onInitAdsEvent(Activity activity) {
        // 从AndroidManifest中读取广告SDK的app_id
        String appId = AdsUtils.readValueFromManifestInt(activity, "tt_app_id");
        // 从AndroidManifest中读取应用的名称
        String appName = AdsUtils.readValueFromManifestString(activity, "tt_app_name");
        // 检查app_id是否为空，如果为空则记录日志并直接返回，不进行广告SDK的初始化
        if (TextUtils.isEmpty(appId)) {
            // With an empty appId nothing is initialised and the listener gets neither
            // INIT_SUCCEED nor INIT_FAIL.
            log("app_id 不能为空....");
            return;
        }
        try {
            // startInitAdsTime is set at the start of the same posted task, so this span covers
            // only the work done before this point in that task.
            double spendTime = System.currentTimeMillis() - startInitAdsTime;
            // adsParams goes with the INIT_SUCCEED event, while argJson is wrapped in a
            // one-element array and sent as a string with the adresult task event.
            JSONObject adsParams = new JSONObject();
            JSONArray argJsonArray = new JSONArray();
            JSONObject argJson = new JSONObject();

            double seconds = spendTime / 1000.0;
            // Example: 1500 ms gives 1.5 seconds, sent to INIT_SUCCEED as the string "1.50"; the
            // pattern has no required integer digit, so 250 ms comes out as ".25". The task-event
            // array keeps the unformatted double.
            DecimalFormat df = new DecimalFormat("#.00");
            adsParams.put("duration", df.format(seconds));
            argJson.put("duration", seconds);
            argJsonArray.put(argJson);
            // 新建GMAdConfig配置类
            GMAdConfig config = new GMAdConfig
                    .Builder()
                    .setAppId(appId)
                    .setAppName(appName)
                    .setDebug(mDebug)
                    .build();

            // 初始化广告SDK
            GMMediationAdSdk.initialize(activity, config);

            // Every manager gets the Activity and the listener; the interstitial and rewarded
            // managers also get the auto-load flag.
            BannerManager.getInstance().init(activity, mAdsStateChangeListener);
            SplashManager.getInstance().init(activity, mAdsStateChangeListener);
            IsManager.getInstance().init(activity, mAdsStateChangeListener, mAdAutoLoaded);
            RvManager.getInstance().init(activity, mAdsStateChangeListener, mAdAutoLoaded);
            // These loads start only after both managers' init calls above have returned.
            if (mAdAutoLoaded) {
                loadInterstitial(activity);
                loadRewardVideo(activity);
            }

            // Success is reported only when every step above returned without throwing; an
            // exception anywhere in the block skips all of these reports.
            ThinkingManager.instance().logTaskEventWithPage("ad", "content", "adresult", true, argJsonArray.toString());
            ThinkingManager.instance().logThinkingDataEvent("INIT_SUCCEED", adsParams);
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INIT_SUCCEED");
            if (mAdsStateChangeListener != null) {
                mAdsStateChangeListener.onAdsStateChange("INIT_SUCCEED", "");
            }
        } catch (Exception e) {
            // Failure reaches the listener only, carrying the exception message, which can be
            // null; no analytics event or AdsCallbackCenter message is sent for it.
            if (mAdsStateChangeListener != null) {
                mAdsStateChangeListener.onAdsStateChange("INIT_FAIL", e.getMessage());
            }
        }
    }

    /**
     * Banner calls record the Activity as the current one before forwarding; the other show and
     * load calls leave mRefAct as it is.
     */
    public void showBanner(Activity activity, boolean isTop) {
        mRefAct = new WeakReference<>(activity);
        BannerManager.getInstance().showBanner(activity, isTop);
    }

    public void showBanner(Activity activity, ViewGroup view) {
        mRefAct = new WeakReference<>(activity);
        BannerManager.getInstance().showBanner(activity, view);
    }

    public void hideBanner() {
        BannerManager.getInstance().hideBanner();
    }

    public void loadSplash(Activity activity, boolean hasLogo) {
        SplashManager.getInstance().loadSplash(activity, hasLogo);
    }

    public void loadSplash(Activity activity, final ViewGroup spContainer) {
        SplashManager.getInstance().loadSplash(activity, spContainer);
    }

    public void showSplash(Activity activity) {
        SplashManager.getInstance().showSplash();
    }

    public void loadInterstitial(Activity activity) {
        IsManager.getInstance().loadInterstitial(activity);
    }

    public boolean hasInterstitial(Activity activity) {
        return IsManager.getInstance().hasInterstitial(activity);
    }

    public void showInterstitial(Activity activity, String scenename) {
        IsManager.getInstance().showInterstitial(activity, scenename);
    }

    public void loadRewardVideo(Activity activity) {
        RvManager.getInstance().loadRewardVideo(activity);
    }

    public void showRewardVideo(Activity activity, String scenename) {
        RvManager.getInstance().showRewardVideo(activity, scenename);
    }

    public boolean hasRewardVideo(Activity activity) {
        return RvManager.getInstance().hasRewardVideo(activity);
    }

    /**
     * 当一个事件发生时，将记录的事件数据发送到TD平台，并回调到UnityJava层
     *
     * @param adNetworkName 广告平台名称
     * @param instanceID    广告的唯一标识符
     * @param instanceName  广告的显示名称
     * @param adType        广告类型
     * @param placementID   广告位
     * @param revenue       收入
     * @param scenename     场景名称
     * @param ecpm          每千次展示收入
     * @param value         累计变现价值
     */
    public void ThinkingTaskEvent(String adNetworkName, String instanceID, String instanceName, String adType, String placementID, double revenue, String scenename, double ecpm, String value) {
        // Builds one JSON object inside a one-element array for the imuserdata task event, then
        // reports the same impression in a smaller form through sendUnityAdImpressionData. A blank
        // scenename is left out of both.
        JSONArray argsJsonArray = new JSONArray();
        JSONObject argsJson = new JSONObject();
        try {
            // 广告联盟名称
            argsJson.put("ad_network_name", adNetworkName);
            // 广告唯一标识
            argsJson.put("instance_id", instanceID);
            // 广告位名称
            argsJson.put("instance_name", instanceName);
            // 广告类型
            argsJson.put("ad_type", adType);
            // 广告位id
            argsJson.put("placement_id", placementID);
            // 此次广告变现收益
            argsJson.put("revenue", revenue);
            // 关卡名字
            if (!TextUtils.isEmpty(scenename)) {
                argsJson.put("scenename", scenename);
            }
            //ecpm 每千次展示收入
            argsJson.put("ecpm", ecpm);
            // tech 标识（1 封装库）
            argsJson.put("tech", "1");
            // 累计变现价值
            double userValue = BigDecimal.valueOf(Double.parseDouble(value)).doubleValue();
            // value was parsed just above, so a null or non-numeric string throws there and the
            // catch below skips both the task event and the Unity callback; BannerManager passes
            // "0.00", which becomes 0.0.
            argsJson.put("lifetimevalue", userValue);
            argsJsonArray.put(argsJson);
            // 添加自定义事件信息
            ThinkingManager.instance().logTaskEventWithPage("ad", "content", "imuserdata", true, argsJsonArray.toString());

            // 发送广告展示事件到Unity回调
            sendUnityAdImpressionData(adType, adNetworkName, instanceID, String.valueOf(ecpm), scenename);

            log(" ThinkingTaskEvent  ad  data = " + argsJsonArray.toString());
        } catch (Exception e) {
            log(" ThinkingTaskEvent Exception = " + e.getMessage());
        }
    }

    /**
     * 调用Unity的广告LTV回调
     *
     * @param adType        广告类型
     * @param networkName   广告平台名称
     * @param instanceID    广告实例ID，标识一条广告的唯一性
     * @param ecpm          每千次展示收益，用于表示广告的收益情况
     * @param scenes        广告所属的场景，通常指广告在游戏或应用中的展示场景
     */
    public void sendUnityAdImpressionData(String adType, String networkName, String instanceID, String ecpm, String scenes) {
        // 创建一个JSONObject对象，用于存放广告展示数据
        JSONObject jsonObject = new JSONObject();
        // ecpm arrives here as a string, so it is stored as a JSON string, unlike the numeric ecpm
        // in ThinkingTaskEvent. The same JSON text goes to the listener as LTV_IMPRESSION_DATA and
        // to AdsCallbackCenter under ImpressionCallback.
        try {
            // 将广告类型信息存入JSONObject
            jsonObject.put("adtype", adType);
            // 将广告平台名称存入JSONObject
            jsonObject.put("networkName", networkName);
            // 将广告实例ID存入JSONObject
            jsonObject.put("instanceID", instanceID);
            // 将广告收益信息存入JSONObject
            jsonObject.put("ecpm", ecpm);
            // 如果场景信息不为空，则将场景信息存入JSONObject
            if (!TextUtils.isEmpty(scenes)) {
                jsonObject.put("scenes", scenes);
            }
            // 如果广告事件监听器存在，则调用其回调方法，通知广告展示数据
            if (mAdsStateChangeListener != null) {
                mAdsStateChangeListener.onAdsStateChange("LTV_IMPRESSION_DATA", jsonObject.toString());
            }
            // 通过广告回调中心发送广告展示的通用消息
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.ImpressionCallback.toString(), jsonObject.toString());
            // 记录广告展示数据到日志
            log(" sendUnityAdImpressionData  ad  data = " + jsonObject.toString());
        } catch (Exception e) {
            // 捕获并记录在发送广告展示数据过程中出现的任何异常;
            log(" sendUnityAdImpressionData Exception = " + e.getMessage());
        }
    }


    /**
     * 1、参数一：adtype 必填 (广告类型)
     * <p>
     * 2、错误类型/code ErrorTypeCode  选填
     * <p>
     * <p>
     * 3、当有错误的拓展参数不为空时，扩展参数要出现tech      选填
     * <p>
     * 请求上报tech（ 0 原始api,1 封装库）成功没有错误的时候不传
     *
     * @return 扩展参数的JSON数组字符串
     */
    public String thinkingTaskParams(String adType, String error, String tech) {
        // Example: ("banner", "", "1") gives an array with one object holding tech "1" and ad_type
        // "banner"; a blank error or tech leaves its key out, while ad_type is always put.
        JSONArray argsJsonArray = new JSONArray();
        JSONObject argsJson = new JSONObject();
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
        // The object is added even when a put failed, so the result is always a one-element array
        // string.
        argsJsonArray.put(argsJson);

        return argsJsonArray.toString();
    }

    /**
     * 日志
     *
     * @param object 日志内容
     */
    private void log(Object object) {
        Loggers.LogE(object.toString());
    }

    protected void onDestroy(Activity activity) {
        // The banner is the ad held for the game between calls; hideBanner destroys it.
        hideBanner();
    }
}
