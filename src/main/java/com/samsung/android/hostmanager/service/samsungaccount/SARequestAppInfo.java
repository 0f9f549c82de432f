package com.samsung.android.hostmanager.service.samsungaccount;

/**
 * What is asked of the sign-in service (REQUEST_MODE) and for which of this app's client
 * registrations (SERVICE_ID), with the int codes that carry them through request ids and
 * activity request codes.
 */
public class SARequestAppInfo {

    /** Request types returned by getTypeFromReqMode. */
    public static final int TYPE_ACCESS_TOKEN = 0;
    public static final int TYPE_AUTH_CODE = 1;

    public enum REQUEST_MODE {
        NOTHING,
        GET_TOKEN_ALL,
        GET_TOKEN_ALL_FOR_SCS,
        GET_WMS_TOKEN,
        GET_WMS_TOKEN_FOR_GEAR_STORE,
        GET_JUST_SEND_WMS_TOKEN,
        GET_HM_TOKEN_FOR_BNR,
        GET_AUTH_FOR_ACCOUNT_LINKING,
        GET_AUTH_FOR_GEAR_SA_LOGIN,
        GET_AUTH_FOR_RL_LOCK,
        GET_AUTH_FOR_RL_UNLOCK,
        GET_AUTH_FOR_RL_UNLOCK_KEEP_SETTING
    }

    public enum SERVICE_ID {
        HM("HM_CLIENT_ID_PLACEHOLDER", "HM_CLIENT_SECRET_PLACEHOLDER", "scs_pref_HM"),
        WMS("WMS_CLIENT_ID_PLACEHOLDER", "WMS_CLIENT_SECRET_PLACEHOLDER", "scs_pref_WMS"),
        AUTH("HM_CLIENT_ID_PLACEHOLDER", "HM_CLIENT_SECRET_PLACEHOLDER", "scs_pref_HM"),
        USER_DATA("HM_CLIENT_ID_PLACEHOLDER", "HM_CLIENT_SECRET_PLACEHOLDER", "scs_pref_HM");

        private final String mClientId;
        private final String mClientSecret;
        private final String mPrefName;

        SERVICE_ID(String clientId, String clientSecret, String prefName) {
            mClientId = clientId;
            mClientSecret = clientSecret;
            mPrefName = prefName;
        }

        public String getClientId() {
            return mClientId;
        }

        public String getClientSecret() {
            return mClientSecret;
        }

        /** Name of the preference file the tokens of this service are kept in. */
        public String getPrefName() {
            return mPrefName;
        }
    }

    /** GET_AUTH_* modes ask for an auth code, all others for an access token. */
    public static int getTypeFromReqMode(REQUEST_MODE mode) {
        if (mode != null && mode.name().startsWith("GET_AUTH_")) {
            return TYPE_AUTH_CODE;
        }
        return TYPE_ACCESS_TOKEN;
    }

    /** The request mode alone: tens digit is the mode, unit digit 0 (HM). */
    public static int requestModeToCode(REQUEST_MODE mode) {
        return requestInfoToCode(mode, SERVICE_ID.HM);
    }

    public static int requestInfoToCode(REQUEST_MODE mode, SERVICE_ID serviceId) {
        int modeIndex = (mode == null) ? 0 : mode.ordinal();
        int serviceIndex = (serviceId == null) ? 0 : serviceId.ordinal();
        return (modeIndex + 1) * 10 + serviceIndex;
    }

    /** Unknown codes give NOTHING. */
    public static REQUEST_MODE requestModeFromCode(int code) {
        int index = code / 10 - 1;
        if (index < 0 || index >= REQUEST_MODE.values().length) {
            return REQUEST_MODE.NOTHING;
        }
        return REQUEST_MODE.values()[index];
    }

    public static SERVICE_ID serviceIdFromCode(int code) {
        int index = code % 10;
        if (index < 0 || index >= SERVICE_ID.values().length) {
            return SERVICE_ID.HM;
        }
        return SERVICE_ID.values()[index];
    }
}
