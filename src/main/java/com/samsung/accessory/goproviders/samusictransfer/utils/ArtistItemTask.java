/*
 * Fills an artist row's album art. The overrides query the artist's tracks for their album_id,
 * read the album id of the first row only, and pass it to ArtWorkTask for the item's album art
 * view. A bitmap already in ArtWorkTask's cache is set at once; otherwise ArtWorkTask shows the
 * default art and loads the real one in the background.
 */
package com.samsung.accessory.goproviders.samusictransfer.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.list.query.ArtistTrackQueryArgs;
import com.samsung.accessory.goproviders.samusictransfer.list.query.QueryArgs;

public class ArtistItemTask extends ListItemTask<ListItemTask.TaskResult>
{
    public ArtistItemTask(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    protected Cursor onSetQueryCursor(long listItemId) {

        // get album id from artist track list
        final QueryArgs args = new ArtistTrackQueryArgs(String.valueOf(listItemId));

        // Only album_id is projected, because an artist row needs nothing else.
        return getContext().getContentResolver().query(
            (args.uri),
            new String[]{ "album_id" },
            args.selection,
            args.selectionArgs,
            args.orderBy);

    }

    @Override
    protected TaskResult processTask(Cursor cursor) {

        final TaskResult result = new TaskResult();

        // read album id of the first track
        if(cursor != null && cursor.moveToFirst()) {
            final int albumIdColumnIndex = cursor.getColumnIndex("album_id");
            result.mAlbumId = cursor.getLong(albumIdColumnIndex);
        }

        return result;
    }

    @Override
    protected void handleTaskResult(TaskResult result) {

        // set album art bitmap on list item view
        if(result.mAlbumId != -1) {

            final ImageView artView = (ImageView)getItemView().findViewById(R.id.albumart);

            if(artView != null) {

                final Context context = getContext();

                // The default bitmap is decoded from resources on every call and is used only when
                // a load has to start.
                result.mBitmap = ArtWorkTask.getAlbumArtBitmap(
                    context,
                    artView,
                    result.mAlbumId,
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.music_transfer_default_album_image));

                // Null means the art is not cached yet; ArtWorkTask has already put the
                // placeholder on the view and will set the bitmap when loading ends.
                if(result.mBitmap != null) {
                    artView.setImageBitmap(result.mBitmap);
                }
            }
        }
    }
}
