/*
 * Lists the tracks of one playlist, named by the keyword argument, as a multiple-choice list so
 * single tracks can be picked. Building the fragment, choosing the empty-state text and creating
 * the track query follow the same keyword path as the auto detail screen. Here, though, rows are
 * checkable and an index bar is driven by the "title" column. Each tap copies the new checked
 * state to every row with the same audio id, mirrors it into the host's MultipleItemPickerManager,
 * and then calls onUpdateItemCheckedState.
 */
package com.samsung.accessory.goproviders.samusictransfer.list;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.device.DeviceManager;
import com.samsung.accessory.goproviders.samusictransfer.list.adapter.DefaultTrackAdapter;
import com.samsung.accessory.goproviders.samusictransfer.list.adapter.TrackAdapter;
import com.samsung.accessory.goproviders.samusictransfer.list.multiple.MultipleItemPickerManager;
import com.samsung.accessory.goproviders.samusictransfer.list.query.PlaylistTrackQueryArgs;
import com.samsung.accessory.goproviders.samusictransfer.list.query.QueryArgs;
import com.samsung.accessory.goproviders.samusictransfer.utils.MusicContents;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.SAMTransferLogUtil;
import com.samsung.accessory.goproviders.samusictransfer.widget.MusicListView;

public class PlaylistManualDetailFragment extends AbsMultipleItemPickerFragment<TrackAdapter> {
    public static final String TAG = PlaylistManualDetailFragment.class.getSimpleName();

    /**
     * Assigned only when the activity implements the interface. onItemClick calls it without a
     * check, so the host is expected to implement it.
     */
    private MultipleItemPickerManager mMultipleItemPickerManager;

    public static PlaylistManualDetailFragment getNewInstance(final String keyWord, final String title) {

        final PlaylistManualDetailFragment fg = new PlaylistManualDetailFragment();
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
        listView.setDivider(R.drawable.music_transfer_divider_checkbox_albumart_inset);

        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);

        final Activity activity = getActivity();
        if (activity instanceof MultipleItemPickerManager) {
            mMultipleItemPickerManager = (MultipleItemPickerManager) activity;
        }

        final String keyWord = getArguments().getString("args_key_word");
        // Throws NumberFormatException for a non-numeric keyword. -11 selects the favourites text,
        // -12 and -13 the played text, -14 the recently-added text, and any other id the generic
        // text.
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

        // The index uses the "title" column, the same column the adapter shows as text1.
        setIndexViewable(new IndexViewable() {
            @Override
            public String getColumnName() {
                return "title";
            }
        });

    }

    @Override
    protected QueryArgs onCreateQueryArgs() {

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

        // The audio-id column is chosen from the keyword through MusicContents.getMatchedAudioCol.
        // onItemClick compares rows by this column.
        return new DefaultTrackAdapter.Builder(this)
                .setText1Col("title")
                .setText2Col("artist")
                .setThumbnailKey("album_id")
                .setAudioIdCol(MusicContents.getMatchedAudioCol(getKeyWord()))
                .setSizeCol("_size")
                .build();
    }

    @Override
    protected int getListType() {

        return 1048580;
    }

    @Override
    protected String getKeyWord() {

        return getArguments().getString("args_key_word");
    }

    @Override
    public void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
        SAMTransferLogUtil.insertSALog(getScreenId(), "4031");

        final MusicListView listView = getListView();
        final boolean isChecked = listView.isItemChecked(position);

        final TrackAdapter adapter = getAdapter();

        // The track is identified by its audio id, not its row position, so a track that appears
        // on several rows is treated as one item.
        long itemId = adapter.getAudioId(position);

        // Apply the new state to every row holding the same track
        final int count = adapter.getCount();
        // For example, if rows 2 and 7 both hold audio id 42 and row 2 has just been checked, row
        // 2 finds its own match and row 7 matches too. Each match marks id 42 as checked in the
        // manager again and sets that row as checked.
        for (int index = 0; index < count; ++index) {
            final int validPosition = adapter.getValidPosition(index);
            final long validItemId = adapter.getAudioId(validPosition);
            if (itemId != validItemId) {
                continue;
            }
            mMultipleItemPickerManager.setItemChecked(itemId, isChecked);
            listView.setItemChecked(validPosition, isChecked);
        }

        // Runs only after every matching row has been updated, so the base class sees the final
        // checked state.
        onUpdateItemCheckedState();
    }

    @Nullable
    @Override
    public String getScreenId() {

        // Returns "404" when the activity reports a native music player, and "405" otherwise,
        // including when the activity is not a DeviceManager.
        boolean isFunctional = false;
        final Activity activity = getActivity();
        if (activity instanceof DeviceManager) {
            isFunctional = ((DeviceManager) activity).hasNativeMusicPlayer();
        }

        return isFunctional ? "404" : "405";
    }
}
