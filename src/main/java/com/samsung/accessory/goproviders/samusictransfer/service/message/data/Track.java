package com.samsung.accessory.goproviders.samusictransfer.service.message.data;

/** A track to send to the watch: title, file, album and size in bytes. */
public class Track {
    public String mTitle;
    public String mFilename;
    public long mAlbumId;
    public long mSize;

    public Track() {
    }

    public Track(String title, String filename, long albumId, long size) {
        mTitle = title;
        mFilename = filename;
        mAlbumId = albumId;
        mSize = size;
    }

    public String getFilePath() {
        return mFilename;
    }
}
