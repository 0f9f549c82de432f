package com.samsung.accessory.goproviders.shealthproviders.view;

import android.content.Context;

import com.samsung.accessory.goproviders.GoProviderApplication;

/** The health provider's view of the application: its context, once the providers are started. */
public class ShealthProvidersApplication {
    public static Context getAppContext() {
        return GoProviderApplication.getAppContext();
    }
}
