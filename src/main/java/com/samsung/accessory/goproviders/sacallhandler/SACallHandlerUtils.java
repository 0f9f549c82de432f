/*
 * Static helpers for the call handler: reading reject-message texts from the phone's call-settings
 * provider, silencing and later restoring the ringer during an incoming call, looking up a
 * caller's contact name and photo by number, resolving SIM phone and subscription ids by
 * reflection, and checking API levels. Photos are returned as SACallHandlerImageStructure values
 * holding width, height and a Base64 JPEG string. runSilenceRinger and returnToOriginalRingerMode
 * share the static mOriginalRingerMode, so silencing must come before restoring. On API 23+ the
 * contact lookups first check READ_CONTACTS and, when it is missing, post a notice through
 * SACallPermissionsNoti instead of querying.
 */
package com.samsung.accessory.goproviders.sacallhandler;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.Log;

import com.samsung.android.app.watchmanager.plugin.libfactory.systemproperty.SystemPropertyFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

public class SACallHandlerUtils {

	private static final String LOG_TAG = "SecCallHandlerProviderUtils";

	private static final String ACTION_SENDTO_NO_CONFIRMATION = "com.android.mms.intent.action.SENDTO_NO_CONFIRMATION";

	// for reject message
	private static final String REJECTMSG_TABLE = "reject_msg_list";
	/**
	 * Points at the reject_msg_list table; getRejectMsgList reads its reject_message column.
	 */
	private static final Uri REJECTMSG_CONTENT_URI = Uri.parse("content://com.android.phone.callsettings/" + REJECTMSG_TABLE);
	private static final String AUTHORITY = "com.android.phone.callsettings";
	private static final String REJECT_MESSAGE = "reject_message";

	/**
	 * Ringer mode saved by runSilenceRinger for returnToOriginalRingerMode; -1 means nothing is
	 * saved. Calling runSilenceRinger again before restoring overwrites it with whatever mode is
	 * current then.
	 */
	private static int mOriginalRingerMode = -1;

	/**
	 * Target edge in pixels for contact photos; calculateInSampleSize uses it for both width and
	 * height.
	 */
	private static int PHOTO_TARGET_WIDTH = 216;

	/**
	 * Only these columns are requested on the standard lookup path, but columns are always found
	 * by name rather than by these indices.
	 */
	private static final String[] PROJECTION = new String[] { //
			PhoneLookup._ID, // 0
			PhoneLookup.DISPLAY_NAME // 1
	};



