/*
 * Persists a map of PhotoData keyed by Integer to one private app file through Java serialization,
 * reads that file back and deletes it. writeSerializableObject replaces the file with the whole
 * object. readSerializeObject returns the stored object, or null when the file is absent or cannot
 * be read. deleteDataSerializableFile removes the file. All three share the same file name, so a
 * read sees only what the last successful write stored.
 */
package com.samsung.accessory.goproviders.sacontact.sdk.datamodel;

import android.content.Context;

import com.samsung.accessory.goproviders.sacontact.utils.SAContactB1SecLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

public class PhotoDataSerializable implements Serializable {
    /**
     * Static, so it is not part of the serialized form.
     */
    private static final transient String TAG = "PhotoDataSerializable";
    /**
     * The only instance state that is written; writeObject throws NotSerializableException, which
     * is caught below as an IOException, if the map holds a value that is not Serializable.
     */
    private HashMap<Integer, PhotoData> mPhotoSyncedMap = new HashMap<Integer, PhotoData>();
    private final static transient String SERIALIZABLE_PHOTO_FILE_NAME = "photo.txt";

    public HashMap<Integer, PhotoData> getPhotoSyncedMap() {
        return mPhotoSyncedMap;
    }

    public void setPhotoSyncedMap(HashMap<Integer, PhotoData> mPhotoSyncedMap) {
        // Stores the caller's map reference itself, so later changes by the caller show up in the
        // next write.
        this.mPhotoSyncedMap = mPhotoSyncedMap;
    }

    public static void writeSerializableObject(Context context, PhotoDataSerializable photoDataSerializable) {
        FileOutputStream fos = null;
        ObjectOutputStream out = null;
        try {
            // MODE_PRIVATE without MODE_APPEND truncates any earlier file, so each write replaces
            // the previous snapshot rather than adding to it.
            fos = context.openFileOutput(SERIALIZABLE_PHOTO_FILE_NAME, Context.MODE_PRIVATE);
            out = new ObjectOutputStream(fos);
            out.writeObject(photoDataSerializable);
            SAContactB1SecLog.d(TAG, "Serializing the Object...");
        } catch (FileNotFoundException e) {
            SAContactB1SecLog.d(TAG,"writeSerializableObject : " + e);
        } catch (IOException i) {
            i.printStackTrace();
        } finally {
            try {
                // Closing the object stream also closes the file stream; the separate fos close
                // covers the case where the ObjectOutputStream constructor threw and out stayed
                // null.
                if (out != null) {
                    out.close();
                }
                if(fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static PhotoDataSerializable readSerializeObject(Context context) {
        // Stays null unless readObject succeeds, so a missing file, an I/O error or an unknown
        // class all give a null result.
        PhotoDataSerializable serializedPhotoObj = null;
        FileInputStream fis = null;
        ObjectInputStream in = null;
        try {
            fis = context.openFileInput(SERIALIZABLE_PHOTO_FILE_NAME);
            in = new ObjectInputStream(fis);
            serializedPhotoObj = (PhotoDataSerializable) in.readObject();
            SAContactB1SecLog.d(TAG, "Deserializing the Object stored...");
        } catch (FileNotFoundException e) {
            SAContactB1SecLog.d(TAG,"PhotoDataSerializable : " + e);
        } catch (IOException i) {
            i.printStackTrace();
        } catch (ClassNotFoundException c) {
            c.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if(fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return serializedPhotoObj;
    }

    public static void deleteDataSerializableFile(Context context) {
        // Resolves the same private files directory that openFileOutput and openFileInput use, so
        // this is the file the other two methods work on.
        File file = context.getFileStreamPath(SERIALIZABLE_PHOTO_FILE_NAME);
        if (file != null && file.exists()) {
            // The boolean result of delete is ignored, so the log below runs even if the delete
            // failed.
            file.delete();
            SAContactB1SecLog.d(TAG, "deleteDataSerializableFile() deleting the file");
        } else {
            SAContactB1SecLog.d(TAG, "deleteDataSerializableFile(), Photo data file not present");
        }
    }
}
