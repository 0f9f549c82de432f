/*
 * Holds the terminal id and the one-time password for the second SMS OTP step. make() requires
 * both to be non-null.
 */
package com.samsung.android.esimmanager.subscription.rest.samsung.model;

import android.support.annotation.Nullable;

public class SmsOtpSecondRequest {

    private String terminal_id;

    private String otp;

    public String getTerminal_id() {
        return this.terminal_id;
    }

    public String getOtp() {
        return this.otp;
    }

    private SmsOtpSecondRequest(String terminal_id, String otp) {
        this.terminal_id = terminal_id;
        this.otp = otp;
    }

    /**
     * Throws IllegalArgumentException naming terminal_id or otp if either is null. terminal_id is
     * checked first.
     */
    public static SmsOtpSecondRequest make(
            @Nullable String terminal_id,
            @Nullable String otp) throws IllegalArgumentException {

        if (terminal_id == null) {
            throw new IllegalArgumentException("terminal_id is null");
        }

        if (otp == null) {
            throw new IllegalArgumentException("otp is null");
        }

        return new SmsOtpSecondRequest(terminal_id, otp);
    }
}
