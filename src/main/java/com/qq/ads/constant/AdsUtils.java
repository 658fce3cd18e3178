/*
 * Reads values from the app's manifest meta-data; each reader returns a fallback instead of
 * throwing when the lookup fails.
 */
package com.qq.ads.constant;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AdsUtils {

    /**
     * @param context, name meta-data key
     * @return int value as String
     */
    public static String readValueFromManifestInt(Context context, String name) {
        // A failed lookup keeps this "0", and getInt also yields 0 for a missing or non-integer
        // key, so a stored 12345 gives "12345" while all three of those cases give "0".
        String value = "0";
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo;
        try {
            appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            value = appInfo.metaData.getInt(name, 0) + "";
        } catch (Exception e) {
        }

        return value;
    }

    /**
     * @param context, name meta-data key
     * @return String
     */
    public static String readValueFromManifestString(Context context, String name) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo;
        try {
            appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.getString(name, "");
        } catch (Exception e) {
        }

        return "";
    }

    /**
     * @param context, name meta-data key
     * @return float
     */
    public static float readValueFromManifestFloat(Context context, String name) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo;
        try {
            appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing or non-float key gives 0.5, but a failed lookup, such as absent meta-data,
            // returns 0 below.
            return appInfo.metaData.getFloat(name, 0.5f);
        } catch (Exception e) {

        }

        return 0;
    }
}
