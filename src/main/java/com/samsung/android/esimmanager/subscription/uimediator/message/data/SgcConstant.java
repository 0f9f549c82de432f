/*
 * Holds string constants in two groups: option keys and authentication method names.
 */
package com.samsung.android.esimmanager.subscription.uimediator.message.data;

public class SgcConstant {
    /**
     * Option keys are compared as exact strings, so case matters; for example, unSubscribeSupport
     * has a capital S.
     */
    public static final String ES_OPTION_MANAGE_SUBSCRIPTION_SUPPORT = "manageSubscriptionSupport";
    public static final String ES_OPTION_ONENUMBER_QUERY_ALLOWED = "oneNumberQueryAllowed";
    public static final String ES_OPTION_SERVICE_CONFIG_OFFLINE_SUPPORT = "serviceConfigOfflineSupport";
    public static final String ES_OPTION_UNSUBSCRIBE_SUPPORT = "unSubscribeSupport";
    public static final String ES_OPTION_NORMALIZED_ICCID = "normalizedIccid";

    /**
     * Auth method names are readable labels that contain spaces and punctuation, such as OAuth2.0
     * or SMS OTP.
     */
    public static final String ES_AUTH_OPEN_ID = "OpenID Connect";
    public static final String ES_AUTH_OAUTH2 = "OAuth2.0";
    public static final String ES_AUTH_EAP_AKA = "EAP-AKA";
    public static final String ES_AUTH_IP_AUTH = "IP Auth";
    public static final String ES_AUTH_SMS_OTP = "SMS OTP";
    public static final String ES_AUTH_CELLULAR_NW_BASED = "Cellular Network Based";
}
