/*
 * Shows a string resource as a short toast; a null context shows nothing and throws nothing.
 */
package com.samsung.android.weather.resource.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts of the weather screens.
 */
public class ToastUtil {

    private ToastUtil() {
    }

    public static void makeText(Context context, int resId) {
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }
}
