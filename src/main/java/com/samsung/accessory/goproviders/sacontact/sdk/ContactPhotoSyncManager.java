/*
 * Reads photo rows from the Contacts provider's Data table as PhotoData objects. It also opens a
 * single contact's or the profile's photo and re-encodes it as JPEG at a requested size.
 * getPhotoData keeps state across calls in the PhotoDataSerializable file: it loads the map from
 * data id to last-returned PhotoData, adds each row it returns, and writes the map back. With
 * mSendChangedPhotoOnly set, a row is therefore skipped until its DATA_VERSION changes.
 * resetPhotoData deletes that file, after which every row counts as new.
 */
package com.samsung.accessory.goproviders.sacontact.sdk;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.samsung.accessory.goproviders.sacontact.sdk.datamodel.PhotoData;
import com.samsung.accessory.goproviders.sacontact.sdk.datamodel.PhotoDataSerializable;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB1SecLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Contact photos for the watch: the thumbnail rows of the Contacts provider (only those whose
 * version changed since they were last sent, when asked so; the sent versions are kept in
 * PhotoDataSerializable) and a contact's or the profile's high definition photo, scaled.
 */
public class ContactPhotoSyncManager {
    private static final String TAG = "ContactPhotoSyncManager";
    /**
     * Column order matters, because getPhotoData reads each row by index 0 to 4 in this order.
     */
    private static final String[] PROJECTION_PHOTO = {
            ContactsContract.Data._ID, ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.Data.MIMETYPE,
            ContactsContract.Data.DATA15, ContactsContract.Data.DATA_VERSION
    };

    private final Context mContext;
    /**
     * Can be changed between calls through setSendChangedPhotoOnly. When false, every matching row
     * is returned and still recorded in the map.
     */
    private boolean mSendChangedPhotoOnly;

    public ContactPhotoSyncManager(Context context, boolean sendChangedPhotoOnly) {
        mContext = context;
        mSendChangedPhotoOnly = sendChangedPhotoOnly;
    }

    public void setSendChangedPhotoOnly(boolean sendChangedPhotoOnly) {
        mSendChangedPhotoOnly = sendChangedPhotoOnly;
    }

    public ArrayList<PhotoData> getPhotoData(String selection, String[] selectionArgs) {
        ArrayList<PhotoData> photoDataList = new ArrayList<PhotoData>();
        // A null result is replaced by an empty record, so every row then counts as new.
        PhotoDataSerializable synced = PhotoDataSerializable.readSerializeObject(mContext);
        if (synced == null) {
            synced = new PhotoDataSerializable();
        }
        HashMap<Integer, PhotoData> syncedMap = synced.getPhotoSyncedMap();
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI, PROJECTION_PHOTO,
                    selection, selectionArgs, null);
            if (cursor == null) {
                return photoDataList;
            }
            while (cursor.moveToNext()) {
                int dataId = cursor.getInt(0);
                int dataVersion = cursor.getInt(4);
                PhotoData sent = syncedMap.get(dataId);
                // Example: a row with data id 12 recorded at version 3 and still at version 3 is
                // skipped. Once its version becomes 4, it is returned and recorded again.
                if (mSendChangedPhotoOnly && sent != null && sent.getDataVersion() == dataVersion) {
                    continue;
                }
                PhotoData photoData = new PhotoData();
                photoData.setDataId(String.valueOf(dataId));
                photoData.setRawContactId(cursor.getString(1));
                photoData.setMimetype(cursor.getString(2));
                photoData.setData15(cursor.getBlob(3));
                photoData.setDataVersion(dataVersion);
                photoDataList.add(photoData);
                // A row is recorded as soon as it is returned, without waiting for any delivery.
                syncedMap.put(dataId, photoData);
            }
        } catch (Exception e) {
            SAContactB1SecLog.e(TAG, "getPhotoData " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // This runs after the try block even when the query failed, so rows gathered before an
        // error are still written as recorded.
        PhotoDataSerializable.writeSerializableObject(mContext, synced);
        SAContactB1SecLog.d(TAG, "getPhotoData : " + photoDataList.size());
        return photoDataList;
    }

    /**
     * Only checks that the display photo stream opens. Any exception or a null stream means no
     * photo, and an opened stream is closed without being read.
     */
    public boolean hasHighDefinitionPhoto(long contactId) {
        InputStream stream;
        try {
            stream = mContext.getContentResolver().openInputStream(Uri.withAppendedPath(
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId),
                    ContactsContract.Contacts.Photo.DISPLAY_PHOTO));
        } catch (Exception e) {
            return false;
        }
        if (stream == null) {
            return false;
        }
        try {
            stream.close();
        } catch (IOException e) {
            SAContactB1SecLog.e(TAG, "hasHighDefinitionPhoto " + e);
        }
        return true;
    }

    /** The contact's (or, for isProfile, the user's) photo scaled to width x height, as JPEG. */
    public byte[] getHighDefinitionPhoto(long contactId, int width, int height, boolean isProfile) {
        InputStream stream = openPhoto(contactId, isProfile);
        if (stream == null) {
            return null;
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            if (bitmap == null) {
                return null;
            }
            // The photo is scaled only when both sizes are positive and differ from the decoded
            // bitmap. For example, a 720x720 photo asked at 360x360 becomes 360x360, while 0x0
            // keeps the original size. The aspect ratio is not kept.
            if (width > 0 && height > 0 && (bitmap.getWidth() != width || bitmap.getHeight() != height)) {
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return out.toByteArray();
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                SAContactB1SecLog.e(TAG, "getHighDefinitionPhoto " + e);
            }
        }
    }

    private InputStream openPhoto(long contactId, boolean isProfile) {
        // For a profile, contactId is ignored. The final true asks for the high-resolution photo
        // first, falling back to the thumbnail.
        Uri uri = isProfile ? ContactsContract.Profile.CONTENT_URI
                : ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        try {
            return ContactsContract.Contacts.openContactPhotoInputStream(mContext.getContentResolver(), uri, true);
        } catch (Exception e) {
            SAContactB1SecLog.e(TAG, "openPhoto " + e);
            return null;
        }
    }

    /** Forgets which photo versions were sent, so that every photo is sent again. */
    public static void resetPhotoData(Context context) {
        PhotoDataSerializable.deleteDataSerializableFile(context);
    }
}