	/********************************************
	 * get reject message list
	 ********************************************/
	public static SACallHandlerRejectMessageList getRejectMsgList(Context context) {
		// Returns null when the query throws or gives no cursor; otherwise a list, possibly empty,
		// of the non-null reject_message values in descending _id order.
		int index = 0;
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = null;
		SACallHandlerRejectMessageList rMsgList = null;

		try {
			String sortOrder = ContactsContract.CommonDataKinds.Phone._ID + " desc";
			// A thrown exception is only logged and leaves cursor null, which the check below
			// turns into a null result.
			cursor = cr.query(REJECTMSG_CONTENT_URI, null, null, null, sortOrder);
		} catch (Exception e) {
			Log.e(LOG_TAG, "getRejectMsgList exception");
		}

		if (cursor == null) {
			Log.e(LOG_TAG, "rejectmsg cursor is null");
			return rMsgList;
		}

		rMsgList = new SACallHandlerRejectMessageList();
		try {
			if (cursor.moveToFirst()) {
				do {
					// If the column is missing the index is -1 and getString throws; the catch
					// below ends the loop and keeps the messages collected so far.
					index = cursor.getColumnIndex(REJECT_MESSAGE);
					String rejectMessage = cursor.getString(index);
					if (rejectMessage != null) {
						Log.e(LOG_TAG, "rejectmsg : " + rejectMessage);
						rMsgList.add(rejectMessage);
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "rejectmsg exception");
		} finally {
			// Cursor is non-null here because of the earlier early return.
			cursor.close();
		}

		return rMsgList;
	}

	/**
	 * Saves the current ringer mode, then acts only while ringing and not already silent. On API
	 * 21–22 STREAM_RING is also muted; on API 21+ with isSamsungDevice,
	 * TelecomManager.silenceRinger is used and the ringer mode is left unchanged; otherwise the
	 * ringer mode is set to silent.
	 */
	public static void runSilenceRinger(Context context, int callState, boolean isSamsungDevice) {
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		// Saved even when nothing is changed below, so a later restore just reapplies the same
		// mode.
		mOriginalRingerMode = audioManager.getRingerMode();

		Log.i(LOG_TAG, "runSilenceRinger, mOriginalRingerMode = " + mOriginalRingerMode);

		if (callState == TelephonyManager.CALL_STATE_RINGING && mOriginalRingerMode != AudioManager.RINGER_MODE_SILENT) {
			Log.i(LOG_TAG, "Set RingerMode to SILENT");

			// Example: API 22 on a Samsung device mutes the ring stream and calls silenceRinger;
			// API 22 elsewhere mutes and sets silent mode; API 28 on a Samsung device only calls
			// silenceRinger.
			if(isLos()){
				Log.i(LOG_TAG, "RINGER_MODE_VIBRATE : mute true");
				audioManager.setStreamMute(AudioManager.STREAM_RING, true);
			}

			if (overLos() && isSamsungDevice ) {
				try {
					TelecomManager telecomMgr = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
					telecomMgr.silenceRinger();
				} catch (Exception e) {
					e.printStackTrace();
					Log.i(LOG_TAG, "Exception silenceRinger");
				}
			} else {
				audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			}
		}
		else {
			Log.i(LOG_TAG, "Already In SILENT or Not Ringing, DO NOTHING!");
		}
	}

	/**
	 * Restores only when the saved mode is above 0 (vibrate or normal); -1 and silent skip
	 * everything. The ring stream is unmuted on API 21–22 to undo runSilenceRinger, and the reset
	 * to -1 makes a second call do nothing.
	 */
	public static void returnToOriginalRingerMode(Context context) {
		Log.i(LOG_TAG, "returnToOriginalRingerMode = " + mOriginalRingerMode);
		if (mOriginalRingerMode > 0) {
			AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

			if(isLos()) {
				Log.i(LOG_TAG, "RINGER_MODE_VIBRATE : mute false");
				audioManager.setStreamMute(AudioManager.STREAM_RING, false);
			}

			audioManager.setRingerMode(mOriginalRingerMode);
			mOriginalRingerMode = -1;
		}
	}

	/**
	 * Returns null when phoneNumber is null or READ_CONTACTS is missing on API 23+; otherwise ""
	 * when there is no match or the lookup throws, else the first match's display name.
	 */
	public static String getContactName(Context context, String phoneNumber, boolean isSamsungDevice) {
		String contactName = null;

		Log.i(LOG_TAG, "getContactName ");

		// Look up contact info based on phone number ONLY if available
		if (phoneNumber != null) {
			if(overMos() && context.checkSelfPermission("android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED) {
				Log.i(LOG_TAG, "no permission for READ_CONTACTS");
				SACallPermissionsNoti.isShowNotification(context, "android.permission.READ_CONTACTS");
			} else {
				contactName = "";

				Uri lookupUri = null;
				Uri refUri = null;
				Cursor contact_cursor = null;
				try {
					// Look up uri
					if (isSamsungDevice) {
						// Profile-aware lookup with all columns; appendPath encodes the number as
						// a path segment.
						lookupUri = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "phone_lookup_with_profile");
						refUri = lookupUri.buildUpon().appendPath(phoneNumber).appendQueryParameter("INCLUDE_PROFILE", "true").build();
						contact_cursor = context.getContentResolver().query(refUri, null, null, null, null);
					} else {
						// Standard PhoneLookup filter with the number encoded, returning only
						// PROJECTION columns.
						lookupUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
						contact_cursor = context.getContentResolver().query(lookupUri, PROJECTION, null, null, null);
					}

					int nameIndex = -1;
					// Only the first matching row is used.
					if (contact_cursor != null && contact_cursor.moveToFirst()) {
						nameIndex = contact_cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME);
						if (nameIndex != -1) {
							contactName = contact_cursor.getString(nameIndex);
						}
					}
					if (contact_cursor != null) {
						contact_cursor.close();
					}
				} catch (Exception e) {
					// Any exception is swallowed, leaving contactName as "".
					if (contact_cursor != null) {
						contact_cursor.close();
					}
				}
			}
		}

		return contactName;
	}

	/**
	 * Decodes raw photo bytes and re-encodes them as Base64 JPEG at quality 80 and at the decoded
	 * size. callerImageExists is true whenever both arguments are non-null, even if decoding fails
	 * (then 0x0 and ""); a missing argument gives an empty number, 0x0, "" and false.
	 */
	public static SACallHandlerImageStructure getImageFromCoreApps(String phoneNumber, byte[] photoBytes) {
		SACallHandlerImageStructure imageStructure = null;
		boolean callerImageExists = false;

		// If photo blob exists
		if (photoBytes != null && phoneNumber != null) {
			callerImageExists = true;

			// Decode the photo bytes into a bitmap
			Bitmap callerImage = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
			ByteArrayOutputStream imageStream = new ByteArrayOutputStream();

			// Encode image to base64 string
			if (callerImage != null) {
				callerImage.compress(Bitmap.CompressFormat.JPEG, 80, imageStream);
				if (imageStream.toByteArray() != null) {

					// If there's a caller image that can be encoded to a string
					String imageUriString = Base64.encodeToString(imageStream.toByteArray(), Base64.NO_WRAP);
					try {
						imageStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

					imageStructure = new SACallHandlerImageStructure(
							phoneNumber,
							callerImage.getWidth(),
							callerImage.getHeight(),
							imageUriString,
							callerImageExists);

				} else {

					// If the caller image string is null
					imageStructure = new SACallHandlerImageStructure(
							phoneNumber,
							callerImage.getWidth(),
							callerImage.getHeight(),
							"",
							callerImageExists);
				}
				// Frees the pixels after width and height were copied into the structure; the
				// bitmap cannot be used afterwards.
				callerImage.recycle();
			} else {

				// If the photo bytes could not be decoded
				imageStructure = new SACallHandlerImageStructure(
						phoneNumber,
						0,
						0,
						"",
						callerImageExists);
			}
		} else {

			// If the phone number or the photo is missing
			imageStructure = new SACallHandlerImageStructure(
					"",
					0,
					0,
					"",
					callerImageExists);
		}

		// Logs only whether a number was given, not the number.
		Log.d(LOG_TAG, "getImageFromCoreApps - phoneNumber : " + (phoneNumber != null) + " callerImageExists : " + callerImageExists);

		return imageStructure;
	}

	/**
	 * Without READ_CONTACTS on API 23+ posts the notice and returns an empty structure. Otherwise
	 * finds the contact id by number, reads the photo bounds in one pass to choose a sample size,
	 * then decodes a downsampled bitmap and encodes it as Base64 JPEG at quality 90.
	 */
	public static SACallHandlerImageStructure getImageFromContact(Context context, String phoneNumber) {
		SACallHandlerImageStructure imageStructure = null;
		boolean callerImageExists = false;

		if(overMos() && context.checkSelfPermission("android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED) {
			Log.i(LOG_TAG, "no permission for READ_CONTACTS");
			SACallPermissionsNoti.isShowNotification(context, "android.permission.READ_CONTACTS");

			imageStructure = new SACallHandlerImageStructure(
					"",
					0,
					0,
					"",
					callerImageExists);
		} else {
			// If phone number exists
			if (phoneNumber != null) {
				// Look for the contact photo based on phone number
				Uri photoUri = null;
				ContentResolver cr = context.getContentResolver();
				Cursor contact = null;
				try {
					// The first match's _ID is the contact id, so it is appended to
					// Contacts.CONTENT_URI to address that contact's photo.
					Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
					contact = cr.query(uri, PROJECTION, null, null, null);

					if (contact != null && contact.moveToFirst()) {
						contact.getColumnIndex(PhoneLookup.DISPLAY_NAME);
						int idIndex = contact.getColumnIndex(ContactsContract.Contacts._ID);
						if (idIndex != -1) {
							long person_id = contact.getLong(idIndex);
							photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, person_id);
						}
					}
					if (contact != null) {
						contact.close();
					}
				} catch (Exception e) {
					if (contact != null) {
						contact.close();
					}
				}

				if (photoUri != null) {
					BitmapFactory.Options options = new BitmapFactory.Options();

					try {
						// true asks for the high-resolution photo when one exists. This stream is
						// used only for the bounds pass, so a second stream is opened for the real
						// decode.
						InputStream inputStream = Contacts.openContactPhotoInputStream(context.getContentResolver(), photoUri, true);

						// With inJustDecodeBounds set, decodeStream only fills outWidth and
						// outHeight and allocates no pixels.
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeStream(inputStream, null, options);

						// Example: a 648x648 photo gives round(648/216) = 3.
						options.inSampleSize = calculateInSampleSize(options, PHOTO_TARGET_WIDTH, PHOTO_TARGET_WIDTH);

						inputStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Set before the stream is checked, so a matched contact without a photo still
					// reports true with 0x0 and "".
					callerImageExists = true;
					InputStream callerImageStream = Contacts.openContactPhotoInputStream(context.getContentResolver(), photoUri, true);
					if (callerImageStream != null) {
						// Must be cleared or this decode would again return no bitmap; the
						// inSampleSize from the bounds pass carries over.
						options.inJustDecodeBounds = false;
						Bitmap callerImage = BitmapFactory.decodeStream(callerImageStream, null, options);
						ByteArrayOutputStream imageStream = new ByteArrayOutputStream();

						if (callerImage != null) {
							callerImage.compress(Bitmap.CompressFormat.JPEG, 90, imageStream);
							if (imageStream.toByteArray() != null) {
								// If there's a caller image that can be encoded to a string
								String imageUriString = Base64.encodeToString(imageStream.toByteArray(), Base64.NO_WRAP);

								try {
									imageStream.close();
								} catch (IOException e) {
									e.printStackTrace();
								}

								imageStructure = new SACallHandlerImageStructure(
										phoneNumber,
										callerImage.getWidth(),
										callerImage.getHeight(),
										imageUriString,
										callerImageExists);

							} else {

								// If the caller image string is null
								imageStructure = new SACallHandlerImageStructure(
										phoneNumber,
										callerImage.getWidth(),
										callerImage.getHeight(),
										"",
										callerImageExists);
							}
							callerImage.recycle();
						   
						} else {

							// If the contact photo could not be decoded
							imageStructure = new SACallHandlerImageStructure(
									phoneNumber,
									0,
									0,
									"",
									callerImageExists);
						}
						try {
							callerImageStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {

						// If the contact photo stream is empty
						imageStructure = new SACallHandlerImageStructure(
								phoneNumber,
								0,
								0,
								"",
								callerImageExists);
					}
				} else {

					// If the URI is null
					callerImageExists = false;
					imageStructure = new SACallHandlerImageStructure(
							phoneNumber,
							0,
							0,
							"",
							callerImageExists);
				}
			} else {

				// If the phone number is empty
				imageStructure = new SACallHandlerImageStructure(
						"",
						0,
						0,
						"",
						callerImageExists);
			}

			Log.d(LOG_TAG, "getImageFromContact - phoneNumber : " + (phoneNumber != null) + " callerImageExists : " + callerImageExists);

		}

		return imageStructure;
	}

	/**
	 * Returns 1 when both sides are within the target; otherwise the smaller of the rounded height
	 * and width ratios, so neither side is cut far below the target. Example: 1080x720 against 216
	 * gives ratios 5 and round(3.33) = 3, so 3; a 300x300 photo gives round(1.39) = 1.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height / reqHeight);
			final int widthRatio = Math.round((float) width / reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	private static String formatTimeString(long aTime) {
		long elapsedTime = aTime;
		// formatElapsedTime takes seconds and gives "MM:SS", or "H:MM:SS" from one hour up.
		return DateUtils.formatElapsedTime(elapsedTime);
	}

	/**
	 * get isMultiSimConfigEnabled by "persist.radio.multisim.config"
	 */
	public static boolean isMultiSimConfigEnabled() {
		// Only dsds, dsda and tsts count as multi-SIM; null or any other value means false.
		String multiSimConfig = SystemPropertyFactory.getAndroidSystemProperty().get("persist.radio.multisim.config");
		return multiSimConfig != null && ("dsds".equals(multiSimConfig) || "dsda".equals(multiSimConfig) || "tsts".equals(multiSimConfig));
	}

	/**
	 * get PhoneId
	 */

	public static int getPhoneId(){
		// Stays 0 when the config is single-SIM or any reflective step throws.
		int mPhoneId = 0;

		if (isMultiSimConfigEnabled()) {
			try {
				Class<?> multiSimclass = Class.forName("com.samsung.android.telephony.MultiSimManager");
				Method getMultiSimPhoneId = multiSimclass.getDeclaredMethod("getMultiSimPhoneId", new Class[] {int.class});
				getMultiSimPhoneId.setAccessible(true);
				// Asks the platform multi-SIM class for the phone id of slot argument 0.
				mPhoneId = (Integer) getMultiSimPhoneId.invoke(multiSimclass, new Object[] {0});
				Log.d(LOG_TAG,"getMultiSimPhoneId, mPhoneId : " + mPhoneId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return mPhoneId;
	}

	public static int getPhoneId(Context context){
		// Runs only on API 23+ multi-SIM builds; maps the subscription id from getSubId to a phone
		// id via SubscriptionManager, else 0.
		int mPhoneId = 0;

		if (overMos() && isMultiSimConfigEnabled()) {
			try {
				Class<?> subscriptionManagerClass = Class.forName("android.telephony.SubscriptionManager");
				Method getPhoneId = subscriptionManagerClass.getDeclaredMethod("getPhoneId", new Class[] {int.class});
				getPhoneId.setAccessible(true);
				mPhoneId = (Integer) getPhoneId.invoke(subscriptionManagerClass, new Object[] {getSubId(context)});
				Log.d(LOG_TAG,"getMultiSimPhoneId, mPhoneId : " + mPhoneId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return mPhoneId;
	}

	public static int getSubId(Context context){
		TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Stays 0 unless the manager exists, API is 23+, the config is multi-SIM and the
		// reflective call succeeds.
		int mSubId = 0;

		if (mTelephonyManager != null && overMos() && isMultiSimConfigEnabled()) {
			try {
				Class<?> telephonyManagerClass = Class.forName(mTelephonyManager.getClass().getName());
				// getDeclaredMethod searches only the runtime class itself, not its superclasses;
				// a failed lookup leaves mSubId at 0.
				Method getSubId = telephonyManagerClass.getDeclaredMethod("getSubId");
				getSubId.setAccessible(true);
				mSubId = (Integer) getSubId.invoke(mTelephonyManager);
				Log.d(LOG_TAG,"getSubId, mSubId : " + mSubId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return mSubId;
	}

	public static boolean overSdk22() {
		// True on API 22 and above.
		return (Build.VERSION.SDK_INT>= 22);
	}

	public static boolean overLos() {
		Log.i(LOG_TAG, "Build.VERSION.SDK_INT : " + android.os.Build.VERSION.SDK_INT);
		// True on API 21 and above; each call also logs the SDK level, as do isLos, overMos,
		// overOHIO81 and overPos.
		return (android.os.Build.VERSION.SDK_INT >= 21);
	}

	public static boolean isLos() {
		Log.i(LOG_TAG, "Build.VERSION.SDK_INT : " + android.os.Build.VERSION.SDK_INT);
		// True only on API 21 or 22.
		return (Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT == 22);
	}

	public static boolean overMos() {
		Log.i(LOG_TAG, "Build.VERSION.SDK_INT : " + android.os.Build.VERSION.SDK_INT);
		// True on API 23 and above.
		return (android.os.Build.VERSION.SDK_INT >= 23);
	}

	public static boolean overOHIO81() {
		Log.i(LOG_TAG, "Build.VERSION.SDK_INT : " + Build.VERSION.SDK_INT);
		// Strictly above 26, so true from API 27.
		return (Build.VERSION.SDK_INT > 26);
	}
public static boolean overPos() {
    Log.i(LOG_TAG, "Build.VERSION.SDK_INT : " + Build.VERSION.SDK_INT);
    // Strictly above 27, so true from API 28.
    return Build.VERSION.SDK_INT > 27;
}




    /**
     * True only when the package manager reports the feature; any exception is logged and gives
     * false.
     */
    public static boolean isSupportSemLite(Context context) {
        boolean isAvailable = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager.hasSystemFeature("com.samsung.feature.samsung_experience_mobile_lite")) {
                isAvailable = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(LOG_TAG, "isSupportSemLite available: " + isAvailable);
        return isAvailable;
    }
}
