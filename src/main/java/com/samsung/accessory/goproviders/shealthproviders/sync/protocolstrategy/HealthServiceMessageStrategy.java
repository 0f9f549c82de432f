package com.samsung.accessory.goproviders.shealthproviders.sync.protocolstrategy;

import android.content.Context;
import android.content.Intent;

/** Turns an intent of the health service into the provider's message and sends it on. */
public interface HealthServiceMessageStrategy {
    void execute(Intent intent, Context context);

    void sendMessageToProvider();

    void sendDataToInternal();
}
