/*
 * Exposes ThinkingData event logging, user properties and attribution identifiers through one
 * lazily created object. Each call is forwarded with its arguments to the ThinkingManager
 * singleton, and its result is returned where there is one. The class keeps no state beyond its
 * instance, so every value read here, such as the distinct id or the install date, comes from
 * ThinkingManager. QQSDKInit calls initThinkingData only when the configuration has an enabled
 * thinking section with app id, app name and url all non-empty. The other methods go straight to
 * ThinkingManager without checking whether that happened.
 */
package com.qq.control;

import android.content.Context;

import com.qq.analytics.ThinkingManager;

import org.json.JSONObject;

public class QQSDKAnalytics {

    /**
     * The one instance; null until instance() first runs.
     */
    private static QQSDKAnalytics QQSDKAnalyticsInstance;

    /**
     * Lazily creates the instance and returns the same object on later calls.
     */
    public static QQSDKAnalytics instance(){
        if (QQSDKAnalyticsInstance==null){
            QQSDKAnalyticsInstance = new QQSDKAnalytics();
        }
        return QQSDKAnalyticsInstance;
    }

    /************************************************** 数仓 ThinkingData **************************************************/

    public void initThinkingData(Context context, String appName, String appId, String serverUrl) {
        // Context, app name, app id and server URL are passed on in that order; QQSDKInit fills
        // them from the thinking section of the configuration, using the application from
        // ToolsUtil as the context.
        ThinkingManager.instance().initThinkingData(context, appName, appId, serverUrl);
    }

    /**
     * app_first_start is a String, not a boolean, and is passed through exactly as given.
     */
    public void logLaunchEventWithType(String taskEventName, String showEventName, String app_first_start) {
        ThinkingManager.instance().logLaunchEventWithType(taskEventName, showEventName, app_first_start);
    }

    public void logTaskEvent(String taskEventName, String showEventName) {
        ThinkingManager.instance().logTaskEvent(taskEventName, showEventName);
    }

    public void logShowEvent(String eventName, String showEventName) {
        ThinkingManager.instance().logShowEvent(eventName, showEventName);
    }

    public void logClickEvent(String eventName, String clickEventName) {
        ThinkingManager.instance().logClickEvent(eventName, clickEventName);
    }

    /**
     * Returns ThinkingManager's value unchanged as a long; its unit and meaning are decided there.
     */
    public long getFirstInstallDate() {
        return ThinkingManager.instance().getFirstInstallDate();
    }

    /**
     * The WithPage begin and end pair and the plain pair below are separate ThinkingManager
     * methods; each call goes to the one with the same name and argument order.
     */
    public void logPageViewBeginEventWithPage(String pageViewEvent, String eventName) {
        ThinkingManager.instance().logPageViewBeginEventWithPage(pageViewEvent, eventName);
    }

    public void logPageViewEndEventWithPage(String pageViewEvent, String eventName) {
        ThinkingManager.instance().logPageViewEndEventWithPage(pageViewEvent, eventName);
    }

    public void logPageViewBeginEvent(String pageViewEvent, String eventName) {
        ThinkingManager.instance().logPageViewBeginEvent(pageViewEvent, eventName);
    }

    public void logPageViewEndEvent(String pageViewEvent, String eventName) {
        ThinkingManager.instance().logPageViewEndEvent(pageViewEvent, eventName);
    }

    /**
     * Overloaded: this form takes a single event name and a clearOnce flag, while the JSONObject
     * form further down takes a whole property set and an overwrite flag.
     */
    public void setUserProperty(String taskEventName, boolean clearOnce) {
        ThinkingManager.instance().setUserProperty(taskEventName, clearOnce);
    }

    public void logTaskEventWithPage(String key, String taskEventName, String showEventName, boolean isClearOnce, String showEventId) {
        ThinkingManager.instance().logTaskEventWithPage(key, taskEventName, showEventName, isClearOnce, showEventId);
    }

