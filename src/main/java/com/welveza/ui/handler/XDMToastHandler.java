package com.welveza.ui.handler;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.welveza.XDMDmUtils;

/**
 * Shows a toast from any thread; duration 1 is long, anything else short.
 */
public class XDMToastHandler {
    public static void xdmShowToast(final String text, final int duration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(XDMDmUtils.getContext(), text,
                        duration == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }
}
