package com.samsung.accessory.saproviders.samessage.utils;

import android.net.Uri;
import android.provider.Telephony;

/**
 * Message store URIs the vendor framework defines and the public one does not.
 */
public class SADummyFramework {
    /** Emergency (CMAS) broadcasts, kept beside the SMS table as SACmasEvent reads them. */
    public static final class Cmas {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(Telephony.Sms.CONTENT_URI, "cmas");
    }
}
