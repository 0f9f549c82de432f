/*
 * Holds identifying details of a connected watch behind chainable setters and getters, serializes
 * them to JSON with Gson, and tells whether the watch's country code is KR. Gson reads the fields
 * by reflection, so the JSON keys are the declared field names, such as mDeviceId and
 * mCountryCode. Fields left null are omitted from the JSON, since the builder does not enable
 * serializeNulls.
 */
package com.samsung.android.gearoplugin.service.Util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GearInfo {
    /**
     * Device id, sale code, country code, CSC, MCC and MNC start as empty strings rather than
     * null, so they appear in the JSON even when never set.
     */
    String mDeviceId = "";

    String mSoftwareVersion;

    String mModel;

    String mModelName;

    String mSaleCode = "";

    String mSerialNumber;

    String mOsVersion;

    String mCountryCode = "";

    String mCsc = "";

    String mMcc = "";

    String mMnc = "";

    public String getDeviceId() {
        return mDeviceId;
    }

    /**
     * Each setter returns this so calls can be chained, e.g. new
     * GearInfo().setModel(m).setSaleCode(c).
     */
    public GearInfo setDeviceId(String mDeviceId) {
        this.mDeviceId = mDeviceId;
        return this;
    }

    public String getSoftwareVersion() {
        return mSoftwareVersion;
    }

    public GearInfo setSoftwareVersion(String mSoftwareVersion) {
        this.mSoftwareVersion = mSoftwareVersion;
        return this;
    }

    public String getModel() {
        return mModel;
    }

    public GearInfo setModel(String mModel) {
        this.mModel = mModel;
        return this;
    }

    public String getModelName() {
        return mModelName;
    }

    public GearInfo setModelName(String mModelName) {
        this.mModelName = mModelName;
        return this;
    }

    public String getSaleCode() {
        return mSaleCode;
    }

    public GearInfo setSaleCode(String mSaleCode) {
        this.mSaleCode = mSaleCode;
        return this;
    }

    public String getSerialNumber() {
        return mSerialNumber;
    }

    public GearInfo setSerialNumber(String mSerialNumber) {
        this.mSerialNumber = mSerialNumber;
        return this;
    }

    public String getOsVersion() {
        return mOsVersion;
    }

    public GearInfo setOsVersion(String mOsVersion) {
        this.mOsVersion = mOsVersion;
        return this;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public GearInfo setCountryCode(String mCountryCode) {
        this.mCountryCode = mCountryCode;
        return this;
    }

    public String getCsc() {
        return mCsc;
    }

    public GearInfo setCsc(String mCsc) {
        this.mCsc = mCsc;
        return this;
    }

    public String getMcc() {
        return mMcc;
    }

    public GearInfo setMcc(String mMcc) {
        this.mMcc = mMcc;
        return this;
    }

    public String getMnc() {
        return mMnc;
    }

    public GearInfo setMnc(String mMnc) {
        this.mMnc = mMnc;
        return this;
    }

    public String toJsonString() {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(this, GearInfo.class);
    }

    /**
     * Compares after upper-casing, so "kr" and "Kr" both give true; an empty or null code gives
     * false.
     */
    public boolean isKoreaGear()
    {
        if (TextUtils.isEmpty(mCountryCode)) {
            return false;
        } else {
            return TextUtils.equals(mCountryCode.toUpperCase(), "KR");
        }
    }
}
