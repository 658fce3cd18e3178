/*
 * Checks that a banner load that fails is retried after a delay and that retries stop at a limit.
 * It starts the ad layer with app-only meta-data and shows a banner. It counts BANNER_FAILED
 * messages that reached Unity. It then sets BannerManager's private request count to 9 by
 * reflection, so the single retry that follows is the last one allowed.
 */
package com.qq.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.qq.TestSupport;
import com.qq.ads.AdsCallbackCenter.MethodName;
import com.qq.control.QQSDKAds;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Alone in its class, so that the retries it starts outlive no other test.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerRetryTest {

    private static int failures() {
        // Counts only exact BANNER_FAILED messages on the Callback method.
        return Collections.frequency(TestSupport.unity(MethodName.Callback), "BANNER_FAILED");
    }

    @Test
    public void aFailedBannerLoadRetriesAfterSevenSecondsUpToTenTimes() throws Exception {
        TestSupport.metaData(QQSDKAdsTest.APP_ONLY);
        Activity activity = TestSupport.activity();
        QQSDKAds.instance().init(activity, false);
        shadowOf(activity.getMainLooper()).idle();

        QQSDKAds.instance().showBanner(activity, false);
        shadowOf(activity.getMainLooper()).idle();
        // Taken right after the first failure, as the baseline for the 6500 ms check, which leaves
        // slack under seven seconds for polling.
        long failedAt = System.currentTimeMillis();
        assertEquals(1, failures());
        Field count = BannerManager.class.getDeclaredField("mCurrentRequestCount");
        count.setAccessible(true);
        count.set(BannerManager.getInstance(), 9);

        // await idles the main looper every 50 ms in real time, for up to 20 s, until a second
        // failure arrives.
        TestSupport.await("retry", () -> failures() == 2);
        assertTrue(System.currentTimeMillis() - failedAt >= 6500);
        // Waits past another seven-second delay and then idles, so any retry beyond the limit
        // would have produced a third failure.
        Thread.sleep(8000);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("the tenth retry was the last", 2, failures());
    }
}
