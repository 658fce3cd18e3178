/*
 * Wraps the ThinkingData SDK in a lazily made singleton. initThinkingData creates the SDK handle,
 * stores the first-install time in the common preferences once, and fetches the advertising id on
 * a thread of its own. Each event method builds a JSONObject through properties, sometimes adds an
 * args array through withArgs, and hands it to track. Both track and the user-property calls go
 * through isStarted, which drops the call with a log line while the handle is null. Page-view
 * timing keeps begin times in a concurrent map keyed by event, so a Begin must come before its End
 * for the duration to be nonzero.
 */
package com.qq.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.qq.tools.CommPrefersUtils;
import com.qq.tools.Loggers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

/**
 * Reports events and user properties to ThinkingData. Until initThinkingData has run, both are
 * dropped with a log line.
 */
public class ThinkingManager {

    private static final String TAG = "ThinkingManager";

    /**
     * Made on the first call to instance(); TestSupport.reset sets it back to null between tests.
     */
    private static ThinkingManager instance;

    public static ThinkingManager instance() {
        if (instance == null) {
            instance = new ThinkingManager();
        }
        return instance;
    }

    /**
     * Null until initThinkingData runs; isStarted checks it before every SDK call.
     */
    private ThinkingAnalyticsSDK mThinkingSdk;
    /**
     * Each id stays empty until its setter or lookup fills it.
     */
    private String mReYunId = "";
    private String mAfId = "";
    /**
     * Written by the background thread started in initThinkingData, so it reads empty until that
     * lookup finishes, and stays empty if the lookup fails.
     */
    private String mGAdId = "";
    // Page-view start times by page, set by the Begin calls and taken by the End calls.
    private final Map<String, Long> mPageBeginTimes = new ConcurrentHashMap<>();

    /************************************************** 初始化 **************************************************/

    public void initThinkingData(Context context, String appName, String appId, String serverUrl) {
        Loggers.LogE(TAG, "数仓初始化 appName = " + appName + " appId = " + appId + " url = " + serverUrl);
        // Binds the handle to this appId and receiver url; every later track and user_* call goes
        // through it.
        mThinkingSdk = ThinkingAnalyticsSDK.sharedInstance(context, appId, serverUrl);
        SharedPreferences preferences = CommPrefersUtils.getSharedPreferences();
        // Writes only while the stored value is still the default 0, so later inits keep the first
        // time; the step is skipped when no application is available yet.
        if (preferences != null && preferences.getLong(ThinkingConstants.THINK_FIRST_INSTALL_DATE, 0) == 0) {
            preferences.edit().putLong(ThinkingConstants.THINK_FIRST_INSTALL_DATE, System.currentTimeMillis()).apply();
        }
        // Play services answers only off the main thread.
        new Thread(() -> {
            try {
                // If this throws, mGAdId keeps its earlier value, which is empty at start.
                mGAdId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            } catch (Exception e) {
                Loggers.LogE(TAG, "gaid 获取失败 = " + e.getMessage());
            }
        }).start();
    }

    /**
     * Epoch milliseconds of the first init on this install; 0 before it.
     */
    public long getFirstInstallDate() {
        SharedPreferences preferences = CommPrefersUtils.getSharedPreferences();
        return preferences == null ? 0 : preferences.getLong(ThinkingConstants.THINK_FIRST_INSTALL_DATE, 0);
    }

    public String getDistinctId() {
        // Gives an empty string rather than null before init.
        return mThinkingSdk == null ? "" : mThinkingSdk.getDistinctId();
    }

    public String getGAdId() {
        return mGAdId;
    }

    /************************************************** 事件 **************************************************/

    public void logThinkingDataEvent(String eventName) {
        // Sends the event with an empty properties object.
        track(eventName, new JSONObject());
    }

    public void logThinkingDataEvent(String eventName, JSONObject properties) {
        track(eventName, properties);
    }

    /**
     * Text that does not parse as a JSON object is logged, and the event goes without properties.
     */
    public void logThinkingDataEvent(String eventName, String properties) {
        JSONObject jsonObject = new JSONObject();
        try {
            // If parsing throws, jsonObject keeps the empty object made above, so the event is
            // still sent.
            jsonObject = new JSONObject(properties);
        } catch (Exception e) {
            Loggers.LogE(TAG, eventName + " 属性解析失败 = " + properties);
        }
        track(eventName, jsonObject);
    }

