/*
 * Parcelable envelope carried over binder between the connector and the connection manager
 * service. It holds a message type, a message id, a command or event id, a Bundle payload and a
 * reply Messenger. writeToParcel and readFromParcel must handle the fields in the same order,
 * because that order is the wire format. Command id and event id share one field.
 */
package com.samsung.android.hostmanager.connectionmanager.iface;

import android.os.Bundle;
import android.os.Messenger;
import android.os.Parcel;
import android.os.Parcelable;

public class CVMessage implements Parcelable {

    /**
     * The default constructor uses UNDEF. The connector sets REQUEST on outgoing requests and
     * EVENT on subscription messages.
     */
    public static final int CVM_MESSAGE_TYPE_UNDEF = 0x1;
    public static final int CVM_MESSAGE_TYPE_REQUEST = 0x2;
    public static final int CVM_MESSAGE_TYPE_RESPONSE = 0x3;
    public static final int CVM_MESSAGE_TYPE_EVENT = 0x4;
    public static final String RES_MSG_KEY = "RES_MSG_KEY";
    public static final String EVT_MSG_KEY = "EVT_MSG_KEY";

    private int mType;
    private long mMessageID;
    private int mCommandID;
    private Bundle mBundle;
    private Messenger mReplyMessenger;

    public static final Parcelable.Creator<CVMessage> CREATOR = new Parcelable.Creator<CVMessage>() {
        @Override
        public CVMessage createFromParcel(Parcel in) {
            return new CVMessage(in);
        }

        @Override
        public CVMessage[] newArray(int size) {
            return new CVMessage[size];
        }
    };

    public CVMessage() {
        this(CVM_MESSAGE_TYPE_UNDEF, 0, null);
    }

    public CVMessage(int type, int cmd_evt_id, Bundle bundle) {
        mType = type;
        mCommandID = cmd_evt_id;
        mBundle = bundle;

        // -1 means no id has been assigned, the same value as the connector's INVALID_REQUEST_ID.
        // requestAsync later stamps a real id.
        mMessageID = -1;
    }

    private CVMessage(Parcel in) {
        readFromParcel(in);
    }

    public final int getMsgType() {
        return mType;
    }

    public void setMsgType(int type) {
        this.mType = type;
    }

    public final long getMsgID() {
        return mMessageID;
    }

    public void setMsgID(long id) {
        this.mMessageID = id;
    }

    public final int getCmdID() {
        return mCommandID;
    }

    public void setCmdID(int id) {
        this.mCommandID = id;
    }

    /**
     * Aliases mCommandID, so setting the event id overwrites the command id and the reverse.
     */
    public final int getEventID() {
        return mCommandID;
    }

    public void setEventID(int id) {
        this.mCommandID = id;
    }

    /**
     * Never returns null. A missing bundle is replaced by an empty one, which is kept, so later
     * calls see the same instance.
     */
    public final Bundle getBundle() {
        if (mBundle == null) {
            mBundle = new Bundle();
        }
        // set classloader of HM to read parcelable object
        mBundle.setClassLoader(this.getClass().getClassLoader());
        return mBundle;
    }

    public void setBundle(Bundle bundle) {
        this.mBundle = bundle;
    }

    public final Messenger getMessenger() {
        return mReplyMessenger;
    }

    public void setMessenger(Messenger messenger) {
        this.mReplyMessenger = messenger;
    }

    @Override
    public int describeContents() {

        return 0;
    }

    /**
     * Writes type, id, command id, bundle and messenger, in the order readFromParcel expects. The
     * flags argument is not used. A null bundle or messenger is written as a null marker.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mType);
        dest.writeLong(mMessageID);
        dest.writeInt(mCommandID);
        dest.writeBundle(mBundle);
        dest.writeParcelable(mReplyMessenger, 0);
    }

    /**
     * Public so the private Parcel constructor can reuse it. Every field is overwritten, and the
     * bundle is read with this class's loader.
     */
    public void readFromParcel(Parcel in) {
        mType = in.readInt();
        mMessageID = in.readLong();
        mCommandID = in.readInt();
        mBundle = in.readBundle(CVMessage.class.getClassLoader());
        mReplyMessenger = in.readParcelable(null);
    }

}
