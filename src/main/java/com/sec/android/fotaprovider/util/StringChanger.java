package com.sec.android.fotaprovider.util;

import com.sec.android.fotaprovider.R;

/**
 * The string ids the update screens show. The second and third caution lines exist only in the
 * texts of the other watch family, so here they are -1 and the screens leave them out.
 */
public class StringChanger {
    public static final int STR_ACCESSORY_SWUPDATE_TITLE = R.string.STR_ACCESSORY_SWUPDATE_TITLE;
    public static final int STR_FOTA_DOWNLOAD_CONFIRM = R.string.STR_FOTA_DOWNLOAD_CONFIRM;
    public static final int STR_FOTA_INSTALL_CONFIRM = R.string.STR_FOTA_INSTALL_CONFIRM;
    public static final int STR_FOTA_INSTALL_CONFIRM_FORCE = R.string.STR_FOTA_INSTALL_CONFIRM_FORCE;
    public static final int STR_FOTA_CAUTIONS_DETAILS = R.string.STR_FOTA_CAUTIONS_DETAILS;
    public static final int STR_FOTA_CAUTIONS_DETAILS_2 = -1;
    public static final int STR_FOTA_CAUTIONS_DETAILS_3 = -1;
    public static final int STR_FOTA_CAUTIONS_DETAILS_FORCE = R.string.STR_FOTA_CAUTIONS_DETAILS_FORCE;
    public static final int STR_FOTA_CAUTIONS_DETAILS_FORCE_2 = -1;
}
