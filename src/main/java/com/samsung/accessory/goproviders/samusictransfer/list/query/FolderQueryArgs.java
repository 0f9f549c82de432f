/*
 * Query arguments for the folder list from the folders URI for the given uri version. It returns
 * id, file path, bucket id, a converted bucket display name and album id, sorted by bucket display
 * name with localized collation.
 */
package com.samsung.accessory.goproviders.samusictransfer.list.query;

import android.content.res.Resources;
import android.provider.MediaStore;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.utils.MusicContents;

public class FolderQueryArgs extends QueryArgs {
    private static final String[] FOLDER_PROJECTION = {
            MediaStore.Audio.Albums._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Audio.Media.BUCKET_ID,
            MusicContents.Audio.Folders.CONVERTED_BUCKET_DISPLAY_NAME,
            MediaStore.Audio.Media.ALBUM_ID
    };

    public FolderQueryArgs(Resources resources, int uriVersion) {
        uri = MusicContents.Audio.Folders.getContentUri(uriVersion);
        projection = FOLDER_PROJECTION;
        selection = null;
        // The single arg is the localized device storage string from resources, so its value
        // follows the current locale even though selection is null.
        selectionArgs = new String[]{
                resources.getString(R.string.device_storage),
        };
        orderBy = MediaStore.Audio.Media.BUCKET_DISPLAY_NAME + " COLLATE LOCALIZED ";
    }
}
