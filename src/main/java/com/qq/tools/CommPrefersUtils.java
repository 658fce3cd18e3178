package com.qq.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class CommPrefersUtils {

    private final static String COMMON_FILE = "qq_sdk_common";

    /**
     * The SDK's common preferences; null until ToolsUtil has an application.
     */
    public static SharedPreferences getSharedPreferences() {
        return ToolsUtil.getApplication() == null ? null : ToolsUtil.getApplication().getSharedPreferences(COMMON_FILE, Context.MODE_PRIVATE);
    }
}
