package com.samsung.accessory.saproviders.sacalendar.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A new watch (or a reset) starts a new sync: {"supportSync":true|false}.
 */
public class ChangeReq extends ReceiveMessage {
    private boolean mSupportSync;

    @Override
    protected void read(JSONObject obj) throws JSONException {
        mSupportSync = obj.optBoolean("supportSync", false);
    }

    public boolean isSupportSync() {
        return mSupportSync;
    }
}
