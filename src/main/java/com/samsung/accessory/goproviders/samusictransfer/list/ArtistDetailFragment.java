/*
 * Shows the tracks of one artist as a multi-pick list. getNewInstance puts the artist keyword and
 * title into the argument Bundle, and getKeyWord reads the keyword back. onCreateQueryArgs gives
 * that keyword to ArtistTrackQueryArgs, so the fragment must be created through getNewInstance.
 * Rows bind title, artist, album art by album id, audio id and size.
 */
package com.samsung.accessory.goproviders.samusictransfer.list;

import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.list.adapter.DefaultTrackAdapter;
import com.samsung.accessory.goproviders.samusictransfer.list.adapter.TrackAdapter;
import com.samsung.accessory.goproviders.samusictransfer.list.query.ArtistTrackQueryArgs;
import com.samsung.accessory.goproviders.samusictransfer.list.query.QueryArgs;

/**
 * Artist Detail View에 대한 Controller와 View.
 */
public class ArtistDetailFragment extends AbsMultipleItemPickerFragment {
    /**
     * Artist Detail View 외부 호출을 위한 instance 생성
     * @param keyword Artist ID
     * @param title Artist Title
     * @return Artist Detail Fragment
     */
    public static ArtistDetailFragment getNewInstance(final String keyword, final String title) {
        // Arguments are used rather than fields because Android keeps them when it recreates the
        // fragment.
        final ArtistDetailFragment fg = new ArtistDetailFragment();
        final Bundle args = new Bundle();
        args.putString("args_key_word", keyword);
        args.putString("args_title", title);
        fg.setArguments(args);
        return fg;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListSpaceTop(R.dimen.music_transfer_list_spacing_top);
        getListView().setDivider(R.drawable.music_transfer_divider_checkbox_albumart_inset);
        setEmptyView(R.layout.music_transfer_no_item, R.string.no_tracks, R.string.no_tracks_sub_text);
    }

    @Override
    protected QueryArgs onCreateQueryArgs() {
        // Needs arguments set by getNewInstance; with none, getKeyWord throws a
        // NullPointerException.
        return new ArtistTrackQueryArgs(getKeyWord());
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
        // ArtistFragment uses this number as a string for the tag and back stack name of the
        // detail transaction.
        return 1048579;
    }

    @Override
    protected String getKeyWord() {
        return getArguments().getString("args_key_word");
    }
}
