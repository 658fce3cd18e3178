/*
 * Tests of QQSDKAnalytics against the test server: plain, task and show events, page-view timing,
 * user properties and ids. Each test starts analytics with start, which points initThinkingData at
 * the server's /sync path; before that nothing is sent.
 */
package com.qq.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qq.TestSupport;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QQSDKAnalyticsTest {

    @Rule
    public final TestSupport.Server server = new TestSupport.Server();
    private final QQSDKAnalytics analytics = QQSDKAnalytics.instance();

    private void start() {
        analytics.initThinkingData(com.qq.tools.ToolsUtil.getApplication(), "Game", "app-1", server.url("/sync"));
    }

    @Test
    public void eventsReachTheServerOnlyAfterInit() throws Exception {
        analytics.logThinkingDataEvent("too_early");
        // A second of waiting gives an early event time to arrive, so the empty list shows it was
        // dropped rather than late.
        Thread.sleep(1000);
        assertTrue(server.events.isEmpty());

        start();
        analytics.logThinkingDataEvent("level_up", "{\"level\": 3}");
        assertEquals(3, server.next("track", "level_up").getInt("level"));

        // The args string is parsed into a JSON array under "args", beside event_type, event_name,
        // action "task" and status.
        analytics.logTaskEventWithPage("ad", "content", "result", true, "[{\"ad_type\": \"inter\"}]");
        JSONObject task = server.next("track", "ad");
        assertEquals("content", task.getString("event_type"));
        assertEquals("result", task.getString("event_name"));
        assertEquals("task", task.getString("action"));
        assertTrue(task.getBoolean("status"));
        assertEquals("inter", task.getJSONArray("args").getJSONObject(0).getString("ad_type"));

        analytics.logShowEventWithPage("ad", "content", "impression", "");
        // An empty args string leaves the args key out.
        assertFalse(server.next("track", "ad").has("args"));

        analytics.logThinkingDataEvent("broken", "{not json");
        // Malformed properties still send the event, with no properties.
        assertEquals(0, server.next("track", "broken").length());
    }

    @Test
    public void pageViewEndSendsTheTimeSinceItsBegin() throws Exception {
        start();
        analytics.logPageViewBeginEvent("shop", "open");
        Thread.sleep(1100);
        analytics.logPageViewEndEvent("shop", "close");

        JSONObject end = server.next("track", "shop");
        assertEquals("close", end.getString("event_name"));
        // The sleep is 1100 ms and duration is checked against 1.1, so it is counted in seconds
        // from the begin call.
        assertTrue(end.getDouble("duration") >= 1.1);
    }

    @Test
    public void userPropertiesReachTheServer() throws Exception {
        start();
        JSONObject properties = new JSONObject().put("vip", 2);
        // true sends user_set; false, below, sends user_setOnce.
        analytics.setUserProperty(properties, true);
        assertEquals(2, server.next("user_set", "vip").getInt("vip"));
        analytics.setUserProperty(properties, false);
        assertEquals(2, server.next("user_setOnce", "vip").getInt("vip"));

        analytics.addUserProperty("coins");
        // addUserProperty and sdkAdShowCount each add 1 to the named property.
        assertEquals(1, server.next("user_add", "coins").getInt("coins"));
        analytics.sdkAdShowCount("ad_reward_show");
        assertEquals(1, server.next("user_add", "ad_reward_show").getInt("ad_reward_show"));

        analytics.updateTrackerNetwork("organic", null, null, null);
        JSONObject network = server.next("user_set", "attr_network");
        assertEquals("organic", network.getString("attr_network"));
        // Null campaign fields are left out rather than sent as null.
        assertFalse(network.has("attr_campaign"));
    }

    @Test
    public void idsAnswerWhatWasSetOrFound() throws Exception {
        // Before start both ids are empty strings.
        assertEquals("", analytics.getDistinctId());
        assertEquals("", analytics.getReYunId());
        start();
        long firstInstall = analytics.getFirstInstallDate();
        assertTrue(firstInstall > 0);

        analytics.setReYunId("ry-1");
        analytics.setAfId("af-1");
        assertEquals("ry-1", analytics.getReYunId());
        assertEquals("af-1", analytics.getAfId());
        analytics.logThinkingDataEvent("ping");
        server.next("track", "ping");
        assertEquals(analytics.getDistinctId(), server.last.getString("distinct_id"));
        // The advertising id is filled in in the background, so the test waits for it.
        TestSupport.await("gaid", () -> !analytics.getGAdId().isEmpty());

        // The 5 ms gap would make a fresh install time differ, so equality shows the first date is
        // kept across a second start.
        Thread.sleep(5);
        start();
        assertEquals(firstInstall, analytics.getFirstInstallDate());
    }
}
