package com.sec.android.fotaprovider;

/**
 * The name the device-management code uses for the provider's process-wide state (context and
 * database); com.samsung.android.fotaprovider.FotaProviderApplication holds it.
 */
public class FotaProviderApplication extends com.samsung.android.fotaprovider.FotaProviderApplication {
}
