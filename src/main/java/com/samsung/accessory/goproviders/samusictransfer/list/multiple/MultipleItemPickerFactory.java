/*
 * Maps a numeric list type to the Fragment that shows that list for picking several items,
 * building a new Fragment on each call. The playlist branch depends on hasNativeMusicPlayer. With
 * a native player it shows the playlist list fragment. Without one it opens the detail fragment
 * for playlist id -14 directly, with a title resource id looked up through ListUtils.
 */
package com.samsung.accessory.goproviders.samusictransfer.list.multiple;

import android.app.Fragment;

import com.samsung.accessory.goproviders.samusictransfer.list.AlbumFragment;
import com.samsung.accessory.goproviders.samusictransfer.list.AllTrackFragment;
import com.samsung.accessory.goproviders.samusictransfer.list.ArtistFragment;
import com.samsung.accessory.goproviders.samusictransfer.list.FolderFragment;
import com.samsung.accessory.goproviders.samusictransfer.list.PlaylistManualDetailFragment;
import com.samsung.accessory.goproviders.samusictransfer.list.PlaylistManualFragment;
import com.samsung.accessory.goproviders.samusictransfer.utils.ListUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;

public class MultipleItemPickerFactory {
    private static final String TAG = MultipleItemPickerFactory.class.getSimpleName();
    /**
     * Two codes, 65540 and 1048580, share the playlist branch. Any code not listed throws
     * IllegalArgumentException, so a caller gets a Fragment or an exception, never null.
     */
    public static Fragment newInstance(int listType, boolean hasNativeMusicPlayer) {
        iLog.d(TAG, "newInstance listType: " + listType + ", hasNativeMusicPlayer: " + hasNativeMusicPlayer);
        Fragment fg;
        switch (listType) {
            case 65543:
                fg = new FolderFragment();
                break;
            case 1114113:
                fg = new AllTrackFragment();
                break;
            case 65540:
            case 1048580:
                if (hasNativeMusicPlayer) {
                    fg = new PlaylistManualFragment();
                } else {
                    // Without a native music player only the recently added list is offered
                    long playlistId = -14L;
                    int titleId = ListUtils.getListItemTextResId(playlistId);
                    // Both ids travel as strings, so the detail fragment receives "-14" and the
                    // decimal text of the resource id.
                    fg = PlaylistManualDetailFragment.getNewInstance(
                            String.valueOf(playlistId), String.valueOf(titleId));
                }
                break;
            case 65538:
                fg = new AlbumFragment();
                break;
            case 65539:
                fg = new ArtistFragment();
                break;
            default:
                throw new IllegalArgumentException("not matched listType: " + listType);
        }

        return fg;
    }
}
