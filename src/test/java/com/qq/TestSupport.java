package com.qq;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.qq.ads.AdsCallbackCenter;
import com.qq.tools.ToolsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * What the tests share: the app's assets and meta-data as an app would ship them, the servers the
 * SDK talks to, what reached Unity, and the SDK's singletons set back between tests.
 */
public class TestSupport {

    /**
     * Adds files (name, content, name, content, ...) to this test's app assets.
     */
    public static void assets(String... namesAndContents) throws IOException {
        File zip = File.createTempFile("assets", ".zip");
        zip.deleteOnExit();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                out.putNextEntry(new ZipEntry("assets/" + namesAndContents[i]));
                out.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        ToolsUtil.getApplication().getAssets().addAssetPath(zip.getPath());
    }

    /**
     * The config file with ThinkingData at thinkingUrl (off when null) and attribution on with
     * reyunUrl as Reyun's query address (off when null).
     */
    public static String config(String thinkingUrl, String reyunUrl) {
        return "{\"thinking\": {\"isEnable\": " + (thinkingUrl != null) + ", \"appId\": \"app-1\", \"appName\": \"Game\", \"url\": \"" + thinkingUrl + "\"},"
                + " \"attribution\": {\"isEnable\": " + (reyunUrl != null) + ", \"list\": ["
                + "{\"type\": \"af\", \"appKey\": \"af-key\"},"
                + "{\"type\": \"reyun\", \"appKey\": \"ry-key\", \"channelId\": \"huawei\", \"url\": \"" + reyunUrl + "\"}]}}";
    }

    /**
     * Integer application meta-data (key, value, ...), as an app's manifest gives it.
     */
    public static void metaData(Object... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putInt((String) keysAndValues[i], (Integer) keysAndValues[i + 1]);
        }
        PackageInfo info = shadowOf(ToolsUtil.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(ToolsUtil.getApplication().getPackageName());
        info.applicationInfo.metaData = bundle;
    }

    public static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The messages that reached Unity under method, in order.
     */
    public static List<String> unity(AdsCallbackCenter.MethodName method) {
        String prefix = AdsCallbackCenter.UNITY_GAME_OBJECT + " " + method + " ";
        return ShadowLog.getLogsForTag("UnityPlayer").stream().map(item -> item.msg)
                .filter(msg -> msg.startsWith(prefix)).map(msg -> msg.substring(prefix.length()))
                .collect(Collectors.toList());
    }

    /**
     * How many log lines under tag hold text.
     */
    public static long logs(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.contains(text)).count();
    }

    /**
     * Runs the main looper until condition holds, for up to 20 s of real time.
     */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Sets the SDK's lazily made singletons and the shared init flag back to their first state.
     */
    public static void reset() throws Exception {
        set(com.qq.control.QQSDKInit.class, "isInit", false);
        set(com.qq.control.ConfigurationList.class, "jsonRootBean", new com.qq.control.JsonRootBean());
        set(com.qq.analytics.ThinkingManager.class, "instance", null);
        set(com.qq.attribution.Analytics.class, "instance", null);
        set(com.qq.ads.AdsManager.class, "instance", null);
        AppsFlyerWatch.keys.clear();
        AppsFlyerWatch.listeners.clear();
        AppsFlyerWatch.events.clear();
    }

    private static void set(Class<?> type, String field, Object value) throws Exception {
        Field declared = type.getDeclaredField(field);
        declared.setAccessible(true);
        declared.set(null, value);
    }

    /**
     * Stands for the ThinkingData receiver (POSTs of JSON) and the Reyun query server (GETs,
     * answered with reyunAnswer). As a test rule it also sets the SDK back with reset first.
     */
    public static class Server extends ExternalResource {
        public final MockWebServer web = new MockWebServer();
        public final BlockingQueue<JSONObject> events = new LinkedBlockingQueue<>();
        public final BlockingQueue<RecordedRequest> queries = new LinkedBlockingQueue<>();
        public volatile String reyunAnswer = "";
        /** The whole item whose properties next gave last. */
        public JSONObject last;

        @Override
        protected void before() throws Throwable {
            reset();
            web.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return answer(request);
                }
            });
            web.start();
        }

        @Override
        protected void after() {
            try {
                web.shutdown();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        public String url(String path) {
            return web.url(path).toString();
        }

        private MockResponse answer(RecordedRequest request) {
            if ("GET".equals(request.getMethod())) {
                queries.add(request);
                return new MockResponse().setBody(reyunAnswer);
            }
            try {
                // A request cut short by the shutdown at a test's end arrives without its body.
                if (request.getBodySize() > 0) {
                    events.add(new JSONObject(request.getBody().readUtf8()));
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return new MockResponse();
        }

        /**
         * The properties of the first item sent of this type whose event name or event_name
         * property is key, or whose properties hold key, taken from those received; requests may
         * arrive out of order.
         */
        public JSONObject next(String type, String key) throws InterruptedException {
            long deadline = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < deadline) {
                for (JSONObject item : events) {
                    JSONObject properties = item.optJSONObject("properties");
                    if (type.equals(item.optString("type")) && (key.equals(item.optString("event_name")) || key.equals(properties.optString("event_name")) || properties.has(key))
                            && events.remove(item)) {
                        last = item;
                        return properties;
                    }
                }
                Thread.sleep(50);
            }
            throw new AssertionError("no " + type + " " + key);
        }
    }

    /**
     * Watches what the library hands the real AppsFlyer SDK (its AppsFlyerLib implementation),
     * then lets the SDK do its own work. Tests that use it name it in @Config(shadows).
     */
    @Implements(className = AppsFlyerWatch.SDK, isInAndroidSdk = false)
    public static class AppsFlyerWatch {
        static final String SDK = "com.appsflyer.internal.AFb1vSDK";
        public static final List<String> keys = new CopyOnWriteArrayList<>();
        public static final List<AppsFlyerConversionListener> listeners = new CopyOnWriteArrayList<>();
        public static final List<String> events = new CopyOnWriteArrayList<>();

        @RealObject
        private AppsFlyerLib sdk;

        @Implementation
        protected AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
            keys.add(key);
            listeners.add(listener);
            return reflector(Sdk.class, sdk).init(key, listener, context);
        }

        @Implementation
        protected void logEvent(Context context, String event, Map<String, Object> values) {
            events.add(event + " " + values);
            reflector(Sdk.class, sdk).logEvent(context, event, values);
        }

        @ForType(className = SDK)
        interface Sdk {
            @Direct
            AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context);

            @Direct
            void logEvent(Context context, String event, Map<String, Object> values);
        }
    }
}
