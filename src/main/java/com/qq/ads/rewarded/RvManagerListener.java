package com.qq.ads.rewarded;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.reward.RewardItem;

/**
 * 激励视频广告回调
 */
public interface RvManagerListener {
    /**
     * 获取广告
     */
    void onRewardVideoRequest();

    /**
     * 请求展示广告
     */
    void onRewardVideoTrigger();

    /**
     * 广告加载成功回调
     */
    void onRewardVideoLoaded(String tag);

    /**
     * 广告加载失败回调
     */
    void onRewardVideoLoadedFailed(String tag, AdError error);

    /**
     * 广告播放失败回调
     */
    void onRewardVideoPlayFailed(String tag, AdError error);

    /**
     * 广告展示回调
     */
    void onRewardVideoShow(String tag, GMAdEcpmInfo ecpm);

    /**
     * 广告点击回调
     */
    void onRewardVideoClick(String tag);

    /**
     * 广告关闭回调
     */
    void onRewardVideoClose(String tag);

    /**
     * 奖励验证回调，是否发放奖励需结合 verify 信息判断
     */
    void onRewardVideoAdVerify(String tag, RewardItem reward, GMAdEcpmInfo ecpm);

    /**
     * 再看一个广告的奖励验证回调
     */
    void onRewardVideoAdPlayAgainVerify(String tag, RewardItem reward, GMAdEcpmInfo ecpm);

    /**
     * 再看一个广告播放失败回调
     */
    void onRewardVideoPlayFailedAgain(String tag, AdError error);

    /**
     * 上报ltv数据
     */
    void onAdLtvRevenue(String tag, String adType, GMAdEcpmInfo gmAdEcpmInfo);
}
