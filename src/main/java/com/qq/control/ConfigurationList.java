package com.qq.control;

import com.google.gson.Gson;
import com.qq.tools.Loggers;
import com.qq.tools.ToolsUtil;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * The SDK's settings, read from CONFIG_FILE in the app's assets.
 */
public class ConfigurationList {

    private static final String TAG = "ConfigurationList";
    public static final String CONFIG_FILE = "qq_sdk_config.json";

    /**
     * Empty until a read succeeds, so callers that skip the read find no thinking and no
     * attribution rather than null.
     */
    private static JsonRootBean jsonRootBean = new JsonRootBean();

    public static JsonRootBean getJsonRootBean() {
        return jsonRootBean;
    }

    /**
     * Reads and parses the file again on every call. False, with a log line, when it is missing,
     * empty or not JSON; the bean last read then stays.
     */
    public static boolean readConfigJsonAssets() {
        try (Reader in = new InputStreamReader(ToolsUtil.getApplication().getAssets().open(CONFIG_FILE), StandardCharsets.UTF_8)) {
            // Gson gives null for a file with no JSON in it.
            JsonRootBean bean = new Gson().fromJson(in, JsonRootBean.class);
            if (bean == null) {
                Loggers.LogE(TAG, CONFIG_FILE + " 内容为空");
                return false;
            }
            jsonRootBean = bean;
            return true;
        } catch (Exception e) {
            Loggers.LogE(TAG, CONFIG_FILE + " 读取失败: " + e.getMessage());
            return false;
        }
    }
}
