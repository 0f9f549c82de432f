// Stand-in for the key-management (SKMS) agent's request data (outside code): the command and its
// arguments.
package com.skms.android.agent;

public class SKMSProxyData {
    public int mCmd;
    public String mServiceId;
    public String mFCId;
    public String[] mTempString;
}
