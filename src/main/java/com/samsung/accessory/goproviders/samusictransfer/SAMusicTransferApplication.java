package com.samsung.accessory.goproviders.samusictransfer;

import android.app.Application;

import com.samsung.accessory.goproviders.samusictransfer.service.ServiceCommand;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;

/**
 * Music transfer's part of the application start: the command channel to the transfer agent is
 * bound to the application context before any screen uses it.
 */
public class SAMusicTransferApplication {
    private static final String TAG = SAMusicTransferApplication.class.getSimpleName();
    private static Application sApplication;

    public static void init(Application application) {
        iLog.d(TAG, "init");
        sApplication = application;
        ServiceCommand.getInstance(application);
    }
}
