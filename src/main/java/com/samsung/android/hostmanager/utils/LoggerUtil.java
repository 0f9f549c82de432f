package com.samsung.android.hostmanager.utils;

import android.content.Context;

import java.util.ArrayList;

/**
 * Feature-survey logging under the utils package name: insertLog is that of
 * com.samsung.android.hostmanager.connectionmanager.util.LoggerUtil. Builder assembles one entry
 * (feature, extra, value); buildAndSend sends it at once, saveBuilder keeps it until
 * sendBuilderList sends every kept entry (the status entries are collected and sent together).
 */
public class LoggerUtil extends com.samsung.android.hostmanager.connectionmanager.util.LoggerUtil {

    private static final ArrayList<Builder> sSavedBuilders = new ArrayList<>();
    private static String sAppId = null;

    public static class Builder {
        private final Context mContext;
        private final String mFeature;
        private String mExtra = null;
        private String mValue = null;

        public Builder(Context context) {
            this(context, null);
        }

        public Builder(Context context, String feature) {
            mContext = context;
            mFeature = feature;
        }

        public Builder setExtra(String extra) {
            mExtra = extra;
            return this;
        }

        public Builder setValue(String value) {
            mValue = value;
            return this;
        }

        public Builder setValue(long value) {
            mValue = String.valueOf(value);
            return this;
        }

        /** Status entries carry "on"/"off" as their extra. */
        public Builder setOnOffValue(boolean on) {
            mExtra = on ? "on" : "off";
            return this;
        }

        /** Records this app's version as the id the kept entries are sent under. */
        public void setAppId() {
            try {
                sAppId = mContext.getPackageName() + "/"
                        + mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            } catch (Exception e) {
                sAppId = mContext.getPackageName();
            }
        }

        public void buildAndSend() {
            if (mFeature != null) {
                insertLog(mContext, mFeature, mExtra, mValue);
            }
        }

        public void saveBuilder() {
            if (mFeature != null) {
                synchronized (sSavedBuilders) {
                    sSavedBuilders.add(this);
                }
            }
        }

        /** Sends every kept entry once and forgets them. */
        public void sendBuilderList() {
            ArrayList<Builder> builders;
            synchronized (sSavedBuilders) {
                builders = new ArrayList<>(sSavedBuilders);
                sSavedBuilders.clear();
            }
            Log.d("LoggerUtil", "sendBuilderList() " + builders.size() + " entries, app " + sAppId);
            for (Builder builder : builders) {
                builder.buildAndSend();
            }
        }
    }
}
