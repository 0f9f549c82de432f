/*
 * Immutable holder for one caller photo: the constructor sets every field once, and the getters
 * only return them.
 */
package com.samsung.accessory.goproviders.sacallhandler;

/** The caller photo for a number: its size and its JPEG bytes in Base64. */
public class SACallHandlerImageStructure {
    private final String mPhoneNumber;
    private final int mWidth;
    private final int mHeight;
    private final String mData;
    /**
     * This flag is kept separately from mData, and nothing in this class ties it to whether mData
     * is null or empty.
     */
    private final boolean mCallerImageExists;

    public SACallHandlerImageStructure(String phoneNumber, int width, int height, String data, boolean callerImageExists) {
        mPhoneNumber = phoneNumber;
        mWidth = width;
        mHeight = height;
        mData = data;
        mCallerImageExists = callerImageExists;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public String getData() {
        return mData;
    }

    public boolean getCallerImageExists() {
        return mCallerImageExists;
    }
}