    public void logThinkingDataEventArgs(String key, String value) {
        // key is the event name itself, and value goes under the args property.
        track(key, properties(ThinkingConstants.args, value));
    }

    public void logLaunchEventWithType(String taskEventName, String showEventName, String appFirstStart) {
        // appFirstStart is sent as given, a string under the isNewSession key.
        track(taskEventName, properties(ThinkingConstants.eventName, showEventName, ThinkingConstants.isNewSession, appFirstStart));
    }

    public void logTaskEvent(String taskEventName, String showEventName) {
        // The action property tells task, show and click events apart when they share a name.
        track(taskEventName, properties(ThinkingConstants.eventName, showEventName, ThinkingConstants.action, "task"));
    }

    public void logShowEvent(String eventName, String showEventName) {
        track(eventName, properties(ThinkingConstants.eventName, showEventName, ThinkingConstants.action, "show"));
    }

    public void logClickEvent(String eventName, String clickEventName) {
        track(eventName, properties(ThinkingConstants.eventName, clickEventName, ThinkingConstants.action, "click"));
    }

    public void logTaskEventWithPage(String key, String eventType, String eventName, boolean status, String args) {
        // status goes in as a JSON boolean, and args is appended as an array when it parses.
        JSONObject properties = withArgs(properties(ThinkingConstants.eventType, eventType, ThinkingConstants.eventName, eventName,
                ThinkingConstants.action, "task", ThinkingConstants.status, status), args);
        track(key, properties);
    }

    public void logShowEventWithPage(String key, String eventType, String eventName, String args) {
        track(key, withArgs(properties(ThinkingConstants.eventType, eventType, ThinkingConstants.eventName, eventName,
                ThinkingConstants.action, "show"), args));
    }

    public void logClickEventWithPage(String key, String eventType, String eventName, String args) {
        track(key, withArgs(properties(ThinkingConstants.eventType, eventType, ThinkingConstants.eventName, eventName,
                ThinkingConstants.action, "click"), args));
    }

    public void logPageViewBeginEvent(String pageViewEvent, String eventName) {
        // Replaces any earlier begin time for the same pageViewEvent, so the latest Begin is the
        // one that gets timed.
        mPageBeginTimes.put(pageViewEvent, System.currentTimeMillis());
    }

    public void logPageViewEndEvent(String pageViewEvent, String eventName) {
        logPageViewEnd(pageViewEvent, ThinkingConstants.eventName, eventName);
    }

    public void logPageViewBeginEventWithPage(String pageViewEvent, String eventName) {
        // Shares the same map as logPageViewBeginEvent, so either End variant can close a Begin
        // made by either Begin variant.
        logPageViewBeginEvent(pageViewEvent, eventName);
    }

    public void logPageViewEndEventWithPage(String pageViewEvent, String eventName) {
        // Differs from logPageViewEndEvent only in putting eventName under the page key instead of
        // the eventName key.
        logPageViewEnd(pageViewEvent, ThinkingConstants.page, eventName);
    }

    /**
     * Sends the page event with its duration in seconds since the matching Begin; 0 without one.
     */
    private void logPageViewEnd(String pageViewEvent, String nameKey, String eventName) {
        // Removing the entry means a second End without a new Begin reports 0. Example: a begin at
        // 10000 ms and an end at 12500 ms give 2.5.
        Long begin = mPageBeginTimes.remove(pageViewEvent);
        double duration = begin == null ? 0 : (System.currentTimeMillis() - begin) / 1000.0;
        track(pageViewEvent, properties(nameKey, eventName, ThinkingConstants.duration, duration));
    }

    public void ThinkingTaskEvent(String eventName, String levelId, String accountType, String playerLevel, String areaName, String optionalParams, String num) {
        // All values are strings, and any null one is left out of the event.
        track(eventName, properties("level_id", levelId, "account_type", accountType, "player_level", playerLevel,
                "area_name", areaName, "optional_params", optionalParams, "num", num));
    }

