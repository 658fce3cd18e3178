/*
 * Holds the parsed config as plain private fields with getters only, so Gson fills the fields by
 * reflection. Any key absent from the file stays null, or false for the booleans.
 */
package com.qq.control;

import java.util.List;

/**
 * The config file's contents, as Gson fills them.
 */
public class JsonRootBean {

    /**
     * Null when the file has no thinking object; ConfigurationList starts from an empty bean, so
     * both fields are null until a read succeeds.
     */
    private Thinking thinking;
    private Attribution attribution;

    public Thinking getThinking() {
        return thinking;
    }

    public Attribution getAttribution() {
        return attribution;
    }

    public static class Thinking {
        /**
         * Gson matches the JSON key isEnable to this field by its name.
         */
        private boolean isEnable;
        private String appId;
        private String appName;
        private String url;

        public boolean getIsEnable() {
            return isEnable;
        }

        public String getAppId() {
            return appId;
        }

        public String getAppName() {
            return appName;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * list holds AppsFlyer (type "af") at 0 and Reyun (type "reyun") at 1.
     */
    public static class Attribution {
        private boolean isEnable;
        /**
         * HttpReYun2Manager scans every entry and keeps the url of the last one whose type is
         * reyun, ignoring case.
         */
        private List<Entry> list;

        public boolean getIsEnable() {
            return isEnable;
        }

        public List<Entry> getList() {
            return list;
        }
    }

    /**
     * url is the Reyun entry's attribution query address.
     */
    public static class Entry {
        private String type;
        private String appKey;
        private String channelId;
        /**
         * Read only for the reyun entry; the af entry in TestSupport.config carries none.
         */
        private String url;

        public String getType() {
            return type;
        }

        public String getAppKey() {
            return appKey;
        }

        public String getChannelId() {
            return channelId;
        }

        public String getUrl() {
            return url;
        }
    }
}
