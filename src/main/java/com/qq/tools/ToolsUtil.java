package com.qq.tools;

import android.app.Application;

public class ToolsUtil {

    /**
     * The running Application, asked of the framework's ActivityThread, so no caller has to hand
     * one in. Null when the process has none.
     */
    public static Application getApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            Loggers.LogE("getApplication 异常 = " + e.getMessage());
            return null;
        }
    }
}
