/*
 * Tests of QQSDKInit: the messages it passes to Unity, and how init, initAnalytics and
 * initAttribution act on the config asset. ThinkingData is expected to start once from a usable
 * config, and AppsFlyer and Reyun only as far as the config's attribution entries allow. Each
 * branch that starts nothing is checked by the single log line it writes.
 */
package com.qq.control;

import static com.qq.TestSupport.assets;
import static com.qq.TestSupport.config;
import static com.qq.TestSupport.logs;
import static com.qq.TestSupport.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qq.TestSupport;
import com.qq.ads.AdsCallbackCenter.MethodName;
import com.qq.analytics.ThinkingManager;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.AppsFlyerWatch.class)
public class QQSDKInitTest {

    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    @Test
    public void setUnityLogLevelSendsTheLevelToUnity() {
        QQSDKInit.instance().setUnityLogLevel(3);

        // The level reaches Unity as text.
        assertEquals(Collections.singletonList("3"), unity(MethodName.SetLogLevel));
    }

    @Test
    public void sendPayResultMessageSendsTheResultToUnity() throws Exception {
        QQSDKInit.sendPayResultMessage("p1", 1, "ok");

        // The pay result goes to Unity as JSON with platform android and the state as a string.
        JSONObject result = new JSONObject(unity(MethodName.IapCallback).get(0));
        assertEquals("android", result.getString("platform"));
        assertEquals("p1", result.getString("product_id"));
        assertEquals("1", result.getString("state"));
        assertEquals("ok", result.getString("message"));
    }

    @Test
    public void initStartsThinkingDataOnceFromTheConfig() throws Exception {
        assets(ConfigurationList.CONFIG_FILE, config(server.url("/sync"), null));

        QQSDKInit.instance().init(TestSupport.activity());
        QQSDKInit.instance().initAnalytics();
        QQSDKAnalytics.instance().logThinkingDataEvent("after_init");

        server.next("track", "after_init");
        // init and initAnalytics both run, yet ThinkingManager logs its start line exactly once.
        assertEquals(1, logs("ThinkingManager", "appName = Game appId = app-1 url = " + server.url("/sync")));
    }

    @Test
    public void initStartsNothingWithoutAUsableThinkingConfig() throws Exception {
        QQSDKInit.instance().initAnalytics();
        // With no config asset written, initAnalytics only logs that the config is empty.
        assertEquals(1, logs("InitControl", "配置文件为空"));

        // A config with no ThinkingData url is logged as not taken up.
        assets(ConfigurationList.CONFIG_FILE, config(null, null));
        QQSDKInit.instance().init(TestSupport.activity());
        assertEquals(1, logs("InitControl", "数仓配置不接入"));

        TestSupport.reset();
        // Removing the appId entry from an otherwise usable config keeps the url, so only the
        // missing appId can make it fail.
        assets(ConfigurationList.CONFIG_FILE, config(server.url("/sync"), null).replace("\"appId\": \"app-1\", ", ""));
        QQSDKInit.instance().init(TestSupport.activity());
        assertEquals(1, logs("InitControl", "数仓配置参数不正确"));

        // None of the three cases started analytics, so there is no distinct id.
        assertEquals("", ThinkingManager.instance().getDistinctId());
    }

    @Test
    public void initAttributionStartsAppsFlyerAndReyunFromTheConfig() throws Exception {
        assets(ConfigurationList.CONFIG_FILE, config(server.url("/sync"), server.url("/reyun")), "supplierconfig.json", "{}");
        QQSDKInit.instance().initAnalytics();

        QQSDKInit.instance().initAttribution();
        // Reyun starts after a delay, so the test waits for Tracking's init log.
        TestSupport.await("reyun init", () -> logs("Tracking", "init appKey=ry-key") > 0);

        assertEquals(Collections.singletonList("af-key"), TestSupport.AppsFlyerWatch.keys);
        assertFalse(QQSDKAnalytics.instance().getAfId().isEmpty());
        // The Reyun channel is saved once as attribution_channel.
        assertEquals("huawei", server.next("user_setOnce", "attribution_channel").getString("attribution_channel"));
    }

    @Test
    public void initAttributionStartsAppsFlyerAloneFromAOneEntryList() throws Exception {
        String config = config(server.url("/sync"), server.url("/reyun"));
        // Cutting the text at the first "},{" and closing it with "}]}}" keeps only the first
        // attribution entry, which the checks below show is AppsFlyer.
        assets(ConfigurationList.CONFIG_FILE, config.substring(0, config.indexOf("},{")) + "}]}}", "supplierconfig.json", "{}");
        // The config is read directly here, with no initAnalytics call.
        ConfigurationList.readConfigJsonAssets();

        QQSDKInit.instance().initAttribution();

        assertEquals(Collections.singletonList("af-key"), TestSupport.AppsFlyerWatch.keys);
        assertEquals(1, logs("InitControl", "热云配置为空"));
    }

    @Test
    public void initAttributionStartsNothingWhenAttributionIsOff() throws Exception {
        assets(ConfigurationList.CONFIG_FILE, config(null, null), "supplierconfig.json", "{}");
        ConfigurationList.readConfigJsonAssets();

        QQSDKInit.instance().initAttribution();
        // Six seconds outlast the Reyun delay, so the absent Tracking init shows Reyun was never
        // started.
        TestSupport.idleFor(6000);

        assertEquals(1, logs("InitControl", "归因配置不接入"));
        assertEquals("", QQSDKAnalytics.instance().getAfId());
        assertEquals(0, logs("Tracking", "init"));
    }
}
