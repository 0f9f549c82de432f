package com.samsung.android.gearoplugin.activity.notification.logging;

/**
 * How often each tracked switch of the notification screen was turned on and off while the screen
 * was open; sent to the analytics log when it closes.
 */
public class NotificationLoggingInfo {

    /** Counts of one switch: off to on, and on to off. */
    public static class SwitchCount {
        private int mOffOn = 0;
        private int mOnOff = 0;

        /** isChecked is the new state: true counts an off-to-on change. */
        public void increase(boolean isChecked) {
            if (isChecked) {
                mOffOn++;
            } else {
                mOnOff++;
            }
        }

        public int getOffOn() {
            return mOffOn;
        }

        public int getOnOff() {
            return mOnOff;
        }
    }

    private final SwitchCount mNotiAll = new SwitchCount();
    private final SwitchCount mNotiIndicator = new SwitchCount();
    private final SwitchCount mSilentPhoneAlert = new SwitchCount();
    private final SwitchCount mSmartRelay = new SwitchCount();

    public SwitchCount getNotiAll() {
        return mNotiAll;
    }

    public SwitchCount getNotiIndicator() {
        return mNotiIndicator;
    }

    public SwitchCount getSilentPhoneAlert() {
        return mSilentPhoneAlert;
    }

    public SwitchCount getSmartRelay() {
        return mSmartRelay;
    }
}
