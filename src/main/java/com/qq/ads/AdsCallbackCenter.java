package com.qq.ads;

import com.qq.attribution.Analytics;
import com.qq.tools.Loggers;

/**
 * Hands messages to the game: each one reaches UnitySendMessage on the game object
 * UNITY_GAME_OBJECT, with the method name the game listens on.
 */
public class AdsCallbackCenter {

    public static final String UNITY_GAME_OBJECT = "QQSDKCallback";

    public enum MethodName {
        Callback,
        ImpressionCallback,
        SetLogLevel,
        IapCallback,
        AttributionObject,
        ReyunAttributionCallback
    }

    public static void sendMessageComm(String method, String message) {
        Loggers.LogE("sendMessageComm " + method + " = " + message);
        Analytics.instance().sendUnityMsg(UNITY_GAME_OBJECT, method, message);
    }
}
