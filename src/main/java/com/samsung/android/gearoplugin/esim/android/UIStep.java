/*
 * Names the screens of mobile network setup, from precondition and server checks through profile
 * download and service setup, plus completed, error, disconnected and update-required outcomes.
 */
package com.samsung.android.gearoplugin.esim.android;

/**
 * Steps of mobile networks
 */

public enum UIStep {
    UI_CHECK_PRECONDITION,
    UI_CHECK_LOOK_UP_SERVER,
    UI_ES_DISCLAMIER,
    UI_SEARCH_PROFILE_SM_DP_SERVER,
    UI_SELECT_ACTIVATOIN_METHOD,
    UI_PREPARE_ONLINE_SUBSCRIPTION,
    UI_PREPARE_DOWNLOAD_PROFILE,
    UI_CONFIRM_DOWNLOAD_PROFILE,
    UI_DOWNLOAD_PROFILE,
    UI_SET_UP_SERVICES,
    UI_STEP_ACTIVATION_DELAYED,
    UI_MOBILE_NETWORKS_STEP_COMPLETED,
    UI_MOBILE_NETWORKS_ERROR,
    UI_MOBILE_NETWORKS_BT_DISCONNECTED,
    UI_FOTA_UPDATE_REQUIRED,
}
