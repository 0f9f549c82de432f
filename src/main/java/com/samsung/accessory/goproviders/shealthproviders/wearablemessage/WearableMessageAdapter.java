/*
 * Passes wearable message headers from the sync layer to the shared WearableMessageManager
 * singleton, which sends them toward S Health. Only the header overload of adaptMessage does
 * anything. The request, response and Intent overloads required by IDataAdapter have empty bodies,
 * so calls made through them have no effect.
 */
package com.samsung.accessory.goproviders.shealthproviders.wearablemessage;

import android.content.Intent;

import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableRequestData;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableResponseDataHeader;
import com.samsung.accessory.goproviders.shealthproviders.sync.IDataAdapter;
import com.samsung.accessory.goproviders.shealthproviders.sync.SyncManager;

public class WearableMessageAdapter implements IDataAdapter {

    /**
     * Set once in the constructor from the manager singleton, so every adapter instance shares the
     * same manager.
     */
    WearableMessageManager mWearableMessageManager;

    public WearableMessageAdapter() {
        super();

        if (mWearableMessageManager == null) {
            mWearableMessageManager = WearableMessageManager.getInstance();
        }
    }

    @Override
    public void adaptMessage(WearableMessageHeader wearableMessageHeader) {
        // If the manager is null, the header is dropped without logging.
        if (mWearableMessageManager != null) {
            mWearableMessageManager.sendMessageToSHealth(wearableMessageHeader);
        }
    }

    /**
     * Requests arriving with a SyncManager are accepted but ignored by this adapter.
     */
    @Override
    public void adaptMessage(WearableRequestData requestData, SyncManager syncManager) {
    }

    @Override
    public void adaptMessage(WearableResponseDataHeader responseData, SyncManager syncManager) {
    }

    @Override
    public void adaptMessage(Intent requestIntent, SyncManager syncManager) {
    }

}
