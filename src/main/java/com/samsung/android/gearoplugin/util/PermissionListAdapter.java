/*
 * Shows each PermissionItem as a one-line row with its label and, when the item has one, an icon
 * before the text.
 */
package com.samsung.android.gearoplugin.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the permission dialog: each permission group's icon and label.
 */
public class PermissionListAdapter extends ArrayAdapter<PermissionItem> {
    public PermissionListAdapter(Context context, List<PermissionItem> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because the root of simple_list_item_1 is a TextView; super.getView
        // reuses convertView when one is given.
        TextView view = (TextView) super.getView(position, convertView, parent);
        PermissionItem item = getItem(position);
        view.setText(item.text);
        if (item.icon != null) {
            int size = HostManagerUtils.convertDpToPx(getContext(), 24);
            // setCompoundDrawables draws with the drawable's own bounds, so the icon is sized here
            // to 24 dp square; a drawable with empty bounds would draw nothing.
            item.icon.setBounds(0, 0, size, size);
            view.setCompoundDrawables(item.icon, null, null, null);
            view.setCompoundDrawablePadding(HostManagerUtils.convertDpToPx(getContext(), 16));
        }
        return view;
    }
}
