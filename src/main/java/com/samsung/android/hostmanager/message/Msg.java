/*
 * Describes one message kind: an ID plus parameter specs of the form "type name", split at
 * construction so MsgUtil can read each type and JSON key by index.
 */
package com.samsung.android.hostmanager.message;

public class Msg {
    public static final String TAG = Msg.class.getSimpleName();
    private String mMsg;
    private String[] mParams;
    private String[] mTypes;
    private String[] mNames;

    public Msg(String msgId, String... params) {
        mMsg = msgId;
        mParams = params;

        // Split the values of type and key
        mTypes = new String[params.length];
        mNames = new String[params.length];
        for (int i = 0; i < params.length; i++) {
            // For "int count", the type is "int" and the name is "count"; a spec without a space
            // throws ArrayIndexOutOfBoundsException.
            mTypes[i] = params[i].split(" ")[0];
            mNames[i] = params[i].split(" ")[1];
        }
    }

    public String getMsgId() {
        return mMsg;
    }

    public  String[] getParams() {
        return mParams;
    }

    public String getType(int i) {
        return mTypes[i];
    }

    public String getName(int i) {
        return mNames[i];
    }
}
