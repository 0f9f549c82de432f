/*
 * Turns media player updates, delivered as Messages, into broadcasts for a music provider.
 * onReceivedEvent picks a path by msg.arg1, and each path expects a different type in msg.obj: a
 * play-state Integer, a RemoteController.MetadataEditor, or a notification extras Bundle. Both
 * metadata paths collect title, artist, album and album art, with the art turned into a String by
 * MusicUtil.convertBitmap. Both end in sendBroadcastMetadataNoti, which sends one metachanged
 * intent. Broadcasts use the Context given to the constructor and are skipped when it is null.
 */
package com.samsung.accessory.goproviders.sanotificationservice.eventhandler;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.RemoteController;
import android.os.Bundle;
import android.os.Message;

import com.samsung.accessory.goproviders.sanotificationservice.util.MusicUtil;
import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;

@TargetApi(18)
public class MusicEventHandler implements EventCallback {
	private static final String TAG = "MusicEventHandler";
	/**
	 * These values select the handler through msg.arg1, not msg.what.
	 */
	public static final int MUSIC_EVENT_STATE_UPDATE = 10001;
	public static final int MUSIC_EVENT_META_DATA_UPDATE = 10002;
	public static final int MUSIC_EVENT_META_DATA_UPDATE_SONY = 10003;

	private Context mContext = null;

	private static final String ACTION_MUSICPROVIDER_PLAYSTATE_NOTI = "com.samsung.accessory.goproviders.samusic.playstatechanged";
	private static final String ACTION_MUSICPROVIDER_METADATA_NOTI = "com.samsung.accessory.goproviders.samusic.metachanged";

	public MusicEventHandler(Context context) {
		mContext = context;
	}

	@Override
	public void onReceivedEvent ( Message msg ) {
		// A null message is ignored; unknown arg1 values are only logged.
		if ( msg != null ) {
			switch ( msg.arg1 ) {
			case MUSIC_EVENT_STATE_UPDATE:
				processClientStateUpdate ( msg );
				break;
			case MUSIC_EVENT_META_DATA_UPDATE:
				processClientMetaDataUpdate ( msg );
				break;
			case MUSIC_EVENT_META_DATA_UPDATE_SONY:
				processClientMetaDataUpdate4Sony ( msg );
				break;
			default:
				NSLog.d ( TAG, "onReceivedEvent - this event did not define in Event" );
				break;
			}
		}
	}

	void processClientStateUpdate ( Message msg ) {
		NSLog.d ( TAG, "[Listener] processClientStateUpdate()" );
		// Unboxing requires msg.obj to be a non-null Integer, or this line throws; the value is
		// forwarded unchanged as the "playstate" extra.
		int playstate = ( Integer ) msg.obj;
		Intent intent = new Intent ( ACTION_MUSICPROVIDER_PLAYSTATE_NOTI );
		intent.putExtra ( "playstate", playstate );
		if (mContext != null) {
			BroadcastHelper.sendBroadcast(mContext, intent);
			NSLog.d(TAG, "processClientStateUpdate() - send complete");
		}
	}

	void processClientMetaDataUpdate ( Message msg ) {
		NSLog.d ( TAG, "[Listener] processClientMetaDataUpdate()" );
		RemoteController.MetadataEditor metadataEditor;
		// A null editor throws NullPointerException at the first getString. That exception is
		// caught below, so a broadcast with every field null is still sent.
		metadataEditor = (RemoteController.MetadataEditor) msg.obj;
		String strTitle = null;
		String strArtist = null;
		String strAlbum = null;
		String strAlbumArt = null;
		try{
			strTitle = metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_TITLE, null);
			strArtist = metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_ARTIST, null);
			strAlbum = metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_ALBUM, null);
			Bitmap albumArtBitmap = metadataEditor.getBitmap(RemoteController.MetadataEditor.BITMAP_KEY_ARTWORK, null);

			if(strTitle == null){
				// No title: fall back to the album artist
				strTitle = metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, null);
			}
			// A recycled bitmap can no longer be read, so it is not converted and strAlbumArt goes
			// out as null.
			if(albumArtBitmap != null && !albumArtBitmap.isRecycled())
				strAlbumArt = MusicUtil.convertBitmap(albumArtBitmap);
			else{
				NSLog.d(TAG, "processClientMetaDataUpdate() mAlbumartBitmap is null");
				strAlbumArt = null;
			}
		}catch(NullPointerException e){
			// Fields read before the exception keep their values and the rest stay null; the
			// broadcast after the block still happens.
			NSLog.d(TAG, "processClientMetaDataUpdate() mTitle is null");
			e.printStackTrace();
		}
		sendBroadcastMetadataNoti(strTitle, strArtist, strAlbum,strAlbumArt);
	}

	void processClientMetaDataUpdate4Sony ( Message msg ) {
		NSLog.d ( TAG, "[Listener] processClientMetaDataUpdate4Sony()" );
		String strTitle = null;
		String strArtist = null;
		// Never assigned on this path, so the album extra is always sent as null.
		String strAlbum = null;
		String strAlbumArt = null;
		// msg.obj is cast to a Bundle; a null Bundle throws at getString, and that call is outside
		// any try block.
		Bundle extra = ( Bundle) msg.obj;
		// The title comes from EXTRA_TITLE and the artist from EXTRA_TEXT.
		strTitle = extra.getString ( Notification.EXTRA_TITLE );
		Object largeIcon = extra.getParcelable ( Notification.EXTRA_LARGE_ICON );
		// Any value under EXTRA_LARGE_ICON that is not a Bitmap is treated as having no art.
		Bitmap notificationLargeIcon = ( largeIcon instanceof Bitmap ) ? ( Bitmap ) largeIcon : null;
		CharSequence notificationText = null;
		try {
			notificationText = extra.getCharSequence ( Notification.EXTRA_TEXT );
		} catch ( NullPointerException e ) {
			NSLog.e ( TAG, "MusicProvider - notificationText is null" );
		}
		// EXTRA_TEXT may be styled text; toString keeps only the plain characters.
		if (notificationText != null)
			strArtist = notificationText.toString ();
		if (notificationLargeIcon != null && !notificationLargeIcon.isRecycled())
			strAlbumArt = MusicUtil.convertBitmap ( notificationLargeIcon );
		else {
			NSLog.d ( TAG, "MusicProvider - onNotificationPosted() mAlbumartBitmap is null" );
			strAlbumArt = null;
		}
		sendBroadcastMetadataNoti(strTitle, strArtist, strAlbum, strAlbumArt);
	}

	/**
	 * Builds the single intent shared by both metadata paths. Null values are still put as extras,
	 * so receivers see each key with a null value.
	 */
	private void sendBroadcastMetadataNoti(String strTitle, String strArtist, String strAlbum ,String strAlbumArt) {
		Intent intent = new Intent ( ACTION_MUSICPROVIDER_METADATA_NOTI );
		intent.putExtra ( "title", strTitle );
		intent.putExtra ( "artist", strArtist );
		intent.putExtra ( "album", strAlbum );
		intent.putExtra ( "albumart", strAlbumArt );
		// With no Context nothing is sent, and no error is raised.
		if (mContext != null) {
			BroadcastHelper.sendBroadcast(mContext, intent);
			NSLog.d(TAG, "[Listener] processClientMetaDataUpdate() - send complete");
		}
	}
}
