package com.samsung.android.gearoplugin.util;

import com.samsung.android.gearoplugin.activity.infocards.adapter.helper.ItemTouchHelperAdapter;

/**
 * Drag-to-reorder for the settings lists; the info cards' callback does the work.
 */
public class SimpleItemTouchHelperCallback
        extends com.samsung.android.gearoplugin.activity.infocards.adapter.helper.SimpleItemTouchHelperCallback {

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        super(adapter);
    }
}
