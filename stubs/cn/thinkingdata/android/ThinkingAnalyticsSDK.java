/*
 * Stand-in for the ThinkingData Android SDK, which no registry here serves: a small working
 * replacement with only the members ThinkingManager calls, written from those calls. It keeps one
 * distinct id in the app's preferences and POSTs each event or user-property change as one JSON
 * object (type, event_name, distinct_id, time, properties) to the server url it was started with.
 */
package cn.thinkingdata.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class ThinkingAnalyticsSDK {

    private static final String TAG = "ThinkingAnalyticsSDK";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Map<String, ThinkingAnalyticsSDK> INSTANCES = new HashMap<>();

    private final String serverUrl;
    private final String distinctId;

    private ThinkingAnalyticsSDK(Context context, String serverUrl) {
        this.serverUrl = serverUrl;
        SharedPreferences preferences = context.getSharedPreferences("thinkingdata", Context.MODE_PRIVATE);
        String id = preferences.getString("distinct_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("distinct_id", id).apply();
        }
        this.distinctId = id;
    }

    /**
     * One instance for each app id and server url.
     */
    public static synchronized ThinkingAnalyticsSDK sharedInstance(Context context, String appId, String serverUrl) {
        String key = appId + "@" + serverUrl;
        if (!INSTANCES.containsKey(key)) {
            INSTANCES.put(key, new ThinkingAnalyticsSDK(context, serverUrl));
        }
        return INSTANCES.get(key);
    }

    public String getDistinctId() {
        return distinctId;
    }

    public void track(String eventName, JSONObject properties) {
        send("track", eventName, properties);
    }

    public void user_set(JSONObject properties) {
        send("user_set", null, properties);
    }

    public void user_setOnce(JSONObject properties) {
        send("user_setOnce", null, properties);
    }

    public void user_add(JSONObject properties) {
        send("user_add", null, properties);
    }

    /**
     * This stub posts each call at once as its own request with plain keys such as type and
     * distinct_id; the ThinkingData SDK instead stores events locally, uploads them in batches and
     * uses #-prefixed keys such as #type and #distinct_id.
     */
    private void send(String type, String eventName, JSONObject properties) {
        try {
            JSONObject data = new JSONObject();
            data.put("type", type);
            data.put("event_name", eventName);
            data.put("distinct_id", distinctId);
            data.put("time", System.currentTimeMillis());
            data.put("properties", properties == null ? new JSONObject() : new JSONObject(properties.toString()));
            Request request = new Request.Builder().url(serverUrl).post(RequestBody.create(data.toString(), JSON)).build();
            CLIENT.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, type + " " + eventName + " failed: " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    response.close();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, type + " " + eventName + " not sent: " + e.getMessage());
        }
    }
}
