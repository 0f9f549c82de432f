package com.samsung.accessory.goproviders.samusictransfer.list;

import com.samsung.accessory.goproviders.samusictransfer.widget.MusicListView;

/** A screen that shows its items in a MusicListView. */
public interface ListViewableList {
    MusicListView getListView();
}
