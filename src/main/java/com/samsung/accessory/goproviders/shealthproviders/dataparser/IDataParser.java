package com.samsung.accessory.goproviders.shealthproviders.dataparser;

import android.content.Intent;

import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableRequestData;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableResponseDataHeader;
import com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata.JWearableData;

/**
 * Translates between one watch generation's messages and the health app's data: requests and
 * responses from the watch, and the health app's answers for the watch.
 */
public interface IDataParser {
    void parseIncomingMessage(WearableRequestData request);

    void parseIncomingMessage(WearableResponseDataHeader baseResponse);

    void parseOutgoingMessage(Intent intent);

    void parseOutgoingMessage(JWearableData healthResponse);
}
