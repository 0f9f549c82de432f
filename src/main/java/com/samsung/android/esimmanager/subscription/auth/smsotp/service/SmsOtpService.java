/*
 * Contract for a two-step SMS OTP service that also receives its REST backend through
 * RestBaseSettable.
 */
package com.samsung.android.esimmanager.subscription.auth.smsotp.service;

import com.samsung.android.esimmanager.subscription.rest.RestBaseSettable;

public interface SmsOtpService extends RestBaseSettable {
    public void initialRequest();
    public void secondRequest(String otp);
    public void unregisterSmsReceiver();
}
