package com.samsung.android.gearoplugin.util;

import android.graphics.drawable.Drawable;

/**
 * One permission group shown in the permission dialog: its icon and label. Two items with the
 * same label are equal, so a group is listed once however many of its permissions are missing.
 */
public class PermissionItem {
    public Drawable icon;
    public String text;

    public PermissionItem(Drawable icon, String text) {
        this.icon = icon;
        this.text = text;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PermissionItem && (text == null ? ((PermissionItem) o).text == null : text.equals(((PermissionItem) o).text));
    }

    @Override
    public int hashCode() {
        return text == null ? 0 : text.hashCode();
    }
}
