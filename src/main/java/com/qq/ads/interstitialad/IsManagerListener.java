/*
 * Declares the callbacks for an interstitial's request, load, show, click, close and revenue;
 * IsManager implements them once and passes that implementation to both of its ad instances.
 */
package com.qq.ads.interstitialad;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;

public interface IsManagerListener {

    /**
     * 插屏请求
     */
    void onInterstitialRequest();

    /**
     * 插屏触发
     */
    void onInterstitialTrigger();

    /**
     * 插屏加载完成
     */
    void onInterstitialLoaded(String tag);

    /**
     * 插屏加载失败
     */
    void onInterstitialLoadedFailed(String tag, AdError adError);

    /**
     * 插屏广告曝光回调
     */
    void onInterstitialShow(String tag, GMAdEcpmInfo adInfo);

    /**
     * 插屏广告播放失败
     */
    void onInterstitialPlayFailed(String tag, AdError adError);

    /**
     * 插屏广告点击
     */
    void onInterstitialClick(String tag);

    /**
     * 插屏广告关闭回调
     */
    void onInterstitialClose(String tag);

    /**
     * Reports ecpm info for revenue; IsManager turns it into a per-impression revenue value for
     * its state listener.
     */
    void onAdLtvRevenue(String tag, String adType, GMAdEcpmInfo adInfo);

}
