/*
 * Wraps an Accessory SDK socket so that its callbacks reach one registered listener. Received
 * bytes are decoded as UTF-8 and passed on with the channel id as a string. Errors and connection
 * loss are forwarded along with the socket itself, so one listener can serve several sockets. The
 * valid flag starts true and is cleared on connection loss; callers can also set it through
 * setSocketValid.
 */
package com.samsung.accessory.saproviders.samessage.sync;

import android.util.Log;

import com.samsung.android.sdk.accessory.SASocket;

import java.io.UnsupportedEncodingException;

/**
 * The message provider's connection to the watch. Incoming bytes are handed as UTF-8 text to the
 * registered reader; the socket counts as valid from connection until it is lost.
 */
public class SASapServiceSocket extends SASocket {
    private static final String TAG = "GM/SASapServiceSocket";
    private IncomingDataReader mDataReader;
    /**
     * True from construction; only onServiceConnectionLost or setSocketValid change it.
     */
    private boolean mValid = true;

    public interface IncomingDataReader {
        void onDataAvailableonChannel(String data, String channelId, SASapServiceSocket who);

        void onError(int channelId, String message, int error, SASapServiceSocket who);

        void onServiceConnectionLost(int errorCode, SASapServiceSocket who);
    }

    public SASapServiceSocket() {
        super(SASapServiceSocket.class.getName());
    }

    public void setDataReader(IncomingDataReader reader) {
        mDataReader = reader;
    }

    public boolean isValidSocket() {
        return mValid;
    }

    public void setSocketValid(boolean valid) {
        mValid = valid;
    }

    @Override
    public void onReceive(int channelId, byte[] data) {
        // Data arriving before setDataReader is called is logged and dropped.
        if (mDataReader == null) {
            Log.w(TAG, "onReceive: no reader, dropped");
            return;
        }
        try {
            // The channel id is passed as a decimal string here, while onError passes it as an
            // int.
            mDataReader.onDataAvailableonChannel(new String(data, "UTF-8"), String.valueOf(channelId), this);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void onError(int channelId, String errorMessage, int errorCode) {
        if (mDataReader != null) {
            mDataReader.onError(channelId, errorMessage, errorCode, this);
        }
    }

    @Override
    protected void onServiceConnectionLost(int reason) {
        // The flag is cleared before the listener runs, so the listener already sees isValidSocket
        // return false.
        mValid = false;
        if (mDataReader != null) {
            mDataReader.onServiceConnectionLost(reason, this);
        }
    }
}
