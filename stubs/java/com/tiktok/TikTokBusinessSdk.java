// Stand-in for the TikTok Business SDK, the attribution SDK that sends the app's events to TikTok.
// There is no such service here: initializeSdk records the config it got and answers success, and
// each tracked event is logged instead of sent: printed as "TikTok ..." and kept in `log`.
package com.tiktok;

import android.content.Context;

import com.tiktok.appevents.base.TTBaseEvent;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

public class TikTokBusinessSdk {
    /** What the SDK was given, oldest first: "init <config>" and "track <event>" lines. */
    public static final List<String> log = new CopyOnWriteArrayList<>();

    public enum LogLevel { DEBUG }

    public interface TTInitCallback {
        void success();

        void fail(int code, String message);
    }

    public static class TTConfig {
        private String appId = "";
        private String ttAppId = "";
        private String debug = "";
        /** The features switched off, by name. */
        private final Set<String> off = new TreeSet<>();

        /**
         * The context and app secret are not stored here, unlike the SDK's TTConfig.
         */
        public TTConfig(Context context, String appSecret) {
        }

        public TTConfig setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public TTConfig setTTAppId(String ttAppId) {
            this.ttAppId = ttAppId;
            return this;
        }

        private TTConfig off(String feature) {
            off.add(feature);
            return this;
        }

        public TTConfig disableAutoEvents() { return off("autoEvents"); }

        public TTConfig disableInstallLogging() { return off("installLogging"); }

        public TTConfig disableLaunchLogging() { return off("launchLogging"); }

        public TTConfig disableRetentionLogging() { return off("retentionLogging"); }

        public TTConfig disableAutoEnhancedDataPostbackEvent() { return off("autoEnhancedDataPostback"); }

        public TTConfig disableAutoIapTrack() { return off("autoIapTrack"); }

        public TTConfig disableMonitor() { return off("monitor"); }

        public TTConfig disableAdvertiserIDCollection() { return off("advertiserIDCollection"); }

        public TTConfig openDebugMode() {
            debug = " debug";
            return this;
        }

        public TTConfig setLogLevel(LogLevel level) {
            debug += " " + level;
            return this;
        }

        @Override
        public String toString() {
            return "appId=" + appId + " ttAppId=" + ttAppId + debug + " off=" + off;
        }
    }

    private static void record(String line) {
        log.add(line);
        System.out.println("TikTok " + line);
    }

    public static void initializeSdk(TTConfig config, TTInitCallback callback) {
        record("init " + config);
        callback.success();
    }

    public static void trackTTEvent(TTBaseEvent event) {
        record("track " + event);
    }
}
