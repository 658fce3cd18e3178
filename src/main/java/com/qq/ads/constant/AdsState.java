/*
 * String constants shared by the ads code: state names sent through ad callbacks, keys for
 * analytics fields and stored counters, custom event names, and project and user-identity keys.
 * SplashManager uses only the splash states and KKAD_AD_TYPE. Because these are plain strings, any
 * code comparing them compares the values, and for some constants the value differs from the name.
 * A value therefore can't be changed without also changing every place that compares against it.
 */
package com.qq.ads.constant;

public class AdsState {
    // GDPR
    public static final String GDPR_STATUS = "kk_gdpr_status";
    // 渠道
    public static final String KK_CHANNEL_NAME = "kk_channel_name";
    // 包名
    public static final String KK_PACKAGE_NAME = "kk_packagename";
    /** KkAdSDK Ads State */
    public static final String INIT_ADS = "INIT_ADS";
    public static final String INIT_SUCCEED = "INIT_SUCCEED";
    public static final String INIT_FAIL = "INIT_FAIL";
    /** 无效用户展示标识 */
    public static final String INVALID_USER_IMPRESSION = "INVALID_USER_IMPRESSION";
    /** Ads State Callback 插屏 开屏 banner 激励广告 */
    public static final String KKAD_SPLASH_SHOW = "kkad_splash_show";
    /**
     * Lower-case keys, separate from the upper-case callback states below; they cover splash,
     * native, banner, reward, inters and interspage.
     */
    public static final String KKAD_NATIVE_SHOW = "kkad_native_show";
    public static final String KKAD_BANNER_SHOW = "kkad_banner_show";
    public static final String KKAD_REWARD_SHOW = "kkad_reward_show";
    public static final String KKAD_INTERS_SHOW = "kkad_inters_show";
    public static final String KKAD_INTERSPAGE_SHOW = "kkad_interspage_show";
    /** Callback state */
    public static final String SPLASH_SHOW = "SPLASH_IMPRESSION";
    public static final String SPLASH_CLICK = "SPLASH_CLICK";
    public static final String SPLASH_LOADED = "SPLASH_LOADED";
    public static final String SPLASH_FAILED = "SPLASH_FAILED";
    public static final String SPLASH_REQUEST = "SPLASH_REQUEST";

    /**
     * Interstitial and interspage states come in pairs with matching suffixes, and in this block
     * each name equals its value.
     */
    public static final String INTERSTITIAL_SHOW = "INTERSTITIAL_SHOW";
    public static final String INTERSPAGE_SHOW = "INTERSPAGE_SHOW";
    public static final String INTERSTITIAL_OPEN = "INTERSTITIAL_OPEN";
    public static final String INTERSPAGE_OPEN = "INTERSPAGE_OPEN";
    public static final String INTERSTITIAL_CLOSE = "INTERSTITIAL_CLOSE";
    public static final String INTERSPAGE_CLOSE = "INTERSPAGE_CLOSE";
    public static final String INTERSTITIAL_CLICK = "INTERSTITIAL_CLICK";
    public static final String INTERSPAGE_CLICK = "INTERSPAGE_CLICK";
    public static final String INTERSTITIAL_FAILED = "INTERSTITIAL_FAILED";
    public static final String INTERSPAGE_FAILED = "INTERSPAGE_FAILED";
    public static final String INTERSTITIAL_LOADED = "INTERSTITIAL_LOADED";
    public static final String INTERSPAGE_LOADED = "INTERSPAGE_LOADED";
    public static final String INTERSTITIAL_PLAY_ERROR = "INTERSTITIAL_PLAY_ERROR";
    public static final String INTERSPAGE_PLAY_ERROR = "INTERSPAGE_PLAY_ERROR";

