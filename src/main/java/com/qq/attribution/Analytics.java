/*
 * Wraps two attribution services, the ReYun tracking SDK and AppsFlyer, behind one lazily created
 * singleton. It turns what they report into user properties, tracker-network updates on
 * QQSDKAnalytics, and messages through AdsCallbackCenter. For ReYun, initReyun starts the SDK on
 * the main thread; 5 s later it reads the device id and asks an HTTP endpoint for attribution.
 * Both the SDK listener and that request feed onReYunCall, which can schedule a chain of retries
 * that mRequestNumber limits. For AppsFlyer, initAppsFlyer registers a conversion listener, and
 * onDelayAF handles that listener's result on a background thread after 10 s and saves it to
 * preferences. ReYun results are also kept in an in-memory JSONObject and in a private
 * SharedPreferences file, and the remaining methods forward events and revenue to either SDK.
 */
package com.qq.attribution;

import static com.qq.tools.Loggers.LogE;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.qq.ads.AdsCallbackCenter;
import com.qq.control.QQSDKAnalytics;
import com.qq.tools.CommPrefersUtils;
import com.qq.tools.FileUtils;
import com.qq.tools.Loggers;
import com.qq.tools.ToolsUtil;
import com.reyun.tracking.sdk.Tracking;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Analytics {

    /**
     * Tag for the Log.e calls and for the two-argument LogE calls below.
     */
    private final String TAG = "Analytics";

    public static Analytics instance;

    /**
     * Creates the shared object on the first call and returns the same one afterwards. Listeners,
     * the retry counter and returnObject are instance fields, so they only take effect when
     * callers go through this object.
     */
    public static Analytics instance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    /**
     * Receives the raw response body, and only when the body carries a non-empty result.
     * Organic-by-empty outcomes never reach it.
     */
    private AdsReYunCallback mCallback;

    public void setReYunCallback(AdsReYunCallback callback) {
        mCallback = callback;
    }

    public void reYunExitSdk() {
        Tracking.exitSdk();
    }

    /**
     * Holds the latest values under the keys network, response, channel and spreadname. A repeated
     * put overwrites, so after several ReYun answers only the last value for each key remains.
     */
    private JSONObject returnObject = new JSONObject();

    public JSONObject getReturnObject() {
        return returnObject;
    }

    /**
     * Writes the pair both to returnObject and to the preferences file. Because saveUserProperty
     * comes after put, a JSONException from put also skips the preferences write, and the pair is
     * only logged.
     */
    private void setReturnObject(String key, String value) {
        try {
            returnObject.put(key, value);
            saveUserProperty(key, value);
        } catch (JSONException e) {
            LogE(" setReturnObject Exception = " + e.getMessage());
        }
    }


    /**
     * Name of the private preferences file shared by returned values, user properties and the
     * spread URL. AppsFlyer conversion data goes to the CommPrefersUtils store instead.
     */
    private final static String USER_PROPERTY_FILE = "attribution_user_property";

    /**
     * Returns null until ToolsUtil has an Application, and every caller here checks for that
     * before using the result.
     */
    public static SharedPreferences getSharedPreferences() {
        return ToolsUtil.getApplication() == null ? null : ToolsUtil.getApplication().getSharedPreferences(USER_PROPERTY_FILE, Context.MODE_PRIVATE);
    }

    public void setReYunEvent(String event, String value) {
        HashMap<String, Object> hashMap = new HashMap<>();
        // The value always goes under the fixed key "param3", whatever the event is.
        hashMap.put("param3", value);
        Tracking.setEvent(event, hashMap);
    }

    /**
     * Kept so that retryReYunAttribution can rebuild the request without the original argument. It
     * stays null if initReyun returned early.
     */
    private String mReYunAppKey;

    public void initReyun(Context context, String appKey, String channel) {
        LogE(" 初始化热云...");
        if (context == null) {
            return;
        }

        // Without supplierconfig.json in the assets, the method returns before the attribution
        // type and mReYunAppKey are set. Any later retry then finds an empty key and stops.
        if (!checkAccess(context)) {
            Log.e(TAG, "热云配置文件不存在，热云初始化失败！！！！！！");
            return;
        }

        QQSDKAnalytics.instance().setAttributionType("reyun");

        mReYunAppKey = appKey;

        // All SDK setup runs on the main looper. The attribution listener is set before
        // initWithKeyAndChannelId, so it is in place once the SDK starts.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            Tracking.setAttributionQueryListener((httpStatus, value) -> onReYunCall(httpStatus, value));

            // The Application is taken from an Activity or used directly. For any other Context
            // the SDK is not initialised, but the rest of this runnable still runs.
            if (context instanceof Activity) {
                Application app = ((Activity) context).getApplication();
                Tracking.initWithKeyAndChannelId(app, appKey, "_default_");
            } else if (context instanceof Application) {
                Tracking.initWithKeyAndChannelId((Application) context, appKey, "_default_");
            }

            // The SDK always receives "_default_" as its channel. A caller-given channel other
            // than that only reaches the attribution_channel user property.
            if (!TextUtils.isEmpty(channel) && !channel.equals("_default_")) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("attribution_channel", channel);
                    QQSDKAnalytics.instance().setUserProperty(jsonObject, false);
                } catch (Exception e) {

                }
            }

            // This no-argument Handler is created inside the main-thread runnable, so it binds to
            // the main looper. After 5000 ms it reads the device id, records it twice (setReYunId
            // and the ry_id property) and starts the HTTP query with it.
            Handler idHandler = new Handler();
            idHandler.postDelayed(() -> {
                QQSDKAnalytics.instance().setReYunId(Tracking.getDeviceId());
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ry_id", Tracking.getDeviceId());
                    QQSDKAnalytics.instance().setUserProperty(jsonObject, false);
                } catch (Exception e) {
                    Log.e("ads", "convertJsonStringToJsonObject  JSONException = " + e.getLocalizedMessage());
                }

                requestReYunAttribution(appKey);

            }, 5000);

            // Logged as soon as the runnable runs, before the delayed id read and query.
            QQSDKAnalytics.instance().logTaskEventWithPage("reyun", "content", "reyunstart", true, "");

        });

    }


    /**
     * Scans only the names at the asset root for an exact match. An IOException or no match both
     * give false, which makes initReyun return.
     */
    private boolean checkAccess(Context context) {
        AssetManager am = context.getAssets();
        String filename = "supplierconfig.json";
        try {
            String[] list = am.list("");
            for (int i = 0; i < list.length; i++) {
                if (list[i].equals(filename.trim())) {
                    LogE(filename + "文件存在");
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "热云配置文件[supplierconfig.json]不存在，热云初始化失败！！！！！异常信息：" + e.getMessage());
            return false;
        }
        Log.e(TAG, "热云配置文件[supplierconfig.json]不存在，热云初始化失败！！！！！");
        return false;
    }

    /**
     * Makes one attempt on a fresh single-thread executor. Calling shutdown right after execute
     * still lets the queued task run, then the thread ends. The call is enqueued asynchronously,
     * so the callbacks run on the HTTP client's thread. Unlike retryReYunAttribution, outcomes
     * here are only logged and are not counted in mRequestNumber.
     */
    private void requestReYunAttribution(String appkey) {
        ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();
        singleThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (TextUtils.isEmpty(appkey)) {
                        LogE(" onRequestReYun1 热云服务器请求 appkey不能为空...");
                        return;
                    }

                    // A device id containing '-' is sent as oaid and any other id as imei. For
                    // example, "xxxx-yyyy" gives "oaid" and "12345" gives "imei"; an empty id also
                    // stays "imei".
                    String idType = "imei";
                    String deviceId = Tracking.getDeviceId();
                    if (!TextUtils.isEmpty(deviceId) && deviceId.contains("-")) {
                        idType = "oaid";
                        LogE("onRequestReYunEvent1热云服务器请求参数1 value2 = oaid");
                    }

                    HttpReYun2Manager.getSingleInstance().getApi("appkey", appkey, idType, deviceId).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            LogE("onRequestReYunEvent1热云服务器请求参数1 msg == " + e.getMessage());
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            try {
                                // Only a successful response with a body reaches onReYunCall. The
                                // body string is read once here, and the other branches just log.
                                if (response.isSuccessful()) {
                                    if (response.body() != null) {
                                        String responseString = response.body().string();
                                        LogE("onRequestReYunEvent1热云服务器请求成功 Response == " + responseString);
                                        onReYunCall(response.code(), responseString);

                                    } else {
                                        LogE("onRequestReYunEvent1热云服务器请求成功 code == " + response.code());
                                    }
                                } else {
                                    if (response.body() != null) {
                                        String responseString = response.body().string();
                                        LogE("onRequestReYunEvent1热云服务器请求成功 code == " + response.code() + " Response == " + responseString);
                                    }
                                }
                            } catch (Exception e) {
                                LogE("热云服务器请求异常 msg == " + e.getMessage());
                            }
                        }
                    });
                } catch (Exception e) {
                    LogE("onRequestReYunEvent1 异常 msg == " + e.getMessage());
                }
            }
        });
        singleThreadPool.shutdown();
    }


    /**
     * Counts responses received on the retry path. It is never reset, so the limit holds for the
     * whole life of the singleton.
     */
    private int mRequestNumber;

    /**
     * With sequential calls: an empty first answer triggers a retry at count 0; its empty answer
     * makes the count 1 and triggers another retry; that answer makes it 2, and the next attempt
     * stops here. At most two retry responses are handled.
     */
    private void retryReYunAttribution() {
        if (mRequestNumber >= 2) {
            LogE("热云服务器重试次数超限不在请求2...");
            return;
        }

        if (TextUtils.isEmpty(mReYunAppKey)) {
            LogE("re_yun_key 热云服务器请求 appkey不能为空2");
            return;
        }

        String idType = "imei";
        String deviceId = Tracking.getDeviceId();
        // Uses the same oaid/imei rule as the first request, re-reading the device id in case it
        // has changed.
        if (!TextUtils.isEmpty(deviceId) && deviceId.contains("-")) {
            LogE("热云服务器请求参数 value2 = oaid2");
            idType = "oaid";
        }

        HttpReYun2Manager.getSingleInstance().getApi("appkey", mReYunAppKey, idType, deviceId).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure is only logged. It does not raise mRequestNumber and
                // schedules nothing, so the retry chain ends.
                LogE(TAG, "热云服务器请求失败2 msg == " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The count rises before the success check, so both good and bad responses use
                    // up an attempt.
                    mRequestNumber++;

                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            String responseString = response.body().string();
                            LogE(TAG, "热云服务器请求成功2 Response == " + responseString);
                            onReYunCall(response.code(), responseString);
                        } else {
                            // A successful response without a body and any unsuccessful response
                            // both schedule another attempt. A body passed to onReYunCall may
                            // schedule one itself if it is empty or "null".
                            retryReYunAttributionLater();
                        }
                    } else {
                        if (response.body() != null) {
                            String responseString = response.body().string();
                            LogE(TAG, "热云服务器请求失败2 code =" + response.code() + " Response == " + responseString);
                        }
                        retryReYunAttributionLater();
                    }
                } catch (Exception e) {
                    LogE(TAG, "热云服务器请求异常 msg2 == " + e.getMessage());
                }
            }
        });
    }

    /**
     * Each call starts its own thread, which sleeps 3000 ms and then runs retryReYunAttribution on
     * that thread. An interruption during the sleep is printed and the retry is skipped.
     */
    private void retryReYunAttributionLater() {
        LogE("延迟3秒请求热云服务器2...");
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(3000);
                    retryReYunAttribution();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }


    /**
     * Receives a normalised network name: "organic", or the paid spreadname.
     */
    private ReYunNetworkListener mReYunNetworkListener;

    public void setReYunNetworkListener(ReYunNetworkListener listener) {
        mReYunNetworkListener = listener;
    }

    /**
     * Receives the attribution result from the tracking SDK listener and from both HTTP queries,
     * on whatever thread delivers it. An empty body or the text "null" counts as organic and also
     * schedules another query through retryReYunAttributionLater, which mRequestNumber bounds.
     */
    private void onReYunCall(int httpStatus, String value) {
        Loggers.LogE(TAG, "热云回传结果 ==== " + value + "code = " + httpStatus);
        String date = String.valueOf(new Date().getTime());
        try {
            // This is the only branch that schedules a retry and also reports organic, storing it
            // under "network" and clearing the tracker fields with nulls.
            if (TextUtils.isEmpty(value) || value.equals("null")) {
                retryReYunAttributionLater();
                if (mReYunNetworkListener != null) {
                    mReYunNetworkListener.onReYunResult("organic");
                }
                setReturnObject("network", "organic");
                QQSDKAnalytics.instance().updateTrackerNetwork("organic", null, null, null);
                return;
            }

            // Carries httpStatus and the constant tech "1" into the reyunresult event. That event
            // is only logged when a result is found, because both organic early returns skip it.
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("httpStatus", httpStatus);
            jsonObject.put("tech", "1");
            // A body that doesn't parse, or that lacks an "info" object, throws here. The outer
            // catch then ends the call without notifying anyone.
            JSONObject object = convertJsonStringToJsonObject(value);
            JSONObject oInfo = object.getJSONObject("info");
            String network = oInfo.optString("result");

            // A missing or "null" result is reported as organic, but unlike the empty-body case it
            // neither retries nor updates the tracker network.
            if (TextUtils.isEmpty(network) || network.equals("null")) {
                if (mReYunNetworkListener != null) {
                    mReYunNetworkListener.onReYunResult("organic");
                }
                setReturnObject("network", "organic");
                return;
            }

            // The raw body goes to mCallback and into returnObject under "response" before organic
            // and paid are told apart.
            if (mCallback != null) {
                mCallback.onReYunResult(value);
            }

            setReturnObject("response", value);

            // Both spellings are folded to "organic". In this branch the value is stored under
            // "channel" and the reyun_network property, not under "network".
            if (network.equals("organic") || network.equals("Organic")) {
                network = "organic";
                if (mReYunNetworkListener != null) {
                    mReYunNetworkListener.onReYunResult(network);
                }
                setReturnObject("channel", network);
                QQSDKAnalytics.instance().updateTrackerNetwork(network, null, null, null);
                try {
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("reyun_network", network);
                    QQSDKAnalytics.instance().setUserProperty(jsonObject1, false);
                } catch (Exception e) {

                }
            } else {
                // optString yields "" for absent keys, so every later field is a String and never
                // null.
                String spreadname = oInfo.optString("spreadname");  //广告网络名称
                String groupname = oInfo.optString("groupname");
                String groupId = oInfo.optString("groupid");
                String planid = oInfo.optString("planid");
                String planname = oInfo.optString("planname");
                String creativeid = oInfo.optString("creativeid");
                String creativename = oInfo.optString("creativename");

                String spreadurl = oInfo.optString("spreadurl");

                // Each label is "name(id)": for example, groupname "g1" with groupid "42" gives
                // "g1(42)". An empty name gives "" even when an id exists, and a name without an
                // id gives "g1()".
                String groupNameId = TextUtils.isEmpty(groupname) ? "" : groupname + "(" + groupId + ")";
                String planNameId = TextUtils.isEmpty(planname) ? "" : planname + "(" + planid + ")";
                String creativeNameId = TextUtils.isEmpty(creativename) ? "" : creativename + "(" + creativeid + ")";

                // The tracker is updated first, then the spread URL is saved, then the listener is
                // notified and the properties are set.
                QQSDKAnalytics.instance().updateTrackerNetwork(spreadname, groupNameId, planNameId, creativeNameId);
                setReYunSpreadUrl(spreadurl);
                if (mReYunNetworkListener != null) {
                    mReYunNetworkListener.onReYunResult(spreadname);
                }

                setReturnObject("spreadname", spreadname);

                // att_network is always present; the other three keys appear only when non-empty.
                // The same JSON text is then sent under two message names.
                try {
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("att_network", spreadname);
                    if (!TextUtils.isEmpty(groupNameId)) {
                        jsonObject1.put("att_campaign", groupNameId);
                    }
                    if (!TextUtils.isEmpty(planNameId)) {
                        jsonObject1.put("att_adgroup", planNameId);
                    }
                    if (!TextUtils.isEmpty(creativeNameId)) {
                        jsonObject1.put("att_creative", creativeNameId);
                    }
                    QQSDKAnalytics.instance().setUserProperty(jsonObject1, false);

                    AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.AttributionObject.toString(), jsonObject1.toString());
                    AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.ReyunAttributionCallback.toString(), jsonObject1.toString());
                } catch (Exception e) {

                }
            }

            jsonArray.put(jsonObject);
            QQSDKAnalytics.instance().logTaskEventWithPage("reyun","content","reyunresult",true,jsonArray.toString());
        } catch (Exception e) {
        }
    }

    /**
     * Posted to the main looper like the other Tracking calls in this class, except setReYunEvent,
     * which calls the SDK on the caller's thread.
     */
    public void setTrackingEvent(String event) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            Tracking.setEvent(event);
        });
    }

    public void logTBAction(String eventName) {
        LogE("热云关键事件 无配表 eventName = " + eventName);
        long installDate = QQSDKAnalytics.instance().getFirstInstallDate();
        // The elapsed time is treated as milliseconds and cut down to whole minutes by integer
        // division. For example, 7,260,000 ms gives 7260 s and then 121 minutes.
        long convertTime = (System.currentTimeMillis() - installDate) / 1000 / 60;
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("convert_time", convertTime);
            jsonObject.put("event_name", eventName);
            jsonArray.put(jsonObject);
            QQSDKAnalytics.instance().logTaskEventWithPage("ad","content","keyaction",true,jsonArray.toString());
        } catch (Exception e) {

        }
    }

    public void logReYunRegister(String aliasId) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            Tracking.setRegisterWithAccountID(aliasId);
        });
    }

    public void logReYunRevenue(String orderId, double price, String payType, String currencyType) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            // The price is narrowed to float, and the currency is passed before the pay type, in a
            // different order from this method's parameters.
            Tracking.setPayment(orderId, currencyType, payType, (float) price);
        });
    }

    public String getReYunId() {
        return QQSDKAnalytics.instance().getReYunId();
    }


    public void sendUnityMsg(String gameObject, String methodName, String value) {
        // Empty names return at once without trying the reflective call.
        if (gameObject.length() == 0 || methodName.length() == 0) {
            return;
        }

        try {
            // The player class is looked up by name at run time, so this code compiles without it.
            // A missing class or a failed invocation is only logged.
            Class c = Class.forName("com.unity3d.player.UnityPlayer");
            Method m = c.getMethod("UnitySendMessage", String.class, String.class, String.class);
            m.invoke(null, gameObject, methodName, value);
        } catch (Exception e) {
            Log.e(TAG, "sendUnityMessage: 异常");
        }
    }

    /**
     * Returns null for null, empty or "null" input and for text that isn't valid JSON, so callers
     * must handle a null result.
     */
    public JSONObject convertJsonStringToJsonObject(String jsonString) {

        JSONObject jsonObject = null;

        if (jsonString == null || TextUtils.isEmpty(jsonString) || jsonString.equals("null")) {

            return jsonObject;

        }

        try {

            jsonObject = new JSONObject(jsonString);

        } catch (JSONException e) {

            e.printStackTrace();

        }
        return jsonObject;

    }

    /**
     * Stored in the same file as the user properties, and written by the paid branch of
     * onReYunCall.
     */
    private final static String RE_YUN_SPREAD_URL = "RE_YUN_SPREAD_URL";

    /**
     * If there is no Application yet, the value is silently dropped, and the getter below returns
     * "". saveUserProperty and getUserProperty behave the same way.
     */
    public static void setReYunSpreadUrl(String reyunUrl) {
        if (getSharedPreferences() != null) {
            getSharedPreferences().edit().putString(RE_YUN_SPREAD_URL, reyunUrl).apply();
        }
    }

    public static String getReYunSpreadUrl() {
        return getSharedPreferences() != null ? getSharedPreferences().getString(RE_YUN_SPREAD_URL, "") : "";
    }

    /**
     * Keys share one namespace with RE_YUN_SPREAD_URL, so a property named "RE_YUN_SPREAD_URL"
     * would overwrite the spread URL.
     */
    public static void saveUserProperty(String key, String value) {
        if (getSharedPreferences() != null) {
            getSharedPreferences().edit().putString(key, value).apply();
        }
    }

    public static String getUserProperty(String key) {
        return getSharedPreferences() != null ? getSharedPreferences().getString(key, "") : "";
    }

    /**
     * Receives the raw campaign name, before the "name(id)" formatting.
     */
    private AFNetworkListener mAFNetworkListener;

    public void setAFNetworkListener(AFNetworkListener afNetworkListener) {
        mAFNetworkListener = afNetworkListener;
    }

    // 初始化AppsFlyer
    public void initAppsFlyer(Context context, String afKey) {
        LogE(" 初始化AF...");
        QQSDKAnalytics.instance().logThinkingDataEvent( "INIT_AF");

        // The start time is measured here, so the reported duration includes the SDK's wait plus
        // the 10 s sleep in onDelayAF.
        final boolean isDebug = FileUtils.readValueFromManifestForBool(context, "DEBUG_MODEL");
        final long startTimeStamp = System.currentTimeMillis();

        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(final Map<String, Object> conversionData) {
                // onDelayAF re-reads the AppsFlyer id after 10 s, then saves and reports the data.
                onDelayAF(context, isDebug, startTimeStamp, conversionData);
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                LogE("AF onConversionDataFail========" + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                LogE("AF onAttributionFailure ========" + errorMessage);
            }
        };
        //开启AppsFlyer SDK
        AppsFlyerLib.getInstance().init(afKey, conversionDataListener, context);
        // Start is called only after init has attached the conversion listener.
        AppsFlyerLib.getInstance().start(context);

        // The id is read right after start and stored at once; onDelayAF stores it again.
        JSONObject jsonObject1 = new JSONObject();
        try {
            String afId = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
            QQSDKAnalytics.instance().setAfId(afId);
            jsonObject1.put("af_id", afId);
        } catch (JSONException je) {
        }
        QQSDKAnalytics.instance().setUserProperty(jsonObject1, false);

        // In debug mode the id is read a third time, just for the log.
        if (isDebug) {
            String afId = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
            Log.e(TAG, "initAppsFlyer:用户id" + afId);
        }

    }

    /**
     * Every conversion callback starts a new thread, so repeated callbacks each save and report
     * their own data.
     */
    private void onDelayAF(final Context context, final boolean isDebug, final long startTimeStamp, final Map<String, Object> conversionData) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(10000);
                    JSONObject jsonObject1 = new JSONObject();
                    try {
                        String afId = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
                        QQSDKAnalytics.instance().setAfId(afId);
                        jsonObject1.put("af_id", afId);
                    } catch (JSONException je) {
                    }
                    QQSDKAnalytics.instance().setUserProperty(jsonObject1, false);

                    // Elapsed milliseconds as a float, reported in seconds further down: 12,345 ms
                    // becomes 12.345.
                    float timeDuration = (System.currentTimeMillis() - startTimeStamp);

                    String network = "organic";

                    String campaign = "";
                    String adGroup = "";
                    String creative = "";

                    // The network stays "organic" unless af_status is exactly "Non-organic". A
                    // non-organic result without media_source gives an empty network.
                    if (conversionData.containsKey("af_status")) {
                        String status = (String) conversionData.get("af_status");
                        if (status.equals("Non-organic")) {
                            if (conversionData.containsKey("media_source")) {
                                network = (String) conversionData.get("media_source");
                            } else {
                                network = "";
                            }
                            if (conversionData.containsKey("campaign")) {
                                campaign = (String) conversionData.get("campaign");
                                // The listener fires only when a campaign key exists, and it gets
                                // the unformatted name.
                                if (mAFNetworkListener != null) {
                                    mAFNetworkListener.onAFResult(campaign);
                                }
                            }

                            String campaignid = conversionData.containsKey("campaign_id") ? (String) conversionData.get("campaign_id") : "";
                            String adgroup = conversionData.containsKey("af_adset") ? (String) conversionData.get("af_adset") : "";
                            String adgroupid = conversionData.containsKey("af_adset_id") ? (String) conversionData.get("af_adset_id") : "";
                            String af_ad = conversionData.containsKey("af_ad") ? (String) conversionData.get("af_ad") : "";
                            String af_ad_id = conversionData.containsKey("af_ad_id") ? (String) conversionData.get("af_ad_id") : "";

                            // For example, campaign "c1" with campaign_id "9" gives "c1(9)". An
                            // empty campaign, ad set or ad gives "" no matter what its id is.
                            campaign = TextUtils.isEmpty(campaign) ? "" : campaign + "(" + campaignid + ")";
                            adGroup = TextUtils.isEmpty(adgroup) ? "" : adgroup + "(" + adgroupid + ")";
                            creative = TextUtils.isEmpty(af_ad) ? "" : af_ad + "(" + af_ad_id + ")";
                        }
                        // The whole map is stored as Gson JSON whenever af_status is present.
                        // Without af_status an empty string overwrites any earlier data.
                        saveAfConversionData(new Gson().toJson(conversionData));
                    } else {
                        saveAfConversionData("");
                    }

                    // Organic results pass empty strings here, where the ReYun organic path passes
                    // nulls.
                    QQSDKAnalytics.instance().updateTrackerNetwork(network, campaign, adGroup, creative);

                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("att_network", network);
                        jsonObject.put("att_campaign", campaign);
                        jsonObject.put("att_adgroup", adGroup);
                        jsonObject.put("att_creative", creative);
                        QQSDKAnalytics.instance().setUserProperty(jsonObject, false);
                        // Only the AttributionObject message is sent; the ReYun-specific callback
                        // message is not.
                        AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.AttributionObject.toString(), jsonObject.toString());
                    } catch (Exception e) {

                    }


                    // The summary copies selected raw keys as they are. Its campaign is the
                    // original value, not the "name(id)" label built above.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("duration", (timeDuration / 1000.0f));

                        if (conversionData.containsKey("is_first_launch")) {
                            jsonObject.put("is_first_launch", conversionData.get("is_first_launch"));
                        }
                        if (conversionData.containsKey("af_status")) {
                            jsonObject.put("af_status", conversionData.get("af_status"));
                        }
                        if (conversionData.containsKey("af_message")) {
                            jsonObject.put("af_message", conversionData.get("af_message"));
                        }
                        if (conversionData.containsKey("campaign")) {
                            jsonObject.put("campaign", conversionData.get("campaign"));
                        }
                        if (conversionData.containsKey("campaign_id")) {
                            jsonObject.put("campaign_id", conversionData.get("campaign_id"));
                        }
                        if (conversionData.containsKey("adgroup")) {
                            jsonObject.put("adgroup", conversionData.get("adgroup"));
                        }
                        if (conversionData.containsKey("adgroup_id")) {
                            jsonObject.put("adgroup_id", conversionData.get("adgroup_id"));
                        }
                        if (conversionData.containsKey("adset")) {
                            jsonObject.put("adset", conversionData.get("adset"));
                        }
                        if (conversionData.containsKey("adset_id")) {
                            jsonObject.put("adset_id", conversionData.get("adset_id"));
                        }
                        if (conversionData.containsKey("af_cpi")) {
                            jsonObject.put("af_cpi", conversionData.get("af_cpi"));
                        }
                        if (conversionData.containsKey("match_type")) {
                            jsonObject.put("match_type", conversionData.get("match_type"));
                        }
                        if (conversionData.containsKey("advertising_id")) {
                            jsonObject.put("advertising_id", conversionData.get("advertising_id"));
                        }
                        if (conversionData.containsKey("media_source")) {
                            jsonObject.put("media_source", conversionData.get("media_source"));
                        }

                    } catch (JSONException je) {
                    }

                    if (isDebug) {
                        Log.e(TAG, "用户数据回传成功: " + (timeDuration / 1000.0f));
                        for (String key : conversionData.keySet()) {
                            Log.e(TAG, "键：" + key + "===" + "值:" + String.valueOf(conversionData.get(key)));
                        }
                    }

                    // Sent last. Any exception earlier in the thread, including an interrupted
                    // sleep or a non-String value in a cast, skips this event and is only logged.
                    QQSDKAnalytics.instance().logThinkingDataEvent("INIT_AF_RESULT",jsonObject);
                } catch (Exception e) {
                    Log.e("ads", "初始化AF.....异常" + e.getMessage());
                }
            }
        });

        thread.start();
    }


    //AF打点
    public void logAppFlyerEvent(String event) {
        // Sends the event with no values.
        AppsFlyerLib.getInstance().logEvent(ToolsUtil.getApplication(), event, null);
    }

    //AF打点
    public void logAppFlyerEvent(String event, String value) {
        try {
            // The string is parsed by getValue. For example, "{a=1, b=2}" becomes a map with
            // "a"→"1" and "b"→"2", and values stay strings.
            Map<String, Object> eventValue = getValue(value);
            AppsFlyerLib.getInstance().logEvent(ToolsUtil.getApplication(), event, eventValue);
        } catch (Exception e) {
            Log.e("ads", "logAppFlyerEvent.....异常" + e.getMessage());
        }
    }

    //AF打点
    public void logAppFlyerEvent(String event, Map<String, Object> eventValues) {
        AppsFlyerLib.getInstance().logEvent(ToolsUtil.getApplication(), event, eventValues);
    }

    /**
     * The revenue goes in as a double under af_revenue, next to the content id and currency keys.
     */
    public void logAppFlyerRevenue(String event, String content_id, double revenue, String currency) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_content_id", content_id);
        eventValue.put("af_revenue", revenue);
        eventValue.put("af_currency", currency);
        AppsFlyerLib.getInstance().logEvent(ToolsUtil.getApplication(), event, eventValue);
    }

    /**
     * Kept in the CommPrefersUtils store, not in attribution_user_property.
     */
    private static final String PREFS_AF_CONVERSION_DATA = "af_conversion_data";

    private void saveAfConversionData(String afData) {
        if (CommPrefersUtils.getSharedPreferences() != null) {
            CommPrefersUtils.getSharedPreferences().edit().putString(PREFS_AF_CONVERSION_DATA, afData).apply();
        }
    }

    public String getAfConversionData() {
        return CommPrefersUtils.getSharedPreferences() != null ? CommPrefersUtils.getSharedPreferences().getString(PREFS_AF_CONVERSION_DATA, "") : "";
    }


    /**
     * Parses text shaped like "{k=v, k2=v2}" into a map. Spaces are dropped everywhere, including
     * inside keys and values, so "my key=a b" yields "mykey"→"ab". A pair is stored only when a
     * ',' or '}' follows it.
     */
    public static Map<String, Object> getValue(String AFUseExtra) {
        Map<String, Object> map = new HashMap<String, Object>();

        char[] chars = AFUseExtra.toCharArray();

        String key = "";
        String value = "";
        String subString = "";
        Object mapValue = "";

        //标志位  0 :还没遇到 key 后的 =  ;  1: 已有 key，还没遇到 ,
        int flag = 0;
        for (int index = 0; index < chars.length; index++) {
            char c = chars[index];
            // An opening brace before any '=' is skipped. One after '=' starts a nested map,
            // parsed recursively from this point to the end of the string.
            if (c == '{') {
                if (flag == 1) {
                    String subStr = AFUseExtra.substring(index, AFUseExtra.length());
                    mapValue = getValue(subStr);
                    // Jumps to just after the first following '}'. The loop's own increment then
                    // also passes over the next character, normally the ',' after the nested
                    // block, so no extra empty pair is stored. With "{a={x=1}, b=2}", a maps to
                    // {x→"1"} and b to "2".
                    index = AFUseExtra.indexOf('}', index) + 1;
                    map.put(key, mapValue);
                }
                continue;
            } else if (c == '=') {
                // The text gathered so far becomes the key, and collecting starts again for the
                // value.
                key = value;
                flag = 1;
                subString = "";
                value = subString;
            } else if (c == ',') {
                map.put(key, value);
                mapValue = value;
                subString = "";
                value = subString;
                flag = 0;
            } else if (c == '}') {
                // On the closing brace the last pending value is stored. If nothing was collected,
                // the last stored value or nested map is reused instead.
                if (value == "") {
                    map.put(key, mapValue);
                } else {
                    map.put(key, value);
                }
                return map;
            } else if (c != ' ') {
                subString += c;
                value = subString;
            }
        }
        // Reached only when no '}' ends the input. In that case a trailing pair without a ','
        // after it is not in the map.
        return map;
    }


    /**
     * Gets the raw ReYun response body for a non-empty result.
     */
    public interface AdsReYunCallback {
        void onReYunResult(String result);
    }

    /**
     * Gets "organic" or the paid network name from ReYun.
     */
    public interface ReYunNetworkListener {
        void onReYunResult(String value);
    }

    /**
     * Gets the AppsFlyer campaign name for non-organic installs that carry a campaign.
     */
    public interface AFNetworkListener {
        void onAFResult(String value);
    }

}