    public void logShowEventWithPage(String key, String eventName, String pageViewEvent, String showEventId) {
        ThinkingManager.instance().logShowEventWithPage(key, eventName, pageViewEvent, showEventId);
    }

    public void logClickEventWithPage(String key, String clickEventName, String pageViewEvent, String showEventId) {
        ThinkingManager.instance().logClickEventWithPage(key, clickEventName, pageViewEvent, showEventId);
    }

    /**
     * Three overloads share this name, taking properties as a JSONObject, as a String, or none at
     * all; each maps to the ThinkingManager overload with the same parameter list.
     */
    public void logThinkingDataEvent(String eventName, JSONObject properties) {
        ThinkingManager.instance().logThinkingDataEvent(eventName, properties);
    }

    public void logThinkingDataEvent(String eventName, String properties) {
        ThinkingManager.instance().logThinkingDataEvent(eventName, properties);
    }

    /**
     * Takes a key and a fromLevel value as two plain strings, forwarded in that order.
     */
    public void logThinkingDataEventArgs(String key, String fromLevel) {
        ThinkingManager.instance().logThinkingDataEventArgs(key, fromLevel);
    }

    public void logThinkingDataEvent(String eventName) {
        ThinkingManager.instance().logThinkingDataEvent(eventName);
    }

    public void sdkAdShowCount(String adName) {
        ThinkingManager.instance().sdkAdShowCount(adName);
    }

    public void ThinkingTaskEvent(String eventName, String levelId, String accountType, String playerLevel, String areaName, String optionalParams, String productId, String num, String price) {
        ThinkingManager.instance().ThinkingTaskEvent(eventName,
                levelId,
                accountType,
                playerLevel,
                areaName,
                optionalParams,
                num);
    }

    public void setUserProperty(JSONObject properties, boolean isOverWrite) {
        ThinkingManager.instance().setUserProperty(properties, isOverWrite);
    }

    public void addUserProperty(JSONObject properties) {
        ThinkingManager.instance().addUserProperty(properties);
    }

    /**
     * String overload of addUserProperty: a single key is passed instead of a JSONObject of
     * properties.
     */
    public void addUserProperty(String key) {
        ThinkingManager.instance().addUserProperty(key);
    }

    public void setAttributionType(String type) {
        ThinkingManager.instance().setAttributionType(type);
    }

    /**
     * Stores the Reyun id through ThinkingManager; getReYunId below asks ThinkingManager too,
     * while QQSDKAttribution.getRenYunId asks the attribution Analytics object instead.
     */
    public void setReYunId(String reYunId) {
        ThinkingManager.instance().setReYunId(reYunId);
    }

    public String getReYunId() {
        return ThinkingManager.instance().getReYunId();
    }

    public void updateTrackerNetwork(String networkUserId, String trackerName, String campaign, String adgroup) {
        ThinkingManager.instance().updateTrackerNetwork(networkUserId, trackerName, campaign, adgroup);
    }

    public String getDistinctId() {
        return ThinkingManager.instance().getDistinctId();
    }

    /************************************************** 归因 **************************************************/

    public void setAfId(String afId) {
        ThinkingManager.instance().setAfId(afId);
    }

    /**
     * The AF id, like the Google advertising id below, is read from ThinkingManager rather than
     * from the attribution classes.
     */
    public String getAfId() {
        return ThinkingManager.instance().getAfId();
    }

    public String getGAdId() {
        return ThinkingManager.instance().getGAdId();
    }

    /**
     * value is a double, while custom_args and throughObject are strings; all five arguments keep
     * their order when forwarded.
     */
    public void subscribeAppContent(String content_type, String content_id, double value, String custom_args, String throughObject) {
        ThinkingManager.instance().subscribeAppContent(content_type, content_id, value, custom_args, throughObject);
    }

    /**
     * Same shape as subscribeAppContent but without content_id; the four arguments keep their
     * order.
     */
    public void purchaseAppContent(String content_type, double value, String custom_args, String throughObject) {
        ThinkingManager.instance().purchaseAppContent(content_type, value, custom_args, throughObject);
    }

}
