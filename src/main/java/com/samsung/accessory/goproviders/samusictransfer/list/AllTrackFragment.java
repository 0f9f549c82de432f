/*
 * Lists every track in the media store as a multi-pick list, with a fast-scroll index on the track
 * title. The query takes no argument and getKeyWord returns null, because the list is not limited
 * to one album or artist. Rows show title, artist, album art by album id, audio id and size, like
 * the album and artist detail views. The screen id depends on whether the host activity reports a
 * native music player through DeviceManager.
 */
package com.samsung.accessory.goproviders.samusictransfer.list;

import android.app.Activity;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.View;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.device.DeviceManager;
import com.samsung.accessory.goproviders.samusictransfer.list.adapter.DefaultTrackAdapter;
import com.samsung.accessory.goproviders.samusictransfer.list.adapter.TrackAdapter;
import com.samsung.accessory.goproviders.samusictransfer.list.query.AllTrackQueryArgs;
import com.samsung.accessory.goproviders.samusictransfer.list.query.QueryArgs;
import com.samsung.accessory.goproviders.samusictransfer.widget.MusicListView;

/**
 * Songs view에 대한 Controller와 View로써 Media DB의 저장된 음악 리스트를 표시.
 */
public class AllTrackFragment extends AbsMultipleItemPickerFragment {
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListSpaceTop(R.dimen.music_transfer_list_spacing_top);

        MusicListView listView = getListView();
        listView.setDivider(R.drawable.music_transfer_divider_checkbox_albumart_inset);

        setEmptyView(R.layout.music_transfer_no_item, R.string.no_tracks, R.string.no_tracks_sub_text);
        setIndexViewable(new ListViewFragment.IndexViewable() {
            @Override
            public String getColumnName() {
                return MediaStore.Audio.Media.TITLE;
            }
        });
    }

    @Override
    protected QueryArgs onCreateQueryArgs() {
        // Unlike the detail views, no keyword is passed, so the query is not filtered.
        return new AllTrackQueryArgs();
    }

    @Override
    protected TrackAdapter onCreateAdapter() {
        return new DefaultTrackAdapter.Builder(this)
                .setText1Col(MediaStore.Audio.Media.TITLE)
                .setText2Col(MediaStore.Audio.Media.ARTIST)
                .setThumbnailKey(MediaStore.Audio.Media.ALBUM_ID)
                .setAudioIdCol(MediaStore.Audio.Media._ID)
                .setSizeCol(MediaStore.Audio.Media.SIZE)
                .build();
    }

    @Override
    protected int getListType() {
        // Differs from the detail views' numbers; it is returned to the base class as this list's
        // type.
        return 1114113;
    }

    @Override
    protected String getKeyWord() {
        // Null because there is no parent album or artist to filter by.
        return null;
    }

    @Nullable
    @Override
    public String getScreenId() {
        final Activity activity = getActivity();
        // False when the host is not a DeviceManager, which leads to "405".
        boolean hasNativeMusicPlayer = (activity instanceof DeviceManager)
                && ((DeviceManager) activity).hasNativeMusicPlayer();
        return hasNativeMusicPlayer ? "404" : "405";
    }
}
