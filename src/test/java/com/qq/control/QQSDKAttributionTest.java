/*
 * Tests of QQSDKAttribution for Reyun and AppsFlyer. Reyun tests write a config whose Reyun query
 * address is the test server's /reyun path, set server.reyunAnswer and read the queries sent from
 * server.queries. AppsFlyer is watched through the AppsFlyerWatch shadow, whose keys, listeners
 * and events lists are read here. Results are checked in three places: the network listener's
 * results list, user properties on the test server and the messages sent to Unity.
 */
package com.qq.control;

import static com.qq.TestSupport.assets;
import static com.qq.TestSupport.config;
import static com.qq.TestSupport.logs;
import static com.qq.TestSupport.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.qq.TestSupport;
import com.qq.TestSupport.AppsFlyerWatch;
import com.qq.ads.AdsCallbackCenter.MethodName;
import com.qq.analytics.ThinkingConstants;
import com.qq.attribution.Analytics;
import com.qq.tools.CommPrefersUtils;
import com.qq.tools.ToolsUtil;
import com.reyun.tracking.sdk.Tracking;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppsFlyerWatch.class)
public class QQSDKAttributionTest {

    @Rule
    public final TestSupport.Server server = new TestSupport.Server();
    private final QQSDKAttribution attribution = QQSDKAttribution.instance();
    /**
     * Filled by the Reyun or AppsFlyer network listener; a copy-on-write list lets it add from any
     * thread.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = ToolsUtil.getApplication();
    }

    /**
     * Analytics started from the config, whose Reyun query address is the test server.
     */
    private void start(String... moreAssets) throws Exception {
        // The config file goes first, then any extra asset names and contents, passed as
        // alternating pairs.
        List<String> files = new ArrayList<>(Arrays.asList(ConfigurationList.CONFIG_FILE, config(server.url("/sync"), server.url("/reyun"))));
        files.addAll(Arrays.asList(moreAssets));
        assets(files.toArray(new String[0]));
        QQSDKInit.instance().initAnalytics();
    }

    /**
     * initReyun, then the 5 s until the device id is read and the query sent.
     */
    private HttpUrl initReyunAndQuery() throws Exception {
        Analytics.instance().setReYunNetworkListener(results::add);
        attribution.initReyun(app, "ry-key", "huawei");
        // Idling the main looper runs what initReyun posts; the five seconds after it let the
        // delayed query go out.
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.idleFor(5000);
        // The query travels over the network off the looper, so it is awaited in real time, up to
        // 20 s.
        return server.queries.poll(20, TimeUnit.SECONDS).getRequestUrl();
    }

    @Test
    public void initReyunReportsANonOrganicAttribution() throws Exception {
        // supplierconfig.json must exist, even empty, or Reyun does not start, as the last Reyun
        // test checks.
        start("supplierconfig.json", "{}");
        server.reyunAnswer = "{\"info\": {\"result\": \"toutiao\", \"spreadname\": \"toutiao\", \"groupname\": \"spring\", \"groupid\": \"42\","
                + " \"planname\": \"\", \"planid\": \"9\", \"creativename\": \"video\", \"creativeid\": \"7\"}}";

        HttpUrl query = initReyunAndQuery();

        assertEquals("ry-key", query.queryParameter("appkey"));
        assertEquals(Tracking.getDeviceId(), query.queryParameter("oaid"));
        // The oaid in the query, the Reyun id kept by the SDK and the ry_id property all equal the
        // Tracking device id.
        assertEquals(Tracking.getDeviceId(), attribution.getRenYunId());
        assertEquals(Tracking.getDeviceId(), server.next("user_setOnce", "ry_id").getString("ry_id"));
        TestSupport.await("reyun result", () -> !results.isEmpty());
        assertEquals(Collections.singletonList("toutiao"), results);
        assertEquals("toutiao", attribution.getReturnObject().getString("spreadname"));
        JSONObject properties = server.next("user_setOnce", "att_network");
        assertEquals("toutiao", properties.getString("att_network"));
        // Names are joined with their ids: groupname spring and groupid 42 give spring(42),
        // creative video and 7 give video(7); planname is empty, so no adgroup is set even though
        // planid is 9.
        assertEquals("spring(42)", properties.getString("att_campaign"));
        assertFalse(properties.has("att_adgroup"));
        assertEquals("video(7)", properties.getString("att_creative"));
        // Unity messages arrive later, so the test waits for one, then checks that both Unity
        // methods got the same properties text.
        TestSupport.await("unity", () -> unity(MethodName.ReyunAttributionCallback).size() == 1);
        assertEquals(properties.toString(), unity(MethodName.AttributionObject).get(0));
        assertEquals(properties.toString(), unity(MethodName.ReyunAttributionCallback).get(0));
    }

