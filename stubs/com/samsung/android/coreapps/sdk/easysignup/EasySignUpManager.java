// Stand-in for the vendor's easy sign-up SDK (outside code): no service is signed up on this phone
// (status 0).
package com.samsung.android.coreapps.sdk.easysignup;

import android.content.Context;

public class EasySignUpManager {
    public static int getServiceStatus(Context context, int serviceId) {
        return 0;
    }
}
