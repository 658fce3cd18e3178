/*
 * Stand-in for Reyun's tracking SDK, which no registry here serves: a small working replacement
 * with only the members Analytics calls, written from those calls. It makes a device id at init,
 * keeps it in the app's preferences, and logs every call it receives; it sends nothing anywhere,
 * so the attribution query listener it is given is never called.
 */
package com.reyun.tracking.sdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

public class Tracking {

    private static final String TAG = "Tracking";
    private static String deviceId = "";

    public interface AttributionQueryListener {
        void onComplete(int code, String result);
    }

    public static void initWithKeyAndChannelId(Application application, String appKey, String channelId) {
        SharedPreferences preferences = application.getSharedPreferences("reyun_tracking", Context.MODE_PRIVATE);
        String id = preferences.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("device_id", id).apply();
        }
        deviceId = id;
        Log.i(TAG, "init appKey=" + appKey + " channelId=" + channelId + " deviceId=" + deviceId);
    }

    /**
     * "" until init has run.
     */
    public static String getDeviceId() {
        return deviceId;
    }

    public static void setAttributionQueryListener(AttributionQueryListener listener) {
        Log.i(TAG, "setAttributionQueryListener");
    }

    public static void setEvent(String eventName) {
        Log.i(TAG, "setEvent " + eventName);
    }

    public static void setEvent(String eventName, Map<String, Object> params) {
        Log.i(TAG, "setEvent " + eventName + " " + params);
    }

    public static void setRegisterWithAccountID(String accountId) {
        Log.i(TAG, "setRegisterWithAccountID " + accountId);
    }

    public static void setPayment(String transactionId, String currencyType, String paymentType, float amount) {
        Log.i(TAG, "setPayment transactionId=" + transactionId + " currencyType=" + currencyType
                + " paymentType=" + paymentType + " amount=" + amount);
    }

    public static void exitSdk() {
        Log.i(TAG, "exitSdk");
    }
}
