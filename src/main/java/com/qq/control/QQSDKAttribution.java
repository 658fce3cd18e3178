/*
 * Wraps two attribution services, Reyun and AppsFlyer, behind one lazily created object whose
 * methods forward to the Analytics singleton in com.qq.attribution. QQSDKInit.initAttribution
 * calls initAppsFlyer and initReyun with the application context and keys taken from the
 * configuration. No state is kept here beyond the instance.
 */
package com.qq.control;

import android.content.Context;

import com.qq.attribution.Analytics;

import java.util.Map;

import org.json.JSONObject;

public class QQSDKAttribution {

    private static QQSDKAttribution QQSDKAttributionInstance;

    /**
     * Creates the instance on first call and reuses it afterwards.
     */
    public static QQSDKAttribution instance(){
        if (QQSDKAttributionInstance==null){
            QQSDKAttributionInstance = new QQSDKAttribution();
        }
        return QQSDKAttributionInstance;
    }

    /************************************************** 热云 reyun **************************************************/

    public void initReyun(Context context, String appKey, String channelId) {
        Analytics.instance().initReyun(context, appKey, channelId);
    }

    public void reYunExitSdk() {
        Analytics.instance().reYunExitSdk();
    }

    public void setReYunEvent(String event, String value) {
        Analytics.instance().setReYunEvent(event, value);
    }

    public void setTrackingEvent(String event) {
        Analytics.instance().setTrackingEvent(event);
    }

    public void logTBAction(String action) {
        Analytics.instance().logTBAction(action);
    }

    public void logReYunRegister(String account) {
        Analytics.instance().logReYunRegister(account);
    }

    /**
     * Argument order changes on the way through: Analytics receives transactionId, amount,
     * paymentType, then currencyType.
     */
    public void logReYunRevenue(String transactionId, double amount, String currencyType, String paymentType) {
        Analytics.instance().logReYunRevenue(transactionId, amount, paymentType, currencyType);
    }

    /**
     * Despite the spelling of its own name, this forwards to Analytics.getReYunId.
     */
    public String getRenYunId() {
        return Analytics.instance().getReYunId();
    }

    public JSONObject getReturnObject() {
        return Analytics.instance().getReturnObject();
    }

    /************************************************** AppsFlyer **************************************************/

    public void initAppsFlyer(Context context, String appKey) {
        Analytics.instance().initAppsFlyer(context, appKey);
    }

    public void logAppFlyerEvent(String eventName) {
        Analytics.instance().logAppFlyerEvent(eventName);
    }

    /**
     * Also reordered when forwarded: Analytics gets eventName, productId, revenue, then currency.
     */
    public void logAppFlyerRevenue(String eventName, String currency, double revenue, String productId) {
        Analytics.instance().logAppFlyerRevenue(eventName, productId, revenue, currency);
    }

    /**
     * Overload that adds event data as a string-keyed map, passed through as is.
     */
    public void logAppFlyerEvent(String eventName, Map<String, Object> eventData) {
        Analytics.instance().logAppFlyerEvent(eventName, eventData);
    }

    public String getAfConversionData() {
        return Analytics.instance().getAfConversionData();
    }
    
}
