/*
 * Carries the channel number the terminal assigned and the bytes returned when the applet was
 * selected, from the service to the client over binder. writeToParcel and CREATOR must keep the
 * same field order, int then byte array.
 */
package com.samsung.accessory.saproviders.sagearseinterface.common.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A logical channel the watch's secure element opened: its number and the answer to the SELECT of
 * the applet.
 */
public class OpenLogicalChannelResponse implements Parcelable {
    private final int mChannel;
    private final byte[] mSelectResponse;

    public OpenLogicalChannelResponse(int channel, byte[] selectResponse) {
        mChannel = channel;
        mSelectResponse = selectResponse;
    }

    public int getChannel() {
        return mChannel;
    }

    public byte[] getSelectResponse() {
        // Returns the stored array itself, the same one passed to the constructor, so changing it
        // changes this response.
        return mSelectResponse;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mChannel);
        out.writeByteArray(mSelectResponse);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by IGearSeIfServiceSession's Proxy to rebuild the response from the reply; a null
     * select response written with writeByteArray comes back as null from createByteArray.
     */
    public static final Creator<OpenLogicalChannelResponse> CREATOR = new Creator<OpenLogicalChannelResponse>() {
        @Override
        public OpenLogicalChannelResponse createFromParcel(Parcel in) {
            return new OpenLogicalChannelResponse(in.readInt(), in.createByteArray());
        }

        @Override
        public OpenLogicalChannelResponse[] newArray(int size) {
            return new OpenLogicalChannelResponse[size];
        }
    };
}
