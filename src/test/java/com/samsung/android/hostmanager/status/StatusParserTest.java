/*
 * Checks that a DeviceInfo app list saved to XML and parsed back keeps each app's values apart,
 * even when the first app has no name.
 */
package com.samsung.android.hostmanager.status;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.aidl.AppInfo;
import com.samsung.android.hostmanager.aidl.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

/** The device status saved as XML and read back. */
@RunWith(RobolectricTestRunner.class)
public class StatusParserTest {

    @Test
    public void appsAfterAnAppWithoutANameKeepTheirOwnValues() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<AppInfo> apps = new ArrayList<>();
        AppInfo unnamed = new AppInfo();
        unnamed.setPackageName("com.samsung.unnamed");
        apps.add(unnamed);
        AppInfo music = new AppInfo();
        music.setName("Music");
        music.setPackageName("com.samsung.music");
        apps.add(music);
        DeviceInfo saved = new DeviceInfo();
        saved.setAppInfoList(apps);
        // The file is written by name only. The read below rebuilds its full path under hmStatus
        // in the encryption context's files folder.
        StatusParser.SaveDeviceStatusToXML(context, saved, "HostStatus.xml");

        DeviceInfo read = new DeviceInfo();
        StatusParser.ParseDeviceStatusFromXML(context, read, FileEncryptionUtils.getEncryptionContext(context)
                .getFilesDir().getAbsolutePath() + File.separator + "hmStatus" + File.separator + "HostStatus.xml");
        // The unnamed app must come back with a null name and the next app with its own name,
        // Music, so no value carries over from one entry to the next.
        assertEquals(null, read.getAppInfoList().get(0).getName());
        assertEquals("Music", read.getAppInfoList().get(1).getName());
    }
}
