package com.qq.attribution;

import com.qq.control.ConfigurationList;
import com.qq.control.JsonRootBean;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Builds the Reyun attribution query. Its address is the url of the config's "reyun" entry.
 */
public class HttpReYun2Manager {

    private static HttpReYun2Manager singleInstance;

    private final OkHttpClient client = new OkHttpClient();

    public static synchronized HttpReYun2Manager getSingleInstance() {
        if (singleInstance == null) {
            singleInstance = new HttpReYun2Manager();
        }
        return singleInstance;
    }

    /**
     * A GET with the two query parameters, e.g. ("appkey", key, "imei", deviceId). Throws when the
     * config holds no usable address; both callers catch it.
     */
    public Call getApi(String key1, String value1, String key2, String value2) {
        String url = null;
        for (JsonRootBean.Entry entry : ConfigurationList.getJsonRootBean().getAttribution().getList()) {
            if ("reyun".equalsIgnoreCase(entry.getType())) {
                url = entry.getUrl();
            }
        }
        HttpUrl httpUrl = HttpUrl.get(url).newBuilder()
                .addQueryParameter(key1, value1)
                .addQueryParameter(key2, value2)
                .build();
        return client.newCall(new Request.Builder().url(httpUrl).build());
    }
}
