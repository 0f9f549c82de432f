/*
 * Exposes a keyboard-cover flag. MobileKeyboardCovered reads the named field from a Configuration
 * via ReflectUtil.callField, and MOBILEKEYBOARD_COVERED_YES supplies the value 1 to compare that
 * field against.
 */
package com.samsung.android.app.watchmanager.plugin.selibrary.content;

import com.samsung.android.app.watchmanager.plugin.selibrary.ReflectUtil;

import com.samsung.android.app.watchmanager.plugin.libinterface.content.ConfigurationInterface;

public class Configuration implements ConfigurationInterface {
    @Override
    public int MOBILEKEYBOARD_COVERED_YES() {
        return 1;
    }

    @Override
    public int MobileKeyboardCovered(android.content.res.Configuration conf) {
        return (int) ReflectUtil.callField(conf, "semMobileKeyboardCovered");
    }
}
