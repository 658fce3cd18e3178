/*
 * Gives callers one lazily created object for ad work: each splash, banner, interstitial and
 * reward call is handed on unchanged to the AdsManager singleton, and onDestroy goes to the
 * AdsControl singleton instead. The class holds no ad state of its own. Any state linking a load
 * call, a has check and a show call therefore lives behind AdsManager. The native-ad and
 * interstitial-page methods at the end do no work, and hasNative answers false.
 */
package com.qq.control;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.ads.AdsControl;
import com.qq.ads.AdsManager;

import java.util.Map;

public class QQSDKAds {

    /**
     * Holds the one instance that instance() hands out; null until that method first runs.
     */
    private static QQSDKAds QQSDKAdsInstance;

    /**
     * Creates the instance on first use and returns that same object on every later call.
     */
    public static QQSDKAds instance(){
        if (QQSDKAdsInstance==null){
            QQSDKAdsInstance = new QQSDKAds();
        }
        return QQSDKAdsInstance;
    }

    /************************************************** 初始化 **************************************************/

    public void init(Activity activity) {
        AdsManager.instance().initAds(activity);
    }

    /**
     * adAutoLoaded is passed to AdsManager.initAds unchanged. The one-argument overload calls
     * initAds without it.
     */
    public void init(Activity activity, boolean adAutoLoaded) {
        AdsManager.instance().initAds(activity, adAutoLoaded);
    }

    /************************************************** 开屏广告 **************************************************/

    public void loadSplash(Activity activity, boolean isLogoSplash) {
        AdsManager.instance().loadSplash(activity, isLogoSplash);
    }

    /**
     * Container overload: rlSplashContainer is passed to AdsManager, while the boolean overload
     * above passes isLogoSplash and no view.
     */
    public void loadSplash(Activity activity, ViewGroup rlSplashContainer) {
        AdsManager.instance().loadSplash(activity, rlSplashContainer);
    }

    public void showSplash(Activity activity) {
        AdsManager.instance().showSplash(activity);
    }

    /************************************************** 横幅广告 Banner **************************************************/

    public void showBanner(Activity activity, ViewGroup rlBannerAd) {
        AdsManager.instance().showBanner(activity, rlBannerAd);
    }

    /**
     * isTop is passed through unchanged. Only the other overload supplies a banner container.
     */
    public void showBanner(Activity activity, boolean isTop) {
        AdsManager.instance().showBanner(activity, isTop);
    }

    public void hideBanner() {
        AdsManager.instance().hideBanner();
    }

    /************************************************** 插屏广告 Interstitial **************************************************/

    public void loadInterstitial(Activity activity) {
        AdsManager.instance().loadInterstitial(activity);
    }

    /**
     * Readiness comes from AdsManager on each call; nothing is cached here, so two calls can give
     * different answers.
     */
    public boolean hasInterstitial(Activity activity) {
        return AdsManager.instance().hasInterstitial(activity);
    }

    /**
     * zoneId is forwarded untouched; this method does not call hasInterstitial itself, so any
     * readiness check is left to AdsManager or the caller.
     */
    public void showInterstitial(Activity activity, String zoneId) {
        AdsManager.instance().showInterstitial(activity, zoneId);
    }

    /************************************************** 激励视频 Reward **************************************************/

    public void loadRewardVideo(Activity activity) {
        AdsManager.instance().loadRewardVideo(activity);
    }

    public void showRewardVideo(Activity activity, String zoneId) {
        AdsManager.instance().showRewardVideo(activity, zoneId);
    }

    public boolean hasRewardVideo(Activity activity) {
        return AdsManager.instance().hasRewardVideo(activity);
    }

    /************************************************** 生命周期 Life **************************************************/

    public void onDestroy(Activity activity) {
        // Cleanup is routed to AdsControl, not AdsManager, unlike every other forwarding method in
        // this class.
        AdsControl.instance().onDestroy(activity);
    }

    /**
     * Answers false on every call without asking any ad source; the native and interstitial-page
     * methods below have empty bodies.
     */
    public boolean hasNative() {
        return false;
    }

    public void hasIntersPage(Activity activity) {
    }

    public void requestNative(Activity activity, String placementName, Map<String, Integer> jsonMap) {
    }

    public void hideNative() {
    }

    public void loadNativeAd(Activity activity, String placementName, String extraParam) {
    }

    public void showNativeAd(Activity activity, String placementName, String extraParam) {
    }

    public void showIntersPage(Activity activity, String placementName) {
    }

}
