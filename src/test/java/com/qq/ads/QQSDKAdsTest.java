/*
 * Robolectric tests that drive QQSDKAds through init, splash, banner, interstitial and reward
 * video, and check three outputs: the messages sent to Unity (read with unity), the events posted
 * to the test server (read with server.next) and the states given to the AdsManager listener. Each
 * test first calls init, which sets the manifest meta-data, builds the activity, hooks the state
 * listener and runs QQSDKAds.init before idling the main looper. Ads that close themselves are
 * moved along with TestSupport.idleFor(3000), and the tests given only the app id check the
 * failure paths.
 */
package com.qq.ads;

import static com.qq.TestSupport.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.ad.reward.RewardAdScreen;
import com.qq.TestSupport;
import com.qq.ads.AdsCallbackCenter.MethodName;
import com.qq.ads.rewarded.RvManager;
import com.qq.control.ConfigurationList;
import com.qq.control.QQSDKAds;
import com.qq.control.QQSDKInit;
import com.qq.tools.ToolsUtil;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QQSDKAdsTest {

    /** Every ad id an app's manifest gives, as integer meta-data. */
    static final Object[] IDS = {"tt_app_id", 5001, "tt_splash_id", 801, "tt_banner_id", 802, "tt_interstitial_id1", 803,
            "tt_interstitial_id2", 804, "tt_rewardVideo_id1", 805, "tt_rewardVideo_id2", 806};
    /** Only the app id. */
    static final Object[] APP_ONLY = {"tt_app_id", 5001};

    @Rule
    public final TestSupport.Server server = new TestSupport.Server();
    private final QQSDKAds ads = QQSDKAds.instance();
    /**
     * Each state change is kept as the state, a space and its message, e.g. "REWARD_COMPLETE
     * 15.0"; a copy-on-write list lets the listener add from any thread while a test reads it.
     */
    private final List<String> states = new CopyOnWriteArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The config asset points analytics at the test server's /sync path and gives no Reyun
        // address; initAnalytics starts analytics from it, so the ad events below can be read from
        // the server.
        TestSupport.assets(ConfigurationList.CONFIG_FILE, TestSupport.config(server.url("/sync"), null));
        QQSDKInit.instance().initAnalytics();
    }

    /**
     * Meta-data is set before the activity is built and before ads.init, so the ad ids are there
     * when they are read; the listener is set first so states raised during init are kept;
     * autoLoad decides whether init loads ads itself.
     */
    private void init(boolean autoLoad, Object... metaData) {
        TestSupport.metaData(metaData);
        activity = TestSupport.activity();
        AdsManager.instance().setAdsStateChangeListener((state, message) -> states.add(state + " " + message));
        ads.init(activity, autoLoad);
        // Work that init posts to the main looper runs only when the looper is idled.
        shadowOf(activity.getMainLooper()).idle();
    }

    private List<String> callbacks() {
        return unity(MethodName.Callback);
    }

    private FrameLayout content() {
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void initWithAutoLoadReportsAndLoadsBothSlotsOfEachKind() throws Exception {
        init(true, IDS);

        assertTrue(callbacks().containsAll(List.of("INIT_ADS", "INIT_SUCCEED")));
        server.next("track", "INIT_ADS");
        server.next("track", "INIT_SUCCEED");
        // IDS holds two interstitial ids (803, 804) and two reward ids (805, 806), so with
        // autoLoad each kind reports loaded exactly twice.
        assertEquals(2, Collections.frequency(callbacks(), "INTERSTITIAL_LOADED"));
        assertEquals(2, Collections.frequency(callbacks(), "REWARD_LOADED"));
        assertTrue(ads.hasInterstitial(activity));
        assertTrue(ads.hasRewardVideo(activity));
    }

    @Test
    public void splashShowsInItsLayoutOrInAGivenContainerAndClosesItself() {
        init(false, IDS);

        // With false the splash goes into the SDK's own layout, whose sp_container receives the ad
        // and whose iv_logo is shown.
        ads.loadSplash(activity, false);
        shadowOf(activity.getMainLooper()).idle();
        FrameLayout container = activity.findViewById(R.id.sp_container);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_logo).getVisibility());
        assertTrue(callbacks().contains("SPLASH_LOADED"));
        ads.showSplash(activity);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(1, container.getChildCount());
        // After three seconds of looper time the splash reports its impression and removes itself
        // from the container.
        TestSupport.idleFor(3000);
        assertTrue(callbacks().contains("SPLASH_IMPRESSION"));
        assertEquals(0, container.getChildCount());

        FrameLayout given = new FrameLayout(activity);
        // Given a container, the splash is shown there instead of in the built-in layout.
        ads.loadSplash(activity, given);
        shadowOf(activity.getMainLooper()).idle();
        ads.showSplash(activity);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(1, given.getChildCount());
    }

    @Test
    public void splashThatFailedToLoadReportsItsFailedShowAsASplashFailure() {
        init(false, APP_ONLY);

        ads.loadSplash(activity, new FrameLayout(activity));
        shadowOf(activity.getMainLooper()).idle();
        ads.showSplash(activity);
        shadowOf(activity.getMainLooper()).idle();

        // APP_ONLY has no splash id, so SPLASH_FAILED comes once from the load and once more from
        // the show.
        assertEquals(2, Collections.frequency(callbacks(), "SPLASH_FAILED"));
    }

    @Test
    public void bannerShowsAtTheTopUntilHidden() {
        init(false, IDS);

        // true puts the banner at the top; its holder is added as the last child of the activity's
        // content frame, which is how it is found below.
        ads.showBanner(activity, true);
        shadowOf(activity.getMainLooper()).idle();

        ViewGroup banner = (ViewGroup) content().getChildAt(content().getChildCount() - 1);
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals(1, banner.getChildCount());
        assertTrue(callbacks().containsAll(List.of("BANNER_LOADED", "BANNER_IMPRESSION")));
        ads.hideBanner();
        shadowOf(activity.getMainLooper()).idle();
        // Hiding removes the ad view from the holder.
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void onDestroyReleasesTheBanner() throws Exception {
        init(false, IDS);
        ads.showBanner(activity, false);
        shadowOf(activity.getMainLooper()).idle();
        ViewGroup banner = (ViewGroup) content().getChildAt(content().getChildCount() - 1);

        ads.onDestroy(activity);
        shadowOf(activity.getMainLooper()).idle();

        assertEquals(0, banner.getChildCount());
        // The banner ad field is private, so reflection reads it to check that onDestroy cleared
        // it.
        Field ad = BannerManager.class.getDeclaredField("mBannerViewAd");
        ad.setAccessible(true);
        assertNull(ad.get(BannerManager.getInstance()));
    }

    @Test
    public void interstitialShowsAndReportsItsRevenue() throws Exception {
        init(false, IDS);
        ads.loadInterstitial(activity);
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(ads.hasInterstitial(activity));

        ads.showInterstitial(activity, "level_end");
        shadowOf(activity.getMainLooper()).idle();

        assertTrue(callbacks().contains("INTERSTITIAL_OPEN"));
        // The impression reaches Unity as JSON, with adtype inter and the ecpm as text.
        JSONObject impression = new JSONObject(unity(MethodName.ImpressionCallback).get(0));
        assertEquals("inter", impression.getString("adtype"));
        assertEquals("15.0", impression.getString("ecpm"));
        JSONObject revenue = server.next("track", "imuserdata").getJSONArray("args").getJSONObject(0);
        assertEquals(15.0, revenue.getDouble("ecpm"), 0);
        // Revenue is the ecpm per thousand impressions: 15.0 / 1000 = 0.015, compared within 1e-9
        // since it is a double.
        assertEquals(0.015, revenue.getDouble("revenue"), 1e-9);
        TestSupport.idleFor(3000);
        assertTrue(callbacks().contains("INTERSTITIAL_CLOSE"));
    }

    @Test
    public void interstitialWithoutIdsIsNotReadyAndSaysWhy() throws Exception {
        init(false, APP_ONLY);
        ads.loadInterstitial(activity);
        shadowOf(activity.getMainLooper()).idle();

        assertFalse(ads.hasInterstitial(activity));

        assertTrue(callbacks().contains("INTERSTITIAL_FAILED"));
        JSONObject reason = server.next("track", "ready").getJSONArray("args").getJSONObject(0);
        // With no interstitial ids the readiness check also tracks a "ready" event whose first arg
        // holds this code.
        assertEquals(3250, reason.getInt("code"));
    }

    @Test
    public void rewardVideoShowsTheRewardOverTheAdScreenAndCompletes() {
        init(false, IDS);
        ads.loadRewardVideo(activity);
        shadowOf(activity.getMainLooper()).idle();

        ads.showRewardVideo(activity, "shop");
        // Robolectric records the started intent without launching it, so the test builds and sets
        // up RewardAdScreen from that intent itself.
        Activity adScreen = Robolectric.buildActivity(RewardAdScreen.class, shadowOf(activity).getNextStartedActivity())
                .setup().get();
        shadowOf(activity.getMainLooper()).idle();

        assertTrue(callbacks().contains("REWARD_OPEN"));
        TextView text = adScreen.getWindow().getDecorView().findViewById(R.id.text1);
        assertEquals("观看完整视频即可获得现金红包", text.getText().toString());
        // The popup is taken from the application's shadow as the last one shown.
        PopupWindow popup = shadowOf(ToolsUtil.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        TestSupport.idleFor(3000);
        assertTrue(callbacks().containsAll(List.of("REWARD_COMPLETE", "REWARD_CLOSE")));
        assertTrue(states.contains("REWARD_COMPLETE 15.0"));
        assertFalse(popup.isShowing());
        // Completing the reward dismisses the popup and finishes the ad screen.
        assertTrue(adScreen.isFinishing());
    }

    @Test
    public void rewardVideoFailuresReportTheirReasons() throws Exception {
        init(false, APP_ONLY);
        ads.loadRewardVideo(activity);
        shadowOf(activity.getMainLooper()).idle();

        assertFalse(ads.hasRewardVideo(activity));
        // With no reward ids the ready event carries this code rather than the interstitial one.
        assertEquals(3150, server.next("track", "ready").getJSONArray("args").getJSONObject(0).getInt("code"));

        Map<String, Object> failed = new HashMap<>();
        failed.put("isGroMoreServerSideVerify", true);
        failed.put("errorCode", 40001);
        // RvManager keeps its listener private, so reflection fetches it to feed in a failed
        // server-side verification with error code 40001 directly.
        Field field = RvManager.class.getDeclaredField("listener");
        field.setAccessible(true);
        ((com.qq.ads.rewarded.RvManagerListener) field.get(RvManager.getInstance()))
                .onRewardVideoAdVerify("123", new RewardItem(false, failed), new GMAdEcpmInfo("net", "805", "1500"));
        assertTrue(callbacks().contains("REWARD_INTERRUPT"));
        // The interrupt state's message is the text the SDK gives for that error code.
        assertTrue(states.contains("REWARD_INTERRUPT 请求报文解析失败"));
    }
}