    @Test
    public void initReyunTakesAnOrganicAnswerWithoutRetrying() throws Exception {
        start("supplierconfig.json", "{}");
        server.reyunAnswer = "{\"info\": {\"result\": \"Organic\"}}";

        initReyunAndQuery();

        TestSupport.await("reyun result", () -> !results.isEmpty());
        // An Organic result reaches the listener lower-cased.
        assertEquals(Collections.singletonList("organic"), results);
        assertEquals("organic", attribution.getReturnObject().getString("channel"));
        assertEquals("organic", server.next("user_setOnce", "reyun_network").getString("reyun_network"));
        // Four quiet seconds show that no second query follows an organic answer.
        assertNull(server.queries.poll(4, TimeUnit.SECONDS));
    }

    @Test
    public void initReyunRetriesAnEmptyAnswerAtMostTwice() throws Exception {
        start("supplierconfig.json", "{}");

        // No reyunAnswer is set here, so every query gets an empty answer.
        initReyunAndQuery();

        // After the first query two retries come, each within 10 s, and none in the 5 s after.
        assertTrue(server.queries.poll(10, TimeUnit.SECONDS) != null && server.queries.poll(10, TimeUnit.SECONDS) != null);
        assertNull(server.queries.poll(5, TimeUnit.SECONDS));
        // When the retries run out the result falls back to organic.
        assertEquals("organic", attribution.getReturnObject().getString("network"));
        assertEquals("organic", results.get(0));
    }

