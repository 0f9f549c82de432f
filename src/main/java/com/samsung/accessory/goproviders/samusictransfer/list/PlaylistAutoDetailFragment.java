/*
 * Shows the tracks of one playlist as a read-only list with no row selection. The playlist is
 * chosen by the keyword passed in this fragment's arguments. getNewInstance stores the keyword and
 * title in a Bundle, and getKeyWord reads the keyword back. onViewCreated uses it to pick the
 * empty-state sub text, onCreateQueryArgs uses it to build the track query, and onCreateAdapter
 * uses it to choose the audio-id column. The home button in the action bar's custom view pops the
 * fragment back stack, which returns to the screen that pushed this fragment.
 */
package com.samsung.accessory.goproviders.samusictransfer.list;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.device.DeviceManager;
import com.samsung.accessory.goproviders.samusictransfer.list.adapter.ListCursorAdapter;
import com.samsung.accessory.goproviders.samusictransfer.list.adapter.TrackAdapter;
import com.samsung.accessory.goproviders.samusictransfer.list.query.PlaylistTrackQueryArgs;
import com.samsung.accessory.goproviders.samusictransfer.list.query.QueryArgs;
import com.samsung.accessory.goproviders.samusictransfer.utils.MusicContents;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.SAMTransferLogUtil;
import com.samsung.accessory.goproviders.samusictransfer.widget.MusicListView;

public class PlaylistAutoDetailFragment extends ListViewFragment<TrackAdapter> {
    public static final String TAG = PlaylistAutoDetailFragment.class.getSimpleName();

    /**
     * The keys "args_key_word" and "args_title" must match the ones read back in onViewCreated and
     * getKeyWord. The keyword must be a decimal playlist id as text, because it is later passed to
     * Long.parseLong and Long.valueOf, which throw NumberFormatException on null or non-numeric
     * input.
     */
    public static PlaylistAutoDetailFragment getNewInstance(final String keyWord, final String title) {

        final PlaylistAutoDetailFragment fg = new PlaylistAutoDetailFragment();
        final Bundle args = new Bundle();
        args.putString("args_key_word", keyWord);
        args.putString("args_title", title);
        fg.setArguments(args);

        return fg;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setListSpaceTop(R.dimen.music_transfer_list_spacing_top);

        final MusicListView listView = getListView();
        listView.setDivider(R.drawable.music_transfer_divider_albumart_inset);

        // Rows here are only displayed, so no choice mode is set and tapping a row checks nothing.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);

        final String keyWord = getArguments().getString("args_key_word");
        // Negative ids pick built-in lists. For example, the keyword "-14" parses to -14L and
        // selects the recently-added sub text, while any positive id keeps the generic sub text.
        final long longKey = Long.parseLong(keyWord);
        // Title
        final int title = R.string.no_tracks;
        // Sub text
        int subText =R.string.no_tracks_sub_text;
        if (-11L == longKey) {
            subText = R.string.no_tracks_sub_text_favorites;
        } else if (-12L == longKey ||
                -13L == longKey) {
            subText = R.string.no_tracks_sub_text_played;
        } else if (-14L == longKey) {
            subText = R.string.no_tracks_sub_text_recently_added;
        }

        setEmptyView(R.layout.music_transfer_no_item, title, subText);

        // The activity must have set a custom action bar view that contains R.id.home, or these
        // calls fail on null.
        ActionBar mActionBar = getActivity().getActionBar();
        final View customNav = mActionBar.getCustomView();
        customNav.findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                SAMTransferLogUtil.insertSALog(getScreenId(), "1000");

                final FragmentManager manager = getFragmentManager();
                // The click always logs, but it pops only when an entry exists, so on an empty
                // back stack it does nothing more.
                if (manager.getBackStackEntryCount() > 0) {
                    manager.popBackStack();
                }
            }
        });
    }

    @Override
    protected QueryArgs onCreateQueryArgs() {
        // Stays false when the host activity does not implement DeviceManager, so the query is
        // built for the non-Samsung case.
        boolean isSamsungDevice = false;
        Activity activity = getActivity();
        if (activity instanceof DeviceManager) {
            isSamsungDevice = ((DeviceManager) activity).isSamsungDevice();
        }
        final String key = getKeyWord();
        return new PlaylistTrackQueryArgs(getActivity().getApplicationContext(), Long.valueOf(key), isSamsungDevice);
    }

    @Override
    protected TrackAdapter onCreateAdapter() {

        return new PlaylistAutoTrackAdapter.Builder(this)
                .setText1Col("title")
                .setText2Col("artist")
                .setThumbnailKey("album_id")
                .setAudioIdCol(MusicContents.getMatchedAudioCol(getKeyWord()))
                .setSizeCol("_size")
                .build();
    }

    /**
     * This is the same value that PlaylistAutoFragment and PlaylistManualFragment turn into the
     * fragment tag and back stack name when they push a detail screen.
     */
    @Override
    protected int getListType() {

        return 1048580;
    }

    @Override
    protected String getKeyWord() {

        return getArguments().getString("args_key_word");
    }

    @Nullable
    @Override
    public String getScreenId() {
        return "408";
    }

    /**
     * Builds each row from the plain default item layout, with no checkbox. The private
     * constructor means instances come only from Builder.build.
     */
    public static class PlaylistAutoTrackAdapter extends TrackAdapter {

        private PlaylistAutoTrackAdapter(AbsBuilder<?> builder) {

            super(builder);
        }

        @Override
        protected ListCursorAdapter.ViewHolder onCreateViewHolder(final Context context, final Cursor cursor, final ViewGroup parent) {
            return new ViewHolder(this, cursor, LayoutInflater.from(mFragment.getActivity())
                    .inflate(R.layout.music_transfer_list_item_default, parent, false));
        }

        public static class Builder extends TrackAdapter.AbsBuilder<Builder> {
            public Builder(final Fragment fragment) {
                super(fragment);
            }

            /**
             * Returns the concrete builder type, so the setters inherited from AbsBuilder keep
             * returning Builder in a chain and build can be called at the end.
             */
            @Override
            protected Builder self() {

                return this;
            }

            public PlaylistAutoTrackAdapter build() {
                return new PlaylistAutoTrackAdapter(this);
            }
        }
    }
}
