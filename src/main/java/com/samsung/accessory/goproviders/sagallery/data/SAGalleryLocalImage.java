/*
 * Holds one local image's id, title, path, size, modification date and send state. It can be
 * passed between Android components as a Parcelable through CREATOR, writeToParcel and the Parcel
 * constructor.
 */
package com.samsung.accessory.goproviders.sagallery.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SAGalleryLocalImage implements Parcelable {
    /**
     * Send states held in sendState; a new image starts at STATE_WAIT.
     */
    public static final int STATE_WAIT = 0;

    public static final int STATE_SENDING = 1;

    public static final int STATE_SENT = 2;

    public long id = 0;
    public String title = "";
    public String path = "";
    public long size = 0;
    public long modifyDate = 0;
    public int sendState = STATE_WAIT;

    public SAGalleryLocalImage() {
    }

    public SAGalleryLocalImage(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other misaligns every later field.
     */
    private void readFromParcel(Parcel in) {
        id = in.readLong();
        title = in.readString();
        path = in.readString();
        size = in.readLong();
        modifyDate = in.readLong();
        sendState = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(path);
        dest.writeLong(size);
        dest.writeLong(modifyDate);
        dest.writeInt(sendState);
    }

    public static final Parcelable.Creator<SAGalleryLocalImage> CREATOR = new Parcelable.Creator<SAGalleryLocalImage>() {
        @Override
        public SAGalleryLocalImage createFromParcel(Parcel source) {
            return new SAGalleryLocalImage(source);
        }

        @Override
        public SAGalleryLocalImage[] newArray(int size) {
            return new SAGalleryLocalImage[size];
        }
    };

    /**
     * Reports whether any item in list has the same path as image, ignoring all other fields; an
     * empty list gives false.
     */
    public static boolean isContain(ArrayList<SAGalleryLocalImage> list, SAGalleryLocalImage image) {
        boolean found = false;
        for (SAGalleryLocalImage item : list) {
            if (item.path.equals(image.path)) {
                found = true;
                break;
            }
        }
        return found;
    }
}