    /**
     * Banner uses an IMPRESSION suffix for showing, where the interstitial states use SHOW.
     */
    public static final String BANNER_LOADED = "BANNER_LOADED";
    public static final String BANNER_FAILED = "BANNER_FAILED";
    public static final String BANNER_IMPRESSION = "BANNER_IMPRESSION";
    public static final String BANNER_CLICK = "BANNER_CLICK";
    public static final String REWARD_REQUEST = "REWARD_REQUEST";
    public static final String REWARD_LOADED = "REWARD_LOADED";
    /**
     * The value is REWARD_FAILED, not REWARD_LOAD_FAILED, so string comparisons must use the
     * value.
     */
    public static final String REWARD_LOAD_FAILED = "REWARD_FAILED";
    public static final String REWARD_SHOW = "REWARD_SHOW";
    public static final String REWARD_OPEN = "REWARD_OPEN";
    public static final String REWARD_INTERRUPT = "REWARD_INTERRUPT";
    public static final String REWARD_COMPLETE = "REWARD_COMPLETE";
    /**
     * The AGAIN variants are strings separate from their first-play counterparts, so a check for
     * one does not match the other.
     */
    public static final String REWARD_AGAIN_COMPLETE = "REWARD_AGAIN_COMPLETE";
    public static final String REWARD_INTERRUPT_AGAIN = "REWARD_INTERRUPT_AGAIN";
    public static final String REWARD_PLAY_ERROR = "REWARD_PLAY_ERROR";
    public static final String REWARD_PLAY_ERROR_AGAIN = "REWARD_PLAY_ERROR_AGAIN";
    public static final String REWARD_CLICK = "REWARD_CLICK";
    public static final String REWARD_CLOSE = "REWARD_CLOSE";

    /**
     * FLAD states follow the request, loaded, failed, open and close set, plus their own init
     * failure.
     */
    public static final String FLAD_REQUEST = "FLAD_REQUEST";
    public static final String FLAD_LOADED = "FLAD_LOADED";
    public static final String FLAD_FAILED = "FLAD_FAILED";
    public static final String FLAD_CLOSE = "FLAD_CLOSE";
    public static final String FLAD_OPEN = "FLAD_OPEN";
    public static final String FLAD_INIT_FAILED = "FLAD_INIT_FAILED";

    /**
     * Native states add IMPRESSION to the usual request, load, failure, click, close and open set.
     */
    public static final String NATIVE_REQUEST = "NATIVE_REQUEST";
    public static final String NATIVE_LOADED = "NATIVE_LOADED";
    public static final String NATIVE_FAILED = "NATIVE_FAILED";
    public static final String NATIVE_CLICK = "NATIVE_CLICK";
    public static final String NATIVE_CLOSE = "NATIVE_CLOSE";
    public static final String NATIVE_OPEN = "NATIVE_OPEN";
    public static final String NATIVE_IMPRESSION = "NATIVE_IMPRESSION";

    // thinking ads params
    public static final String KKAD_AD_TYPE = "ad_type";
    public static final String IMPRESSION_DATA = "ImpressionData";
    public static final String LTV_IMPRESSION_DATA = "LTV_IMPRESSION_DATA";

    // native Ads
    public static final String NATIVE_TYPE = "type";
    public static final String IS_RECYCLE = "isRecycle";
    public static final String BANNER_IM_TIMES = "banner_im_times"; // banner 展示次数
    public static final String SPLASH_IM_TIMES = "splash_im_times"; // 开屏 展示次数
    public static final String INTER_IM_TIMES = "inter_im_times";
    public static final String REWARD_IM_TIMES = "reward_im_times";

    // 大数据统计字段
    public static final String LOAD_COUNT = "times";
    public static final String LOAD_STATE = "state";
    public static final String LOAD_TIME = "loadTime";
    public static final String DURATION = "duration";
    public static final String ERROR_CODE = "errorCode";

    // event 自定义事件名
    public static final String TK_SHOW_BANNER = "event_1";
    public static final String TK_SHOW_SPLASH = "event_3";
    public static final String TK_SHOW_INTERSTITIAL = "event_5";
    public static final String TK_SHOW_REWARD = "event_7";

    // 项目相关
    public static final String IS_LOCAL_CONFIG = "isLocalConfig";
    public static final String INSTALL_STORE = "install_store";

    public static final String DEBUG_USER = "debug_user";
    // THINKING_DATA USER 唯一码 + 基本信息 IMEI
    public static final String THINKING_USER_IMEI = "IMEI";
    public static final String THINKING_USER_OAID = "OAID";
    /**
     * This constant holds KKID, unlike the IMEI and OAID keys, whose values match their name
     * suffixes.
     */
    public static final String THINKING_USER_IDFA = "KKID";
}
