/*
 * Starts the SDK's services from a bundled configuration. init and initAnalytics load it through
 * ConfigurationList and, if its thinking section is enabled and complete, start ThinkingData;
 * initAttribution starts AppsFlyer and Reyun from the attribution list; initAds hands off to
 * QQSDKAds. A static isInit flag is shared by init and initAnalytics, so whichever of the two
 * first gets true from readConfigJsonAssets does the setup and later calls skip it. The class also
 * sends messages to the Unity side through AdsCallbackCenter, for the log level and for purchase
 * results, and holds a purchase verification listener set by callers.
 */
package com.qq.control;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.qq.ads.AdsCallbackCenter;
import com.qq.tools.Loggers;
import com.qq.tools.ToolsUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class QQSDKInit {

    /**
     * The one instance; null until instance() first runs.
     */
    private static QQSDKInit QQSDKInitInstance;

    public static QQSDKInit instance(){
        if (QQSDKInitInstance==null){
            QQSDKInitInstance = new QQSDKInit();
        }
        return QQSDKInitInstance;
    }

    private static final String TAG = "InitControl";
    /**
     * Static and set only after readConfigJsonAssets returns true, so a call that finds no
     * configuration leaves it false and a later init or initAnalytics tries again.
     */
    private static boolean isInit = false;

    /************************************************** 初始化 **************************************************/

    public void init(Activity activity) {
        // Because && evaluates left to right, readConfigJsonAssets runs on every call, even after
        // initialization; only the body below is guarded by isInit.
        if (ConfigurationList.readConfigJsonAssets() && !isInit){
            isInit = true;
            // 数仓
            if (ConfigurationList.getJsonRootBean().getThinking()==null ||
                    !ConfigurationList.getJsonRootBean().getThinking().getIsEnable()) {
                Loggers.LogE(TAG,"数仓配置不接入，不进行初始化。");
            } else {
                // All three of app id, app name and url must be non-empty, since TextUtils.isEmpty
                // is true for null or an empty string; one missing value logs an error and skips
                // ThinkingData, yet isInit has already become true.
                if (!TextUtils.isEmpty(ConfigurationList.getJsonRootBean().getThinking().getAppId()) &&
                        !TextUtils.isEmpty(ConfigurationList.getJsonRootBean().getThinking().getAppName()) &&
                        !TextUtils.isEmpty(ConfigurationList.getJsonRootBean().getThinking().getUrl())){
                    // Passes the application from ToolsUtil as the context, not the activity.
                    QQSDKAnalytics.instance().initThinkingData(ToolsUtil.getApplication(),
                            ConfigurationList.getJsonRootBean().getThinking().getAppName(),
                            ConfigurationList.getJsonRootBean().getThinking().getAppId(),
                            ConfigurationList.getJsonRootBean().getThinking().getUrl());
                } else {
                    Loggers.LogE(TAG,"数仓配置参数不正确，请检查重新配置再初始化。");
                }
            }
        } else {
            Loggers.LogE(TAG,"配置文件为空，请检查重新配置再初始化。");
        }
    }

    public void initAds(Activity activity) {
        QQSDKAds.instance().init(activity);
    }

    public void initAds(Activity activity, boolean adAutoLoaded) {
        QQSDKAds.instance().init(activity,adAutoLoaded);
    }

    public void initAnalytics() {
        // Same steps as init without an Activity; because isInit is shared, only the first
        // successful one of the two runs the ThinkingData setup.
        if (ConfigurationList.readConfigJsonAssets() && !isInit){
            isInit = true;
            // 数仓
            if (ConfigurationList.getJsonRootBean().getThinking()==null ||
                    !ConfigurationList.getJsonRootBean().getThinking().getIsEnable()) {
                Loggers.LogE(TAG,"数仓配置不接入，不进行初始化。");
            } else {
                if (!TextUtils.isEmpty(ConfigurationList.getJsonRootBean().getThinking().getAppId()) &&
                        !TextUtils.isEmpty(ConfigurationList.getJsonRootBean().getThinking().getAppName()) &&
                        !TextUtils.isEmpty(ConfigurationList.getJsonRootBean().getThinking().getUrl())){
                    QQSDKAnalytics.instance().initThinkingData(ToolsUtil.getApplication(),
                            ConfigurationList.getJsonRootBean().getThinking().getAppName(),
                            ConfigurationList.getJsonRootBean().getThinking().getAppId(),
                            ConfigurationList.getJsonRootBean().getThinking().getUrl());
                } else {
                    Loggers.LogE(TAG,"数仓配置参数不正确，请检查重新配置再初始化。");
                }
            }
        } else {
            Loggers.LogE(TAG,"配置文件为空，请检查重新配置再初始化。");
        }
    }

    /**
     * Unlike init, this neither reads the configuration nor checks isInit; it uses whatever
     * ConfigurationList.getJsonRootBean returns at the time and can run more than once.
     */
    public void initAttribution() {
        // 归因
        if (ConfigurationList.getJsonRootBean().getAttribution()==null ||
                !ConfigurationList.getJsonRootBean().getAttribution().getIsEnable()) {
            Loggers.LogE(TAG,"归因配置不接入，不进行初始化。");
        } else {
            // AF
            if (!ConfigurationList.getJsonRootBean().getAttribution().getList().isEmpty() && ConfigurationList.getJsonRootBean().getAttribution().getList().get(0).getType().toLowerCase(Locale.ROOT).equals("af")){
                if (!TextUtils.isEmpty(ConfigurationList.getJsonRootBean().getAttribution().getList().get(0).getAppKey())){
                    QQSDKAttribution.instance().initAppsFlyer(ToolsUtil.getApplication(),
                            ConfigurationList.getJsonRootBean().getAttribution().getList().get(0).getAppKey());
                } else {
                    Loggers.LogE(TAG,"AF配置参数不正确，请检查重新配置再初始化。");
                }
            }else {
                Loggers.LogE(TAG,"AF配置为空，不进行初始化。");
            }
            // REYUN
            if (ConfigurationList.getJsonRootBean().getAttribution().getList().size() > 1 && ConfigurationList.getJsonRootBean().getAttribution().getList().get(1).getType().toLowerCase(Locale.ROOT).equals("reyun")){
                if (!TextUtils.isEmpty(ConfigurationList.getJsonRootBean().getAttribution().getList().get(1).getAppKey())){
                    // A null channel id becomes an empty string before initReyun, whereas a null
                    // or empty app key skips Reyun entirely.
                    String channelId = ConfigurationList.getJsonRootBean().getAttribution().getList().get(1).getChannelId()!=null ? ConfigurationList.getJsonRootBean().getAttribution().getList().get(1).getChannelId() : "";
                    QQSDKAttribution.instance().initReyun(ToolsUtil.getApplication(),
                            ConfigurationList.getJsonRootBean().getAttribution().getList().get(1).getAppKey(),
                            channelId);
                } else {
                    Loggers.LogE(TAG,"热云配置参数不正确，请检查重新配置再初始化。");
                }
            }else {
                Loggers.LogE(TAG,"热云配置为空，不进行初始化。");
            }
        }

    }

    public void setUnityLogLevel(int level){
        // Sends the level to Unity as a decimal string under the SetLogLevel method name; for
        // example 3 is sent as "3".
        AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.SetLogLevel.toString(), String.valueOf(level));
    }

    /************************************************** 支付回调监听 **************************************************/

    private PurchaseVerificationListener purchaseVerificationListener;

    /**
     * Callback for purchase verification results, carrying the product id, an integer status and a
     * message.
     */
    public interface PurchaseVerificationListener {
        /*
         * 验证结果回调
         */
        void onPurchaseVerificationResult(String productId, int status, String msg);
    }

    /**
     * Replaces any earlier listener; passing null clears it.
     */
    public void setPurchaseVerificationListener(PurchaseVerificationListener purchaseVerificationListener) {
        this.purchaseVerificationListener = purchaseVerificationListener;
    }

    public void purchaseVerification(String productId, String purchaseType,int errorCode){
    }

    // 参数回调至 Unity 侧
    public static void sendPayResultMessage(String product_id, int state, String message) {
        // Static, so it can be called without instance(). For ("gold_10", 1, "ok") the JSON holds
        // platform "android", product_id "gold_10", state "1" and message "ok"; state goes out as
        // a string, and key order follows HashMap iteration, so it is not fixed.
        Map<String, String> jsonMap = new HashMap<>();
        jsonMap.put("platform", "android");
        jsonMap.put("product_id", product_id);
        jsonMap.put("state", String.valueOf(state));
        jsonMap.put("message", message);
        String jsonObj =new Gson().toJson(jsonMap);
        // The JSON text is sent to Unity under the IapCallback method name.
        AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.IapCallback.toString(),jsonObj);
    }


}
