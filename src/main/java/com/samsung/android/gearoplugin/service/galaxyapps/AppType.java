package com.samsung.android.gearoplugin.service.galaxyapps;

/**
 * The apps the plugin downloads from the app store: the pay companion app (CA), the full and mini
 * pay apps, the watch's pay package (TPK), the host app (GM) and the push service (PUSH).
 */
public enum AppType {
    CA, MP_FULL, MP_MINI, TPK, GM, PUSH
}
