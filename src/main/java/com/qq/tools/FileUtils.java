package com.qq.tools;

import android.content.Context;
import android.content.pm.PackageManager;

public class FileUtils {

    /**
     * A boolean application meta-data value; false when the key is missing, is not a boolean, or
     * the app has no meta-data.
     */
    public static boolean readValueFromManifestForBool(Context context, String name) {
        try {
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getBoolean(name, false);
        } catch (Exception e) {
            return false;
        }
    }
}