    @Test
    public void initReyunStartsNothingWithoutSupplierConfig() throws Exception {
        start();

        attribution.initReyun(app, "ry-key", "huawei");
        // Six seconds of looper time pass the five-second delay, so silence shows nothing was
        // scheduled.
        TestSupport.idleFor(6000);

        assertEquals(0, logs("Tracking", "init"));
        assertNull(server.queries.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void reyunCallsReachTheTrackingSdk() throws Exception {
        // 7,259,000 ms is 120 minutes 59 seconds, so the convert_time of 120 below counts elapsed
        // whole minutes, with about a second to spare before it would read 121.
        long twoHoursAgo = System.currentTimeMillis() - 7_259_000;
        // Stored before start so that this earlier first install date is the one analytics reads.
        CommPrefersUtils.getSharedPreferences().edit().putLong(ThinkingConstants.THINK_FIRST_INSTALL_DATE, twoHoursAgo).commit();
        start();

        attribution.setReYunEvent("level", "3");
        attribution.setTrackingEvent("event_1");
        attribution.logReYunRegister("user-1");
        attribution.logReYunRevenue("order-1", 6.0, "CNY", "alipay");
        attribution.reYunExitSdk();
        attribution.logTBAction("pay");
        // Idling the main looper runs any of these calls that were posted there before the logs
        // are counted.
        shadowOf(Looper.getMainLooper()).idle();

        // setReYunEvent puts its value under param3, as the log text shows.
        assertEquals(1, logs("Tracking", "setEvent level {param3=3}"));
        assertEquals(1, logs("Tracking", "setEvent event_1"));
        assertEquals(1, logs("Tracking", "setRegisterWithAccountID user-1"));
        // Revenue reaches Tracking with the order id, currency, payment type and amount.
        assertEquals(1, logs("Tracking", "transactionId=order-1 currencyType=CNY paymentType=alipay amount=6.0"));
        assertEquals(1, logs("Tracking", "exitSdk"));
        JSONObject action = server.next("track", "ad");
        // logTBAction is tracked as an "ad" event named keyaction, with the action name and
        // convert_time in its first arg.
        assertEquals("keyaction", action.getString("event_name"));
        assertEquals(120, action.getJSONArray("args").getJSONObject(0).getLong("convert_time"));
        assertEquals("pay", action.getJSONArray("args").getJSONObject(0).getString("event_name"));
    }

    /**
     * initAppsFlyer, then conversion data handed on as AppsFlyer would, 10 s before it is used.
     */
    private void initAppsFlyerWithConversionData(Map<String, Object> data) throws Exception {
        start();
        Analytics.instance().setAFNetworkListener(results::add);
        attribution.initAppsFlyer(app, "af-key");
        server.next("track", "INIT_AF");
        // The AppsFlyer id is copied into analytics and saved once as the af_id property.
        String afId = AppsFlyerLib.getInstance().getAppsFlyerUID(app);
        assertEquals(afId, QQSDKAnalytics.instance().getAfId());
        assertEquals(afId, server.next("user_setOnce", "af_id").getString("af_id"));
        assertEquals(Collections.singletonList("af-key"), AppsFlyerWatch.keys);

        // listeners.get(0) is the conversion listener that initAppsFlyer registered; calling it
        // hands the data over the way AppsFlyer would.
        AppsFlyerWatch.listeners.get(0).onConversionDataSuccess(data);
    }

    @Test
    public void initAppsFlyerReportsNonOrganicConversionData() throws Exception {
        Map<String, Object> data = new HashMap<>();
        data.put("af_status", "Non-organic");
        data.put("media_source", "facebook");
        data.put("campaign", "spring");
        data.put("campaign_id", "42");

        initAppsFlyerWithConversionData(data);

        JSONObject properties = server.next("user_setOnce", "att_network");
        assertEquals("facebook", properties.getString("att_network"));
        // campaign spring with campaign_id 42 gives spring(42), the same form the Reyun test
        // expects.
        assertEquals("spring(42)", properties.getString("att_campaign"));
        assertEquals("facebook", server.next("track", "INIT_AF_RESULT").getString("media_source"));
        // A non-organic install passes the campaign name to the network listener.
        assertEquals(Collections.singletonList("spring"), results);
        assertEquals("facebook", new JSONObject(attribution.getAfConversionData()).getString("media_source"));
        TestSupport.await("unity", () -> !unity(MethodName.AttributionObject).isEmpty());
        assertEquals(properties.toString(), unity(MethodName.AttributionObject).get(0));
    }

    @Test
    public void initAppsFlyerReportsOrganicConversionData() throws Exception {
        initAppsFlyerWithConversionData(new HashMap<>(Collections.singletonMap("af_status", "Organic")));

        assertEquals("organic", server.next("user_setOnce", "att_network").getString("att_network"));
        assertEquals("Organic", server.next("track", "INIT_AF_RESULT").getString("af_status"));
        // An organic install sends nothing to the network listener, though att_network is still
        // set to organic.
        assertTrue(results.isEmpty());
        assertEquals("Organic", new JSONObject(attribution.getAfConversionData()).getString("af_status"));
    }

    @Test
    public void appsFlyerEventsAndRevenueReachTheSdk() {
        // No start call here: these events reach AppsFlyer without analytics being started.
        attribution.logAppFlyerEvent("tutorial_done");
        attribution.logAppFlyerEvent("level", Collections.singletonMap("af_level", "3"));
        Analytics.instance().logAppFlyerEvent("bonus", "{af_revenue=1.5, extra={a=b}}");
        attribution.logAppFlyerRevenue("af_purchase", "USD", 0.99, "gem_pack");

        // An event logged without values reaches AppsFlyer with a null map.
        assertEquals("tutorial_done null", AppsFlyerWatch.events.get(0));
        assertEquals("level {af_level=3}", AppsFlyerWatch.events.get(1));
        // getValue parses the map text: af_revenue stays the string 1.5 and the nested braces
        // become the map {a=b}.
        Map<String, Object> bonus = Analytics.getValue("{af_revenue=1.5, extra={a=b}}");
        assertEquals("1.5", bonus.get("af_revenue"));
        assertEquals(Collections.singletonMap("a", "b"), bonus.get("extra"));
        assertEquals("bonus " + bonus, AppsFlyerWatch.events.get(2));
        Map<String, Object> purchase = new HashMap<>();
        purchase.put("af_content_id", "gem_pack");
        purchase.put("af_revenue", 0.99);
        purchase.put("af_currency", "USD");
        // logAppFlyerRevenue turns its arguments into af_content_id, af_revenue and af_currency
        // entries.
        assertEquals("af_purchase " + purchase, AppsFlyerWatch.events.get(3));
    }
}
