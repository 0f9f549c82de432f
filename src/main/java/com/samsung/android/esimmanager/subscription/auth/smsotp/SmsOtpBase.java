/*
 * Gives each SMS OTP authentication a helper that registers and unregisters one SmsReceiver bound
 * to the auth handler, so the OTP is listened for only while needed. The receiver is built once in
 * the constructor and reused across register and unregister cycles.
 */
package com.samsung.android.esimmanager.subscription.auth.smsotp;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.esimmanager.subscription.ITelephonyManagerWrapper;
import com.samsung.android.esimmanager.subscription.auth.AuthBase;
import com.samsung.android.esimmanager.subscription.util.SubsLog;

/**
 * SMS OTP authentication: while it runs, an SMS receiver listens for the server's OTP message
 * and hands its text to the auth handler (message 51).
 */
public abstract class SmsOtpBase extends AuthBase {
    protected final SmsReceiverManager mSmsReceiverManager;

    protected SmsOtpBase(Context context, Handler authHandler, ITelephonyManagerWrapper telephonyManagerWrapper) {
        super(authHandler, telephonyManagerWrapper);
        mSmsReceiverManager = new SmsReceiverManager(context, authHandler);
    }

    protected static class SmsReceiverManager {
        private final Context mContext;
        private final SmsReceiver mSmsReceiver;
        /**
         * Guards against registering twice and against unregistering a receiver the context does
         * not hold.
         */
        private boolean mRegistered;

        SmsReceiverManager(Context context, Handler authHandler) {
            mContext = context;
            mSmsReceiver = new SmsReceiver(authHandler);
        }

        public void registerSmsReceiver() {
            if (!mRegistered) {
                mContext.registerReceiver(mSmsReceiver, mSmsReceiver.getIntentFilter());
                mRegistered = true;
            }
        }

        public void unregisterSmsReceiver() {
            if (mRegistered) {
                try {
                    mContext.unregisterReceiver(mSmsReceiver);
                } catch (IllegalArgumentException e) {
                    SubsLog.d("SmsReceiver was not registered");
                }
                mRegistered = false;
            }
        }
    }
}