    public void subscribeAppContent(String content_type, String content_id, double value, String custom_args, String throughObject) {
        // value is a double, so it is sent as a JSON number.
        track("subscribeAppContent", properties("content_type", content_type, "content_id", content_id, "value", value,
                "custom_args", custom_args, "throughObject", throughObject));
    }

    public void purchaseAppContent(String content_type, double value, String custom_args, String throughObject) {
        track("purchaseAppContent", properties("content_type", content_type, "value", value,
                "custom_args", custom_args, "throughObject", throughObject));
    }

    /************************************************** 用户属性 **************************************************/

    public void sdkAdShowCount(String adName) {
        // Counts shows per ad name by adding 1 to the user property named adName.
        addUserProperty(adName);
    }

    /**
     * isOverWrite replaces values already set; otherwise only unset properties take the values.
     */
    public void setUserProperty(JSONObject properties, boolean isOverWrite) {
        if (isStarted("user properties")) {
            if (isOverWrite) {
                // user_set overwrites existing values; user_setOnce below leaves properties that
                // are already set unchanged.
                mThinkingSdk.user_set(properties);
            } else {
                mThinkingSdk.user_setOnce(properties);
            }
        }
    }

    public void setUserProperty(String key, boolean value) {
        setUserProperty(properties(key, value), true);
    }

    public void addUserProperty(JSONObject properties) {
        if (isStarted("user_add")) {
            mThinkingSdk.user_add(properties);
        }
    }

    public void addUserProperty(String key) {
        // Adds 1 to the numeric user property key.
        addUserProperty(properties(key, 1));
    }

    /**
     * Null values are left out, so a partial update keeps the other attribution properties.
     */
    public void updateTrackerNetwork(String network, String campaign, String adgroup, String creative) {
        setUserProperty(properties(ThinkingConstants.Args.attrNetwork, network, ThinkingConstants.Args.attrCampaign, campaign,
                ThinkingConstants.Args.attrAdgroup, adgroup, ThinkingConstants.Args.attrCreative, creative), true);
    }

    public void setAttributionType(String type) {
        setUserProperty(properties(ThinkingConstants.Args.attributionType, type), true);
    }

    public void setReYunId(String reYunId) {
        mReYunId = reYunId;
    }

    public String getReYunId() {
        return mReYunId;
    }

    public void setAfId(String afId) {
        mAfId = afId;
    }

    public String getAfId() {
        return mAfId;
    }

    /************************************************** 工具 **************************************************/

    private void track(String eventName, JSONObject properties) {
        if (isStarted(eventName)) {
            // The event name passed to isStarted appears in the log line when the event is
            // dropped.
            mThinkingSdk.track(eventName, properties);
        }
    }

    private boolean isStarted(String what) {
        if (mThinkingSdk == null) {
            // Logs every dropped call, so a missing init shows once per event.
            Loggers.LogE(TAG, "数仓未初始化，丢弃 " + what);
        }
        return mThinkingSdk != null;
    }

    /**
     * Key-value pairs in order; null values are left out, as JSONObject.put does.
     */
    private static JSONObject properties(Object... keyValues) {
        JSONObject jsonObject = new JSONObject();
        // Steps two at a time. With an odd count, the last key has no value, and the index error
        // is caught and logged, so that key is skipped; a key that is not a String is skipped the
        // same way.
        for (int i = 0; i < keyValues.length; i += 2) {
            try {
                // Putting a null value removes the key, which leaves out null arguments.
                jsonObject.put((String) keyValues[i], keyValues[i + 1]);
            } catch (Exception e) {
                Loggers.LogE(TAG, "属性异常 " + keyValues[i] + " = " + e.getMessage());
            }
        }
        return jsonObject;
    }

    /**
     * Adds args, the JSON array text the callers build, unless it is empty or not an array.
     */
    private static JSONObject withArgs(JSONObject properties, String args) {
        // Null or empty args add nothing and log nothing.
        if (!TextUtils.isEmpty(args)) {
            try {
                // Text that is not a JSON array throws here and is logged; the properties then go
                // out without args.
                properties.put(ThinkingConstants.args, new JSONArray(args));
            } catch (Exception e) {
                Loggers.LogE(TAG, "args 解析失败 = " + args);
            }
        }
        return properties;
    }
}
