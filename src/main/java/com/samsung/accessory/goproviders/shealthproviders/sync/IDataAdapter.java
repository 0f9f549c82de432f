package com.samsung.accessory.goproviders.shealthproviders.sync;

import android.content.Intent;

import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableRequestData;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableResponseDataHeader;
import com.samsung.accessory.goproviders.shealthproviders.wearablemessage.WearableMessageHeader;

/** Hands a message from the watch or from the health app to the parser that understands it. */
public interface IDataAdapter {
    void adaptMessage(WearableResponseDataHeader response, SyncManager syncManager);

    void adaptMessage(WearableRequestData request, SyncManager syncManager);

    void adaptMessage(WearableMessageHeader messageHeader);

    void adaptMessage(Intent intent, SyncManager syncManager);
}
