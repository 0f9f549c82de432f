package com.samsung.android.hostmanager.jsoncontroller;

import android.content.Context;

import com.samsung.android.hostmanager.manager.WearableDeviceFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A watch as the status exchange leaves it on the phone: registered by address, with its model in
 * hmStatus_deviceType and its WearableStatus.xml.
 */
final class KnownWatch {
    private KnownWatch() {
    }

    static void register(Context context, String address, String model) throws Exception {
        context.getSharedPreferences("hmStatus_deviceType", 0).edit().putString(address, model).commit();
        File dir = new File(context.getFilesDir(), "hmStatus/" + model);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "WearableStatus.xml"))) {
            out.write(("<DeviceStatus><device><deviceID>" + address + "</deviceID><deviceName>Galaxy Watch</deviceName>"
                    + "<deviceType>" + model + "</deviceType><modelNumber>" + model + "</modelNumber></device></DeviceStatus>")
                    .getBytes("UTF-8"));
        }
        WearableDeviceFactory.getInstance().addDevice(address, "Galaxy Watch");
    }
}
