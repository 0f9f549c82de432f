/*
 * Immutable value holding one item to send (source id, title, file name, album id and size) that
 * can travel between components as a Parcelable.
 */
package com.samsung.accessory.goproviders.samusictransfer.service;

import android.os.Parcel;
import android.os.Parcelable;

public class SendItemInfo implements Parcelable {

    /** Source id */
    public final String mSourceId;

    /** Item title */
    public final String mTitle;

    /** File name */
    public final String mFileName;

    /** Item album id */
    public final long mAlbumId;

    /** File size */
    public final long mSize;

    public SendItemInfo(String sourceId, String title, String fileName, long albumId, long size) {
        mSourceId = sourceId;
        mFileName = fileName;
        mTitle = title;
        mAlbumId = albumId;
        mSize = size;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them, three strings then two longs;
     * changing either order without the other would mix up fields.
     */
    protected SendItemInfo(Parcel in) {
        mSourceId = in.readString();
        mTitle = in.readString();
        mFileName = in.readString();
        mAlbumId = in.readLong();
        mSize = in.readLong();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSourceId);
        dest.writeString(mTitle);
        dest.writeString(mFileName);
        dest.writeLong(mAlbumId);
        dest.writeLong(mSize);
    }

    /**
     * Required by the Parcelable contract; createFromParcel defers to the Parcel constructor.
     */
    public static final Creator<SendItemInfo> CREATOR = new Creator<SendItemInfo>() {
        @Override
        public SendItemInfo createFromParcel(Parcel in) {
            return new SendItemInfo(in);
        }

        @Override
        public SendItemInfo[] newArray(int size) {
            return new SendItemInfo[size];
        }
    };
}
