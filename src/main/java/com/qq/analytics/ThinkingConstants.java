/*
 * Holds the string keys and fixed values used by the analytics code: top-level event and property
 * names, attribution source values, property keys for device, app, session and attribution data,
 * and event names that count ad shows. Fields declared in an interface are implicitly public
 * static final, so these are compile-time constants that any class can reference. Only the string
 * values matter at runtime, and several differ from their field names, so search by value before
 * changing one.
 */
package com.qq.analytics;

public interface ThinkingConstants {

    String FIRST_OPEN_APP_TIME_Property = "FIRST_OPEN_APP_TIME_PROPERTY";
    String THINK_FIRST_INSTALL_DATE="THINK_FIRST_INSTALL_DATE";

    String THINK_EVENT_INSTALL_APP = "THINK_EVENT_INSTALL_APP";

    /**
     * Values naming attribution sources; the values are lowercase even where the field names are
     * not.
     */
    interface Enumeration {
        String Adjust = "adjust";
        String AF = "af";
        String ReYun = "reyun";
    }

    /**
     * Generic keys of an event record, declared at the top level rather than in a nested group.
     */
    String eventType = "event_type";
    String eventName = "event_name";
    String isNewSession = "is_newsession";
    String reason = "reason";
    String args = "args";
    String params = "params";
    String action = "action";
    String page = "page";
    String status = "status";
    String duration = "duration";
    String e_type = "e_type";

    /**
     * Property keys whose values do not always follow the field name: new_installTime maps to
     * "tb_install_time" and sdk_version to "tbsdk_version", so derive nothing from the field name.
     */
    interface Args {
        String time = "time";
        String adId = "adid";
        String gpsAdId = "gps_adid";
        String attrNetwork = "attr_network";
        String attrCampaign = "attr_campaign";
        String attrAdgroup = "attr_adgroup";
        String attrCreative = "attr_creative";
        String attributionType = "attribution_type";
        String distinctId = "distinct_id";
        String deviceId = "device_id";
        String ip = "ip";
        String zoneOffset = "zone_offset";
        String os = "os";
        String osVersion = "os_version";
        String deviceModel = "device_model";
        String appId = "appid";
        String reYunId = "ry_id";
        String country_code = "country_code";
        String languageCode = "language_code";
        String networkType = "network_type";
        String carrier = "carrier";
        String battery = "battery";
        String memory = "memory";
        String tMemory = "t_memory";
        String tdiskSpace = "tdisk_space";
        String sessionId = "session_id";
        String sessionStep = "session_step";
        String isAdLocalTime = "is_adlocaltime";
        String caid = "caid";
        String oaid = "oaid";
        String AFId = "af_id";
        String AdjustAdId = "attribution_id";
        String abGroup = "ab_group";
        String installTime = "install_time";
        String new_installTime = "tb_install_time";
        String manufacturer = "manufacturer";
        String model = "model";
        String cpuType = "cpu_type";
        String cpuCount = "cpu_count";
        String cpu64bits = "cpu_64bits";
        String imei = "imei";
        String installCount="install_count";
        String languageName = "language_name";
        String screenWidth = "screen_width";
        String screenHeight = "screen_height";
        String screenScale = "screen_scale";
        String appVersion = "app_version";
        String appName = "app_name";
        String packageName = "package";
        String sdk_version = "tbsdk_version";
        String eventTimestamp = "event_timestamp";
        String serverTimestamp = "server_timestamp";
        String userId = "user_id";
        String eventCode = "event_code";
        String sdkSource = "sdk_source";
        String isPowersave = "is_powersave";
        String diskSpace = "disk_space";
    }

    /**
     * Show-count event names, one per ad format. SdkAds holds a parallel set with a different
     * prefix, but the names are not spelled identically ("ad_interspage_show" here,
     * "kkad_interpage_show" there), so one cannot be built from the other by swapping the prefix.
     */
    interface Ads {
        String SPLASH_SHOW_COUNT = "ad_splash_show";
        String NATIVE_SHOW_COUNT = "ad_native_show";
        String BANNER_SHOW_COUNT = "ad_banner_show";
        String INTER_SHOW_COUNT = "ad_inters_show";
        String REWARD_SHOW_COUNT = "ad_reward_show";
        String INTERSPAGE_SHOW_COUNT = "ad_interspage_show";
    }

    interface SdkAds {
        String KK_SPLASH_SHOW = "kkad_splash_show";
        String KK_NATIVE_SHOW = "kkad_native_show";
        String KK_BANNER_SHOW = "kkad_banner_show";
        String KK_INTERS_SHOW = "kkad_inters_show";
        String KK_REWARD_SHOW = "kkad_reward_show";
        String KK_INTERPAGE_SHOW = "kkad_interpage_show";
    }
}
